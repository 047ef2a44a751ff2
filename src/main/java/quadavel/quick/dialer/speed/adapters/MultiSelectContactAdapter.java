/*
 * Feeds a RecyclerView from one Object list that holds section headers (ContactHeaderData) and
 * contact rows (SimpleContactData). Each element's class picks the view type, onCreateViewHolder
 * builds the matching holder, and onBindViewHolder casts it back and fills it through
 * configureHeader or configureSimpleContact. Each bound row stores its position as its view id,
 * and the shared click handler passes that id to the onGenericListener. The handler calls the
 * listener directly, so setListener must be called before any row can be tapped.
 */
package quadavel.quick.dialer.speed.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import quadavel.quick.dialer.speed.QuickDailerApplication;
import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.AppColorHelper;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.holderview.ContactsHeaderView;
import quadavel.quick.dialer.speed.holderview.SimpleContactView;
import quadavel.quick.dialer.speed.interfaces.onGenericListener;
import quadavel.quick.dialer.speed.models.ContactHeaderData;
import quadavel.quick.dialer.speed.models.SimpleContactData;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Element order is display order; each element's class sets the row's view type.
     */
    private List<Object> mContacts;
    private onGenericListener mListener;


    /**
     * Type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; any two
     * distinct values would do.
     */
    private final int HEADER = 0;
    private final int SIMPLECON = 2;

    public MultiSelectContactAdapter() {
        this.mContacts = new ArrayList<>();
    }

    /**
     * The same list object is refilled. A null argument is ignored without a refresh, and an empty
     * list clears all rows and refreshes.
     */
    public void updateDataSet(List<Object> dataSetNew) {

        if (dataSetNew != null) {

            mContacts.clear();

            if (dataSetNew.size() > 0) {
                mContacts.addAll(dataSetNew);
            }

            notifyDataSetChanged();
        }
    }

    public void setListener(onGenericListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    @Override
    public int getItemViewType(int position) {



        // An instanceof check also accepts subclasses of either model; anything else maps to -1.
        if (mContacts.get(position) instanceof ContactHeaderData) {
            return HEADER;
        } else if (mContacts.get(position) instanceof SimpleContactData) {
            return SIMPLECON;
        } else {
            return -1;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;
        // Each layout is inflated with the parent for layout params but not attached; the
        // RecyclerView attaches it later.
        switch (viewType) {
            case HEADER:

                view = inflater.inflate(R.layout.header_view, parent, false);
                viewHolder = new ContactsHeaderView(view);
                break;


            case SIMPLECON:
                view = inflater.inflate(R.layout.simple_contact_view, parent, false);
                viewHolder = new SimpleContactView(view);
                break;



            default:
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's recorded type selects the cast, so it matches the holder class made in
        // onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case HEADER:
                configureHeader((ContactsHeaderView) holder, position);
                break;


            case SIMPLECON:
                configureSimpleContact((SimpleContactView) holder, position);
                break;

        }


        // With the position as the view id, the click handler can report the row; e.g. the first
        // row reports onItemClicked(0).
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int viewId = view.getId();

                mListener.onItemClicked(viewId);
            }
        });


    }

    private void configureSimpleContact(SimpleContactView view, int position) {

        // Resources and Glide use the application context taken from the application singleton.
        mContext = QuickDailerApplication.getInstance().getApplicationContext();
        SimpleContactData mContactDetailData = (SimpleContactData) mContacts.get(position);


        if(mContactDetailData != null) {


            // Primary text color for the dark theme, or for the light theme when the white theme
            // is selected.
            if(!ThemeHelper.IsWhiteThemeSelected()) {
                view.getmContactName().setTextColor(mContext.getResources().getColor(R.color.primary_text_dark));
            }else {
                view.getmContactName().setTextColor(mContext.getResources().getColor(R.color.primary_text_light));
            }


            view.getmContactName().setText(mContactDetailData.getContact_name());
            view.getmCataAlpha().setText(mContactDetailData.getCataAlpha());

            // A photo is loaded by Glide with the initial hidden. Otherwise, the initial is shown
            // (upper-cased, or "?" when null) and Glide is cleared from the recycled image view
            // before the random color is set, so a stale load cannot replace it.
            if(mContactDetailData.getContact_photo() != null) {
                Glide.with(mContext).load(mContactDetailData.getContact_photo()).into(view.getmContactImage());
                view.getmContactImage().setVisibility(View.VISIBLE);
                view.getmContactInitail().setVisibility(View.GONE);
            } else{
                view.getmContactInitail().setVisibility(View.VISIBLE);
                view.getmContactInitail().setText(mContactDetailData.getContact_initial() != null ? mContactDetailData.getContact_initial().toUpperCase() : "?");
                Glide.with(mContext).clear(view.getmContactImage());
                view.getmContactImage().setImageResource(AppColorHelper.getRandomColor());
            }
        }
    }

    private void configureHeader(ContactsHeaderView view, int position) {

        ContactHeaderData sectionData = (ContactHeaderData) mContacts.get(position);

        if (sectionData != null) {
            // Builds, for example, "B  (4)" from title "B" and count 4: the title, two spaces,
            // then the count in parentheses.
            String categoryString = sectionData.getHeader_tile() + "  (" + sectionData.getHeader_count() + ")";

            view.get_HeaderTxt().setText(categoryString);
        }
    }


}
