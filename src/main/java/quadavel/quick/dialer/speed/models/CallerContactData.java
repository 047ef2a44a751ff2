/*
 * Mutable contact record whose string fields all start as empty strings and whose archived and
 * favourite flags start false. Six setters (name, type, group, email, location, address) turn null
 * into an empty string. The number, photo URI and association setters store null as given, so only
 * those three getters can return null.
 */
package quadavel.quick.dialer.speed.models;

public class CallerContactData {

    /**
     * These empty defaults mean a newly built object returns an empty string rather than null from
     * every string getter.
     */
    private String contact_name = "", contact_number = "", contact_type = "", contact_loc = "", contact_group = "";
    private String contact_email = "", contact_addr = "", contact_association = "", contact_photouri = "";
    private boolean contact_fav = false, contact_archived = false;

    public String getContact_name() {
        return contact_name;
    }

    /**
     * For example, setContact_name(null) stores an empty string, so getContact_name().length()
     * returns 0 instead of throwing.
     */
    public void setContact_name(String contact_name) {
        if (contact_name == null) {
            this.contact_name = "";
        } else {
            this.contact_name = contact_name;
        }
    }

    public String getContact_photouri() {
        return contact_photouri;
    }

    /**
     * There is no null check here: setContact_photouri(null) replaces the empty default with null.
     */
    public void setContact_photouri(String contact_photouri) {
        this.contact_photouri = contact_photouri;
    }

    public String getContact_number() {
        return contact_number;
    }

    /**
     * This setter also stores null as given, so getContact_number() can return null after such a
     * call.
     */
    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public String getContact_type() {
        return contact_type;
    }

    public void setContact_type(String contact_type) {
        if (contact_type == null) {
            this.contact_type = "";
        } else {
            this.contact_type = contact_type;
        }
    }

    public String getContact_group() {
        return contact_group;
    }

    public void setContact_group(String contact_group) {
        if (contact_group == null) {
            this.contact_group = "";
        } else {
            this.contact_group = contact_group;
        }
    }

    public boolean isContact_fav() {
        return contact_fav;
    }

    public void setContact_fav(boolean contact_fav) {
        this.contact_fav = contact_fav;
    }

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        if (contact_email == null) {
            this.contact_email = "";
        } else {
            this.contact_email = contact_email;
        }
    }

    public boolean isContact_archived() {
        return contact_archived;
    }

    public void setContact_archived(boolean contact_archived) {
        this.contact_archived = contact_archived;
    }

    public String getContact_loc() {
        return contact_loc;
    }

    /**
     * Follows the same null-to-empty rule as the name setter.
     */
    public void setContact_loc(String contact_loc) {
        if (contact_loc == null) {
            this.contact_loc = "";
        } else {
            this.contact_loc = contact_loc;
        }

    }

    public String getContact_addr() {
        return contact_addr;
    }

    public void setContact_addr(String contact_addr) {
        if (contact_addr == null) {
            this.contact_addr = "";
        } else {
            this.contact_addr = contact_addr;
        }
    }

    public String getContact_association() {
        return contact_association;
    }

    /**
     * Stores null as given, like the number and photo URI setters.
     */
    public void setContact_association(String contact_association) {
        this.contact_association = contact_association;
    }
}
