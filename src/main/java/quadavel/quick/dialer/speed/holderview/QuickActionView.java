/*
 * Caches the three views of one quick-action item: icon, label and the LinearLayout under
 * quick_action_bg. They are looked up once in the constructor and returned unchanged by the
 * getters. Nothing is bound or listened to here, so a caller sets text, icon, background and
 * clicks through them.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;

public class QuickActionView extends RecyclerView.ViewHolder{

    private final AppCompatImageView mQuickActionIcon;
    private final TextView mQuickActionText;
    private final LinearLayout mQuickActionBg;

    public QuickActionView(View itemView) {
        super(itemView);
        mQuickActionIcon = (AppCompatImageView) itemView.findViewById(R.id.quick_action_icon);
        mQuickActionText = (TextView) itemView.findViewById(R.id.quick_action_text);
        mQuickActionBg = (LinearLayout) itemView.findViewById(R.id.quick_action_bg);
    }

    public LinearLayout getmQuickActionBg() {
        return mQuickActionBg;
    }

    public AppCompatImageView getmQuickActionIcon() {
        return mQuickActionIcon;
    }

    public TextView getmQuickActionText() {
        return mQuickActionText;
    }
}
