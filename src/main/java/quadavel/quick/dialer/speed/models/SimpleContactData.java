/*
 * Mutable row model for a contact-list entry, with a selection flag, a category letter and an
 * initial alongside the contact fields. Strings start empty and flags start false.
 */
package quadavel.quick.dialer.speed.models;

public class SimpleContactData {


    private String contact_name = "", contact_photo = "", contact_association = "";
    private boolean contact_archived = false, contact_fav = false;
    private String contact_group = "";
    private boolean isSelected = false;

    private String cataAlpha = "", contact_initial = "";


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getCataAlpha() {
        return cataAlpha;
    }

    public void setCataAlpha(String cataAlpha) {
        // Non-null input is upper-cased with the default locale, so b is stored as B. Null is
        // stored as null, replacing the empty default.
        this.cataAlpha = cataAlpha != null ? cataAlpha.toUpperCase() : cataAlpha;
    }


    public String getContact_initial() {
        return contact_initial;
    }

    /**
     * The initial is stored as given; nothing here derives it from the name, so it must be set on
     * its own.
     */
    public void setContact_initial(String contact_initial) {
        this.contact_initial = contact_initial;
    }

    public String getContact_name() {
        return contact_name;
    }

    /**
     * This setter and the other plain setters keep null as given, so their getters can return null
     * after such a call.
     */
    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_photo() {
        return contact_photo;
    }

    public void setContact_photo(String contact_photo) {
        this.contact_photo = contact_photo;
    }

    public String getContact_association() {
        return contact_association;
    }

    public void setContact_association(String contact_association) {
        this.contact_association = contact_association;
    }

    public boolean isContact_archived() {
        return contact_archived;
    }

    public void setContact_archived(boolean contact_archived) {
        this.contact_archived = contact_archived;
    }

    public boolean isContact_fav() {
        return contact_fav;
    }

    public void setContact_fav(boolean contact_fav) {
        this.contact_fav = contact_fav;
    }

    public String getContact_group() {
        return contact_group;
    }

    public void setContact_group(String contact_group) {
        this.contact_group = contact_group;
    }
}
