/*
 * Shows call log entries in a RecyclerView, each with a name or number, a date, a call-type icon,
 * an optional group badge, and a round photo or a colored initial. One list holds rows of any
 * type, and getItemViewType picks the layout by checking each entry's class. A selection flag
 * shared by all rows is set by setLongPressSel and cleared by removeLongPressSel. While it is set,
 * taps toggle an entry's mCheckDelete mark instead of opening it. The mark is stored on the
 * CallLogData itself, so it survives rebinding. Clickable views carry their row position as their
 * id, and the handlers use that id to index the list and report to the listener.
 */
package quadavel.quick.dialer.speed.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import quadavel.quick.dialer.speed.GlideApp;
import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.AdsHelper;
import quadavel.quick.dialer.speed.helper.AppColorHelper;
import quadavel.quick.dialer.speed.helper.AppDateUtils;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.holderview.CallLogView;
import quadavel.quick.dialer.speed.holderview.ContactsHeaderView;
import quadavel.quick.dialer.speed.interfaces.onGenericRecyclerViewListener;
import quadavel.quick.dialer.speed.models.CallLogData;
import quadavel.quick.dialer.speed.models.CallLogHeader;
import quadavel.quick.dialer.speed.models.ContactHeaderData;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private final int HEADER=0;
    private final int SIMPLECON=1;
    private final int FOOTER=2;
    private final int ADVIEW=3;

    /**
     * Typed as Object so header entries and log entries can share one list; each row's kind is
     * decided by instanceof.
     */
    private List<Object> mCallLogList=null;
    private onGenericRecyclerViewListener mListener=null;
    /**
     * Selection mode flag read by every row's handlers and by binding.
     */
    private boolean mLongPressed=false;

    public CallLogAdapter()
    {
        mCallLogList=new ArrayList<>();
    }


    public void setListener(onGenericRecyclerViewListener mListener) {
        this.mListener = mListener;
    }

    public void updateDataSet(List<CallLogData> list)
    {
        // A null list is ignored with no refresh, while an empty list clears all rows.
        if(list!=null) {
            this.mCallLogList.clear();

            if(list.size()>0)
                this.mCallLogList.addAll(list);

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // ContactHeaderData maps to the header layout and CallLogData to a log row.
        if(mCallLogList.get(position) instanceof ContactHeaderData)
            return HEADER;
        else if(mCallLogList.get(position) instanceof CallLogData)
            return SIMPLECON;
        else
            return -1;
    }


    public void removeLongPressSel(){
        // Both toggles rebind every row so backgrounds and check marks match the mode.
        this.mLongPressed=false;
        notifyDataSetChanged();
    }
    public void setLongPressSel(){
        this.mLongPressed=true;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder=null;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view;

        switch (viewType){
            case HEADER:

                // Inflating with the parent and false gives the row layout params from the
                // RecyclerView while leaving the attaching to the RecyclerView.
                view = layoutInflater.inflate(R.layout.header_view, viewGroup, false);
                holder= new ContactsHeaderView(view);
                break;

            case SIMPLECON:

                view = layoutInflater.inflate(R.layout.list_calllog_item, viewGroup, false);
                holder= new CallLogView(view);
                break;
        }
        return holder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Dispatches on the holder's own type, which was fixed when onCreateViewHolder built it.
        switch (viewHolder.getItemViewType()){
            case HEADER:
                configureHeader((ContactsHeaderView) viewHolder,position);
                break;

            case SIMPLECON:
                configureSimpleContact((CallLogView)viewHolder,position);
                break;

            default:
                break;
        }

    }


    private void configureSimpleContact(final CallLogView logHolder, int position)
    {
        // The cast relies on getItemViewType having reported SIMPLECON for this position.
        final CallLogData data= (CallLogData) mCallLogList.get(position);
        if(data==null)
            return;

        // The row's position is kept as its id for the handlers below.
        logHolder.itemView.setId(position);
        Context mContext = logHolder.itemView.getContext();

        if(!ThemeHelper.IsWhiteThemeSelected()){
            logHolder.getmLogContactNumber().setTextColor(
                    mContext.getResources().getColor(R.color.primary_text_dark));

            logHolder.getmLogDate().setTextColor(
                    mContext.getResources().getColor(R.color.secondary_text_dark));
        }
        else{
            logHolder.getmLogContactNumber().setTextColor(
                    mContext.getResources().getColor(R.color.primary_text_light));

            logHolder.getmLogDate().setTextColor(
                    mContext.getResources().getColor(R.color.secondary_text_light));
        }


        logHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int index = v.getId();

                AdsHelper.decAdsCounter();



                // In selection mode a tap flips the stored mark. The view is updated at once, and
                // the new state is written back so a later rebind shows the same thing. The
                // listener gets the new state and index, and the return skips the normal click.
                if(mLongPressed){
                    boolean checkState = !((CallLogData) mCallLogList.get(index)).ismCheckDelete();
                    if(checkState){
                        logHolder.getmTopLayout().setBackgroundResource(ThemeHelper.sBackgroundViewColor);
                        logHolder.getmSelectedLog().setVisibility(View.VISIBLE);
                    }

                    else{
                        logHolder.getmTopLayout().setBackgroundResource(R.color.fulltransparent);
                        logHolder.getmSelectedLog().setVisibility(View.GONE);
                    }

                    ((CallLogData) mCallLogList.get(index)).setmCheckDelete(checkState);

                    if (mListener != null)
                        mListener.onItemCheckState(checkState, index);
                    return;
                }


                if(mListener!=null)
                    mListener.onItemClicked(index);


            }
        });

        //Log Icon Option Button OnClick Listener
        logHolder.getmLogOptionClickLay().setId(position);
        logHolder.getmLogOptionClickLay().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AdsHelper.decAdsCounter();

                // The option button does nothing in selection mode.
                if(mLongPressed)
                    return;

                int index = v.getId();

                if (mListener != null)
                    mListener.onCallButtonClick(index);

            }
        });

        logHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // A long press while already selecting is ignored. Otherwise only the listener is
                // told; this handler does not set mLongPressed. Returning true consumes the press,
                // so the release does not also tap the row and clear the check just set.
                if(mLongPressed)
                    return false;

                int index = v.getId();

                if (mListener != null) {
                    mListener.onItemLongPressed(index);
                }
                return true;
            }
        });

        // The title falls back to the number when the name is null or empty.
        String name = data.getLog_name();
        if(name!=null&&name.length()>0)
            logHolder.getmLogContactNumber().setText(name);
        else{
            name = data.getLog_number();
            logHolder.getmLogContactNumber().setText(name);
        }
        //call-log group section
        List<String> groups =  data.getLog_group();
        if(groups!=null&&groups.size()!=0){
            logHolder.getmCallLogGroupLayout().setVisibility(View.VISIBLE);

            if(!ThemeHelper.IsWhiteThemeSelected()){
                logHolder.getmCallGroupCardView().setCardBackgroundColor(
                        mContext.getResources().getColor(ThemeHelper.sBackgroundViewColor));
                logHolder.getmCallGroupText().setTextColor(
                        mContext.getResources().getColor(R.color.secondary_text_dark) );
            }
            else{
                logHolder.getmCallGroupCardView().setCardBackgroundColor(
                        mContext.getResources().getColor(R.color.nav_white_color));
                logHolder.getmCallGroupText().setTextColor(
                        mContext.getResources().getColor(R.color.secondary_text_light) );
            }

            // One group shows as is. Several show the first plus a count of the rest, so
            // ["Work","Family","Gym"] shows "Work +2".
            if(groups.size()==1){
                logHolder.getmCallGroupText().setText(groups.get(0));
            }
            else {
                int rem_group = groups.size()-1;
                String group_text = groups.get(0)+" +"+rem_group;
                logHolder.getmCallGroupText().setText(group_text);
            }

            // The badge carries the row position so its handler can report which row's groups were
            // tapped.
            logHolder.getmCallGroupText().setId(position);
            logHolder.getmCallGroupText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Group taps are ignored in selection mode.
                    if(mLongPressed)
                        return;

                    int index = v.getId();
                    if (mListener != null) {
                        mListener.onGroupViewClick(index);
                    }

                }
            });

        }
        else {
            logHolder.getmCallLogGroupLayout().setVisibility(View.GONE);
        }

        //Log Long Press Operations
        if(mLongPressed){
            // Background and check mark are set from the stored flag on every bind, so a recycled
            // view does not keep another row's selection.
            logHolder.getmSelectedLog().setId(position);
            if(data.ismCheckDelete()) {
                logHolder.getmTopLayout().setBackgroundResource(ThemeHelper.sBackgroundViewColor);
                logHolder.getmSelectedLog().setVisibility(View.VISIBLE);
            }
            else{
                logHolder.getmTopLayout().setBackgroundResource(R.color.fulltransparent);
                logHolder.getmSelectedLog().setVisibility(View.GONE);
            }
        }
        else{
            // Outside selection mode no row looks selected, whatever its stored flag.
            logHolder.getmSelectedLog().setVisibility(View.GONE);
            logHolder.getmTopLayout().setBackgroundResource(R.color.fulltransparent);
        }

        // The log date is passed in milliseconds to AppDateUtils.millisToDate for display.
        logHolder.getmLogDate().setText(
                AppDateUtils.millisToDate(data.getLog_date()));
        String photo_url = data.getLog_photo();

        // A photo URL loads through Glide with a person placeholder and center crop into a custom
        // target that rounds the bitmap.
        if(photo_url!=null&& !TextUtils.isEmpty(photo_url))
        {

            GlideApp.with(logHolder.itemView.getContext()).asBitmap().load(photo_url)
                    .placeholder(ContextCompat.getDrawable(mContext, R.drawable.ic_person_black_24dp))
                    .centerCrop().into(new BitmapImageViewTarget(logHolder.getmLogContactImage()){
                @Override
                protected void setResource(Bitmap resource) {
                    // The bitmap is wrapped in a circular drawable; any exception is printed and
                    // the view keeps what it already showed.
                    try {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        logHolder.getmLogContactImage().setImageDrawable(circularBitmapDrawable);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            });

            // The initial is hidden when a photo is being loaded.
            logHolder.getmLogContactInit().setVisibility(View.INVISIBLE);

        }
        else{
            //Load Contact Colored Initials
            GlideApp.with(mContext).clear(logHolder.getmLogContactImage());
            // Clearing the Glide request first stops a pending photo from replacing the colored
            // tile on this recycled view.
            logHolder.getmLogContactImage().setImageResource(AppColorHelper.getRandomColor());
            logHolder.getmLogContactInit().setVisibility(View.VISIBLE);
            String nameCon = data.getLog_name();
            // A null or empty name shows "?". Otherwise the first letter is upper-cased, so "bob"
            // shows "B".
            if(nameCon==null||nameCon.length()==0)
            {
                logHolder.getmLogContactInit().setText("?");
            }
            else if(nameCon.length()>0)
                logHolder.getmLogContactInit().setText(nameCon.substring(0,1).toUpperCase());
        }

        String logtype = data.getLog_calltype();
        if(logtype!=null){
            logHolder.getmLogCallType().setVisibility(View.VISIBLE);
            // Clearing first means a code not matched below leaves no icon instead of a recycled
            // row's icon.
            logHolder.getmLogCallType().setImageDrawable(null);
            // Codes map to icons: "3" or "4" missed, "2" made, "1" received, "5" or "6" rejected.
            if(logtype.equals("3")||logtype.equals("4")) {
                logHolder.getmLogCallType().setImageResource(
                        R.drawable.ic_call_missed_black_24dp);

            }
            else if(logtype.equals("2")) {
                logHolder.getmLogCallType().setImageResource(
                        R.drawable.ic_call_made_black_24dp);

            }
            else if(logtype.equals("1")) {
                logHolder.getmLogCallType().setImageResource(
                        R.drawable.ic_call_received_black_24dp);


            }
            else if(logtype.equals("5")||logtype.equals("6")) {
                logHolder.getmLogCallType().setImageResource(
                        R.drawable.ic_call_rejected_black_24dp);
            }
        }
        else {
            logHolder.getmLogCallType().setVisibility(View.GONE);
        }




    }


    private void configureHeader(ContactsHeaderView headerHolder, int position)
    {
        // Header rows show the entry's date string as their text.
        CallLogHeader mData=(CallLogHeader) mCallLogList.get(position);
        if(mData!=null){
            String headerItem=mData.getDate();
            headerHolder.get_HeaderTxt().setText(headerItem);
        }
    }




    @Override
    public int getItemCount() {
        return (mCallLogList != null) ? mCallLogList.size() : 0;
    }




}
