/*
 * Mutable record of one call-log entry: mostly strings, plus a group list, two int codes and a
 * delete-check flag. Every getter returns its field as stored and every setter stores its argument
 * unchanged, with no null defaulting or validation. The strings and the list stay null, the ints
 * zero and the flag false until set.
 */
package quadavel.quick.dialer.speed.models;

import java.util.List;

public class CallLogData {

    /**
     * Date, duration, SIM slot and call type are held as text, so any formatting or parsing
     * happens in the code that fills or reads them.
     */
    private String log_number, log_date, log_usage, log_loc, log_name, log_calltype, log_simslot, log_dur, log_photo;
    private String log_association, log_notes;
    /**
     * getLog_group returns the stored list itself, so a caller that edits it changes this entry
     * too.
     */
    private List<String> log_group;

    /**
     * A check flag carried with the entry; no method here ties it to the log fields.
     */
    private boolean mCheckDelete;
    /**
     * No range is enforced on these ints; their meaning comes from the code that sets them.
     */
    private int log_read;
    private int log_type;

    public boolean ismCheckDelete() {
        return mCheckDelete;
    }

    public void setmCheckDelete(boolean mCheckDelete) {
        this.mCheckDelete = mCheckDelete;
    }

    public String getLog_name() {
        return log_name;
    }

    public void setLog_name(String log_name) {
        this.log_name = log_name;
    }

    public String getLog_number() {
        return log_number;
    }

    public void setLog_number(String log_number) {
        this.log_number = log_number;
    }

    public String getLog_photo() {
        return log_photo;
    }

    public void setLog_photo(String log_photo) {
        this.log_photo = log_photo;
    }

    public String getLog_association() {
        return log_association;
    }

    public void setLog_association(String log_association) {
        this.log_association = log_association;
    }

    public String getLog_date() {
        return log_date;
    }

    public void setLog_date(String log_date) {
        this.log_date = log_date;
    }

    public String getLog_usage() {
        return log_usage;
    }

    public void setLog_usage(String log_usage) {
        this.log_usage = log_usage;
    }

    public String getLog_loc() {
        return log_loc;
    }

    public void setLog_loc(String log_loc) {
        this.log_loc = log_loc;
    }

    public String getLog_calltype() {
        return log_calltype;
    }

    public void setLog_calltype(String log_calltype) {
        this.log_calltype = log_calltype;
    }

    public String getLog_simslot() {
        return log_simslot;
    }

    public void setLog_simslot(String log_simslot) {
        this.log_simslot = log_simslot;
    }

    public String getLog_dur() {
        return log_dur;
    }

    public void setLog_dur(String log_dur) {
        this.log_dur = log_dur;
    }


    public int getLog_read() {
        return log_read;
    }

    public void setLog_read(int log_read) {
        this.log_read = log_read;
    }

    public int getLog_type() {
        return log_type;
    }

    public void setLog_type(int log_type) {
        this.log_type = log_type;
    }

    public List<String> getLog_group() {
        return log_group;
    }

    public void setLog_group(List<String> log_group) {
        this.log_group = log_group;
    }

    public String getLog_notes() {
        return log_notes;
    }

    public void setLog_notes(String log_notes) {
        this.log_notes = log_notes;
    }
}
