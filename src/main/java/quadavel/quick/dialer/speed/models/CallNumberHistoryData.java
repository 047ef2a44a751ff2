/*
 * Holds one past call's date, duration and type as strings through plain getters and setters.
 * Nothing is parsed or checked, and every field is null until its setter runs.
 */
package quadavel.quick.dialer.speed.models;

public class CallNumberHistoryData {
    private String mCallerDate, mCallerDuration, mCallerType;

    public String getCallerDate() {
        return mCallerDate;
    }

    public void setCallerDate(String mCallerDate) {
        this.mCallerDate = mCallerDate;
    }

    public String getCallerDuration() {
        return mCallerDuration;
    }

    public void setCallerDuration(String mCallerDuration) {
        this.mCallerDuration = mCallerDuration;
    }

    public String getCallerType() {
        return mCallerType;
    }

    public void setCallerType(String mCallerType) {
        this.mCallerType = mCallerType;
    }


}
