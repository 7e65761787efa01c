/*
 * Holds one inspection-dependency record made of four integer IDs and a timestamp, built either
 * through its constructors and setters or from a synchronization row. setFrom copies a
 * ContentValues row whose keys match the field names exactly, and TableParser turns each row of a
 * DataTable into one such record.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class InspectionDependencies implements SyncTable<InspectionDependencies> {

    private int AttributeID;
    private int OriginalInspectTemplateID;
    private int DependentInspectCodeID;
    private int DependentInspectTemplateID;
    /** Not-null value. */
    private long Timestamp;

    public InspectionDependencies() {
    }

    public InspectionDependencies(int AttributeID, int OriginalInspectTemplateID, int DependentInspectCodeID, int DependentInspectTemplateID, long Timestamp) {
        this.AttributeID = AttributeID;
        this.OriginalInspectTemplateID = OriginalInspectTemplateID;
        this.DependentInspectCodeID = DependentInspectCodeID;
        this.DependentInspectTemplateID = DependentInspectTemplateID;
        this.Timestamp = Timestamp;
    }

    public int getAttributeID() {
        return AttributeID;
    }

    public void setAttributeID(int AttributeID) {
        this.AttributeID = AttributeID;
    }

    public int getOriginalInspectTemplateID() {
        return OriginalInspectTemplateID;
    }

    public void setOriginalInspectTemplateID(int OriginalInspectTemplateID) {
        this.OriginalInspectTemplateID = OriginalInspectTemplateID;
    }

    public int getDependentInspectCodeID() {
        return DependentInspectCodeID;
    }

    public void setDependentInspectCodeID(int DependentInspectCodeID) {
        this.DependentInspectCodeID = DependentInspectCodeID;
    }

    public int getDependentInspectTemplateID() {
        return DependentInspectTemplateID;
    }

    public void setDependentInspectTemplateID(int DependentInspectTemplateID) {
        this.DependentInspectTemplateID = DependentInspectTemplateID;
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(long Timestamp) {
        this.Timestamp = Timestamp;
    }

    @Override
    public InspectionDependencies setFrom(ContentValues values) {
        // Each value is unboxed into a primitive field, so all five keys must be present and
        // convertible. Otherwise ContentValues returns null and the unboxing throws
        // NullPointerException.
        AttributeID = values.getAsInteger("AttributeID");
        OriginalInspectTemplateID = values.getAsInteger("OriginalInspectTemplateID");
        DependentInspectCodeID = values.getAsInteger("DependentInspectCodeID");
        DependentInspectTemplateID = values.getAsInteger("DependentInspectTemplateID");
        Timestamp = values.getAsLong("Timestamp");
        // Returning this lets TableParser create and fill an instance in one expression.
        return this;
    }    
    
    public static class TableParser extends DataTableParser<InspectionDependencies> {

        @Override
        public AbstractList<InspectionDependencies> getEntities(DataTable table) {
            ArrayList<InspectionDependencies> entities = new ArrayList<InspectionDependencies>();
            // Yields one entity per ContentValues row, in the order getData supplies them. An
            // empty table gives an empty list, and a row missing a key aborts the whole parse.
            for (ContentValues values : table.getData()) {
                entities.add(new InspectionDependencies().setFrom(values));
            }
            return entities;
        }
    }
}
