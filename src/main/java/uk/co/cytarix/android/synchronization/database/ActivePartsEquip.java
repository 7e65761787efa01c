/*
 * Represents one ACTIVE_PARTS_EQUIP row joining a job, a part and an equipment item by their three
 * IDs. Each ID backs a lazily resolved to-one relation cached with the key it was loaded for,
 * which needs a DaoSession supplied through __setDaoSession; the same session gives access to
 * delete, update and refresh on this entity's DAO. The nested TableParser reads entities from a
 * DataTable and writes a list back as a header plus three separator-led IDs per entity.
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

public class ActivePartsEquip implements SyncTable<ActivePartsEquip> {

    private static final long serialVersionUID = 1L;
    private long JobID;
    private long PartID;
    private long EquipItemID;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;
    /**
     * Used for active entity operations.
     */
    private transient ActivePartsEquipDao myDao;
    private ActiveJobs activeJobs;
    /**
     * Each __resolvedKey field records the ID its related object was loaded for, and null means
     * that relation has not been resolved.
     */
    private Long activeJobs__resolvedKey;
    private ActiveParts activeParts;
    private Long activeParts__resolvedKey;
    private ActiveJobEquip activeJobEquip;
    private Long activeJobEquip__resolvedKey;

    public ActivePartsEquip() {
    }

    public ActivePartsEquip(long JobID, long PartID, long EquipItemID) {
        this.JobID = JobID;
        this.PartID = PartID;
        this.EquipItemID = EquipItemID;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears both the session and myDao, after which relation getters that need a
        // load, and the delete, update and refresh calls, throw DaoException.
        myDao = daoSession != null ? daoSession.getActivePartsEquipDao() : null;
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

    /**
     * To-one relationship, resolved on first access.
     */
    public ActiveJobs getActiveJobs() {
        long __key = this.JobID;
        // Loads from the ActiveJobs DAO only when nothing is cached or JobID differs from the
        // cached key; a missing row is cached as null until JobID changes.
        if (activeJobs__resolvedKey == null || !activeJobs__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActiveJobsDao targetDao = daoSession.getActiveJobsDao();
            ActiveJobs activeJobsNew = targetDao.load(__key);
            // The load happens outside the lock, and the object and its key are then updated
            // together under the entity's monitor.
            synchronized (this) {
                activeJobs = activeJobsNew;
                activeJobs__resolvedKey = __key;
            }
        }
        return activeJobs;
    }

    public void setActiveJobs(ActiveJobs activeJobs) {
        if (activeJobs == null) {
            throw new DaoException("To-one property 'JobID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.activeJobs = activeJobs;
            // Copies the job's ID into JobID and marks it resolved, so the getter returns this
            // object without a database load.
            JobID = activeJobs.getJobID();
            activeJobs__resolvedKey = JobID;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ActiveParts getActiveParts() {
        long __key = this.PartID;
        // Same caching rule keyed on PartID: with part 8 cached, setPartID(9) makes the next call
        // load part 9 through the ActiveParts DAO.
        if (activeParts__resolvedKey == null || !activeParts__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActivePartsDao targetDao = daoSession.getActivePartsDao();
            ActiveParts activePartsNew = targetDao.load(__key);
            synchronized (this) {
                activeParts = activePartsNew;
                activeParts__resolvedKey = __key;
            }
        }
        return activeParts;
    }

    public void setActiveParts(ActiveParts activeParts) {
        // Null is refused since PartID is a primitive backed by a NOT NULL column.
        if (activeParts == null) {
            throw new DaoException("To-one property 'PartID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.activeParts = activeParts;
            PartID = activeParts.getPartID();
            activeParts__resolvedKey = PartID;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ActiveJobEquip getActiveJobEquip() {
        long __key = this.EquipItemID;
        // Keyed on EquipItemID and loaded through the ActiveJobEquip DAO, which looks the item up
        // by that ID.
        if (activeJobEquip__resolvedKey == null || !activeJobEquip__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActiveJobEquipDao targetDao = daoSession.getActiveJobEquipDao();
            ActiveJobEquip activeJobEquipNew = targetDao.load(__key);
            synchronized (this) {
                activeJobEquip = activeJobEquipNew;
                activeJobEquip__resolvedKey = __key;
            }
        }
        return activeJobEquip;
    }

    public void setActiveJobEquip(ActiveJobEquip activeJobEquip) {
        if (activeJobEquip == null) {
            throw new DaoException(
                    "To-one property 'EquipItemID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.activeJobEquip = activeJobEquip;
            // The equipment item's ID replaces EquipItemID, keeping the stored key and the cached
            // object consistent.
            EquipItemID = activeJobEquip.getEquipItemID();
            activeJobEquip__resolvedKey = EquipItemID;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}. Entity must be attached to an entity
     * context.
     */
    public void delete() {
        if (myDao == null) {
            // Only an entity given a non-null session has myDao, so a detached instance fails here
            // before any database work.
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}. Entity must be attached to an entity
     * context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must be attached to an entity
     * context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public ActivePartsEquip setFrom(ContentValues values) {
        // All three IDs are unboxed into primitives, so each key must be present and convertible
        // to a long or a NullPointerException is thrown.
        this.JobID = values.getAsLong("JobID");
        this.PartID = values.getAsLong("PartID");
        this.EquipItemID = values.getAsLong("EquipItemID");
        return this;
    }

    public static class TableParser extends DataTableParser<ActivePartsEquip> {

        private static final Pair<String, WSType>[] COL_DEFS = new Pair[]{
                Pair.of("JobID", WSType.I32),
                Pair.of("PartID", WSType.I32),
                Pair.of("EquipItemID", WSType.I32)
        };

        @Override
        public AbstractList<ActivePartsEquip> getEntities(DataTable dataTable) {
            ArrayList<ActivePartsEquip> roles = new ArrayList<>();
            for (ContentValues values : dataTable.getData()) {
                roles.add(new ActivePartsEquip().setFrom(values));
            }
            return roles;
        }

        @Override
        public String getDataTable(List<ActivePartsEquip> partsEquipList) {
            String header = getHeader(COL_DEFS);
            StringBuilder body = new StringBuilder();
            for (ActivePartsEquip eqPart : partsEquipList) {
                // An entity with JobID 1, PartID 2 and EquipItemID 3 adds "ª1ª2ª3", matching the
                // column order of COL_DEFS.
                body.append('\u00aa').append(eqPart.JobID)
                        .append('\u00aa').append(eqPart.PartID)
                        .append('\u00aa').append(eqPart.EquipItemID);
            }
            return header.concat(body.toString());
        }

    }
}
