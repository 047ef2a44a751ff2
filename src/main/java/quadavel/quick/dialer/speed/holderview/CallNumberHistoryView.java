/*
 * Holds the date, duration and call-type views of one entry in a number's call history list; they
 * are found once by id in the constructor and returned unchanged by the getters.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;

public class CallNumberHistoryView extends RecyclerView.ViewHolder {

    /**
     * Not final, but assigned only in the constructor.
     */
    private TextView callerDate;
    private TextView callerDuration;
    private ImageView callerType;

    public CallNumberHistoryView(View itemView) {
        super(itemView);
        callerDate = (TextView) itemView.findViewById(R.id.callerdate);
        callerDuration = (TextView) itemView.findViewById(R.id.callduration);
        callerType = (ImageView) itemView.findViewById(R.id.callType);
    }

    public TextView getCallerDate() {
        return callerDate;
    }

    public TextView getCallerDuration() {
        return callerDuration;
    }

    public ImageView getCallerType() {
        return callerType;
    }
}
