/*
 * Feeds a RecyclerView with NumberData rows, each drawn in a FavContactView with a title, an
 * optional number line, and either a loaded photo or a colored tile carrying one letter. The
 * adapter keeps its own list, filled by copying in updateDataSet. One flag shared by all rows
 * switches the list into a removal mode. A long press on any row except the "addmore" entry sets
 * the flag and rebinds everything so each row shows its remove control. Tapping that control
 * deletes the entry from the local list, clears the mode and reports the old index to the
 * listener; ordinary taps do nothing while the mode is on.
 */
package quadavel.quick.dialer.speed.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quadavel.quick.dialer.speed.GlideApp;
import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.AdsHelper;
import quadavel.quick.dialer.speed.helper.AppColorHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.holderview.FavContactView;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.NumberData;

import java.util.ArrayList;
import java.util.List;

public class BlockNumberAdapter extends RecyclerView.Adapter<FavContactView> {
    /**
     * Rows the adapter draws from; filled only by copying in updateDataSet and shrunk only by the
     * remove control.
     */
    private List<NumberData> mListShow = null;
    private onGenericListener mListener=null;
    /**
     * True while rows show their remove control; set by a long press, cleared by
     * removeLongPressedState or by a removal.
     */
    private boolean onLongClicked=false;
    /**
     * Context of the most recently bound row, refreshed on every bind and used for colors and
     * Glide.
     */
    private Context mContext;

    public BlockNumberAdapter()
    {
        mListShow =new ArrayList<>();
    }

    public void updateDataSet(List<NumberData> mListShow)
    {
        // A null argument keeps the current rows and skips the refresh, while an empty list clears
        // every row. The entries are copied, so later edits to the caller's list are not shown
        // until the next call.
        if(mListShow!=null) {
            this.mListShow.clear();
            if (mListShow.size()>0)
                this.mListShow.addAll(mListShow);
            notifyDataSetChanged();
        }

    }

    public void setRecyListener(onGenericListener mListener)
    {
        this.mListener=mListener;
    }
    public void removeLongPressedState()
    {
        // Leaves removal mode; rebinding every row is what hides the remove controls.
        onLongClicked=false;
        notifyDataSetChanged();
    }

    @Override
    public FavContactView onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        LayoutInflater inflater;
        inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.quick_contact_item, null);
        return new FavContactView(view);
    }

    @Override
    public void onBindViewHolder(final FavContactView favContactView, final int position) {

        final NumberData mData = mListShow.get(position);
        mContext=favContactView.itemView.getContext();
        if(!ThemeHelper.IsWhiteThemeSelected())
            favContactView.getmContactName().setTextColor(mContext.getResources().getColor(R.color.primary_text_dark));
        else
            favContactView.getmContactName().setTextColor(mContext.getResources().getColor(R.color.primary_text_light));

        // With a name, the name is the title and the number sits below it, hidden when null or
        // empty. Without a name, the number itself (or "" when null) becomes the title and the
        // second line is blanked.
        if(mData.getName()!=null){
            favContactView.getmContactName().setText(mData.getName());
            favContactView.getmContactNumber().setVisibility(View.VISIBLE);
            if(mData.getNumber()!=null&&mData.getNumber().length()!=0) {
                favContactView.getmContactNumber().setText(mData.getNumber());
                favContactView.getmContactNumber().setVisibility(View.VISIBLE);
            }
            else
                favContactView.getmContactNumber().setVisibility(View.GONE);


        }
        else{
            favContactView.getmContactNumber().setVisibility(View.VISIBLE);
            favContactView.getmContactNumber().setText("");
            if(mData.getNumber()!=null){
                favContactView.getmContactName().setText(mData.getNumber());
            }
            else
                favContactView.getmContactName().setText("");


        }

        // The position is kept as the view id and the handlers read it back. It is valid only
        // until the list changes, so every change here calls notifyDataSetChanged to rebind and
        // refresh the ids.
        favContactView.itemView.setId(position);
        favContactView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = v.getId();
                NumberData dataitem =mListShow.get(index);
                // Taps are ignored in removal mode.
                if(onLongClicked)
                    return;

                if(mListener!=null)
                    mListener.onItemClicked(index);
            }
        });


        final String url=mData.getPhotoUrl();
        // "addmore" marks a special entry drawn as an add tile with "+". Any other URL longer than
        // 2 characters is loaded with Glide and the letter is hidden. A shorter or null URL falls
        // through to the colored tile.
        if(url!=null&&url.length()>2) {
            if (url.equals("addmore")) {

                // Clearing cancels any pending Glide load on this recycled view, so a late image
                // cannot cover the tile.
                GlideApp.with(mContext).clear(favContactView.getmContactImage());
                favContactView.getmContactImage().setImageResource(R.color.add_new_color);
                favContactView.getmContactBigName().setVisibility(View.VISIBLE);
                favContactView.getmContactBigName().setText("+");
            }
            else {
                favContactView.getmContactBigName().setVisibility(View.INVISIBLE);
                GlideApp.with(mContext).asBitmap().load(url).into(favContactView.getmContactImage());
            }
        }
        else {

            GlideApp.with(mContext).clear(favContactView.getmContactImage());
            favContactView.getmContactImage().setImageResource(AppColorHelper.getRandomColor());
            if(mData.getName()!=null&&mData.getName().length()>0){
                favContactView.getmContactBigName().setVisibility(View.VISIBLE);
                // The tile shows the first letter upper-cased, so "anna" shows "A"; an empty or
                // null name shows "?".
                favContactView.getmContactBigName().setText(mData.getName().substring(0,1).toUpperCase());
            }
            else {
                favContactView.getmContactBigName().setVisibility(View.VISIBLE);
                favContactView.getmContactBigName().setText("?");
            }

        }

        if(onLongClicked) {
            // The remove control also carries the row position as its id; the "addmore" entry
            // never shows one.
            favContactView.getmRemoveData().setId(position);
            favContactView.getmRemoveData().setVisibility(View.VISIBLE);
            if(url!=null&&url.equals("addmore"))
                favContactView.getmRemoveData().setVisibility(View.GONE);
        }
        else
            favContactView.getmRemoveData().setVisibility(View.GONE);


        favContactView.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int index = v.getId();
                AdsHelper.decAdsCounter();

                NumberData dataitem =mListShow.get(index);
                if(dataitem!=null){
                    String url=dataitem.getPhotoUrl();
                    // A long press on the "addmore" entry is consumed without entering removal
                    // mode.
                    if(url!=null&&url.equals("addmore"))
                        return true;
                }
                onLongClicked=true;
                notifyDataSetChanged();
                // Returning false leaves the press unconsumed, so the click that follows on
                // release reaches the click handler, which returns early because the flag is now
                // set.
                return false;
            }
        });

        favContactView.getmRemoveData().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = v.getId();
                AdsHelper.decAdsCounter();

                // The entry is removed from the local list before the listener hears the index, so
                // the listener receives the position the entry had before removal.
                mListShow.remove(index);
                onLongClicked=false;
                notifyDataSetChanged();
                if(mListener!=null)
                    mListener.onItemLongPressed(index);
            }
        });


    }

    @Override
    public int getItemCount() {
        return (mListShow != null) ? mListShow.size() : 0;
    }



}
