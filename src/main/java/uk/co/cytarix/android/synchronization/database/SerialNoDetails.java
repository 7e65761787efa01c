/*
 * Holds one SERIAL_NO_DETAILS row: a serial number recorded against a job and a part, with an
 * optional equipment item id, plus a lazily loaded to-one link to the PartDetails whose key is
 * PartID. A SerialNoDetailsDao attaches a DaoSession through __setDaoSession; until then,
 * resolving the relation and the delete, update and refresh shortcuts throw DaoException. Rows
 * that arrive as a DataTable are turned into entities by TableParser, one setFrom call per row.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Entity mapped to table "SERIAL_NO_DETAILS".
 */
public class SerialNoDetails implements SyncTable<SerialNoDetails> {

    /**
     * JobID and PartID are primitives, which matches the NOT NULL columns they map to.
     */
    private long JobID;
    private long PartID;
    private String SerialNo;
    private Long EquipItemID;
    /**
     * Holds the PartID value for which partDetails was last loaded or set, and is null before the
     * first resolution. getPartDetails reloads whenever this differs from PartID, so after
     * setPartID the next call fetches the new part.
     */
    private Long partDetails__resolvedKey;
    private static final long serialVersionUID = 1L;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SerialNoDetailsDao myDao;

    private PartDetails partDetails;

    public SerialNoDetails() {
    }

    public SerialNoDetails(long JobID, long PartID, String SerialNo, Long EquipItemID) {
        this.JobID = JobID;
        this.PartID = PartID;
        this.SerialNo = SerialNo;
        this.EquipItemID = EquipItemID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Both the session and the DAO derived from it are cleared when a null session is passed,
        // which detaches the entity.
        myDao = daoSession != null ? daoSession.getSerialNoDetailsDao() : null;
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

    public String getSerialNo() {
        return SerialNo;
    }

    public void setSerialNo(String SerialNo) {
        this.SerialNo = SerialNo;
    }

    public Long getEquipItemID() {
        return EquipItemID;
    }

    public void setEquipItemID(Long EquipItemID) {
        this.EquipItemID = EquipItemID;
    }

    /** To-one relationship, resolved on first access. */
    public PartDetails getPartDetails() {
        // Worked example: if part 5 was resolved and setPartID(9) is called, the keys differ, so
        // load(9) runs. If no part row matches, null is cached against key 9 and returned until
        // PartID changes. The load runs outside the lock; the synchronized block only keeps the
        // cached object and its key consistent with each other.
        long __key = this.PartID;
        if (partDetails__resolvedKey == null || !partDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PartDetailsDao targetDao = daoSession.getPartDetailsDao();
            PartDetails partDetailsNew = targetDao.load(__key);
            synchronized (this) {
                partDetails = partDetailsNew;
            	partDetails__resolvedKey = __key;
            }
        }
        return partDetails;
    }

    public void setPartDetails(PartDetails partDetails) {
        // Null is rejected because PartID is a primitive and cannot represent a missing part.
        if (partDetails == null) {
            throw new DaoException("To-one property 'PartID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.partDetails = partDetails;
            // PartID is taken from the given part so that the key and the cached object agree, and
            // recording it as resolved avoids a reload on the next getPartDetails call.
            PartID = partDetails.getPartID();
            partDetails__resolvedKey = PartID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // All three shortcuts need the DAO that attachment supplies; a detached entity throws
        // instead.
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
    public SerialNoDetails setFrom(ContentValues row) {
        // JobID and PartID are unboxed into primitives, so a row that lacks either one, or holds a
        // value getAsLong cannot convert, throws NullPointerException. SerialNo and EquipItemID
        // may come out null.
        this.JobID = row.getAsLong("JobID");
        this.PartID = row.getAsLong("PartID");
        this.SerialNo = row.getAsString("SerialNo");
        this.EquipItemID = row.getAsLong("EquipItemID");
        return this;
    }

    /**
     * Produces one new, unattached entity per DataTable row, in row order; an empty table yields
     * an empty list.
     */
    public static class TableParser extends DataTableParser<SerialNoDetails> {

        @Override
        public AbstractList<SerialNoDetails> getEntities(DataTable dataTable) {

            ArrayList<SerialNoDetails> entities = new ArrayList<SerialNoDetails>();

            for (ContentValues row : dataTable.getData()) {

                entities.add(new SerialNoDetails().setFrom(row));
            }

            return entities;
        }

    }

}
