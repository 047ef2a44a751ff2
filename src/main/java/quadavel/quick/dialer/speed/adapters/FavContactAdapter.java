/*
 * Binds QuickDialModel tiles for one section, which is named by the index and category given to
 * the constructor; both values go back unchanged in every onFavRecyclerListner callback. Each tile
 * shows a name and number line, plus either a photo or a random-color placeholder with a letter. A
 * tile whose photo URL is "addmore" is drawn as a "+" tile. Taps go to onClick, long presses to
 * onShowOtherOptions, and the per-tile remove button to onRemoveClick after the item is dropped
 * from the adapter's own list. While onLongClicked is true, ordinary taps are ignored and remove
 * buttons appear; removeLongPressedState sets it back to false.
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
import quadavel.quick.dialer.speed.interfaces.onFavRecyclerListner;
import quadavel.quick.dialer.speed.models.QuickDialModel;

import java.util.ArrayList;
import java.util.List;

public class FavContactAdapter extends RecyclerView.Adapter<FavContactView> {


    private onFavRecyclerListner mListener;

    private Context mContext;

    private List<QuickDialModel> mListShow;
    /**
     * Section tag that goes back unchanged with every callback, together with mIndexVal.
     */
    private String catagory;
    private int mIndexVal;
    /**
     * Read by the tap handler and by the remove-button visibility in onBindViewHolder;
     * removeLongPressedState is the only setter shown.
     */
    private boolean onLongClicked = false;

    public FavContactAdapter(int indexVal, String catagory) {
        this.mListShow = new ArrayList<>();
        this.mIndexVal = indexVal;
        this.catagory = catagory;
    }

    /**
     * A null argument changes nothing; an empty list clears every tile and refreshes.
     */
    public void updateDataSet(List<QuickDialModel> dataSetNew) {

        if (dataSetNew != null) {

            mListShow.clear();

            if (dataSetNew.size() > 0) {
                mListShow.addAll(dataSetNew);
            }
            notifyDataSetChanged();
        }
    }


    public void setRecyListener(onFavRecyclerListner mListener) {
        this.mListener = mListener;
    }


    /**
     * A full refresh is needed because every bound tile's remove button and tap behaviour depend
     * on this flag.
     */
    public void removeLongPressedState() {
        this.onLongClicked = false;
        notifyDataSetChanged();
    }


    @Override
    public FavContactView onCreateViewHolder(final ViewGroup parent, int viewType) {

        FavContactView holder = null;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_contact_item, null);
        holder = new FavContactView(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(FavContactView holder, int position) {

        QuickDialModel quickDialModel = this.mListShow.get(position);

        // Taken from the holder on each bind and reused by the Glide calls further down.
        mContext = holder.itemView.getContext();


        if(!ThemeHelper.IsWhiteThemeSelected()) {
            holder.getmContactName().setTextColor(mContext.getResources().getColor(R.color.primary_text_dark));
        }else {
            holder.getmContactName().setTextColor(mContext.getResources().getColor(R.color.primary_text_light));
        }



        //For Group or Alphabetically etc
        String groupCatagory = quickDialModel.getGroupCat();



        // A named tile shows the name as its title and the number underneath.
        if (quickDialModel.getName() != null) {

            holder.getmContactName().setText(quickDialModel.getName());
            holder.getmContactNumber().setVisibility(View.VISIBLE);

            // For the "Pinned", "Recents" and "Freq" groups, a non-null number is shown even when
            // it is empty; other groups hide the number line when it is null or empty. For
            // example, number "" stays visible under "Pinned" but is hidden under any other group.
            if(groupCatagory != null && (groupCatagory.equals("Pinned") || groupCatagory.equals("Recents") || groupCatagory.equals("Freq"))) {
                if (quickDialModel.getNumber() != null) {
                    holder.getmContactNumber().setText(quickDialModel.getNumber());
                    holder.getmContactNumber().setVisibility(View.VISIBLE);
                }else {
                    holder.getmContactNumber().setVisibility(View.GONE);
                }

            }else {

                if(quickDialModel.getNumber() != null && (quickDialModel.getNumber().length() != 0)) {
                    holder.getmContactNumber().setText(quickDialModel.getNumber());
                    holder.getmContactNumber().setVisibility(View.VISIBLE);
                }else {
                    holder.getmContactNumber().setVisibility(View.GONE);
                }
            }


        } else {
            // An unnamed tile uses its number, or an empty string, as the title, and leaves the
            // number line visible but blank.
            holder.getmContactNumber().setVisibility(View.VISIBLE);

            if(quickDialModel.getNumber() != null) {
                holder.getmContactName().setText(quickDialModel.getNumber());
            }else {
                holder.getmContactName().setText("");
            }

            holder.getmContactNumber().setText("");
        }


        // The position is kept in the view id so the handlers below can look up the tapped item in
        // mListShow.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int viewId = view.getId();

                QuickDialModel quickDialModel = mListShow.get(viewId);

                // "addmore" tiles and "Recents" tiles forward a tap even while onLongClicked is
                // true; all other tiles forward it only when the flag is false.
                if(quickDialModel != null && ((quickDialModel.getPhotoUrl() != null && quickDialModel.getPhotoUrl().equals("addmore")) || (quickDialModel.getGroupCat() != null && quickDialModel.getGroupCat().equals("Recents")))) {

                    if (mListener != null) {
                        mListener.onClick(mIndexVal, viewId, catagory);
                    }
                }else {


                    if(onLongClicked) {
                        //Clicks are ignored while the long-pressed state is active

                    }else {

                        if (mListener != null) {
                            mListener.onClick(mIndexVal, viewId, catagory);
                        }
                    }



                }
            }

        });

        String photoUrl = quickDialModel.getPhotoUrl();

        // A URL needs at least three characters to count; a null or shorter value falls through to
        // the colored placeholder.
        if (photoUrl != null && photoUrl.length() > 2) {

            if (photoUrl.equals("addmore")) {

                // The "addmore" tile cancels any Glide load on the recycled view, then paints
                // add_new_color under a "+".
                GlideApp.with(mContext).clear(holder.getmContactImage());
                holder.getmContactImage().setImageResource(R.color.add_new_color);
                holder.getmContactBigName().setVisibility(View.VISIBLE);
                holder.getmContactBigName().setText("+");
            } else {
                // INVISIBLE keeps the letter's space in the layout while the photo loads as a
                // bitmap.
                holder.getmContactBigName().setVisibility(View.INVISIBLE);
                GlideApp.with(mContext).asBitmap().load(photoUrl).into(holder.getmContactImage());
            }

        } else {

            // Clearing first cancels any Glide request still tied to this recycled view, so it
            // cannot replace the random color.
            GlideApp.with(mContext).clear(holder.getmContactImage());
            holder.getmContactImage().setImageResource(AppColorHelper.getRandomColor());

            if (quickDialModel.getName() != null && quickDialModel.getName().length() > 0) {
                holder.getmContactBigName().setVisibility(View.VISIBLE);

                // Uses the first character upper-cased, e.g. "delta" gives "D"; a null or empty
                // name shows "?".
                holder.getmContactBigName().setText(quickDialModel.getName().substring(0, 1).toUpperCase());
            } else {
                holder.getmContactBigName().setVisibility(View.VISIBLE);
                holder.getmContactBigName().setText("?");
            }

        }

        //Show the remove button while in long-pressed state
        if(onLongClicked) {
            // The remove button carries the row position as its id for its own click handler. It
            // is hidden again for "addmore" and "Recents" tiles, so those tiles cannot be removed
            // this way.
            holder.getmRemoveData().setId(position);
            holder.getmRemoveData().setVisibility(View.VISIBLE);


            if ((photoUrl != null && photoUrl.equals("addmore")) || (quickDialModel.getGroupCat() != null && quickDialModel.getGroupCat().equals("Recents"))) {
                holder.getmRemoveData().setVisibility(View.GONE);
            }
        }else {
            holder.getmRemoveData().setVisibility(View.GONE);
        }




        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                int viewId = view.getId();

                //Decrements Ad Counter
                AdsHelper.decAdsCounter();


                QuickDialModel quickDialModel = mListShow.get(viewId);

                // Long-pressing the "addmore" tile returns true, which marks the event as
                // consumed, and does nothing else.
                if(quickDialModel != null && (quickDialModel.getPhotoUrl() != null && quickDialModel.getPhotoUrl().equals("addmore"))) {
                    return true;
                }else {

                    if (mListener != null) {
                        // Other tiles ask the listener to show options, then redraw every tile,
                        // and return false so the long click is reported as not consumed.
                        mListener.onShowOtherOptions(mIndexVal, viewId, catagory);
                    }

                    notifyDataSetChanged();


                    return false;
                }
            }
        });


        holder.getmRemoveData().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int viewId = view.getId();

                //Decrements Ad Counter
                AdsHelper.decAdsCounter();


                // The item is removed at the button's stored position before the listener hears of
                // it, and the reported index now names the emptied slot. For example, removing id
                // 1 from [A, B, C] leaves [A, C] and reports index 1.
                mListShow.remove(viewId);


                notifyDataSetChanged();


                if (mListener != null) {
                    mListener.onRemoveClick(mIndexVal, viewId, catagory);
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return mListShow != null ? mListShow.size() : 0;
    }
}
