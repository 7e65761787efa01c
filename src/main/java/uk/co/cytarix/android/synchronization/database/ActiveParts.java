/*
 * Represents one ACTIVE_PARTS row linking a part to a job, with an optional RecordModified string.
 * Once given a DaoSession through __setDaoSession, it can lazily load its ActiveJobs through JobID
 * and forward delete, update and refresh to its own DAO; without a session those calls throw
 * DaoException. The nested TableParser builds entities from a DataTable and serialises a list back
 * as a header plus JobID and PartID values, leaving RecordModified out.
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

public class ActiveParts implements SyncTable<ActiveParts> {

    private static final long serialVersionUID = 1L;
    private long JobID;
    private long PartID;
    private String RecordModified;
    private ActiveJobs activeJobs;
    /** Used to resolve relations */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient ActivePartsDao myDao;
    /**
     * Holds the JobID the cached activeJobs was loaded for; null means nothing has been resolved
     * yet.
     */
    private Long activeJobs__resolvedKey;

    public ActiveParts() {
    }

    public ActiveParts(long PartID) {
        this.PartID = PartID;
    }

    public ActiveParts(long JobID, long PartID, String RecordModified) {
        this.JobID = JobID;
        this.PartID = PartID;
        this.RecordModified = RecordModified;
    }
    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, detaching the entity from the active operations below.
        myDao = daoSession != null ? daoSession.getActivePartsDao() : null;
    }

    public long getJobID() {
        return JobID;
    }

    public void setJobID(long JobID) {
        this.JobID = JobID;
    }

    public long getPartID() {
        return PartID;
    }

    public void setPartID(long PartID) {
        this.PartID = PartID;
    }

    public String getRecordModified() {
        return RecordModified;
    }

    public void setRecordModified(String RecordModified) {
        this.RecordModified = RecordModified;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ActiveJobs getActiveJobs() {
        long __key = this.JobID;
        // Reloads only when nothing is cached or JobID has changed: with JobID 10 the first call
        // loads job 10, later calls return the cache, and after setJobID(12) the next call loads
        // job 12. A missing job caches null under its key, so it is not looked up again until
        // JobID changes.
        if (activeJobs__resolvedKey == null || !activeJobs__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActiveJobsDao targetDao = daoSession.getActiveJobsDao();
            ActiveJobs activeJobsNew = targetDao.load(__key);
            // The load runs outside the lock; only the object and its key are assigned, as a pair,
            // under the entity's monitor.
            synchronized (this) {
                activeJobs = activeJobsNew;
                activeJobs__resolvedKey = __key;
            }
        }
        return activeJobs;
    }

    public void setActiveJobs(ActiveJobs activeJobs) {
        // A null job is refused because JobID is a primitive and cannot represent the absence of a
        // relation.
        if (activeJobs == null) {
            throw new DaoException("To-one property 'JobID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.activeJobs = activeJobs;
            JobID = activeJobs.getJobID();
            // Marking the key as resolved stops the getter from reloading the job just set.
            activeJobs__resolvedKey = JobID;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}. Entity must be attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}. Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must be attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public ActiveParts setFrom(ContentValues values) {
        // Both IDs are unboxed into primitives, so each must be present and convertible to a long
        // or a NullPointerException is thrown; RecordModified may be null.
        this.JobID = values.getAsLong("JobID");
        this.PartID = values.getAsLong("PartID");
        this.RecordModified = values.getAsString("RecordModified");
        return this;
    }

    public static class TableParser extends DataTableParser<ActiveParts> {

        private static final Pair<String, WSType>[] COL_DEFS = new Pair[]{
                Pair.of("JobID", WSType.I32),
                Pair.of("PartID", WSType.I32)
        };

        @Override
        public AbstractList<ActiveParts> getEntities(DataTable dataTable) {
            ArrayList<ActiveParts> roles = new ArrayList<>();
            for (ContentValues values : dataTable.getData()) {
                roles.add(new ActiveParts().setFrom(values));
            }
            return roles;
        }

        @Override
        public String getDataTable(List<ActiveParts> partsList) {
            String header = getHeader(COL_DEFS);
            StringBuilder body = new StringBuilder();
            for (ActiveParts part : partsList) {
                // A part with JobID 3 and PartID 8 adds "ª3ª8", so each entity contributes two
                // separator-led values in the order of COL_DEFS.
                body.append('\u00aa').append(part.JobID)
                        .append('\u00aa').append(part.PartID);
            }
            return header.concat(body.toString());
        }

    }


}
