/*
 * Builds the per-number call statistics shown for a contact, read from the recentstb table through
 * DBProvider. getStatusData normalises the number, reads the first matching row, and calls
 * addTotaltoStatusData for each nonzero counter or duration and for a recorded first call.
 * addTotaltoStatusData picks an icon and a localised caption and appends a formatted StatusData to
 * mStatusList. Every call clears and returns that same list, so an earlier result held by a caller
 * changes on the next call.
 */
package quadavel.quick.dialer.speed.helper;

import android.content.Context;
import android.database.Cursor;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.database.DBProvider;
import quadavel.quick.dialer.speed.models.StatusData;

import java.util.ArrayList;
import java.util.List;

public class StatusBanner {

    private Context mContext;
    /**
     * One list shared across calls, owned by this instance and refilled by each getStatusData
     * call.
     */
    private List<StatusData> mStatusList = null;

    public StatusBanner(Context ctx){
        mContext = ctx;
        mStatusList = new ArrayList<>();

    }

    /**
     * The database is opened here if needed and closed before returning, so callers need no setup.
     */
    public List<StatusData>  getStatusData(String number){

        // Clearing first keeps results of the previous number out of this one.
        mStatusList.clear();

        DBProvider dbProvider = new DBProvider(mContext);
        if(dbProvider == null){
            return mStatusList;
        }

        if(!dbProvider.IsDbOpened()) {
            dbProvider.open();
        }

        String strippedNumber = null;
        Cursor cursor = null;
        // Normalisation keeps a suffix for the LIKE match: "+919876543210" becomes "9876543210",
        // "0123456" becomes "123456", and "+1" becomes the empty string, which then takes the
        // exact-match branch.
        if(number != null && (number.startsWith("+"))){
            strippedNumber = number.substring(Math.min(3, number.length()));
        }else if(number != null && number.startsWith("0")) {
            strippedNumber = number.substring(1);
        }else{
            strippedNumber = number;

        }

        // Single quotes are doubled so the number stays inside the SQL literal. LIKE '%x' matches
        // any stored number ending in x. A null or empty number takes the bound-argument branch.
        if(strippedNumber != null && !strippedNumber.isEmpty())
                cursor = dbProvider.fetchall("recentstb", "recents_number LIKE '%"+strippedNumber.replace("'", "''")+"'"+ " OR "+
                         "recents_number = '"+ number.replace("'", "''")+"'",null );
        else
            cursor = dbProvider.fetchall("recentstb", "recents_number = ?", number);

        // Only the first matching row is read, even when the LIKE pattern matches several stored
        // numbers.
        if(cursor != null && cursor.getCount() > 0){

            if (cursor.moveToFirst()) {

                // Each counter is shown only when greater than zero; the type keys passed,
                // spelling included, must equal the case labels in addTotaltoStatusData.
                int callCount = cursor.getInt(cursor.getColumnIndexOrThrow("recents_count"));
                if(callCount > 0 ){
                    addTotaltoStatusData("Total",""+callCount, 0);
                }

                callCount = cursor.getInt(cursor.getColumnIndexOrThrow("recents_outcall"));
                if(callCount > 0 ){
                    addTotaltoStatusData("Dailed",""+callCount, 0);
                }

                callCount = cursor.getInt(cursor.getColumnIndexOrThrow("recents_incall"));
                if(callCount > 0 ){
                    addTotaltoStatusData("Recieved",""+callCount, 0);
                }

                callCount = cursor.getInt(cursor.getColumnIndexOrThrow("recents_mcall"));
                if(callCount > 0 ){
                    addTotaltoStatusData("Missed",""+callCount, 0);
                }

                callCount = cursor.getInt(cursor.getColumnIndexOrThrow("recents_rcall"));
                if(callCount > 0 ){
                    addTotaltoStatusData("Rejected",""+callCount, 0);
                }


                // Durations are stored as text; a null or unparseable value leaves itime at 0, so
                // that line is skipped.
                long itime = 0;
                String omins = cursor.getString(cursor.getColumnIndexOrThrow("recents_omins"));
                try{
                    itime = Long.parseLong(omins);
                }catch(Exception e){

                }


                if(itime > 0 ){
                    // The value is narrowed to int both for the formatted text and for the caption
                    // choice.
                    addTotaltoStatusData("OutMins",AppDateUtils.formatIntoHHMMSS((int)itime), (int)itime);
                }

                // Reset before each parse, otherwise a failed parse would reuse the previous
                // duration.
                itime = 0;
                String imins = cursor.getString(cursor.getColumnIndexOrThrow("recents_inmins"));
                try{
                    itime = Long.parseLong(imins);
                }catch(Exception e){

                }

                if(itime > 0 ){
                    addTotaltoStatusData("InMins",AppDateUtils.formatIntoHHMMSS((int)itime), (int)itime);
                }


                itime = 0;
                String lcalltime = cursor.getString(cursor.getColumnIndexOrThrow("recents_longcall"));
                try{
                    itime = Long.parseLong(lcalltime);
                }catch(Exception e){

                }


                if(itime > 0 ){
                    addTotaltoStatusData("MaxCall",AppDateUtils.formatIntoHHMMSS((int)itime), (int)itime);
                }




                // The first call time is stored as a millisecond string and is shown whenever it
                // is non-null, with no zero check.
                String idate = cursor.getString(cursor.getColumnIndexOrThrow("recents_istcall"));
                if(idate != null  ){
                    addTotaltoStatusData("1stCall",AppDateUtils.millisToDate(idate), 0);
                }

            }

            // Both branches close the cursor, so only a null cursor skips the close.
            cursor.close();


        }else if(cursor != null){
            cursor.close();
        }


        // Closed whenever it is open at this point, including when it was already open on entry.
        if(dbProvider.IsDbOpened()) {
            dbProvider.close();
        }

        return mStatusList;

    }


