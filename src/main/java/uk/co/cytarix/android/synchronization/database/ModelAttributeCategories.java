/*
 * Holds one row that links a make-model ID to an attribute category ID. A row is filled either
 * from a sync DataTable row through setFrom or through the two-argument constructor. The nested
 * TableParser turns each row of a DataTable into one entity. Once __setDaoSession attaches a
 * session, getModels lazily loads the related Models by MakeModelID, and delete, update and
 * refresh forward to this entity's own DAO; without a session all four throw DaoException.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class ModelAttributeCategories implements SyncTable<ModelAttributeCategories> 
{	
	private long MakeModelID;
	private int AttribCatID;
	
	public ModelAttributeCategories()
	{
		
	}
	
	public ModelAttributeCategories(long MakeModelID, int AttribCatID) {
		this.MakeModelID = MakeModelID;
		this.AttribCatID = AttribCatID;
	}

	
public static class TableParser extends DataTableParser<ModelAttributeCategories>{

	@Override
	public AbstractList<ModelAttributeCategories> getEntities(DataTable table) {
		// Builds one entity per ContentValues row, in the order table.getData() yields them; an
		// empty table gives an empty list.
		ArrayList<ModelAttributeCategories> modelAttributeCategorList = new ArrayList<ModelAttributeCategories>();
		for(ContentValues modelAttributeCategorAsContent : table.getData()){
			ModelAttributeCategories modelAttributeCategor = new ModelAttributeCategories().setFrom(modelAttributeCategorAsContent);
			modelAttributeCategorList.add(modelAttributeCategor);
		}
		return modelAttributeCategorList;
	}
	
}
	
@Override
public ModelAttributeCategories setFrom(ContentValues values) {
	 // getAsLong and getAsInteger return boxed values, so a missing column or a value they cannot
	 // convert unboxes to a NullPointerException here. Returning this lets the parser chain the
	 // call after the no-argument constructor.
	 MakeModelID = values.getAsLong("MakeModelID");
	 AttribCatID = values.getAsInteger("AttribCatID");
	return this;
}
	private transient DaoSession daoSession;


	private Models models;
	private Long models__resolvedKey;

	private static final long serialVersionUID = 1L;

	/** Used for active entity operations. */
	private transient ModelAttributeCategoriesDao myDao;


	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// Passing null detaches the entity: myDao becomes null, and the active operations below
		// then throw DaoException.
		myDao = daoSession != null ? daoSession.getModelAttributeCategoriesDao() : null;
	}

	public long getMakeModelID() {
		return MakeModelID;
	}

	public void setMakeModelID(long MakeModelID) {
		this.MakeModelID = MakeModelID;
	}

	public int getAttribCatID() {
		return AttribCatID;
	}

	public void setAttribCatID(int AttribCatID) {
		this.AttribCatID = AttribCatID;
	}

	/** To-one relationship, resolved on first access. */
	public Models getModels() {
		long __key = this.MakeModelID;
		// The cache is keyed by the MakeModelID it was loaded for. If MakeModelID is later
		// changed, say from 5 to 7, the keys differ and the Models row is loaded again. Whatever
		// load returns, null included, is cached.
		if (models__resolvedKey == null || !models__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ModelsDao targetDao = daoSession.getModelsDao();
			Models modelsNew = targetDao.load(__key);
			// Only the store of the result and its key is locked, so the pair is written together;
			// the load itself runs outside the lock.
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
			// Copying the key and marking it resolved keeps MakeModelID in step with the assigned
			// object, and the next getModels returns it without a query.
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
