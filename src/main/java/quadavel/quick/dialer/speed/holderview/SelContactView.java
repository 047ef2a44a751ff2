/*
 * Holds the views of one selected-contact row in a RecyclerView. The constructor looks each view
 * up once by id, and the getters return those same references to the code that binds the row, so
 * binding never repeats the lookups.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.customviews.CircleImageView;

public class SelContactView extends RecyclerView.ViewHolder {

    private final TextView mContactName, mContactBigName;
    private final CircleImageView mContactImage;
    private final LinearLayout mRemoveSelected;

    /**
     * Each lookup is cast without a check, so the item layout must give these ids the matching
     * widget types. An id missing from the layout leaves that getter returning null.
     */
    public SelContactView(View itemView) {
        super(itemView);
        mContactName = (TextView) itemView.findViewById(R.id.sel_fav_contact_name);
        mContactBigName = (TextView) itemView.findViewById(R.id.sel_contact_text_name);
        mContactImage = (CircleImageView) itemView.findViewById(R.id.sel_contact_image);
        mRemoveSelected = (LinearLayout) itemView.findViewById(R.id.sel_delete_lay);

    }

    public TextView getmContactName() {
        return mContactName;
    }

    public TextView getmContactBigName() {
        return mContactBigName;
    }

    public CircleImageView getmContactImage() {
        return mContactImage;
    }

    public LinearLayout getmRemoveSelected() {
        return mRemoveSelected;
    }
}
