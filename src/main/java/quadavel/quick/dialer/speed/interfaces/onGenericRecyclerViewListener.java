/*
 * List item callbacks keyed by position: click, long press, call button, a check toggle with its
 * new state, and a group view click.
 */
package quadavel.quick.dialer.speed.interfaces;

public interface onGenericRecyclerViewListener {
    void onItemClicked(int pos);

    void onItemLongPressed(int pos);

    void onCallButtonClick(int pos);

    void onItemCheckState(boolean checked, int pos);

    void onGroupViewClick(int pos);
}
