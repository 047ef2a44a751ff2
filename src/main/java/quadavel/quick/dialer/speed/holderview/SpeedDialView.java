/*
 * Holds one speed-dial row's views: a slot number, the contact's number and name, a circular photo
 * with a text alternative, an add-new label, and two layouts, one for removal and one for the
 * contact details. The constructor finds all eight once by id, and the getters return those same
 * references so binding code reuses them without new lookups.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.customviews.CircleImageView;

public class SpeedDialView extends RecyclerView.ViewHolder {
    /**
     * All fields are final and set only in the constructor, so a holder keeps the same views for
     * its whole life while RecyclerView rebinds it to other positions.
     */
    private final TextView mSpeedDialSno, mSpeedContactNumber, mSpeedContactName, mSpeedAddNew, mSpeedContactPhotoText;
    private final CircleImageView mSpeedContactPhoto;
    private final LinearLayout mRemoveContact, mLayoutContact;

    /**
     * A missing id leaves its getter returning null, and a wrong widget type throws here.
     */
    public SpeedDialView(View itemView) {
        super(itemView);
        mSpeedDialSno = (TextView) itemView.findViewById(R.id.speeddial_number);
        mSpeedContactNumber = (TextView) itemView.findViewById(R.id.callnumber);
        mSpeedContactName = (TextView) itemView.findViewById(R.id.callerName);
        mSpeedContactPhoto = (CircleImageView) itemView.findViewById(R.id.speed_image_vw);
        mSpeedContactPhotoText = (TextView) itemView.findViewById(R.id.speed_text);
        mSpeedAddNew = (TextView) itemView.findViewById(R.id.new_contact);
        mRemoveContact = (LinearLayout) itemView.findViewById(R.id.delete_num);
        mLayoutContact = (LinearLayout) itemView.findViewById(R.id.callerNumberlay);
    }

    public TextView getmSpeedDialSno() {
        return mSpeedDialSno;
    }

    public TextView getmSpeedContactNumber() {
        return mSpeedContactNumber;
    }

    public TextView getmSpeedContactName() {
        return mSpeedContactName;
    }

    public CircleImageView getmSpeedContactPhoto() {
        return mSpeedContactPhoto;
    }

    public TextView getmSpeedAddNew() {
        return mSpeedAddNew;
    }

    public TextView getmSpeedContactPhotoText() {
        return mSpeedContactPhotoText;
    }

    public LinearLayout getmRemoveContact() {
        return mRemoveContact;
    }

    public LinearLayout getmLayoutContact() {
        return mLayoutContact;
    }
}
