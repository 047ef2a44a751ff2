package quadavel.quick.dialer.speed.models;

/**
 * One phone number of a contact: its name, number, photo, number type (the stored type code as
 * text) and the contact association id. Every string starts as "", and the setters store null as
 * given.
 */
public class NumberData {

    private String name = "", number = "", photoUrl = "", type = "", id_assc = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId_assc() {
        return id_assc;
    }

    public void setId_assc(String id_assc) {
        this.id_assc = id_assc;
    }
}
