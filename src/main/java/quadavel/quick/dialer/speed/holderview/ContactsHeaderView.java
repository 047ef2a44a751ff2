/*
 * Row holder for a contacts header, caching a heading text view and a count text view found by id.
 * Nothing is bound or listened to here; binding is left to the code holding the holder.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;

public class ContactsHeaderView extends RecyclerView.ViewHolder {

    private final TextView mHeaderTxt;
    private final TextView mHeaderCountTxt;

    public TextView get_HeaderTxt() {
        return mHeaderTxt;
    }
    public TextView get_HeaderCountTxt() {
        return mHeaderCountTxt;
    }

    public ContactsHeaderView(View itemView) {
        super(itemView);
        mHeaderTxt = (TextView) itemView.findViewById(R.id.header_text);
        mHeaderCountTxt = (TextView) itemView.findViewById(R.id.header_count);
    }
}
