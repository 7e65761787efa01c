/*
 * Holds one MODEL_SVC_TYPES row, a price per service and an optional inspection template for a
 * model and service type pair, and links it to its Models row. It is filled either from a cursor
 * by ModelSvcTypesDao or from synchronization data through TableParser and setFrom. Once the DAO
 * attaches a DaoSession, getModels loads the linked model lazily and delete, update and refresh
 * forward to the DAO. On a detached entity those three calls, and a getModels that still needs to
 * resolve, throw DaoException.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class ModelSvcTypes implements SyncTable<ModelSvcTypes>{
    private static final long serialVersionUID = 1L;

	/** Used to resolve relations */
    private transient DaoSession daoSession;

	/** Used for active entity operations. */
    private transient ModelSvcTypesDao myDao;

	// KEEP FIELDS - put your custom fields here
    private long MakeModelID;
    private int SvcTypeID;
    private float PricePerService;
    /**
     * Boxed so it can hold the nullable INSPECT_TEMPLATE_ID column.
     */
    private Integer InspectTemplateID;
	// KEEP FIELDS END
    
    
    private Models models;
    /**
     * MakeModelID that models was last loaded or set for; null until the first resolution.
     */
    private Long models__resolvedKey;

    public ModelSvcTypes() {
    }

    public ModelSvcTypes(long MakeModelID, int SvcTypeID, float PricePerService, Integer InspectTemplateID) {
        this.MakeModelID = MakeModelID;
    	this.SvcTypeID = SvcTypeID;
    	this.PricePerService = PricePerService;
    	this.InspectTemplateID = InspectTemplateID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Both session fields are transient, so a copy restored by Java serialization comes back
        // detached and needs this call again; passing null detaches the entity and clears myDao
        // too.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getModelSvcTypesDao() : null;
    }

	// KEEP METHODS - put your custom methods here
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

    public float getPricePerService() {
        return PricePerService;
    }

    public void setPricePerService(float PricePerService) {
        this.PricePerService = PricePerService;
    }

    public Integer getInspectTemplateID() {
        return InspectTemplateID;
    }

    public void setInspectTemplateID(Integer InspectTemplateID) {
        this.InspectTemplateID = InspectTemplateID;
    }
    
	// KEEP METHODS END

    /** To-one relationship, resolved on first access. */
    public Models getModels() {
        // Compares the current MakeModelID with the last resolved one, so a changed ID triggers a
        // reload: after resolving 5, setMakeModelID(7) makes the next call load model 7. If load
        // finds no row, models becomes null and that ID counts as resolved until it changes.
        long __key = this.MakeModelID;
        if (models__resolvedKey == null || !models__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ModelsDao targetDao = daoSession.getModelsDao();
            Models modelsNew = targetDao.load(__key);
            // Only the assignment of the pair is synchronized; the load above runs unlocked, so
            // two threads may both load.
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
            // Keeps the foreign key in step with the object; a model whose MakeModelID is null
            // throws NullPointerException when unboxed here.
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

	public ModelSvcTypes setFrom(ContentValues values) {
        // Maps synchronization column names onto fields; the three primitive fields unbox, so a
        // missing or null MakeModelID, SvcTypeID or PricePerService value throws
        // NullPointerException, while InspectTemplateID may stay null.
        MakeModelID = values.getAsLong("MakeModelID");
        SvcTypeID = values.getAsInteger("SvcTypeID");
        PricePerService = values.getAsFloat("PricePerService");
        InspectTemplateID = values.getAsInteger("InspectTemplateID");
		// Returning this lets TableParser create and fill an entity in one expression.
		return this;
	}

	public static class TableParser extends DataTableParser<ModelSvcTypes>
	{
		/**
		 * Makes one detached entity per data row, in row order; an empty table gives an empty
		 * list.
		 */
		public AbstractList<ModelSvcTypes> getEntities(DataTable dataTable){
			ArrayList<ModelSvcTypes> entities = new ArrayList<ModelSvcTypes>();
			for (ContentValues values : dataTable.getData()) {
				entities.add(new ModelSvcTypes().setFrom(values));
			}
			return entities;
		}
	}

}
