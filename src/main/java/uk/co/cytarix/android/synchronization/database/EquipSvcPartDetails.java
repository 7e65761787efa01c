/*
 * Holds one EQUIP_SVC_PART_DETAILS row and links it to its EquipDetails record. Values come either
 * from the DAO's cursor reads or from setFrom, which copies one ContentValues row; TableParser
 * uses setFrom to turn each row of a DataTable into a new entity. Once a DAO attaches a session,
 * getEquipDetails loads the related record by EquipID on demand, and delete, update and refresh
 * forward to this table's DAO. While the entity is detached, each of those calls throws
 * DaoException.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Entity mapped to table EQUIP_SVC_PART_DETAILS.
 */
public class EquipSvcPartDetails implements SyncTable<EquipSvcPartDetails> {

    private static final long serialVersionUID = 1L;

    private long EquipID;
    private int SvcTypeID;
    private long StockHeaderID;
    private Integer Qty;

    /**
     * Marked transient, so the session links are left out if the object is serialized and must be
     * set again by attaching the object.
     */
    private transient DaoSession daoSession;
    /**
     * Holds the EquipID that equipDetails was loaded for. It stays null until the first load or
     * the first setEquipDetails call.
     */
    private Long equipDetails__resolvedKey;

    /** Used for delete, update and refresh. */
    private transient EquipSvcPartDetailsDao myDao;


    private EquipDetails equipDetails;

    public EquipSvcPartDetails() {
    }

    public EquipSvcPartDetails(long EquipID, int SvcTypeID, long StockHeaderID, Integer Qty) {
        this.EquipID = EquipID;
        this.SvcTypeID = SvcTypeID;
        this.StockHeaderID = StockHeaderID;
        this.Qty = Qty;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEquipSvcPartDetailsDao() : null;
    }

    public long getEquipID() {
        return EquipID;
    }

    public void setEquipID(long EquipID) {
        this.EquipID = EquipID;
    }

    public int getSvcTypeID() {
        return SvcTypeID;
    }

    public void setSvcTypeID(int SvcTypeID) {
        this.SvcTypeID = SvcTypeID;
    }

    public long getStockHeaderID() {
        return StockHeaderID;
    }

    public void setStockHeaderID(long StockHeaderID) {
        this.StockHeaderID = StockHeaderID;
    }

    public Integer getQty() {
        return Qty;
    }

    public void setQty(Integer Qty) {
        this.Qty = Qty;
    }

    /** To-one relationship, resolved on first access. */
    public EquipDetails getEquipDetails() {
        // Reloads whenever the cached key differs from the current EquipID. For example, after
        // setEquipID changes 5 to 9, the next call loads record 9. If load returns null, that null
        // is cached under the key, so later calls return null without querying again. Only the
        // two-field update runs under the lock.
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
        // EquipID is a NOT NULL column, so null is rejected. A non-null target overwrites EquipID
        // with the target's ID and marks it as resolved, so getEquipDetails then returns the
        // target without a query.
        if (equipDetails == null) {
            throw new DaoException("To-one property 'EquipID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.equipDetails = equipDetails;
            EquipID = equipDetails.getEquipID();
            equipDetails__resolvedKey = EquipID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

	@Override
	public uk.co.cytarix.android.synchronization.database.EquipSvcPartDetails setFrom(ContentValues cv) {
		// The keys match the field names. EquipID, SvcTypeID and StockHeaderID are unboxed into
		// primitives, so each must be present in cv. A missing Qty stays null. The method returns
		// this so the call can be chained after construction.
		EquipID = cv.getAsLong("EquipID");
		SvcTypeID = cv.getAsInteger("SvcTypeID");
		StockHeaderID = cv.getAsLong("StockHeaderID");
		Qty = cv.getAsInteger("Qty");
		return this;
	}
	
	// KEEP METHODS - put your custom methods here
	public static class TableParser extends DataTableParser<EquipSvcPartDetails>{
		@Override
		public AbstractList<EquipSvcPartDetails> getEntities(DataTable dt) {
			// Builds one detached entity for each ContentValues row, in the DataTable's order. An
			// empty table gives an empty list.
			AbstractList<EquipSvcPartDetails> entities = new ArrayList<EquipSvcPartDetails>();
			for (ContentValues cv : dt.getData()){
				entities.add(new EquipSvcPartDetails().setFrom(cv));
			}
			return entities;
		}						
	}
	// KEEP METHODS END

}
