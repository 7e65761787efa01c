/*
 * Holds one stock header row as a mutable entity. It is filled by the constructor, the setters or
 * setFrom, which copies values out of a ContentValues map keyed by field name. TableParser turns
 * each row of a DataTable into a new instance this way. Once __setDaoSession has attached a
 * session, getModels lazily loads the Models row named by MakeModelID and caches it together with
 * the key it was loaded for. delete, update and refresh hand the entity to its own DAO and throw
 * DaoException while it is detached.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class InventoryHeaders implements SyncTable<InventoryHeaders> {

    private static final long serialVersionUID = 1L;

    private long StockHeaderID;
    private String PartNo;
    private String Description;
    private short SXItem;
    private short SerialNoItem;
    private int ProductTaxCodeID;
    private String ManufacturerID;
    private Long MakeModelID;
    private String Make;
    private String Model;
    private Integer StockUnitID;
    private Integer StockPriceCatID;
    private short Obsolete;
    private Integer SupercededByID;
    private short VanStock;
    private short StockTypeID;

    /**
     * Transient, so a deserialized instance has no session until __setDaoSession is called again.
     */
    private transient DaoSession daoSession;

    private transient InventoryHeadersDao myDao;

    /**
     * Caches the loaded Models. The field below records which MakeModelID that cache belongs to.
     */
    private Models models;
    private Long models__resolvedKey;

    public InventoryHeaders() {
    }

    public InventoryHeaders(long StockHeaderID, String PartNo, String Description, short SXItem, short SerialNoItem, int ProductTaxCodeID, String ManufacturerID, Long MakeModelID, String Make, String Model, Integer StockUnitID, Integer StockPriceCatID, short Obsolete, Integer SupercededByID, short VanStock, short StockTypeID) {
        this.StockHeaderID = StockHeaderID;
        this.PartNo = PartNo;
        this.Description = Description;
        this.SXItem = SXItem;
        this.SerialNoItem = SerialNoItem;
        this.ProductTaxCodeID = ProductTaxCodeID;
        this.ManufacturerID = ManufacturerID;
        this.MakeModelID = MakeModelID;
        this.Make = Make;
        this.Model = Model;
        this.StockUnitID = StockUnitID;
        this.StockPriceCatID = StockPriceCatID;
        this.Obsolete = Obsolete;
        this.SupercededByID = SupercededByID;
        this.VanStock = VanStock;
        this.StockTypeID = StockTypeID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh throw until a session is
        // set again.
        myDao = daoSession != null ? daoSession.getInventoryHeadersDao() : null;
    }

    public long getStockHeaderID() {
        return StockHeaderID;
    }

    public void setStockHeaderID(long StockHeaderID) {
        this.StockHeaderID = StockHeaderID;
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

    public short getSXItem() {
        return SXItem;
    }

    public void setSXItem(short SXItem) {
        this.SXItem = SXItem;
    }

    public short getSerialNoItem() {
        return SerialNoItem;
    }

    public void setSerialNoItem(short SerialNoItem) {
        this.SerialNoItem = SerialNoItem;
    }

    public int getProductTaxCodeID() {
        return ProductTaxCodeID;
    }

    public void setProductTaxCodeID(int ProductTaxCodeID) {
        this.ProductTaxCodeID = ProductTaxCodeID;
    }

    public String getManufacturerID() {
        return ManufacturerID;
    }

    public void setManufacturerID(String ManufacturerID) {
        this.ManufacturerID = ManufacturerID;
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

    public Integer getStockUnitID() {
        return StockUnitID;
    }

    public void setStockUnitID(Integer StockUnitID) {
        this.StockUnitID = StockUnitID;
    }

    public Integer getStockPriceCatID() {
        return StockPriceCatID;
    }

    public void setStockPriceCatID(Integer StockPriceCatID) {
        this.StockPriceCatID = StockPriceCatID;
    }

    public short getObsolete() {
        return Obsolete;
    }

    public void setObsolete(short Obsolete) {
        this.Obsolete = Obsolete;
    }

    public Integer getSupercededByID() {
        return SupercededByID;
    }

    public void setSupercededByID(Integer SupercededByID) {
        this.SupercededByID = SupercededByID;
    }

    public short getVanStock() {
        return VanStock;
    }

    public void setVanStock(short VanStock) {
        this.VanStock = VanStock;
    }

    public short getStockTypeID() {
        return StockTypeID;
    }

    public void setStockTypeID(short StockTypeID) {
        this.StockTypeID = StockTypeID;
    }

    /** To-one relationship, resolved on first access. */
    public Models getModels() {
        Long __key = this.MakeModelID;
        // Reloads when nothing has been resolved yet or MakeModelID has changed. If the cache was
        // resolved for 7 and MakeModelID is now 9, it loads 9. A null MakeModelID leaves the
        // resolved key null, so it is treated as unresolved on every call.
        if (models__resolvedKey == null || !models__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ModelsDao targetDao = daoSession.getModelsDao();
            Models modelsNew = targetDao.load(__key);
            // The load runs outside the lock. Only the pair of fields is assigned together, so
            // readers never see a cached object with another row's key.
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
            // Keeps the foreign key in step with the object: null clears MakeModelID, otherwise it
            // takes the object's id and marks it as already resolved.
            MakeModelID = models == null ? null : models.getMakeModelID();
            models__resolvedKey = MakeModelID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Needs myDao, which only __setDaoSession sets.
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

    /**
     * Converts a DataTable into entities, one per row and in row order. An empty table gives an
     * empty list.
     */
    public static class TableParser extends DataTableParser<InventoryHeaders> {

        @Override
        public AbstractList<InventoryHeaders> getEntities(
            DataTable table) {
            ArrayList<InventoryHeaders> headers = new ArrayList<InventoryHeaders>();
            
            for(ContentValues row:table.getData()) {
            	// Each row gets a fresh instance, so entities never share state. They stay
            	// detached until a session is attached.
            	headers.add(new InventoryHeaders().setFrom(row));
            }
            
            return headers;
        }
    }
    
    /**
     * Fills this instance and returns it for chaining. Keys must match the field names exactly. A
     * missing or unconvertible value gives null from ContentValues, and unboxing null into a
     * primitive setter such as setStockHeaderID throws NullPointerException.
     */
    @Override
	public InventoryHeaders setFrom(ContentValues valuesFrom) {
    	InventoryHeaders from = this;
    	from.setStockHeaderID(valuesFrom.getAsLong("StockHeaderID"));
    	from.setPartNo(valuesFrom.getAsString("PartNo"));
    	from.setDescription(valuesFrom.getAsString("Description"));
    	from.setSXItem(valuesFrom.getAsShort("SXItem"));
    	from.setSerialNoItem(valuesFrom.getAsShort("SerialNoItem"));
    	from.setProductTaxCodeID(valuesFrom.getAsInteger("ProductTaxCodeID"));
    	from.setManufacturerID(valuesFrom.getAsString("ManufacturerID"));
    	
    	// Boxed, so a missing MakeModelID stays null. The cached Models is not cleared here;
    	// getModels notices the changed key and reloads.
    	from.setMakeModelID(valuesFrom.getAsLong("MakeModelID"));
    	
    	from.setMake(valuesFrom.getAsString("Make"));
    	from.setModel(valuesFrom.getAsString("Model"));
    	from.setStockUnitID(valuesFrom.getAsInteger("StockUnitID"));
    	from.setStockPriceCatID(valuesFrom.getAsInteger("StockPriceCatID"));
    	from.setObsolete(valuesFrom.getAsShort("Obsolete"));
    	from.setSupercededByID(valuesFrom.getAsInteger("SupercededByID"));
    	from.setVanStock(valuesFrom.getAsShort("VanStock"));
    	from.setStockTypeID(valuesFrom.getAsShort("StockTypeID"));
    	
    	return from;
	}

}
