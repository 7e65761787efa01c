/*
 * Holds one row linking a part to a job equipment item and supports two ways of building it: the
 * full constructor, or setFrom from ContentValues, which TableParser applies to each row of a
 * DataTable. The PartDetails and JobEquipDetails relations load lazily through the attached
 * DaoSession. Each is cached with the key it was loaded for and reloaded only when PartID or
 * EquipItemID changes. The active delete, update and refresh calls need a session attached through
 * __setDaoSession first.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Entity linking a part to a job equipment item.
 */
public class PartEquipDetails implements SyncTable<PartEquipDetails> {

    /**
     * These three ids are primitives, so they can never be null, and setFrom fails if any of them
     * is missing.
     */
    private long JobID;
    private long PartID;
    private long EquipItemID;
    private Integer Qty;
    private Long StoreID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PartEquipDetailsDao myDao;

    private PartDetails partDetails;
    /**
     * Records the PartID the cached part was loaded for; null means it has never been resolved.
     */
    private Long partDetails__resolvedKey;

    private JobEquipDetails jobEquipDetails;
    private Long jobEquipDetails__resolvedKey;

    private static final long serialVersionUID = 1L;

    public PartEquipDetails() {
    }

    public PartEquipDetails(long JobID, long PartID, long EquipItemID, Integer Qty, Long StoreID) {
        this.JobID = JobID;
        this.PartID = PartID;
        this.EquipItemID = EquipItemID;
        this.Qty = Qty;
        this.StoreID = StoreID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also clears myDao, after which delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getPartEquipDetailsDao() : null;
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

    public long getEquipItemID() {
        return EquipItemID;
    }

    public void setEquipItemID(long EquipItemID) {
        this.EquipItemID = EquipItemID;
    }

    public Integer getQty() {
        return Qty;
    }

    public void setQty(Integer Qty) {
        this.Qty = Qty;
    }

    public Long getStoreID() {
        return StoreID;
    }

    public void setStoreID(Long StoreID) {
        this.StoreID = StoreID;
    }

    /** To-one relationship, resolved on first access. */
    public PartDetails getPartDetails() {
        // The cache is reused only while the stored key matches the current PartID. For example,
        // after setPartID(7) with a cached key of 5, the next call loads part 7. The result is
        // null if no row has that key.
        long __key = this.PartID;
        if (partDetails__resolvedKey == null || !partDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartDetailsDao targetDao = daoSession.getPartDetailsDao();
            // The load runs outside the lock; only storing the entity and its key together is
            // synchronized.
            PartDetails partDetailsNew = targetDao.load(__key);
            synchronized (this) {
                partDetails = partDetailsNew;
                partDetails__resolvedKey = __key;
            }
        }
        return partDetails;
    }

    public void setPartDetails(PartDetails partDetails) {
        // Null is rejected because PartID is a primitive and cannot represent a missing link.
        if (partDetails == null) {
            throw new DaoException("To-one property 'PartID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.partDetails = partDetails;
            // The part must already have an id, because unboxing a null getPartID throws
            // NullPointerException.
            PartID = partDetails.getPartID();
            partDetails__resolvedKey = PartID;
        }
    }

    /** To-one relationship, resolved on first access. */
    public JobEquipDetails getJobEquipDetails() {
        // Same caching rule as getPartDetails, keyed on EquipItemID instead.
        long __key = this.EquipItemID;
        if (jobEquipDetails__resolvedKey == null || !jobEquipDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JobEquipDetailsDao targetDao = daoSession.getJobEquipDetailsDao();
            JobEquipDetails jobEquipDetailsNew = targetDao.load(__key);
            synchronized (this) {
                jobEquipDetails = jobEquipDetailsNew;
                jobEquipDetails__resolvedKey = __key;
            }
        }
        return jobEquipDetails;
    }

    public void setJobEquipDetails(JobEquipDetails jobEquipDetails) {
        if (jobEquipDetails == null) {
            throw new DaoException("To-one property 'EquipItemID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.jobEquipDetails = jobEquipDetails;
            // Copies the item's id into EquipItemID and marks it resolved, so the next getter call
            // returns this instance without a load.
            EquipItemID = jobEquipDetails.getEquipItemID();
            jobEquipDetails__resolvedKey = EquipItemID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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
    public PartEquipDetails setFrom(ContentValues cv) {
        // Keys are the field names. getAsLong returns null for a missing or unconvertible entry,
        // and unboxing that into the primitive ids throws NullPointerException. Qty and StoreID
        // may stay null.
        JobID = cv.getAsLong("JobID");
        PartID = cv.getAsLong("PartID");
        EquipItemID = cv.getAsLong("EquipItemID");
        Qty = cv.getAsInteger("Qty");
        StoreID = cv.getAsLong("StoreID");
        // Returning this lets TableParser construct and fill an entity in one expression.
        return this;
    }

    public static class TableParser extends DataTableParser<PartEquipDetails> {
        @Override
        public AbstractList<PartEquipDetails> getEntities(DataTable dataTable) {
            // Produces one new, unattached entity per DataTable row, in row order; an empty table
            // gives an empty list.
            final ArrayList<PartEquipDetails> entities = new ArrayList<PartEquipDetails>();
            for (final ContentValues cv : dataTable.getData()) {
                entities.add(new PartEquipDetails().setFrom(cv));
            }
            return entities;
        }
    }

}
