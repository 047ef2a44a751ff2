/*
 * Caches the icon and label of one secondary action row, looked up by the quicksec_action ids in
 * the constructor. No listeners are set here, so the code using the holder wires any clicks
 * through the getters.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;

public class OptionsSecView extends RecyclerView.ViewHolder{

    private final AppCompatImageView mSecIcon;
    private final TextView mSecText;

    public OptionsSecView(View itemView) {
        super(itemView);
        mSecIcon = (AppCompatImageView) itemView.findViewById(R.id.quicksec_action_icon);
        mSecText = (TextView) itemView.findViewById(R.id.quicksec_action_text);
    }

    public AppCompatImageView getmSecIcon() {
        return mSecIcon;
    }

    public TextView getmSecText() {
        return mSecText;
    }
}
