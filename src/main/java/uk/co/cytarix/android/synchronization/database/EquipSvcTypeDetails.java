/*
 * Holds one EQUIP_SVC_TYPE_DETAILS row and links it to its EquipDetails record. Fields are filled
 * either by the DAO's cursor reads or by setFrom, which copies one ContentValues row; TableParser
 * uses setFrom for each row of a DataTable. After a DAO attaches a session, getEquipDetails loads
 * the linked record by EquipID only when needed, and delete, update and refresh forward to this
 * table's DAO. While the entity is detached, each of those calls throws DaoException.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Entity mapped to table EQUIP_SVC_TYPE_DETAILS.
 */
public class EquipSvcTypeDetails  implements SyncTable<EquipSvcTypeDetails>{

    private static final long serialVersionUID = 1L;

    private long EquipID;
    private int SvcTypeID;
    private String LastService;
    private String NextDue;
    private Float PricePerService;

    /**
     * Marked transient, so the session and DAO links are left out if the object is serialized; the
     * object is detached until a DAO attaches it again.
     */
    private transient DaoSession daoSession;
    /**
     * Holds the EquipID for which equipDetails was last loaded or set. Null means no load has
     * happened yet.
     */
    private Long equipDetails__resolvedKey;

    /** Used for delete, update and refresh. */
    private transient EquipSvcTypeDetailsDao myDao;


    private EquipDetails equipDetails;

    public EquipSvcTypeDetails() {
    }

    public EquipSvcTypeDetails(long EquipID, int SvcTypeID, String LastService, String NextDue, Float PricePerService) {
        this.EquipID = EquipID;
        this.SvcTypeID = SvcTypeID;
        this.LastService = LastService;
        this.NextDue = NextDue;
        this.PricePerService = PricePerService;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEquipSvcTypeDetailsDao() : null;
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

    public String getLastService() {
        return LastService;
    }

    public void setLastService(String LastService) {
        this.LastService = LastService;
    }

    public String getNextDue() {
        return NextDue;
    }

    public void setNextDue(String NextDue) {
        this.NextDue = NextDue;
    }

    public Float getPricePerService() {
        return PricePerService;
    }

    public void setPricePerService(Float PricePerService) {
        this.PricePerService = PricePerService;
    }

    /** To-one relationship, resolved on first access. */
    public EquipDetails getEquipDetails() {
        // Queries again only when EquipID differs from the cached key. For example, with 12 cached
        // and EquipID then set to 30, the next call loads record 30. A missing record caches null
        // under the key, so later calls do not query again.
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
        // Null is refused because EquipID is not nullable. Otherwise the target's ID replaces
        // EquipID and is marked as resolved, so the next getEquipDetails call returns the target
        // without a query.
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
	public uk.co.cytarix.android.synchronization.database.EquipSvcTypeDetails setFrom(ContentValues cv) {
		// EquipID and SvcTypeID are unboxed into primitives, so cv must contain both. LastService,
		// NextDue and PricePerService may be absent and then stay null. The method returns this,
		// which lets TableParser chain the call.
		EquipID = cv.getAsLong("EquipID");
		SvcTypeID = cv.getAsInteger("SvcTypeID");
		LastService = cv.getAsString("LastService");
		NextDue = cv.getAsString("NextDue");
		PricePerService = cv.getAsFloat("PricePerService");
		return this;
	}
	
	// KEEP METHODS - put your custom methods here
	public static class TableParser extends DataTableParser<EquipSvcTypeDetails>{
		@Override
		public AbstractList<EquipSvcTypeDetails> getEntities(DataTable dt) {
			// Creates one detached entity for each row, in the DataTable's order. An empty table
			// yields an empty list.
			AbstractList<EquipSvcTypeDetails> entities = new ArrayList<EquipSvcTypeDetails>();
			for (ContentValues cv : dt.getData()){
				entities.add(new EquipSvcTypeDetails().setFrom(cv));
			}
			return entities;
		}						
	}
	// KEEP METHODS END

}
