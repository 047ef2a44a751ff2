/*
 * Caches the views of one favourite-contact row: name, a large name text, number, photo, a
 * menu-options layout and a quick-delete layout. All are found once by id in the constructor and
 * handed out unchanged by the getters. No listeners are attached here, so click handling on the
 * options or delete layouts must be set through their getters.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.customviews.CircleImageView;

public class FavContactView extends RecyclerView.ViewHolder {

    private final TextView mContactName;
    private final TextView mContactBigName;
    private final TextView mContactNumber;
    private final CircleImageView mContactImage;
    private final RelativeLayout mRelativeLay;
    private final LinearLayout mRemoveData;

    public FavContactView(View itemView) {
        super(itemView);
        mContactName = (TextView) itemView.findViewById(R.id.fav_contact_name);
        mContactBigName = (TextView) itemView.findViewById(R.id.contact_text_name);
        mContactNumber= (TextView) itemView.findViewById(R.id.fav_contact_number);
        mContactImage= (CircleImageView) itemView.findViewById(R.id.contact_image);
        mRelativeLay= (RelativeLayout)itemView.findViewById(R.id.fav_menu_options_lay);
        mRemoveData = (LinearLayout) itemView.findViewById(R.id.quick_delete_lay);

    }

    public TextView getmContactName() {
        return mContactName;
    }

    public TextView getmContactBigName() {
        return mContactBigName;
    }

    public TextView getmContactNumber() {
        return mContactNumber;
    }

    /**
     * Returns the CircleImageView typed as ImageView, so callers that need CircleImageView methods
     * must cast back.
     */
    public ImageView getmContactImage() {
        return mContactImage;
    }

    public RelativeLayout getmRelativeLay() {
        return mRelativeLay;
    }

    public LinearLayout getmRemoveData() {
        return mRemoveData;
    }
}
