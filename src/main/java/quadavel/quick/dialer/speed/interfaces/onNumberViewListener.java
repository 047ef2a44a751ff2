/*
 * Callbacks keyed by position for a number row's pin, SMS, block and item clicks.
 */
package quadavel.quick.dialer.speed.interfaces;

public interface onNumberViewListener {
    void onPinViewClicked(int pos);

    void onSmsViewClicked(int pos);

    void onBlockViewClicked(int pos);

    void onItemClicked(int pos);
}
