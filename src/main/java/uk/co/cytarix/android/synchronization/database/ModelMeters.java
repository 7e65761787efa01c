/*
 * Holds one meter row for a make-model: meter ID, name and meter type ID. A row is filled from a
 * sync DataTable row through setFrom, or through the four-argument constructor that
 * ModelMetersDao.readEntity uses when reading the database. TableParser maps each DataTable row to
 * one entity. Once attached by the DAO, getModels lazily resolves the related Models by
 * MakeModelID, and delete, update and refresh forward to ModelMetersDao; detached, all four throw
 * DaoException.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class ModelMeters implements SyncTable<ModelMeters> 
{	
	private long MakeModelID;
	private int MeterID;
	private String MeterName;
	private int MeterTypeID;
	
	public ModelMeters()
	{
		
	}
	
	/**
	 * Column order here matches the cursor offsets 0 to 3 that ModelMetersDao reads.
	 */
	public ModelMeters(long MakeModelID, int MeterID, String MeterName,
			int MeterTypeID) {
		this.MakeModelID = MakeModelID;
		this.MeterID = MeterID;
		this.MeterName = MeterName;
		this.MeterTypeID = MeterTypeID;
	}

	
public static class TableParser extends DataTableParser<ModelMeters>{

	@Override
	public AbstractList<ModelMeters> getEntities(DataTable table) {
		ArrayList<ModelMeters> modelMetersList = new ArrayList<ModelMeters>();
		// Yields entities in the order of table.getData(); no rows gives an empty list.
		for(ContentValues modelMetersAsContent : table.getData()){
			ModelMeters modelMeters = new ModelMeters().setFrom(modelMetersAsContent);
			modelMetersList.add(modelMeters);
		}
		return modelMetersList;
	}
	
}
	
@Override
public ModelMeters setFrom(ContentValues values) {
	 // The three numeric columns unbox into primitives, so a missing or unconvertible value throws
	 // NullPointerException. MeterName may come back null, although the MODEL_METERS table
	 // declares METER_NAME NOT NULL.
	 MakeModelID = values.getAsLong("MakeModelID");
	 MeterID = values.getAsInteger("MeterID");
	 MeterName = values.getAsString("MeterName");
	 MeterTypeID = values.getAsInteger("MeterTypeID");
	return this;
}
	private transient DaoSession daoSession;


	private Models models;
	private Long models__resolvedKey;

	private static final long serialVersionUID = 1L;

	/** Used for active entity operations. */
	private transient ModelMetersDao myDao;


	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// With a null session myDao is null too, so the active operations below refuse to run.
		myDao = daoSession != null ? daoSession.getModelMetersDao() : null;
	}

	public long getMakeModelID() {
		return MakeModelID;
	}

	public void setMakeModelID(long MakeModelID) {
		this.MakeModelID = MakeModelID;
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

	public int getMeterTypeID() {
		return MeterTypeID;
	}

	public void setMeterTypeID(int MeterTypeID) {
		this.MeterTypeID = MeterTypeID;
	}

	/** To-one relationship, resolved on first access. */
	public Models getModels() {
		long __key = this.MakeModelID;
		// The cached Models is trusted only while the key it was loaded for still equals
		// MakeModelID. Changing MakeModelID from 10 to 11 forces a fresh load on the next call.
		if (models__resolvedKey == null || !models__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ModelsDao targetDao = daoSession.getModelsDao();
			Models modelsNew = targetDao.load(__key);
			// Result and key are stored together under the lock; the query before it is not
			// locked.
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
			// Setting the object rewrites MakeModelID from it and marks that key resolved, so
			// getModels returns this object without a query.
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
