/*
 * Holds one DELETED_INSPECTIONS row, which consists only of its nullable Long key, InspectID.
 */
package uk.co.cytarix.android.synchronization.database;

/**
 * Entity mapped to table "DELETED_INSPECTIONS".
 */
public class DeletedInspections {

    private Long InspectID;

    public DeletedInspections() {
    }

    public DeletedInspections(Long InspectID) {
        this.InspectID = InspectID;
    }

    public Long getInspectID() {
        return InspectID;
    }

    public void setInspectID(Long InspectID) {
        this.InspectID = InspectID;
    }

}
