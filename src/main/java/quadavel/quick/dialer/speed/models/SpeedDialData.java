package quadavel.quick.dialer.speed.models;

/**
 * One speed-dial slot: its slot number as text, whether a contact is assigned, and that
 * contact's name, number and photo. Strings start as "" and the slot starts unassigned.
 */
public class SpeedDialData {

    private String sNo = "", name = "", number = "", photoUrl = "";
    private boolean assigned = false;

    public String getsNo() {
        return sNo;
    }

    public void setsNo(String sNo) {
        this.sNo = sNo;
    }

    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }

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
}
