/*
 * Holds a heading's title, count and index, which start as an empty string and zeros. The setters
 * store values as given, so setHeader_tile(null) leaves the title null.
 */
package quadavel.quick.dialer.speed.models;

/**
 * Data model for recycler headings.
 */
public class ContactHeaderData {

    private String header_tile = "";
    private int header_count = 0, header_index = 0;

    public String getHeader_tile() {
        return header_tile;
    }

    public void setHeader_tile(String header_tile) {
        this.header_tile = header_tile;
    }

    public int getHeader_count() {
        return header_count;
    }

    public void setHeader_count(int header_count) {
        this.header_count = header_count;
    }

    public int getheaderIndex() {
        return header_index;
    }

    public void setheaderIndex(int header_index) {
        this.header_index = header_index;
    }
}
