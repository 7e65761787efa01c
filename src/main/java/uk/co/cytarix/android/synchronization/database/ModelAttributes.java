/*
 * Holds one attribute row for a make-model, with an integer attribute ID and an optional numeric
 * Value and Text. A row is filled from a sync DataTable row through setFrom, or through the
 * four-argument constructor. The nested TableParser maps each DataTable row to one entity. After
 * __setDaoSession attaches a session, getModels resolves the related Models by MakeModelID and
 * caches it, and delete, update and refresh delegate to ModelAttributesDao.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class ModelAttributes implements SyncTable<ModelAttributes> 
{	
	private long MakeModelID;
	private int AttributeID;
	/**
	 * Boxed, so a row may carry no numeric value; null is kept as is.
	 */
	private Float Value;
	private String Text;
	
	public ModelAttributes()
	{
		
	}
	
	public ModelAttributes(long MakeModelID, int AttributeID, Float Value,
			String Text) {
		this.MakeModelID = MakeModelID;
		this.AttributeID = AttributeID;
		this.Value = Value;
		this.Text = Text;
	}

	
public static class TableParser extends DataTableParser<ModelAttributes>{

	@Override
	public AbstractList<ModelAttributes> getEntities(DataTable table) {
		ArrayList<ModelAttributes> modelAttributesList = new ArrayList<ModelAttributes>();
		// One entity per row, in row order; a table with no rows yields an empty list.
		for(ContentValues modelAttributesAsContent : table.getData()){
			ModelAttributes modelAttributes = new ModelAttributes().setFrom(modelAttributesAsContent);
			modelAttributesList.add(modelAttributes);
		}
		return modelAttributesList;
	}
	
}
	
@Override
public ModelAttributes setFrom(ContentValues values) {
	 // The two ID columns are unboxed into primitives, so a missing or unconvertible value there
	 // throws NullPointerException. Value and Text stay boxed, so a missing Value or Text simply
	 // becomes null.
	 MakeModelID = values.getAsLong("MakeModelID");
	 AttributeID = values.getAsInteger("AttributeID");
	 Value = values.getAsFloat("Value");
	 Text = values.getAsString("Text");
	return this;
}
	private transient DaoSession daoSession;


	private Models models;
	private Long models__resolvedKey;

	private static final long serialVersionUID = 1L;

	/** Used for active entity operations. */
	private transient ModelAttributesDao myDao;


	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session also clears myDao, after which delete, update and refresh throw
		// DaoException.
		myDao = daoSession != null ? daoSession.getModelAttributesDao() : null;
	}

	public long getMakeModelID() {
		return MakeModelID;
	}

	public void setMakeModelID(long MakeModelID) {
		this.MakeModelID = MakeModelID;
	}

	public int getAttributeID() {
		return AttributeID;
	}

	public void setAttributeID(int AttributeID) {
		this.AttributeID = AttributeID;
	}

	public Float getValue() {
		return Value;
	}

	public void setValue(Float Value) {
		this.Value = Value;
	}

	public String getText() {
		return Text;
	}

	public void setText(String Text) {
		this.Text = Text;
	}

	/** To-one relationship, resolved on first access. */
	public Models getModels() {
		long __key = this.MakeModelID;
		// The object is reloaded only when nothing has been resolved yet or MakeModelID has
		// changed since the last load. For example, with resolved key 3 and MakeModelID still 3,
		// the cached Models is returned without a query.
		if (models__resolvedKey == null || !models__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ModelsDao targetDao = daoSession.getModelsDao();
			Models modelsNew = targetDao.load(__key);
			// The load runs unlocked; the lock only makes the result and its key change together.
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
			// The foreign key is taken from the assigned object, so the two cannot disagree, and
			// marking it resolved spares the next getModels a query.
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
