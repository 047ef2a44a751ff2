/*
 * Holds a category row's views: a name label, a background layout and a deletion layout. They are
 * found once by id in the constructor and returned by the getters.
 */
package quadavel.quick.dialer.speed.holderview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import quadavel.quick.dialer.speed.R;

public class TagGroupViewHolder extends RecyclerView.ViewHolder {

    /**
     * These fields are not final but are assigned only in the constructor, and nothing here
     * changes them later.
     */
    private TextView name;
    private LinearLayout background;
    private LinearLayout deleteLay;

    public TextView getName() {
        return name;
    }

    public LinearLayout getDeleteLay() {
        return deleteLay;
    }

    public LinearLayout getBackground() {
        return background;
    }

    public TagGroupViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.catagory_name);
        background = (LinearLayout) itemView.findViewById(R.id.catagory_row);
        deleteLay = (LinearLayout) itemView.findViewById(R.id.delete_lay);
    }

}
