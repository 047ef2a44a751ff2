/*
 * Caches the name, number, photo and initial views of one search-prediction row; they are found by
 * id in the constructor and returned by the getters for binding.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;
import quadavel.quick.dialer.speed.adapters.PredictionAdapter;
import quadavel.quick.dialer.speed.customviews.CircleImageView;

public class PredictionView extends RecyclerView.ViewHolder {
    private final TextView mContactName;
    private final TextView mContactNumber;
    private final CircleImageView mContactImage;
    private final TextView mContactInitial;

    /**
     * Public and never assigned in this class, so it stays null until code holding the holder sets
     * it; the class itself never calls it.
     */
    public PredictionAdapter.OnNumberClickListener mListener;

    public TextView getmContactInitial() {
        return mContactInitial;
    }

    public PredictionView(View itemView) {
        super(itemView);
        mContactName = (TextView) itemView.findViewById(R.id.search_callerName);
        mContactNumber = (TextView)itemView.findViewById(R.id.search_callerNumber);
        mContactImage = (CircleImageView) itemView.findViewById(R.id.search_photo);
        mContactInitial  = (TextView) itemView.findViewById(R.id.seach_contact_text );
    }

    public TextView getmContactName() {
        return mContactName;
    }

    public TextView getmContactNumber() {
        return mContactNumber;
    }

    public CircleImageView getmContactImage() {
        return mContactImage;
    }
}
