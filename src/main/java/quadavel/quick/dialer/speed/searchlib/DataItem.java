/*
 * Contract for a searchable item with an id, a photo URL, labelled field values and an ordering.
 */
package quadavel.quick.dialer.speed.searchlib;

import java.util.List;

public interface DataItem extends Comparable<DataItem> {

    enum FieldType {
        NUMBER, TEXT_SEPARATED, TEXT_CONTIGUOUS;
    }

    String getPhotoUrl();

    List<String> getField(String label);

    String getId();
}
