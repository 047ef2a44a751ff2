/*
 * Caches the child views of one call-log row so an adapter can bind data without repeated lookups.
 * The constructor finds every view once by id in the inflated row. The getters then hand back
 * those same instances on every bind, since the fields are final. Besides the per-call views, it
 * holds the group header views (layout, card and text) and a selection marker.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.customviews.CircleImageView;

public class CallLogView  extends RecyclerView.ViewHolder {

    private final TextView mLogContactNumber;
    private final CircleImageView mLogContactImage;
    private final TextView mLogContactInit;
    private final ImageView mLogCallType;
    private final ImageView mLogSimType;
    private final TextView mLogDate;
    private final ImageView mLogOption;
    private final RelativeLayout mTopLayout;
    private final CircleImageView mSelectedLog;
    private final LinearLayout mLogOptionClickLay;
    private final LinearLayout mCallLogGroupLayout;
    private final CardView mCallGroupCardView;
    private final TextView mCallGroupText;


    /**
     * Each findViewById returns null when the row layout has no view with that id, and the getter
     * then returns that null as is. If the view under an id has a different class, the cast throws
     * ClassCastException here, at holder creation.
     */
    public CallLogView(View itemView) {
        super(itemView);
        mLogContactNumber = (TextView) itemView.findViewById(R.id.callerNumber);
        mLogContactImage = (CircleImageView) itemView.findViewById(R.id.contact_image_vw);
        mLogContactInit = (TextView) itemView.findViewById(R.id.contact_text);
        mLogCallType = (ImageView) itemView.findViewById(R.id.callType);
        mLogSimType  = (ImageView) itemView.findViewById(R.id.sim_type);
        // mLogOption is the image under option_type, while mLogOptionClickLay is a separate
        // LinearLayout under option_type_lay. Both are exposed, and no click listener is set on
        // either here.
        mLogOption  = (ImageView) itemView.findViewById(R.id.option_type);
        mLogOptionClickLay = (LinearLayout) itemView.findViewById(R.id.option_type_lay);
        mLogDate  = (TextView) itemView.findViewById(R.id.calldate);
        mTopLayout = (RelativeLayout) itemView.findViewById(R.id.calllog_item_lay);
        mSelectedLog = (CircleImageView) itemView.findViewById(R.id.selected_log);
        mCallLogGroupLayout = (LinearLayout) itemView.findViewById(R.id.calllog_group_lay);
        mCallGroupCardView = (CardView) itemView.findViewById(R.id.calllog_group_cardview);
        mCallGroupText = (TextView) itemView.findViewById(R.id.calllog_group);
    }

    public LinearLayout getmCallLogGroupLayout() {
        return mCallLogGroupLayout;
    }

    public CardView getmCallGroupCardView() {
        return mCallGroupCardView;
    }

    public TextView getmCallGroupText() {
        return mCallGroupText;
    }

    public LinearLayout getmLogOptionClickLay() {
        return mLogOptionClickLay;
    }

    public RelativeLayout getmTopLayout() {
        return mTopLayout;
    }

    public CircleImageView getmSelectedLog() {
        return mSelectedLog;
    }

    public TextView getmLogContactNumber() {
        return mLogContactNumber;
    }

    public CircleImageView getmLogContactImage() {
        return mLogContactImage;
    }

    public TextView getmLogContactInit() {
        return mLogContactInit;
    }

    public ImageView getmLogCallType() {
        return mLogCallType;
    }

    public ImageView getmLogSimType() {
        return mLogSimType;
    }

    public TextView getmLogDate() {
        return mLogDate;
    }

    public ImageView getmLogOption() {
        return mLogOption;
    }
}
