/*
 * Holds one service price list row: two required long IDs, five optional integer IDs and two
 * optional float amounts. Rows arrive either from a sync DataTable through setFrom or from the
 * local SQLite table through ServicePriceListDao. TableParser turns each ContentValues row of a
 * DataTable into a new entity. Once the DAO calls __setDaoSession, the entity can delete, update
 * or refresh itself and lazily load its PriceLists parent by PriceListID. A detached entity throws
 * DaoException from delete, update and refresh, and from getPriceLists whenever the parent still
 * has to be loaded.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class ServicePriceList implements SyncTable<ServicePriceList> {

    public static class TableParser extends DataTableParser<ServicePriceList> {

        @Override
        public AbstractList<ServicePriceList> getEntities(DataTable table) {
            // Builds one new entity per table row, in row order; an empty table gives an empty
            // list.
            ArrayList<ServicePriceList> list = new ArrayList<>();
            for (ContentValues contentValues : table.getData()) {
                // setFrom returns the same instance, so creating and filling happen in one
                // expression.
                list.add(new ServicePriceList().setFrom(contentValues));
            }
            return list;
        }

    }


    private static final long serialVersionUID = 1L;

    private long PriceListID;

    private long PriceListItemID;

    private Integer EquipCatID;

    private Integer EquipTypeID;

    private Integer EquipSubTypeID;

    private Integer SvcTypeID;

    private Integer PriceCalcTypeID;

    private Float Value;

    private Float Percentage;

    /**
     * Both fields are transient, so Java serialization leaves them out and a deserialized entity
     * stays detached until __setDaoSession runs again; myDao is null whenever daoSession is.
     */
    private transient DaoSession daoSession;
    private transient ServicePriceListDao myDao;

    /**
     * Cached parent and the PriceListID it was loaded for; a null resolved key means nothing has
     * been loaded yet, and a null parent is cached as-is when no PriceLists row matched.
     */
    private PriceLists priceLists;
    private Long priceLists__resolvedKey;


    public ServicePriceList() {
    }

    /**
     * Argument order follows column positions 0 to 8 as ServicePriceListDao.readEntity reads them,
     * so the two must change together.
     */
    public ServicePriceList(long PriceListID, long PriceListItemID, Integer EquipCatID, Integer EquipTypeID, Integer EquipSubTypeID, Integer SvcTypeID, Integer PriceCalcTypeID, Float Value, Float Percentage) {
        this.PriceListID = PriceListID;
        this.PriceListItemID = PriceListItemID;
        this.EquipCatID = EquipCatID;
        this.EquipTypeID = EquipTypeID;
        this.EquipSubTypeID = EquipSubTypeID;
        this.SvcTypeID = SvcTypeID;
        this.PriceCalcTypeID = PriceCalcTypeID;
        this.Value = Value;
        this.Percentage = Percentage;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     **/
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, which makes delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getServicePriceListDao() : null;
    }

    public long getPriceListID() {
        return PriceListID;
    }

    public void setPriceListID(long PriceListID) {
        this.PriceListID = PriceListID;
    }

    public long getPriceListItemID() {
        return PriceListItemID;
    }

    public void setPriceListItemID(long PriceListItemID) {
        this.PriceListItemID = PriceListItemID;
    }

    public Integer getEquipCatID() {
        return EquipCatID;
    }

    public void setEquipCatID(Integer EquipCatID) {
        this.EquipCatID = EquipCatID;
    }

    public Integer getEquipTypeID() {
        return EquipTypeID;
    }

    public void setEquipTypeID(Integer EquipTypeID) {
        this.EquipTypeID = EquipTypeID;
    }

    public Integer getEquipSubTypeID() {
        return EquipSubTypeID;
    }

    public void setEquipSubTypeID(Integer EquipSubTypeID) {
        this.EquipSubTypeID = EquipSubTypeID;
    }

    public Integer getSvcTypeID() {
        return SvcTypeID;
    }

    public void setSvcTypeID(Integer SvcTypeID) {
        this.SvcTypeID = SvcTypeID;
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

    /**
     * To-one relationship, resolved on first access.
     */
    public PriceLists getPriceLists() {
        long __key = PriceListID;
        // Reloads only when PriceListID differs from the key last resolved; for example, resolved
        // key 5 with PriceListID later set to 7 triggers load(7), while a second call with 7
        // returns the cached parent.
        if (priceLists__resolvedKey == null || !priceLists__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PriceListsDao targetDao = daoSession.getPriceListsDao();
            PriceLists priceListsNew = targetDao.load(__key);
            // The load itself runs outside the lock; only the parent and its key are assigned
            // together under the instance lock.
            synchronized (this) {
                priceLists = priceListsNew;
            	priceLists__resolvedKey = __key;
            }
        }
        return priceLists;
    }

    public void setPriceLists(PriceLists priceLists) {
        // Null is rejected because PriceListID is a primitive long in a NOT NULL column. A
        // parent's ID is copied into PriceListID and marked resolved, so the next getPriceLists
        // returns this object without a database load.
        if (priceLists == null) {
            throw new DaoException("To-one property 'PriceListID' has not-null constraint; cannot set to-one to null");
        }    
        synchronized (this) {
            this.priceLists = priceLists;
            PriceListID = priceLists.getPriceListID();
            priceLists__resolvedKey = PriceListID;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Each of delete, update and refresh requires an attached entity and then only forwards
        // itself to its DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }


    @Override
    public ServicePriceList setFrom(ContentValues values) {
        // ContentValues.getAsLong returns null for a missing key, and unboxing that into the
        // primitive fields throws NullPointerException, so both ID keys must be present; missing
        // optional keys just leave those fields null.
        PriceListID = values.getAsLong("PriceListID");
        PriceListItemID = values.getAsLong("PriceListItemID");
        EquipCatID = values.getAsInteger("EquipCatID");
        EquipTypeID = values.getAsInteger("EquipTypeID");
        EquipSubTypeID = values.getAsInteger("EquipSubTypeID");
        SvcTypeID = values.getAsInteger("SvcTypeID");
        PriceCalcTypeID = values.getAsInteger("PriceCalcTypeID");
        Value = values.getAsFloat("Value");
        Percentage = values.getAsFloat("Percentage");

        return this;
    }



}
