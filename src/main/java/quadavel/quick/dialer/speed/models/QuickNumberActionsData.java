/*
 * Describes one action entry tied to a number: a long data id, a contact id string, the number
 * itself, an account type, a MIME type and an int icon value. Every accessor passes values
 * straight through, with no checks on what is stored. The strings start null and the id and icon
 * start at zero.
 */
package quadavel.quick.dialer.speed.models;

public class QuickNumberActionsData {

    private String data_number, data_accType, data_mimeType, contact_id;
    private long data_id;

    private int data_icon;

    public long getData_id() {
        return data_id;
    }

    public void setData_id(long data_id) {
        this.data_id = data_id;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getData_number() {
        return data_number;
    }

    public void setData_number(String data_number) {
        this.data_number = data_number;
    }

    public String getData_accType() {
        return data_accType;
    }

    public void setData_accType(String data_accType) {
        this.data_accType = data_accType;
    }

    public String getData_mimeType() {
        return data_mimeType;
    }

    public void setData_mimeType(String data_mimeType) {
        this.data_mimeType = data_mimeType;
    }


    public int getData_icon() {
        return data_icon;
    }

    public void setData_icon(int data_icon) {
        this.data_icon = data_icon;
    }
}
