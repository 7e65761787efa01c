/*
 * Holds one row linking a price list to a stock price category, with an optional calculation type,
 * value and percentage, and lets that row act on its own database table. Rows arrive in two ways.
 * The DAO builds them from a cursor and attaches a session through __setDaoSession. TableParser
 * fills fresh, detached objects from the ContentValues rows of a DataTable. getPriceLists, delete,
 * update and refresh all throw DaoException until a session is set, and the linked PriceLists
 * object is loaded lazily and cached against the PriceListID it was loaded for.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/** 
 * Entity mapped to table "PRICE_CAT_PRICE_LIST".
 */
public class PriceCatPriceList implements SyncTable<PriceCatPriceList>{

    /**
     * Together with StockPriceCatID this forms the pair that the table's unique index keeps
     * distinct, and it is the key used to load the linked PriceLists.
     */
    private long PriceListID;
    private long StockPriceCatID;
    /**
     * Nullable columns are boxed so that an absent value stays null rather than becoming zero.
     */
    private Integer PriceCalcTypeID;
    private Float Value;
    private Float Percentage;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PriceCatPriceListDao myDao;

    /**
     * Cache for the to-one link; priceLists__resolvedKey records which PriceListID the cached
     * object belongs to, and null means nothing has been loaded yet.
     */
    private PriceLists priceLists;
    private Long priceLists__resolvedKey;


    // KEEP FIELDS - put your custom fields here

    private static final long serialVersionUID = 1L;
    // KEEP FIELDS END

    public PriceCatPriceList() {
    }

    public PriceCatPriceList(long PriceListID, long StockPriceCatID, Integer PriceCalcTypeID, Float Value, Float Percentage) {
        this.PriceListID = PriceListID;
        this.StockPriceCatID = StockPriceCatID;
        this.PriceCalcTypeID = PriceCalcTypeID;
        this.Value = Value;
        this.Percentage = Percentage;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes delete, update and refresh throw again.
        myDao = daoSession != null ? daoSession.getPriceCatPriceListDao() : null;
    }

    public long getPriceListID() {
        return PriceListID;
    }

    public void setPriceListID(long PriceListID) {
        this.PriceListID = PriceListID;
    }

    public long getStockPriceCatID() {
        return StockPriceCatID;
    }

    public void setStockPriceCatID(long StockPriceCatID) {
        this.StockPriceCatID = StockPriceCatID;
    }

    public Integer getPriceCalcTypeID() {
        return PriceCalcTypeID;
    }

    public void setPriceCalcTypeID(Integer PriceCalcTypeID) {
        this.PriceCalcTypeID = PriceCalcTypeID;
    }

    public Float getValue() {
        return Value;
    }

    public void setValue(Float Value) {
        this.Value = Value;
    }

    public Float getPercentage() {
        return Percentage;
    }

    public void setPercentage(Float Percentage) {
        this.Percentage = Percentage;
    }

    /** To-one relationship, resolved on first access. */
    public PriceLists getPriceLists() {
        long __key = this.PriceListID;
        // Reloads when nothing is cached or PriceListID has changed since the last load. For
        // example, if 5 is cached, setPriceListID(7) makes the next call load 7, while repeated
        // calls with 5 return the cached object without a query.
        if (priceLists__resolvedKey == null || !priceLists__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PriceListsDao targetDao = daoSession.getPriceListsDao();
            PriceLists priceListsNew = targetDao.load(__key);
            // The load runs outside the lock; only the object and its key are assigned together,
            // under the same monitor that setPriceLists uses.
            synchronized (this) {
                priceLists = priceListsNew;
            	priceLists__resolvedKey = __key;
            }
        }
        return priceLists;
    }

    public void setPriceLists(PriceLists priceLists) {
        // A null link is refused because PRICE_LIST_ID is NOT NULL; the target's own ID must also
        // be non-null, since it is unboxed into the long field.
        if (priceLists == null) {
            throw new DaoException("To-one property 'PriceListID' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.priceLists = priceLists;
            // Copying the ID into both the field and the resolved key stops getPriceLists from
            // reloading the object that was just set.
            PriceListID = priceLists.getPriceListID();
            priceLists__resolvedKey = PriceListID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only set by __setDaoSession, which the DAO calls when it attaches an entity.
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
    public PriceCatPriceList setFrom(ContentValues values) {
        // getAsLong gives null for a missing key, and unboxing that into the long field throws
        // NullPointerException, so PriceListID and StockPriceCatID must be present; the three
        // nullable fields simply become null.
        PriceListID = values.getAsLong("PriceListID");
        // Read as an Integer and widened to the long field.
        StockPriceCatID = values.getAsInteger("StockPriceCatID");
        PriceCalcTypeID = values.getAsInteger("PriceCalcTypeID");
        Value = values.getAsFloat("Value");
        Percentage = values.getAsFloat("Percentage");
        return this;
    }
    
    /**
     * Entities built here have no session, so relation access and delete, update and refresh throw
     * DaoException on them.
     */
    public static class TableParser extends DataTableParser<PriceCatPriceList>{

        public AbstractList<PriceCatPriceList> getEntities(DataTable table) {
                ArrayList<PriceCatPriceList> entities = new ArrayList<PriceCatPriceList>();
                // One entity per ContentValues row, in table order; an empty table yields an empty
                // list.
                for (ContentValues values : table.getData()) {
                        entities.add(new PriceCatPriceList().setFrom(values));
                }
                return entities;
        }
            
    }
    
    // KEEP METHODS END

}
