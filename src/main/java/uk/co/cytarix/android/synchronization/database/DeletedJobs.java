/*
 * Holds one DELETED_JOBS row, consisting of a single nullable Long key, JobID.
 */
package uk.co.cytarix.android.synchronization.database;

/**
 * Entity mapped to table "DELETED_JOBS".
 */
public class DeletedJobs {

    private Long JobID;

    public DeletedJobs() {
    }

    public DeletedJobs(Long JobID) {
        this.JobID = JobID;
    }

    public Long getJobID() {
        return JobID;
    }

    public void setJobID(Long JobID) {
        this.JobID = JobID;
    }

}
