/*
 * Pairs a JobID with a SessionID for one DELETED_SESSIONS row. Both are primitive longs, so they
 * are never null and default to 0 when the no-argument constructor is used. Neither field is a key
 * on its own.
 */
package uk.co.cytarix.android.synchronization.database;

/**
 * Entity mapped to table "DELETED_SESSIONS".
 */
public class DeletedSessions {

    private long JobID;
    private long SessionID;

    public DeletedSessions() {
    }

    public DeletedSessions(long JobID, long SessionID) {
        this.JobID = JobID;
        this.SessionID = SessionID;
    }

    public long getJobID() {
        return JobID;
    }

    public void setJobID(long JobID) {
        this.JobID = JobID;
    }

    public long getSessionID() {
        return SessionID;
    }

    public void setSessionID(long SessionID) {
        this.SessionID = SessionID;
    }

}
