/*
 * Binds QuickNumberActionsData entries as icon-and-text rows and reports taps by position to an
 * onGenericListener after decrementing the ads counter. An entry with a real icon resource shows
 * it with a 3dp padding. An entry whose icon is -1 gets a drawable from
 * PhotoHelper.fetchAddonIcon, looked up by getData_accType(), with no padding. The text is the
 * entry's number, in the theme's secondary text color.
 */
package quadavel.quick.dialer.speed.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.AdsHelper;
import quadavel.quick.dialer.speed.helper.DimensHelper;
import quadavel.quick.dialer.speed.helper.PhotoHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.holderview.OptionsSecView;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.QuickNumberActionsData;

import java.util.ArrayList;
import java.util.List;

public class HeaderOptionSecondAdapter extends RecyclerView.Adapter<OptionsSecView> {


    private onGenericListener mListener;
    private List<QuickNumberActionsData> mQuickActionList;

    public HeaderOptionSecondAdapter() {
        this.mQuickActionList = new ArrayList<>();
    }

    public void setListener(onGenericListener mListener) {
        this.mListener = mListener;
    }


    /**
     * Clearing before the null check means a null argument empties the list, and a refresh follows
     * in every case.
     */
    public void updateDataSet(List<QuickNumberActionsData> dataSetNew) {

        mQuickActionList.clear();

        if(dataSetNew != null) {
            mQuickActionList.addAll(dataSetNew);
        }

        notifyDataSetChanged();
    }


    @Override
    public OptionsSecView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_optionsec_item, parent,false);
        return new OptionsSecView(view);
    }

    @Override
    public void onBindViewHolder(OptionsSecView holder, int position) {


        QuickNumberActionsData quickNumberActionsData = mQuickActionList.get(position);
        Context mContext = holder.itemView.getContext();

        // -1 marks an entry that has no bundled icon resource.
        if(quickNumberActionsData.getData_icon() != -1) {

            holder.getmSecIcon().setImageResource(quickNumberActionsData.getData_icon());
            int padding_in_px = DimensHelper.dpToPx(mContext,3);
            holder.getmSecIcon().setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
        }else {
            // The padding has to be reset here because a recycled holder may still carry the 3dp
            // padding from a row with a bundled icon.
            holder.getmSecIcon().setPadding(0,0,0,0);
            holder.getmSecIcon().setImageDrawable(PhotoHelper.fetchAddonIcon(mContext, quickNumberActionsData.getData_accType()));
        }

        // The dark-theme secondary color is used unless the white theme is selected.
        if(!ThemeHelper.IsWhiteThemeSelected()) {
            holder.getmSecText().setTextColor(mContext.getResources().getColor(R.color.secondary_text_dark));
        }else {
            holder.getmSecText().setTextColor(mContext.getResources().getColor(R.color.secondary_text_light));
        }

        holder.getmSecText().setText(quickNumberActionsData.getData_number());

        // The position is saved as the view id so the click handler can report which row was
        // tapped.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int view_id = view.getId();

                // The ads counter drops on every tap, even when no listener is set.
                AdsHelper.decAdsCounter();

                // Without a listener the tap has no further effect.
                if(mListener != null) {
                    mListener.onItemClicked(view_id);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mQuickActionList != null ? mQuickActionList.size() : 0;
    }
}
