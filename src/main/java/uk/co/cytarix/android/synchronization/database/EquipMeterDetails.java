/*
 * Holds one meter row for a piece of equipment as a greenDAO entity, tied to its equipment by the
 * primitive EquipID, and fills itself from a ContentValues row through setFrom, which TableParser
 * applies to each row of a DataTable. With a DaoSession attached, it can delete, update and
 * refresh itself and lazily load its EquipDetails, caching the result along with the key it was
 * loaded for.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Entity for the meters of a piece of equipment.
 */
public class EquipMeterDetails implements SyncTable<EquipMeterDetails> {

    private static final long serialVersionUID = 1L;

    /**
     * Non-nullable link to EquipDetails; getEquipDetails loads by it, and setEquipDetails refuses
     * null so it always has a value to copy.
     */
    private long EquipID;
    private int MeterID;
    private String MeterName;
    private Integer MeterTypeID;
    private Integer Meter;
    private String MeterRead;
    private transient DaoSession daoSession;
    private transient EquipMeterDetailsDao myDao;

    private EquipDetails equipDetails;
    /**
     * EquipID value that equipDetails was resolved for; null only before the first load or set.
     */
    private Long equipDetails__resolvedKey;

    public EquipMeterDetails() {
    }

    public EquipMeterDetails(long EquipID, int MeterID, String MeterName, Integer MeterTypeID, Integer Meter, String MeterRead) {
        this.EquipID = EquipID;
        this.MeterID = MeterID;
        this.MeterName = MeterName;
        this.MeterTypeID = MeterTypeID;
        this.Meter = Meter;
        this.MeterRead = MeterRead;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEquipMeterDetailsDao() : null;
    }

    public long getEquipID() {
        return EquipID;
    }

    public void setEquipID(long EquipID) {
        this.EquipID = EquipID;
    }

    public int getMeterID() {
        return MeterID;
    }

    public void setMeterID(int MeterID) {
        this.MeterID = MeterID;
    }

    public String getMeterName() {
        return MeterName;
    }

    public void setMeterName(String MeterName) {
        this.MeterName = MeterName;
    }

    public Integer getMeterTypeID() {
        return MeterTypeID;
    }

    public void setMeterTypeID(Integer MeterTypeID) {
        this.MeterTypeID = MeterTypeID;
    }

    public Integer getMeter() {
        return Meter;
    }

    public void setMeter(Integer Meter) {
        this.Meter = Meter;
    }

    public String getMeterRead() {
        return MeterRead;
    }

    public void setMeterRead(String MeterRead) {
        this.MeterRead = MeterRead;
    }

    /** To-one relationship, resolved on first access. */
    public EquipDetails getEquipDetails() {
        // Boxed to Long for the comparison and the load. After loading EquipID 42, repeated calls
        // reuse the cached object, but setEquipID(43) makes the next call load record 43.
        long __key = this.EquipID;
        if (equipDetails__resolvedKey == null || !equipDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EquipDetailsDao targetDao = daoSession.getEquipDetailsDao();
            EquipDetails equipDetailsNew = targetDao.load(__key);
            synchronized (this) {
                equipDetails = equipDetailsNew;
            	equipDetails__resolvedKey = __key;
            }
        }
        return equipDetails;
    }

    public void setEquipDetails(EquipDetails equipDetails) {
        // EquipID is primitive and cannot be cleared, so a null target is rejected instead of
        // nulling the key.
        if (equipDetails == null) {
            throw new DaoException("To-one property 'EquipID' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.equipDetails = equipDetails;
            // Copies the target's key and marks it resolved, so getEquipDetails returns this
            // object without a DAO load.
            EquipID = equipDetails.getEquipID();
            equipDetails__resolvedKey = EquipID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Throws for entities made by setFrom or TableParser until a session is attached through
        // __setDaoSession.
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

    // KEEP METHODS - put your custom methods here
    @Override
    public EquipMeterDetails setFrom(ContentValues values) {
        // getAsLong and getAsInteger return null for missing values; unboxing into the primitive
        // EquipID or MeterID then throws NullPointerException, so both columns are required in
        // every row.
        EquipID = values.getAsLong("EquipID");
        MeterID = values.getAsInteger("MeterID");
        MeterName = values.getAsString("MeterName");
        MeterTypeID = values.getAsInteger("MeterTypeID");
        Meter = values.getAsInteger("Meter");
        MeterRead = values.getAsString("MeterRead");
        return this;
    }

    public static class TableParser extends DataTableParser<EquipMeterDetails> {

        @Override
        public AbstractList<EquipMeterDetails> getEntities(DataTable table) {
            ArrayList<EquipMeterDetails> entities = new ArrayList<EquipMeterDetails>();
            // One new entity without a session per row, in row order; an empty table gives an
            // empty list.
            for (ContentValues values : table.getData())
                entities.add(new EquipMeterDetails().setFrom(values));
            return entities;
        }
    }

    // KEEP METHODS END

}
