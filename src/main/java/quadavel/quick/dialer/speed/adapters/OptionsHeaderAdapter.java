/*
 * Binds NumberHeaderData option rows as an icon and a label, and reports taps to a
 * HeadertRecyclerViewListener with both the position and the tapped view, after decrementing the
 * ads counter. A row with a bundled icon resource shows it with a 3dp padding and uses the
 * getPkg_name() value directly as its label. A row whose icon is -1 gets both its drawable and its
 * label from PhotoHelper, looked up by that same package name.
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
import quadavel.quick.dialer.speed.holderview.OptionHeaderView;
import quadavel.quick.dialer.speed.interfaces.HeadertRecyclerViewListener;
import quadavel.quick.dialer.speed.models.NumberHeaderData;

import java.util.ArrayList;
import java.util.List;

public class OptionsHeaderAdapter extends RecyclerView.Adapter<OptionHeaderView> {


    private HeadertRecyclerViewListener mListener;
    private List<NumberHeaderData> mHeaderOptions;

    public OptionsHeaderAdapter() {
        this.mHeaderOptions = new ArrayList<>();
    }

    public void setListener(HeadertRecyclerViewListener mListener) {
        this.mListener = mListener;
    }


    /**
     * Clears before checking for null, so a null argument empties the options; the refresh always
     * follows.
     */
    public void updateDataSet(List<NumberHeaderData> dataSetNew) {

        mHeaderOptions.clear();

        if(dataSetNew != null) {
            mHeaderOptions.addAll(dataSetNew);
        }

        notifyDataSetChanged();
    }


    @Override
    public OptionHeaderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.options_header_item, parent,false);

        return new OptionHeaderView(view);
    }

    @Override
    public void onBindViewHolder(OptionHeaderView holder, int position) {


        NumberHeaderData headerData = mHeaderOptions.get(position);
        Context mContext = holder.itemView.getContext();

        // -1 marks a row without a bundled icon; such rows are resolved through PhotoHelper
        // instead.
        if(headerData.getApp_icon() != -1) {

            holder.getmOptionsIcon().setImageResource(headerData.getApp_icon());
            int padding_in_px = DimensHelper.dpToPx(mContext,3);
            holder.getmOptionsIcon().setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);//Set Padding On Image

            holder.getmOptionsText().setText(headerData.getPkg_name());
        }else {
            holder.getmOptionsIcon().setImageDrawable(PhotoHelper.fetchAddonIcon(mContext, headerData.getPkg_name()));

            // The label shown is the name PhotoHelper resolves for the package, not the raw
            // package string.
            String appName = PhotoHelper.fetchAppName(mContext, headerData.getPkg_name());


            holder.getmOptionsText().setText(appName);


        }

        // The position is saved as the view id so the click handler can report which option was
        // tapped.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int view_id = view.getId();

                // The ads counter drops on every tap, whether or not a listener is set.
                AdsHelper.decAdsCounter();

                if(mListener != null) {
                    // Both the row position and the tapped view go to the listener; with no
                    // listener the tap has no further effect.
                    mListener.onItemClicked(view_id, view);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mHeaderOptions != null ? mHeaderOptions.size() : 0;
    }
}
