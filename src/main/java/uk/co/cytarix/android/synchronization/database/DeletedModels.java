/*
 * Entity for one DELETED_MODELS row that carries only the nullable MakeModelID key. A null key is
 * not yet known, and SQLite assigns it on insert.
 */
package uk.co.cytarix.android.synchronization.database;

/**
 * Entity mapped to table "DELETED_MODELS".
 */
public class DeletedModels {

    private Long MakeModelID;

    public DeletedModels() {
    }

    public DeletedModels(Long MakeModelID) {
        this.MakeModelID = MakeModelID;
    }

    public Long getMakeModelID() {
        return MakeModelID;
    }

    public void setMakeModelID(Long MakeModelID) {
        this.MakeModelID = MakeModelID;
    }

}