    /**
     * type must equal one of the case labels; an unknown type gets no icon from the switch and an
     * empty caption.
     */
    private void addTotaltoStatusData(String type, String text, int itime){
        StatusData stdata = new StatusData();
        String txt ="";
        switch(type) {
            case "Total":
                stdata.setmRes(R.drawable.ic_call_black_24dp);
                txt = mContext.getString(R.string.total_calls)+" "+ mContext.getString(R.string.calls);
                break;
            case "Dailed":
                stdata.setmRes(R.drawable.ic_call_made_black_24dp);
                txt = mContext.getString(R.string.dialed)+ " "+mContext.getString(R.string.calls);
                break;
            case "Recieved":
                stdata.setmRes(R.drawable.ic_call_received_black_24dp);
                txt = mContext.getString(R.string.received)+" "+ mContext.getString(R.string.calls);
                break;
            case "Missed":
                stdata.setmRes(R.drawable.ic_call_missed_black_24dp);
                txt = mContext.getString(R.string.missed_calls)+" "+mContext.getString(R.string.calls);
                break;
            case "Rejected":
                stdata.setmRes(R.drawable.ic_call_rejected_black_24dp);
                txt = mContext.getString(R.string.rejected)+ " "+mContext.getString(R.string.calls);
                break;

            case "InMins":
                stdata.setmRes(R.drawable.ic_access_time_black_24dp);
                txt = AppDateUtils.useWhichStrings(itime,mContext)+" "+mContext.getString(R.string.incoming);
                break;

            case "OutMins":
                stdata.setmRes(R.drawable.ic_access_time_black_24dp);
                txt = AppDateUtils.useWhichStrings(itime,mContext)+ " "+mContext.getString(R.string.outgoing);
                break;

            case "1stCall":
                stdata.setmRes(R.drawable.ic_date_range_black_24dp);
                txt = mContext.getString(R.string.ist_call);
                break;


            case "MaxCall":
                stdata.setmRes(R.drawable.ic_access_time_black_24dp);
                txt = AppDateUtils.useWhichStrings(itime,mContext)+ " "+mContext.getString(R.string.longest_call);
                break;
        }



        // The status_data format string receives the value text first and the caption second.
        stdata.setVal_text(String.format(mContext.getString(R.string.status_data),text,txt));

        mStatusList.add(stdata);
    }

}
