/*
 * Holds one session record for a job, with job ID, session ID, status and a modification string,
 * and links it to its ActiveJobs parent by JobID. That link is loaded lazily through the
 * DaoSession and cached until JobID changes. __setDaoSession must run before getActiveJobs,
 * delete, update or refresh, because each of them throws DaoException while the entity is
 * detached. The nested TableParser builds entities from DataTable rows with setFrom. It also
 * writes entities back out, but only JobID and SessionID, in COL_DEFS order.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;

@SuppressWarnings("unused")
public class ActiveSessions implements SyncTable<ActiveSessions> {

    private static final long serialVersionUID = 1L;
    private long JobID;
    private int SessionID;
    private int Status;
    private String RecordModified;
    /**
     * This stores the JobID the cached activeJobs was loaded for. It stays null until the first
     * load or set.
     */
    private Long activeJobs__resolvedKey;
    /** Not-null value. */
    private ActiveJobs activeJobs;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
	private transient ActiveSessionsDao myDao;

    public ActiveSessions() {
    }

    public ActiveSessions(long JobID, int SessionID, int Status, String RecordModified) {
        this.JobID = JobID;
        this.SessionID = SessionID;
        this.Status = Status;
        this.RecordModified = RecordModified;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getActiveSessionsDao() : null;
    }

    public long getJobID() {
        return JobID;
    }

    public void setJobID(long JobID) {
        this.JobID = JobID;
    }

    public int getSessionID() {
        return SessionID;
    }

    public void setSessionID(int SessionID) {
        this.SessionID = SessionID;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getRecordModified() {
        return RecordModified;
    }

    public void setRecordModified(String RecordModified) {
        this.RecordModified = RecordModified;
    }

    /** To-one relationship, resolved on first access. */
    public ActiveJobs getActiveJobs() {
        long __key = this.JobID;
        // The parent is reloaded when nothing is cached yet or when JobID has changed since the
        // last load. For example, after setJobID(4) on an entity cached for job 3, the next call
        // loads job 4.
        if (activeJobs__resolvedKey == null || !activeJobs__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActiveJobsDao targetDao = daoSession.getActiveJobsDao();
            // Whatever load returns, including null when no row matches, is cached together with
            // the key. Calls repeated for the same JobID then return that cached value without
            // querying again.
            ActiveJobs activeJobsNew = targetDao.load(__key);
            // The object and its key are assigned together under the lock, so another synchronized
            // reader never sees one without the other.
            synchronized (this) {
                activeJobs = activeJobsNew;
                activeJobs__resolvedKey = __key;
            }
        }
        return activeJobs;
    }

    public void setActiveJobs(ActiveJobs activeJobs) {
        // JobID is a primitive and cannot hold null, so a null parent is rejected rather than left
        // without a key.
        if (activeJobs == null) {
            throw new DaoException("To-one property 'JobID' has not-null constraint; cannot set to-one to null");
        }

        synchronized (this) {
            this.activeJobs = activeJobs;
            // Setting the parent also overwrites JobID and the resolved key, so the foreign key
            // follows the object and the next get returns it without a load.
            JobID = activeJobs.getJobID();
            activeJobs__resolvedKey = JobID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession with a non-null session, so an entity built by a
        // constructor or by setFrom cannot delete itself until it is attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public ActiveSessions setFrom(ContentValues values) {
        // JobID, SessionID and Status are primitives, so a missing key makes the getter return
        // null and unboxing it throws NullPointerException. A missing RecordModified simply stays
        // null.
        this.JobID = values.getAsLong("JobID");
        this.SessionID = values.getAsInteger("SessionID");
        this.Status = values.getAsInteger("Status");
        this.RecordModified = values.getAsString("RecordModified");
        return this;
    }

    public static class TableParser extends DataTableParser<ActiveSessions> {

        /**
         * These two columns must stay in the same order as the values getDataTable appends for
         * each entity.
         */
        private static final Pair<String, WSType>[] COL_DEFS = new Pair[]{
                Pair.of("JobID", WSType.I32),
                Pair.of("SessionID", WSType.I32)
        };

        @Override
        public AbstractList<ActiveSessions> getEntities(DataTable table) {

            ArrayList<ActiveSessions> entities = new ArrayList<ActiveSessions>();

            for (ContentValues values : table.getData()) {
                entities.add(new ActiveSessions().setFrom(values));
            }
            return entities;
        }

        @Override
        public String getDataTable(List<ActiveSessions> entities) {

            StringBuilder data_table = new StringBuilder();

            data_table.append(getHeader(COL_DEFS)); // add column definitions

            StringBuilder data = new StringBuilder(); // append data

            for (ActiveSessions entity : entities) {
                data.append('\u00aa').append(entity.JobID);
                data.append('\u00aa').append(entity.SessionID);
            }
            return data_table.append(data.toString()).toString();
        }
    }
}
