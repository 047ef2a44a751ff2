/*
 * Bundles a number to call with a package name, an int icon value, a long id and a list of action
 * entries, all through plain accessors. The action list is kept and returned by reference, so
 * edits made through the getter or to the list passed in show up here. The list stays null until
 * set.
 */
package quadavel.quick.dialer.speed.models;

import java.util.List;

public class NumberHeaderData {

    private int app_icon;

    private String pkg_name, numberToCall;
    private long _id;

    private List<QuickNumberActionsData> mListOptions;

    public List<QuickNumberActionsData> getmListOptions() {
        return mListOptions;
    }

    public void setmListOptions(List<QuickNumberActionsData> mListOptions) {
        this.mListOptions = mListOptions;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getNumberToCall() {
        return numberToCall;
    }

    public void setNumberToCall(String numberToCall) {
        this.numberToCall = numberToCall;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public int getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(int app_icon) {
        this.app_icon = app_icon;
    }
}
