/*
 * Holds one DELETED_JOB_EQUIP row, made of a single nullable Long key, JobEquipID.
 */
package uk.co.cytarix.android.synchronization.database;

/**
 * Entity mapped to table "DELETED_JOB_EQUIP".
 */
public class DeletedJobEquip {

    private Long JobEquipID;

    public DeletedJobEquip() {
    }

    public DeletedJobEquip(Long JobEquipID) {
        this.JobEquipID = JobEquipID;
    }

    public Long getJobEquipID() {
        return JobEquipID;
    }

    public void setJobEquipID(Long JobEquipID) {
        this.JobEquipID = JobEquipID;
    }

}
