/*
 * Lists one number's call history entries in a RecyclerView, each showing a date, a duration in
 * HH:MM:SS form, and a call-type icon, with text colors chosen for the current theme.
 * updateDataSet replaces the adapter's own copy of the list, and a null argument empties it.
 * onBindViewHolder turns each CallNumberHistoryData into row text, cleaning the duration string
 * before formatting it.
 */
package quadavel.quick.dialer.speed.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.helper.AppDateUtils;
import quadavel.quick.dialer.speed.helper.ThemeHelper;
import quadavel.quick.dialer.speed.holderview.CallNumberHistoryView;
import quadavel.quick.dialer.speed.models.CallNumberHistoryData;

import java.util.ArrayList;
import java.util.List;

public class CallNumberHistoryAdapter extends RecyclerView.Adapter<CallNumberHistoryView> {

    private List<CallNumberHistoryData> numberItemList=null;

    public CallNumberHistoryAdapter()
    {
        numberItemList=new ArrayList<>();
    }

    /**
     * Unlike a null check that skips the update, this clears first, so a null or empty argument
     * leaves no rows.
     */
    public void updateDataSet(List<CallNumberHistoryData> lists)
    {
        this.numberItemList.clear();
        if(lists!=null&&lists.size()>0)
            this.numberItemList.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public CallNumberHistoryView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.numberdet_layout_item, null);
        return new CallNumberHistoryView(view);
    }

    @Override
    public void onBindViewHolder(CallNumberHistoryView callNumberHistoryView, int position) {

        CallNumberHistoryData numberItem = numberItemList.get(position);

        String dateText="",duration="",type="";
        Context mContext = callNumberHistoryView.itemView.getContext();
        // The date is stored in milliseconds and formatted by AppDateUtils.millisToDate.
        dateText = AppDateUtils.millisToDate(numberItem.getCallerDate());
        duration = numberItem.getCallerDuration();

        if(!ThemeHelper.IsWhiteThemeSelected()){
            callNumberHistoryView.getCallerDate().setTextColor(mContext.getResources().getColor(R.color.primary_text_dark));
            callNumberHistoryView.getCallerDuration().setTextColor(mContext.getResources().getColor(R.color.secondary_text_dark));
        }
        else{
            callNumberHistoryView.getCallerDate().setTextColor(mContext.getResources().getColor(R.color.primary_text_light));
            callNumberHistoryView.getCallerDuration().setTextColor(mContext.getResources().getColor(R.color.secondary_text_light));
        }



        // A null duration shows "00:00:00". Strings starting with "-" or "conten" show blank.
        // Anything else is parsed as whole seconds, so "125" goes to formatIntoHHMMSS(125), and a
        // string that fails to parse shows blank.
        if(duration!=null){

            if(duration.startsWith("-") || duration.startsWith("conten"))
                callNumberHistoryView.getCallerDuration().setText("");
            else
            {
                try
                {
                    int duraSeconds = Integer.parseInt(duration);
                    callNumberHistoryView.getCallerDuration().setText(
                            AppDateUtils.formatIntoHHMMSS(duraSeconds));
                }
                catch (Exception ex){
                    callNumberHistoryView.getCallerDuration().setText("");
                }
            }
        }
        else
        {
            callNumberHistoryView.getCallerDuration().setText("00:00:00");
        }

        callNumberHistoryView.getCallerDate().setText(dateText);

        type = numberItem.getCallerType();
        // Cleared first so an unmatched code shows no icon instead of a recycled row's icon.
        callNumberHistoryView.getCallerType().setImageDrawable(null);
        if(type!=null){
            // Any non-null type makes the duration visible, whatever the code.
            callNumberHistoryView.getCallerDuration().setVisibility(View.VISIBLE);
            // Codes map to icons: "3" or "4" missed, "2" made, "1" received, "5" or "6" rejected.
            if(type.equals("3")||type.equals("4")) {
                callNumberHistoryView.getCallerType().setImageResource(
                        R.drawable.ic_call_missed_black_24dp);
                callNumberHistoryView.getCallerDuration().setVisibility(View.VISIBLE);
            }
            else if(type.equals("2")) {
                callNumberHistoryView.getCallerType().setImageResource(
                        R.drawable.ic_call_made_black_24dp);
                callNumberHistoryView.getCallerDuration().setVisibility(View.VISIBLE);
            }
            else if(type.equals("1")) {
                callNumberHistoryView.getCallerType().setImageResource(
                        R.drawable.ic_call_received_black_24dp);
                callNumberHistoryView.getCallerDuration().setVisibility(View.VISIBLE);
            }
            else if(type.equals("5")||type.equals("6")) {
                callNumberHistoryView.getCallerType().setImageResource(
                        R.drawable.ic_call_rejected_black_24dp);
                callNumberHistoryView.getCallerDuration().setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return (numberItemList != null) ? numberItemList.size() : 0;
    }

}
