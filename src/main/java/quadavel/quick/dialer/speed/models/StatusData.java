/*
 * Pairs a text value with an int value through plain getters and setters. Both stay null and zero
 * until set.
 */
package quadavel.quick.dialer.speed.models;

public class StatusData {
    private String val_text;
    private int mRes;

    public String getVal_text() {
        return val_text;
    }

    public void setVal_text(String val_text) {
        this.val_text = val_text;
    }

    public int getmRes() {
        return mRes;
    }

    public void setmRes(int mRes) {
        this.mRes = mRes;
    }
}
