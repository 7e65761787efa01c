/*
 * A document-list event carrying string items; the list starts empty and getItems returns that
 * same list, so callers fill it in place.
 */
package uk.co.cytarix.android.activities.equipment;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.documents.DocumentListRetrievedEvent;

public class EquipDocumentListRetrievedEvent extends DocumentListRetrievedEvent {
    private ArrayList<String> items;

    public EquipDocumentListRetrievedEvent() {
        super();
        items = new ArrayList<String>();
    }

    public List<String> getItems() {
        return items;
    }
}
