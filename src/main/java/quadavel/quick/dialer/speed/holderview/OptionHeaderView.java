/*
 * Caches the icon and text views of an options header row, found once by id. The getters return
 * them for binding. The icon is cast to AppCompatImageView, so the layout must hold that class
 * under options_icon.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;

public class OptionHeaderView extends RecyclerView.ViewHolder{

    private final AppCompatImageView mOptionsIcon;
    private final TextView mOptionsText;

    public OptionHeaderView(View itemView) {
        super(itemView);
        mOptionsIcon = (AppCompatImageView) itemView.findViewById(R.id.options_icon);
        mOptionsText = (TextView) itemView.findViewById(R.id.options_text);
    }

    public AppCompatImageView getmOptionsIcon() {
        return mOptionsIcon;
    }

    public TextView getmOptionsText() {
        return mOptionsText;
    }
}
