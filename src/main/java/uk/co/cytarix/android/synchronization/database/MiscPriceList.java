/*
 * Entity for one MISC_PRICE_LIST row, which pairs a price list id and a misc type id with an
 * optional calc type, value and percentage. Rows are filled either by its DAO from a cursor or
 * from a DataTable's ContentValues rows through setFrom; TableParser converts a whole table this
 * way. After __setDaoSession attaches it, the entity lazily loads its PriceLists parent through
 * PriceListsDao and can delete, update or refresh itself through its own DAO.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Entity mapped to table "MISC_PRICE_LIST".
 */
public class MiscPriceList implements SyncTable<MiscPriceList> {

    private static final long serialVersionUID = 1L;

    private long PriceListID;
    private long MiscTypeID;
    private Integer PriceCalcTypeID;
    private Float Value;
    private Float Percentage;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MiscPriceListDao myDao;

    /**
     * Cached parent, valid only for the PriceListID recorded in priceLists__resolvedKey. Changing
     * PriceListID therefore forces a reload on the next getPriceLists call.
     */
    private PriceLists priceLists;
    private Long priceLists__resolvedKey;

    public MiscPriceList() {
    }

    public MiscPriceList(long PriceListID, long MiscTypeID, Integer PriceCalcTypeID, Float Value, Float Percentage) {
        this.PriceListID = PriceListID;
        this.MiscTypeID = MiscTypeID;
        this.PriceCalcTypeID = PriceCalcTypeID;
        this.Value = Value;
        this.Percentage = Percentage;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getMiscPriceListDao() : null;
    }

    public long getPriceListID() {
        return PriceListID;
    }

    public void setPriceListID(long PriceListID) {
        this.PriceListID = PriceListID;
    }

    public long getMiscTypeID() {
        return MiscTypeID;
    }

    public void setMiscTypeID(long MiscTypeID) {
        this.MiscTypeID = MiscTypeID;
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
        // Loads when nothing has been resolved yet or when the key has changed. For example, if
        // the parent was resolved for 5 and setPriceListID(7) is called, 5≠7, so list 7 is loaded.
        // Only the assignment of the pair is synchronized, not the load.
        if (priceLists__resolvedKey == null || !priceLists__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PriceListsDao targetDao = daoSession.getPriceListsDao();
            // If no PriceLists row exists this is null, and that null is cached and returned until
            // PriceListID changes.
            PriceLists priceListsNew = targetDao.load(__key);
            synchronized (this) {
                priceLists = priceListsNew;
            	priceLists__resolvedKey = __key;
            }
        }
        return priceLists;
    }

    public void setPriceLists(PriceLists priceLists) {
        // PriceListID is a primitive long, so a missing parent cannot be represented.
        if (priceLists == null) {
            throw new DaoException("To-one property 'PriceListID' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.priceLists = priceLists;
            // The foreign key is copied from the parent and marked resolved, so the next
            // getPriceLists returns this object without querying.
            PriceListID = priceLists.getPriceListID();
            priceLists__resolvedKey = PriceListID;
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

    @Override
    public MiscPriceList setFrom(ContentValues values)
    {
        // The keys must match these names exactly. getAsLong returns null for a missing or
        // unconvertible value, and unboxing that null into the primitive long fields throws
        // NullPointerException; the three nullable fields simply stay null.
        PriceListID=values.getAsLong("PriceListID");
        MiscTypeID=values.getAsLong("MiscTypeID");
        PriceCalcTypeID=values.getAsInteger("PriceCalcTypeID");
        Value=values.getAsFloat("Value");
        Percentage=values.getAsFloat("Percentage");
        // Returning this lets construction and filling happen in one expression, as TableParser
        // does.
        return this;
    }

    public static class TableParser extends  DataTableParser<MiscPriceList>{

        @Override
        public AbstractList<MiscPriceList> getEntities(DataTable table) {
            // Produces one new entity per ContentValues row, in table order; an empty table gives
            // an empty list.
            ArrayList<MiscPriceList> entities= new ArrayList<MiscPriceList>();
            for (ContentValues values : table.getData()) {
                entities.add(new MiscPriceList().setFrom(values));
            }
            return entities;
        }


    }

}
