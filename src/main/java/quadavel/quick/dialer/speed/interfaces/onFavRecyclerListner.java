package quadavel.quick.dialer.speed.interfaces;

/**
 * Every callback gets the item position. The string argument differs per callback: photoUrl,
 * number or pid, as each signature names it.
 */
public interface onFavRecyclerListner {
    /**
     * is called when user
     * presses other options
     */
    void onShowOtherOptions(int pos, int ref, String photoUrl);

    /**
     * Is called when user presses
     * remove icon
     */
    void onRemoveClick(int pos, int ref, String number);

    /**
     * is called when
     * user clicks on image
     * of contact
     */
    void onClick(int pos, int ref, String pid);

    /**
     * is called when user clicks on
     * number view
     */
    void onShowDone(int pos);

}
