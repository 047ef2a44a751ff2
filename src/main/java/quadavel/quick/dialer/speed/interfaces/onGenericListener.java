package quadavel.quick.dialer.speed.interfaces;

/**
 * Position-only click and long-press callbacks for recycler view items.
 */
public interface onGenericListener {

    /**
     * called on recycler view item click
     *
     * @param pos position of the clicked item
     */
    void onItemClicked(int pos);

    /**
     * called on recycler view item long press
     *
     * @param pos position of the pressed item
     */
    void onItemLongPressed(int pos);
}
