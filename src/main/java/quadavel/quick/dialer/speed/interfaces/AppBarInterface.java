/*
 * Callbacks to show or hide the app bar and to report search data changes.
 */
package quadavel.quick.dialer.speed.interfaces;

public interface AppBarInterface {
    void showAppbar();

    void hideAppbar();

    void onSearchDataChanged();
}
