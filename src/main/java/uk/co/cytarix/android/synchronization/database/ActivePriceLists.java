/*
 * Represents one active price list entry, holding an optional ID and a timestamp, and converts
 * between that entity and the tabular DataTable format used for synchronization. The nested
 * TableParser reads incoming tables by filling a fresh entity from each ContentValues row through
 * setFrom. In the other direction it writes a header from COL_DEFS and then the ID of every
 * entity, with no timestamp.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;

public class ActivePriceLists implements SyncTable<ActivePriceLists> {

    private static final long serialVersionUID = 1L;
    private Long PriceListID; // ID (optional)
    private long Timestamp;

    public ActivePriceLists() {
    }


    public ActivePriceLists(Long PriceListID) {
        this.PriceListID = PriceListID;
    }

    public ActivePriceLists(Long PriceListID, long Timestamp) {
        this.PriceListID = PriceListID;
        this.Timestamp = Timestamp;
    }

    public Long getPriceListID() {
        return PriceListID;
    }

    public void setPriceListID(Long PriceListID) {
        this.PriceListID = PriceListID;
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(long Timestamp) {
        this.Timestamp = Timestamp;
    }

    @Override
    public ActivePriceLists setFrom(ContentValues values) {
        // Both keys must be present. ContentValues.getAsLong returns null for a missing key, and
        // unboxing that null into the primitive Timestamp field throws a NullPointerException.
        this.PriceListID = values.getAsLong("PriceListID");
        this.Timestamp = values.getAsLong("Timestamp");
        return this;
    }

    public static class TableParser extends DataTableParser<ActivePriceLists> {

        /**
         * This one column must match what getDataTable writes per entity. Adding a column here
         * also means appending its value in that loop.
         */
        private static final Pair<String, WSType>[] COL_DEFS = new Pair[]{
                Pair.of("PriceListID", WSType.I32)
        };

        @Override
        public AbstractList<ActivePriceLists> getEntities(DataTable table) {

            ArrayList<ActivePriceLists> entities = new ArrayList<ActivePriceLists>();

            for (ContentValues values : table.getData()) {
                // setFrom returns the same instance, so each row gets its own new entity filled in
                // a single expression.
                entities.add(new ActivePriceLists().setFrom(values));
            }
            return entities;
        }

        @Override
        public String getDataTable(List<ActivePriceLists> entities) {

            StringBuilder data_table = new StringBuilder();

            // The header and the data share one string, so the column definitions must come first.
            data_table.append(getHeader(COL_DEFS)); // add column definitions

            StringBuilder data = new StringBuilder(); // append data

            for (ActivePriceLists entity : entities) {
                data.append('\u00aa').append(entity.PriceListID);
            }
            return data_table.append(data.toString()).toString();
        }
    }
}
