/*
 * Adapts one contact to the searchlib DataItem: a name and a number, each held as a one-element
 * list, plus an id and a photo URL. getLabels lists the searchable fields and their types.
 */
package quadavel.quick.dialer.speed.models;

import android.support.annotation.NonNull;

import quadavel.quick.dialer.speed.searchlib.DataItem;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class SearchModel implements DataItem {
    private List<String> name, number;
    private String id, photoUrl;

    public static final String LABEL_NAME = "name";

    public static final String LABEL_NUMBER = "number";

    /**
     * Builds a new map on each call, and LinkedHashMap keeps name before number in iteration
     * order.
     */
    public static LinkedHashMap<String, FieldType> getLabels() {
        LinkedHashMap<String, FieldType> labels = new LinkedHashMap<>();

        labels.put(LABEL_NAME, FieldType.TEXT_SEPARATED);
        labels.put(LABEL_NUMBER, FieldType.NUMBER);

        return labels;
    }

    /**
     * Each string becomes a one-element mutable LinkedList, which getField returns directly.
     */
    public SearchModel(String name, String number, String id, String photoUrl) {
        this.name = new LinkedList<>(Arrays.asList(name));
        this.number = new LinkedList<>(Arrays.asList(number));
        this.id = id;
        this.photoUrl = photoUrl;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public List<String> getField(String label) {
        // Any label other than name, including a misspelt one, returns the number list, and a null
        // label throws NullPointerException.
        if (label.equals(LABEL_NAME)) return name;
        else return number;
    }

    // compares only the first name of each item
    @Override
    public int compareTo(@NonNull DataItem dataItem) {
        // A DataItem of another class throws ClassCastException here. Comparing alice with Bob
        // gives a negative value, so alice sorts first.
        SearchModel item = (SearchModel) dataItem;

        return name.get(0).compareToIgnoreCase(item.name.get(0));
    }
}
