/*
 * Shows the quick actions for a number as a RecyclerView, with each row showing an icon and the
 * action's number text. Callers fill the rows through updateDataSet and register an
 * onGenericListener. A tap on a row reports that row's position to the listener, which resolves it
 * against the same list it passed in.
 */
package quadavel.quick.dialer.speed.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.AdsHelper;
import quadavel.quick.dialer.speed.helper.DimensHelper;
import quadavel.quick.dialer.speed.helper.PhotoHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.holderview.QuickActionView;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.QuickNumberActionsData;

import java.util.ArrayList;
import java.util.List;

public class QuickActionAdapter extends RecyclerView.Adapter<QuickActionView> {

    /**
     * The adapter keeps its own copy of the rows, and updateDataSet replaces the contents instead
     * of keeping the caller's list, so later changes to the caller's list do not show until the
     * next update.
     */
    private List<QuickNumberActionsData> mQuickActionList = new ArrayList<>();
    private onGenericListener mListener;

    public void setListener(onGenericListener listener) {
        mListener = listener;
    }

    /**
     * A null list clears all rows, and in every case the whole view is redrawn.
     */
    public void updateDataSet(List<QuickNumberActionsData> list) {
        mQuickActionList.clear();
        if(list != null){
            mQuickActionList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public QuickActionView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View actionView = li.inflate(R.layout.quickaction_itemview,parent, false);
        return new QuickActionView(actionView);
    }

    @Override
    public void onBindViewHolder(@NonNull QuickActionView holder, int position) {
        QuickNumberActionsData quickAction = mQuickActionList.get(position);
        Context ctx = holder.itemView.getContext();
        // -1 means no built-in icon; fall back to the account add-on icon
        if(quickAction.getData_icon() != -1)
        {
            holder.getmQuickActionIcon().setImageResource(quickAction.getData_icon());
            // The 3 dp padding, converted to pixels, is set only in this branch for built-in
            // icons.
            int paddingPx = DimensHelper.dpToPx(ctx,3);
            holder.getmQuickActionIcon().setPadding(paddingPx,paddingPx,paddingPx,paddingPx);
        } else {
            holder.getmQuickActionIcon().setImageDrawable(PhotoHelper.fetchAddonIcon(ctx, quickAction.getData_accType()));
        }
        // The text color is chosen from the theme at bind time, so a theme change takes effect
        // only after the rows are bound again.
        if(!ThemeHelper.IsWhiteThemeSelected())
            holder.getmQuickActionText().setTextColor(ctx.getResources().getColor(R.color.secondary_text_dark));
        else
            holder.getmQuickActionText().setTextColor(ctx.getResources().getColor(R.color.secondary_text_light));

        holder.getmQuickActionText().setText(quickAction.getData_number());
        // The position is stored as the view id so that the shared click handler can read which
        // row was tapped. notifyDataSetChanged rebinds every row, which keeps these ids in step
        // with the list.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int idx = view.getId();
                AdsHelper.decAdsCounter();
                if(mListener != null){
                    mListener.onItemClicked(idx);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mQuickActionList != null?mQuickActionList.size():0;
    }
}
