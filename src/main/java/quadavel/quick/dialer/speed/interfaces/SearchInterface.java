/*
 * Callbacks to submit a search key, clear the query and report closing.
 */
package quadavel.quick.dialer.speed.interfaces;

public interface SearchInterface {

    void submitQuerry(String key);

    void clearQuerry();

    void searchClosed();
}
