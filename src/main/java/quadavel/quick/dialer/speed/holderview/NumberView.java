/*
 * Holds one phone-number row and forwards its clicks to an onNumberViewListener. The constructor
 * finds the number, operator, type and action views by id. It attaches click handlers to the row,
 * the SMS view and the pin view, and each passes the row's current position to the matching
 * listener method. The getters expose the views for binding.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.interfaces.onNumberViewListener;

public class NumberView extends RecyclerView.ViewHolder {
    private final TextView mContactNumber;
    private final TextView mContactOper;
    private final TextView mContactType;
    private final ImageView mTypeImgCon;
    private final LinearLayout mSmsView;
    private final LinearLayout mPinView;
    private final LinearLayout mBlockView;

    /**
     * listener is used only inside the click handlers, so a null listener fails on the first click
     * rather than at construction.
     */
    public NumberView(final View itemView, final onNumberViewListener listener) {
        super(itemView);
        mContactNumber = (TextView) itemView.findViewById(R.id.number_con);
        mContactOper = (TextView) itemView.findViewById(R.id.operator_con);
        mSmsView = (LinearLayout) itemView.findViewById(R.id.ops_sms);
        mPinView = (LinearLayout) itemView.findViewById(R.id.ops_pin);
        // mBlockView gets no click listener here; any handling must be attached through
        // getmBlockView.
        mBlockView = (LinearLayout) itemView.findViewById(R.id.ops_block);

        mContactType = (TextView) itemView.findViewById(R.id.type_con);
        mTypeImgCon= (ImageView) itemView.findViewById(R.id.type_con_img);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at construction,
                // because a recycled holder shows different rows over time. getPosition returns
                // RecyclerView.NO_POSITION (-1) when the holder has no position, and that value is
                // passed on unchecked.
                int pos = getPosition();
                listener.onItemClicked(pos);
            }
        });

        // The SMS and pin views have their own listeners, so taps on them go to these handlers
        // instead of the row's onItemClicked.
        mSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = getPosition();
                listener.onSmsViewClicked(pos);
            }
        });

        mPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = getPosition();
                listener.onPinViewClicked(pos);
            }
        });
    }

    public TextView getmContactNumber() {
        return mContactNumber;
    }

    public TextView getmContactOper() {
        return mContactOper;
    }

    public LinearLayout getmSmsView() {
        return mSmsView;
    }

    public LinearLayout getmPinView() {
        return mPinView;
    }

    public LinearLayout getmBlockView() {
        return mBlockView;
    }

    public TextView getmContactType() {
        return mContactType;
    }

    public ImageView getmTypeImgCon() {
        return mTypeImgCon;
    }
}
