package quadavel.quick.dialer.speed.interfaces;

/**
 * Every callback but onShowDone gets the adapter's strip id, the item position and the adapter's
 * category, so one listener can tell the strips apart.
 */
public interface onFavRecyclerListner {
    /**
     * is called when user
     * presses other options
     */
    void onShowOtherOptions(int stripId, int pos, String category);

    /**
     * Is called when user presses
     * remove icon
     */
    void onRemoveClick(int stripId, int pos, String category);

    /**
     * is called when
     * user clicks on image
     * of contact
     */
    void onClick(int stripId, int pos, String category);

    /**
     * is called when user clicks on
     * number view
     */
    void onShowDone(int pos);

}
