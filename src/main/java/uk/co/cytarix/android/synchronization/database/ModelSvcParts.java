/*
 * Holds one service-parts row: for a make-model and a service type ID, a stock header ID and a
 * quantity. A row is filled from a sync DataTable row through setFrom, or through the
 * four-argument constructor. TableParser converts each DataTable row into one entity. After a DAO
 * session is attached, getModels resolves the related Models by MakeModelID and caches it, and
 * delete, update and refresh delegate to ModelSvcPartsDao; detached, all four throw DaoException.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class ModelSvcParts implements SyncTable<ModelSvcParts> 
{	
	private long MakeModelID;
	private int SvcTypeID;
	private long StockHeaderID;
	private int Qty;
	
	public ModelSvcParts()
	{
		
	}
	
	public ModelSvcParts(long MakeModelID, int SvcTypeID,
			long StockHeaderID, int Qty) {
		this.MakeModelID = MakeModelID;
		this.SvcTypeID = SvcTypeID;
		this.StockHeaderID = StockHeaderID;
		this.Qty = Qty;
	}

	
public static class TableParser extends DataTableParser<ModelSvcParts>{

	@Override
	public AbstractList<ModelSvcParts> getEntities(DataTable table) {
		ArrayList<ModelSvcParts> modelSvcPartsList = new ArrayList<ModelSvcParts>();
		// One entity per DataTable row, in row order; an empty table gives an empty list.
		for(ContentValues modelSvcPartsAsContent : table.getData()){
			ModelSvcParts modelSvcParts = new ModelSvcParts().setFrom(modelSvcPartsAsContent);
			modelSvcPartsList.add(modelSvcParts);
		}
		return modelSvcPartsList;
	}
	
}
	
@Override
public ModelSvcParts setFrom(ContentValues values) {
	 // All four columns unbox into primitives, so any missing or unconvertible value throws
	 // NullPointerException and stops the parse. Returning this allows chaining after the
	 // no-argument constructor.
	 MakeModelID = values.getAsLong("MakeModelID");
	 SvcTypeID = values.getAsInteger("SvcTypeID");
	 StockHeaderID = values.getAsLong("StockHeaderID");
	 Qty = values.getAsInteger("Qty");
	return this;
}
	private transient DaoSession daoSession;


	private Models models;
	private Long models__resolvedKey;

	private static final long serialVersionUID = 1L;

	/** Used for active entity operations. */
	private transient ModelSvcPartsDao myDao;


	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session leaves myDao null, so delete, update and refresh throw until the entity
		// is attached again.
		myDao = daoSession != null ? daoSession.getModelSvcPartsDao() : null;
	}

	public long getMakeModelID() {
		return MakeModelID;
	}

	public void setMakeModelID(long MakeModelID) {
		this.MakeModelID = MakeModelID;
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

	public int getQty() {
		return Qty;
	}

	public void setQty(int Qty) {
		this.Qty = Qty;
	}

	/** To-one relationship, resolved on first access. */
	public Models getModels() {
		long __key = this.MakeModelID;
		// The load is skipped while the cached key still matches MakeModelID. After setMakeModelID
		// changes it, say from 20 to 21, the next call queries ModelsDao with 21.
		if (models__resolvedKey == null || !models__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ModelsDao targetDao = daoSession.getModelsDao();
			Models modelsNew = targetDao.load(__key);
			// Only the store is synchronized, so the object and the key it belongs to change
			// together; the load before it is not locked.
			synchronized (this) {
				models = modelsNew;
				models__resolvedKey = __key;
			}
		}
		return models;
	}

	public void setModels(Models models) {
        if (models == null) {
            throw new DaoException("To-one property 'MakeModelID' has not-null constraint; cannot set to-one to null");
        }    
		synchronized (this) {
			this.models = models;
			// The foreign key follows the assigned object and is marked resolved, so getModels
			// returns it without touching the database.
			MakeModelID = models.getMakeModelID();
			models__resolvedKey = MakeModelID;
			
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

}
