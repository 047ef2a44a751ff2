/*
 * Mutable record of one quick-dial entry: name, number, a separate nameCaps string, photo URL,
 * association id, group category, an int count, and flags for favourite, pinned and recents.
 * Strings start null, the count zero and the flags false.
 */
package quadavel.quick.dialer.speed.models;

public class QuickDialModel {
    private String name, number, nameCaps, photoUrl, ass_id, groupCat;
    private int count;
    /**
     * The three flags are independent; nothing here stops one entry from being favourite, pinned
     * and recent at once.
     */
    private boolean fav, pinned, recents;

    public String getGroupCat() {
        return groupCat;
    }

    public void setGroupCat(String groupCat) {
        this.groupCat = groupCat;
    }

    public boolean isRecents() {
        return recents;
    }

    public void setRecents(boolean recents) {
        this.recents = recents;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getAss_id() {
        return ass_id;
    }

    public void setAss_id(String ass_id) {
        this.ass_id = ass_id;
    }

    public String getNameCaps() {
        return nameCaps;
    }

    /**
     * setName leaves nameCaps as it was, so the two match only if both setters are called.
     */
    public void setNameCaps(String nameCaps) {
        this.nameCaps = nameCaps;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
