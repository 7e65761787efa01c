/*
 * Plain holder for one nullable MiscID, the DELETED_MISC key. The no-argument constructor leaves
 * it null, so SQLite can assign it on insert.
 */
package uk.co.cytarix.android.synchronization.database;

/**
 * Entity mapped to table "DELETED_MISC".
 */
public class DeletedMisc {

    private Long MiscID;

    public DeletedMisc() {
    }

    public DeletedMisc(Long MiscID) {
        this.MiscID = MiscID;
    }

    public Long getMiscID() {
        return MiscID;
    }

    public void setMiscID(Long MiscID) {
        this.MiscID = MiscID;
    }

}
