/*
 * Holds one part record as a greenDAO active entity and fills it from synchronisation data.
 * setFrom copies each field from a ContentValues row keyed by field name. TableParser applies
 * setFrom to every row of a DataTable. Once __setDaoSession attaches a session, delete, update and
 * refresh go through PartDetailsDao. getJobDetails and getModels lazily load related rows through
 * the JobID and MakeModelID foreign keys, caching each row together with the key it was loaded
 * for. While detached, these methods throw DaoException.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Part entity with to-one relations to its job and model.
 */
public class PartDetails implements SyncTable<PartDetails> {

    private static final long serialVersionUID = 1L;

    private Long PartID;
    /**
     * Primitive, so a part always has a job key; setJobDetails refuses null for the same reason.
     */
    private long JobID;
    private Integer SessionID;
    private String PartNo;
    private String Description;
    private Long StockHeaderID;
    private Integer StockState;
    private Integer Qty;
    private short SX;
    private short SerialNoItem;
    private short SXItem;
    private Float PriceUsed;
    private Float DiscUsed;
    private Integer ProductTaxCodeID;
    private short FixedPrice;
    private String RecordModified;
    private Float PriceStandard;
    private Long MakeModelID;
    private String Make;
    private String Model;
    private Long StockUnitID;
    private String Notes;
    private short BookedOut;
    private Long StoreID;
    private Integer RecordState;
    private short EngineerPurchase;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PartDetailsDao myDao;

    private JobDetails jobDetails;
    /**
     * The JobID that jobDetails was last loaded or set for; null means it has never been resolved.
     */
    private Long jobDetails__resolvedKey;

    private Models models;
    /**
     * The MakeModelID that models was last loaded or set for; it compares against the current key
     * to decide whether to reload.
     */
    private Long models__resolvedKey;

    public PartDetails() {
    }

    public PartDetails(Long PartID) {
        this.PartID = PartID;
    }

    public PartDetails(Long PartID, long JobID, Integer SessionID, String PartNo, String Description, Long StockHeaderID, Integer StockState, Integer Qty, short SX, short SerialNoItem, short SXItem, Float PriceUsed, Float DiscUsed, Integer ProductTaxCodeID, short FixedPrice, String RecordModified, Float PriceStandard, Long MakeModelID, String Make, String Model, Long StockUnitID, String Notes, short BookedOut, Long StoreID, Integer RecordState, short EngineerPurchase) {
        this.PartID = PartID;
        this.JobID = JobID;
        this.SessionID = SessionID;
        this.PartNo = PartNo;
        this.Description = Description;
        this.StockHeaderID = StockHeaderID;
        this.StockState = StockState;
        this.Qty = Qty;
        this.SX = SX;
        this.SerialNoItem = SerialNoItem;
        this.SXItem = SXItem;
        this.PriceUsed = PriceUsed;
        this.DiscUsed = DiscUsed;
        this.ProductTaxCodeID = ProductTaxCodeID;
        this.FixedPrice = FixedPrice;
        this.RecordModified = RecordModified;
        this.PriceStandard = PriceStandard;
        this.MakeModelID = MakeModelID;
        this.Make = Make;
        this.Model = Model;
        this.StockUnitID = StockUnitID;
        this.Notes = Notes;
        this.BookedOut = BookedOut;
        this.StoreID = StoreID;
        this.RecordState = RecordState;
        this.EngineerPurchase = EngineerPurchase;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is taken from the session, so passing null also clears myDao, and delete, update
        // and refresh then throw.
        myDao = daoSession != null ? daoSession.getPartDetailsDao() : null;
    }

    public Long getPartID() {
        return PartID;
    }

    public void setPartID(Long PartID) {
        this.PartID = PartID;
    }

    public long getJobID() {
        return JobID;
    }

    public void setJobID(long JobID) {
        this.JobID = JobID;
    }

    public Integer getSessionID() {
        return SessionID;
    }

    public void setSessionID(Integer SessionID) {
        this.SessionID = SessionID;
    }

    public String getPartNo() {
        return PartNo;
    }

