/*
 * Represents one row of the ACTIVE_MODELS table as a synchronisable entity, filled either from a
 * ContentValues row through setFrom or from a cursor by its DAO. The nested TableParser turns a
 * DataTable into a list of entities and writes a list back out as a header plus delimited values,
 * sending only MakeModelID.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;

public class ActiveModels implements SyncTable<ActiveModels> {

    private static final long serialVersionUID = 1;
    private Long MakeModelID;
    private long Timestamp;

    public ActiveModels() {
    }

    public ActiveModels(Long MakeModelID) {
        this.MakeModelID = MakeModelID;
    }

    public ActiveModels(Long MakeModelID, long Timestamp) {
        this.MakeModelID = MakeModelID;
        this.Timestamp = Timestamp;
    }

    public Long getMakeModelID() {
        return MakeModelID;
    }

    public void setMakeModelID(Long MakeModelID) {
        this.MakeModelID = MakeModelID;
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(long Timestamp) {
        this.Timestamp = Timestamp;
    }

    @Override
    public ActiveModels setFrom(ContentValues values) {
        this.MakeModelID = values.getAsLong("MakeModelID");
        this.Timestamp = values.getAsLong("Timestamp");
        return this;
    }

    public static class TableParser extends DataTableParser<ActiveModels> {

        private static final Pair<String, WSType>[] COL_DEFS = new Pair[]{
                Pair.of("MakeModelID", WSType.I32)
        };

        @Override
        public AbstractList<ActiveModels> getEntities(DataTable dataTable) {
            ArrayList<ActiveModels> roles = new ArrayList<>();
            for (ContentValues values : dataTable.getData()) {
                roles.add(new ActiveModels().setFrom(values));
            }
            return roles;
        }

        @Override
        public String getDataTable(List<ActiveModels> modelList) {
            String header = getHeader(COL_DEFS);
            StringBuilder body = new StringBuilder();
            for (ActiveModels modelItem : modelList) {
                // Each entity adds the U+00AA separator and its ID, so IDs 5 and 7 give the body
                // "ª5ª7"; a null ID is appended as the text null.
                body.append('\u00aa').append(modelItem.MakeModelID);
            }
            return header.concat(body.toString());
        }

    }
}
