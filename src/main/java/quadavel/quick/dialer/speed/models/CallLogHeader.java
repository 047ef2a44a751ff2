package quadavel.quick.dialer.speed.models;

/**
 * A date heading in the call list. The date is shown as given.
 */
public class CallLogHeader extends ContactHeaderData {

    private String date = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
