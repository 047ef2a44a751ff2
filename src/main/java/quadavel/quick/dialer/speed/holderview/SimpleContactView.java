/*
 * Holds one contact-list row's views: a name, a circular photo, an initial text and a category
 * letter text. The constructor finds them once by id, and the getters hand back the same
 * references on every bind.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.customviews.CircleImageView;

public class SimpleContactView extends RecyclerView.ViewHolder {
    private final TextView mContactName, mContactInitail, mCataAlpha;
    private final CircleImageView mContactImage;

    /**
     * The casts are unchecked, so a widget of another type under one of these ids throws
     * ClassCastException when the holder is built.
     */
    public SimpleContactView(View itemView) {
        super(itemView);
        mContactName = (TextView) itemView.findViewById(R.id.simple_contact_callerName);
        mContactImage = (CircleImageView) itemView.findViewById(R.id.simple_contact_photo);
        mContactInitail = (TextView) itemView.findViewById(R.id.simple_contact_text);
        mCataAlpha = (TextView) itemView.findViewById(R.id.catagory_alpha);

    }


    public TextView getmContactName() {
        return mContactName;
    }

    public CircleImageView getmContactImage() {
        return mContactImage;
    }

    public TextView getmContactInitail() {
        return mContactInitail;
    }

    public TextView getmCataAlpha() {
        return mCataAlpha;
    }
}
