/*
 * Single-field entity for the DELETED_PARTS table. Its nullable PartID is also the row's primary
 * key.
 */
package uk.co.cytarix.android.synchronization.database;

/**
 * Entity mapped to table "DELETED_PARTS".
 */
public class DeletedParts {

    private Long PartID;

    public DeletedParts() {
    }

    public DeletedParts(Long PartID) {
        this.PartID = PartID;
    }

    public Long getPartID() {
        return PartID;
    }

    public void setPartID(Long PartID) {
        this.PartID = PartID;
    }

}
