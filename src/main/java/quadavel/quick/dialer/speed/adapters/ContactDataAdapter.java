/*
 * Feeds a RecyclerView from one list of plain Objects that mixes section headers
 * (ContactHeaderData) and contact rows (SimpleContactData). getItemViewType picks the row kind
 * from each element's runtime class, onCreateViewHolder inflates the matching layout and holder,
 * and onBindViewHolder casts the holder back and fills it through configureHeader or
 * configureSimpleContact. Every bound row stores its adapter position as its view id, so one click
 * handler can report that position to the onGenericListener. The listener is called without a null
 * check, so setListener has to run before rows can be tapped; updateDataSet replaces the whole
 * list in one step.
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

public class ContactDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Display order is list order, and each element's class decides its view type.
     */
    private List<Object> mContacts;
    private onGenericListener mListener;

    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; only
     * their being distinct matters.
     */
    private final int HEADER = 0;
    private final int SIMPLECON = 2;

    public ContactDataAdapter() {
        mContacts = new ArrayList<>();
    }

    /**
     * Refills the existing list instead of replacing the reference. A null argument leaves the
     * current rows and skips the refresh, while an empty list clears every row and still
     * refreshes.
     */
    public void updateDataSet(List<Object> dataSetNew) {

        if(dataSetNew != null) {

            mContacts.clear();

            if(dataSetNew.size() > 0) {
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

        // Matching is by instanceof, so subclasses of either model map here too; any other object
        // gets -1.
        if(mContacts.get(position)instanceof ContactHeaderData) {
            return HEADER;
        }else if(mContacts.get(position) instanceof SimpleContactData) {
            return SIMPLECON;
        }else {
            return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view;
        // Layouts are inflated against the parent with attachToRoot false, so the parent supplies
        // layout params but the RecyclerView attaches the row itself.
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
        // Switching on the holder's own type keeps each cast in line with the holder class created
        // for that type.
        switch (holder.getItemViewType()) {
            case HEADER:
                configureHeader((ContactsHeaderView) holder, position);
                break;


            case SIMPLECON:
                configureSimpleContact((SimpleContactView) holder, position);
                break;

        }


        // The position is stored as the view id so the click handler can tell which row was
        // tapped. For example, the third row gets id 2 and reports onItemClicked(2).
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

        // Resources and Glide use the application context here, not the holder's context.
        mContext = QuickDailerApplication.getInstance().getApplicationContext();
        SimpleContactData mContactDetailData = (SimpleContactData) mContacts.get(position);


        if(mContactDetailData != null) {


            // The text color depends on the theme: the dark-theme primary color unless the white
            // theme is selected.
            if(!ThemeHelper.IsWhiteThemeSelected()) {
                view.getmContactName().setTextColor(mContext.getResources().getColor(R.color.primary_text_dark));
            }else {
                view.getmContactName().setTextColor(mContext.getResources().getColor(R.color.primary_text_light));
            }


            view.getmContactName().setText(mContactDetailData.getContact_name());
            view.getmCataAlpha().setText(mContactDetailData.getCataAlpha());

            // With a photo, Glide loads it and the initial is hidden. Without one, the initial is
            // shown, upper-cased or "?" when null, and Glide is cleared from the recycled image
            // view so an earlier load cannot paint over the random color.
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
            // The title, two spaces and the count in parentheses; for example, title "A" with
            // count 12 gives "A  (12)".
            String categoryString = sectionData.getHeader_tile() + "  (" + sectionData.getHeader_count() + ")";

            view.get_HeaderTxt().setText(categoryString);
        }
    }
}
