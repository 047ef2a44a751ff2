/*
 * A single callback asking to remove the tag view at a given position.
 */
package quadavel.quick.dialer.speed.interfaces;

public interface onRecylerViewListener {

    void onRemoveTagView(int position);
}
