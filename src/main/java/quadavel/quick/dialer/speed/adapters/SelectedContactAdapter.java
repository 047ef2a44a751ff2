/*
 * Holds the contacts picked so far as a RecyclerView of chips, each showing a name and either a
 * loaded photo or an initial on a colored background. updateDataSet replaces the list, and
 * addToList grows it one contact at a time while refusing duplicates by getAss_id. getItemList
 * reads the list back as a copy. Each chip's remove button deletes that entry, then calls the
 * listener's onItemLongPressed with -100 rather than with an index.
 */
package quadavel.quick.dialer.speed.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quadavel.quick.dialer.speed.GlideApp;
import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.AdsHelper;
import quadavel.quick.dialer.speed.helper.AppColorHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.holderview.SelContactView;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.QuickDialModel;

import java.util.ArrayList;
import java.util.List;

public class SelectedContactAdapter extends RecyclerView.Adapter<SelContactView> {
    private List<QuickDialModel> mListShow = new ArrayList<>();
    private Context mContext;
    private onGenericListener mListener;

    public SelectedContactAdapter(int mContactTag, String mContactName){

    }

    /**
     * A null argument leaves the current rows as they are and skips the redraw, while an empty
     * list clears them.
     */
    public void updateDataSet(List<QuickDialModel> listNum)
    {
        if(listNum != null)
        {
            mListShow.clear();
            if(listNum.size() > 0) {
                mListShow.addAll(listNum);
            }

            notifyDataSetChanged();
        }
    }

    public void setListener(onGenericListener listener)
    {
        mListener = listener;
    }

    /**
     * Returns true only when obj is non-null and no stored entry has an equal getAss_id. For
     * example, with ids "4" and "9" stored, adding another "9" returns false and leaves the list
     * unchanged. Null entries already in the list are skipped during the comparison.
     */
    public boolean addToList(QuickDialModel obj)
    {
        boolean ret = false;
        if(obj != null)
        {
            ret = true;
            for(QuickDialModel x : mListShow)
            {
                if(x == null) continue;

                if(x.getAss_id().equals(obj.getAss_id())) // if tag is already exist then do not insert
                {
                    ret = false;
                    break;
                }
            }

            if(ret)
            {
                mListShow.add(obj);
                notifyDataSetChanged();
            }
        }
        return ret;
    }

    /**
     * Returns a new list holding the same model objects, so adding to it or removing from it does
     * not change the adapter's rows.
     */
    public List<QuickDialModel> getItemList()
    {
        List<QuickDialModel> retlist = new ArrayList<>();
        retlist.addAll(mListShow);
        return retlist;
    }

    @NonNull
    @Override
    public SelContactView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View itemView = li.inflate(R.layout.sel_contact_item, null);
        return new SelContactView(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull SelContactView holder, int position) {
        QuickDialModel tag = mListShow.get(position);
        mContext = holder.itemView.getContext();
        holder.itemView.setId(position);

        if(!ThemeHelper.IsWhiteThemeSelected())
         holder.getmContactName().setTextColor(mContext.getResources().getColor(R.color.primary_text_dark));
        else
            holder.getmContactName().setTextColor(mContext.getResources().getColor(R.color.primary_text_light));
        if(tag.getName() != null) holder.getmContactName().setText(tag.getName());
        String mImageUrl = tag.getPhotoUrl();
        // A URL of two characters or fewer is treated as no photo.
        if(mImageUrl != null && mImageUrl.length() > 2)
        {
            holder.getmContactBigName().setVisibility(View.INVISIBLE);
            GlideApp.with(mContext)
                    .asBitmap()
                    .load(mImageUrl)
                    .into(holder.getmContactImage());
        } else
        {
            // Clearing cancels any Glide load still pending for this recycled holder, so that load
            // cannot later replace the fallback color.
            GlideApp.with(mContext).clear(holder.getmContactImage());
            holder.getmContactImage().setImageResource(AppColorHelper.getRandomColor());
            if(tag.getName() != null && tag.getName().length() > 0)
            {
                holder.getmContactBigName().setVisibility(View.VISIBLE);
                // Shows the upper-cased first character, so "anna" gives "A". An empty or null
                // name shows "?" instead.
                String firstLetter = tag.getName().substring(0, 1);
                holder.getmContactBigName().setText(firstLetter.toUpperCase());
            }
            else
            {
                holder.getmContactBigName().setVisibility(View.VISIBLE);
                holder.getmContactBigName().setText("?");
            }
        }

        // The row's position travels as the button id. After a removal, notifyDataSetChanged
        // rebinds all rows and gives each remaining button its new position.
        holder.getmRemoveSelected().setId(position);
        holder.getmRemoveSelected().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = v.getId();
                AdsHelper.decAdsCounter();
                mListShow.remove(idx);

                notifyDataSetChanged();
                if(mListener != null)
                    mListener.onItemLongPressed(-100);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListShow != null?mListShow.size():0;
    }
}
