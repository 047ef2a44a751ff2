package quadavel.quick.dialer.speed.interfaces;

import android.view.View;

/**
 * The click callback passes both the position and the clicked view.
 */
public interface HeadertRecyclerViewListener {

    /**
     * This is called on recyler view item click
     *
     * @param pos  : position of clicked view
     * @param root :  the clickable view
     */
    void onItemClicked(int pos, View root);
}