    public void setPartNo(String PartNo) {
        this.PartNo = PartNo;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public Long getStockHeaderID() {
        return StockHeaderID;
    }

    public void setStockHeaderID(Long StockHeaderID) {
        this.StockHeaderID = StockHeaderID;
    }

    public Integer getStockState() {
        return StockState;
    }

    public void setStockState(Integer StockState) {
        this.StockState = StockState;
    }

    public Integer getQty() {
        return Qty;
    }

    public void setQty(Integer Qty) {
        this.Qty = Qty;
    }

    public short getSX() {
        return SX;
    }

    public void setSX(short SX) {
        this.SX = SX;
    }

    public short getSerialNoItem() {
        return SerialNoItem;
    }

    public void setSerialNoItem(short SerialNoItem) {
        this.SerialNoItem = SerialNoItem;
    }

    public short getSXItem() {
        return SXItem;
    }

    public void setSXItem(short SXItem) {
        this.SXItem = SXItem;
    }

    public Float getPriceUsed() {
        return PriceUsed;
    }

    public void setPriceUsed(Float PriceUsed) {
        this.PriceUsed = PriceUsed;
    }

    public Float getDiscUsed() {
        return DiscUsed;
    }

    public void setDiscUsed(Float DiscUsed) {
        this.DiscUsed = DiscUsed;
    }

    public Integer getProductTaxCodeID() {
        return ProductTaxCodeID;
    }

    public void setProductTaxCodeID(Integer ProductTaxCodeID) {
        this.ProductTaxCodeID = ProductTaxCodeID;
    }

    public short getFixedPrice() {
        return FixedPrice;
    }

    public void setFixedPrice(short FixedPrice) {
        this.FixedPrice = FixedPrice;
    }

    public String getRecordModified() {
        return RecordModified;
    }

    public void setRecordModified(String RecordModified) {
        this.RecordModified = RecordModified;
    }

    public Float getPriceStandard() {
        return PriceStandard;
    }

    public void setPriceStandard(Float PriceStandard) {
        this.PriceStandard = PriceStandard;
    }

    public Long getMakeModelID() {
        return MakeModelID;
    }

    public void setMakeModelID(Long MakeModelID) {
        this.MakeModelID = MakeModelID;
    }

    public String getMake() {
        return Make;
    }

    public void setMake(String Make) {
        this.Make = Make;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String Model) {
        this.Model = Model;
    }

    public Long getStockUnitID() {
        return StockUnitID;
    }

    public void setStockUnitID(Long StockUnitID) {
        this.StockUnitID = StockUnitID;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String Notes) {
        this.Notes = Notes;
    }

    public short getBookedOut() {
        return BookedOut;
    }

    public void setBookedOut(short BookedOut) {
        this.BookedOut = BookedOut;
    }

    public Long getStoreID() {
        return StoreID;
    }

    public void setStoreID(Long StoreID) {
        this.StoreID = StoreID;
    }

    public Integer getRecordState() {
        return RecordState;
    }

    public void setRecordState(Integer RecordState) {
        this.RecordState = RecordState;
    }

    public short getEngineerPurchase() {
        return EngineerPurchase;
    }

    public void setEngineerPurchase(short EngineerPurchase) {
        this.EngineerPurchase = EngineerPurchase;
    }

    /** To-one relationship, resolved on first access. */
    public JobDetails getJobDetails() {
        long __key = this.JobID;
        // Reloads when the relation was never resolved or JobID changed since. For example, after
        // resolving for 7, a call to setJobID(9) makes the next call load job 9. A null result
        // from load is cached as well.
        if (jobDetails__resolvedKey == null || !jobDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JobDetailsDao targetDao = daoSession.getJobDetailsDao();
            // The load runs outside the lock; only the pair of assignments is synchronized, so the
            // cached object and its key always change together.
            JobDetails jobDetailsNew = targetDao.load(__key);
            synchronized (this) {
                jobDetails = jobDetailsNew;
            	jobDetails__resolvedKey = __key;
            }
        }
        return jobDetails;
    }

    public void setJobDetails(JobDetails jobDetails) {
        if (jobDetails == null) {
            // JobID is a primitive long and cannot record that the relation is missing.
            throw new DaoException("To-one property 'JobID' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.jobDetails = jobDetails;
            // The foreign key and the resolved key are updated together, so the next getJobDetails
            // returns this object without a query.
            JobID = jobDetails.getJobID();
            jobDetails__resolvedKey = JobID;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Models getModels() {
        Long __key = this.MakeModelID;
        // A null MakeModelID leaves models__resolvedKey null, which never counts as resolved, so
        // each call with a null key asks the DAO again.
        if (models__resolvedKey == null || !models__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ModelsDao targetDao = daoSession.getModelsDao();
            Models modelsNew = targetDao.load(__key);
            synchronized (this) {
                models = modelsNew;
            	models__resolvedKey = __key;
            }
        }
        return models;
    }

    public void setModels(Models models) {
        synchronized (this) {
            this.models = models;
            // Passing null clears the foreign key and the resolved key as well as the cached
            // object.
            MakeModelID = models == null ? null : models.getMakeModelID();
            models__resolvedKey = MakeModelID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only set through __setDaoSession; entities created with new, such as those from
        // TableParser, stay detached until a session is attached.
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

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.synchronization.database.SyncTable#setFrom(android.content.ContentValues)
	 */
	@Override
	public PartDetails setFrom(final ContentValues values)
	{
		// Keys are the field names exactly as written, for example "PartID". A missing key leaves
		// a boxed field null.
		this.PartID = values.getAsLong("PartID");
		// JobID and the short fields are assigned by unboxing, so each of their keys must be
		// present with a value convertible to a number, or this throws.
		this.JobID = values.getAsLong("JobID");
		this.SessionID = values.getAsInteger("SessionID");
		this.PartNo = values.getAsString("PartNo");
		this.Description = values.getAsString("Description");
		this.StockHeaderID = values.getAsLong("StockHeaderID");
		this.StockState = values.getAsInteger("StockState");
		this.Qty = values.getAsInteger("Qty");
		this.SX = values.getAsShort("SX");
		this.SerialNoItem = values.getAsShort("SerialNoItem");
		this.SXItem = values.getAsShort("SXItem");
		this.PriceUsed = values.getAsFloat("PriceUsed");
		this.DiscUsed = values.getAsFloat("DiscUsed");
		this.ProductTaxCodeID = values.getAsInteger("ProductTaxCodeID");
		this.FixedPrice = values.getAsShort("FixedPrice");
		this.RecordModified = values.getAsString("RecordModified");
		this.PriceStandard = values.getAsFloat("PriceStandard");
		this.MakeModelID = values.getAsLong("MakeModelID");
		this.Make = values.getAsString("Make");
		this.Model = values.getAsString("Model");
		this.StockUnitID = values.getAsLong("StockUnitID");
		this.Notes = values.getAsString("Notes");
		this.BookedOut = values.getAsShort("BookedOut");
		this.StoreID = values.getAsLong("StoreID");
		this.RecordState = values.getAsInteger("RecordState");
		this.EngineerPurchase = values.getAsShort("EngineerPurchase");

		// Returns this so a new instance can be built and filled in one expression, as TableParser
		// does.
		return this;
	}

	/**
	 * Builds PartDetails entities from the rows of a data table.
	 */
	public static class TableParser extends DataTableParser<PartDetails>
	{

		@Override
		public AbstractList<PartDetails> getEntities(final DataTable table)
		{
            // An empty table yields an empty list; otherwise entities come out in the order
            // getData returns the rows.
            final ArrayList<PartDetails> entities = new ArrayList<PartDetails>();
            
            for(ContentValues values : table.getData())
            {
            	// Each row gets a fresh, detached entity, so the active-entity methods throw on it
            	// until a session is attached.
            	PartDetails entity = new PartDetails().setFrom(values);
            	
            	entities.add(entity);
            }
            
			return entities;
		}
	}
}
