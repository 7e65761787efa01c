/*
 * Holds one equipment row as a greenDAO entity. It can be filled through its constructors and
 * setters, or from an Android ContentValues row through setFrom, which TableParser applies to
 * every row of a DataTable. Once a DaoSession is attached through __setDaoSession, the entity can
 * delete, update and refresh itself through its own DAO. It can also lazily load its linked Models
 * record, keyed by MakeModelID. Entities built by setFrom or TableParser carry no session, so
 * these DAO-backed calls throw DaoException until a session is attached. The Models link is cached
 * together with the key it was loaded for, and setModels and getModels keep the two in step with
 * MakeModelID.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Entity for equipment details.
 */
public class EquipDetails implements SyncTable<EquipDetails> {

    /**
     * Only matters if the entity is Java-serialized; daoSession and myDao are transient and are
     * not carried across, so a deserialized copy starts detached.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary identity of the row; as a primitive it cannot hold null and defaults to 0 under the
     * no-argument constructor.
     */
    private long EquipID;
    private String Equip;
    /**
     * Foreign key that getModels loads by; changing it makes the next getModels call reload
     * instead of returning the cached model.
     */
    private Long MakeModelID;
    private String SerialNo;
    private String SiteEquipID;
    /**
     * Primitive int, so setFrom needs a SiteID value in every row.
     */
    private int SiteID;
    private Integer UserRef1EquipID;
    private String UserRef2Equip;
    private String UserRef3Equip;
    private String UserRef4Equip;
    private Long LocationID;
    private String Location;
    private String Notes;
    private Integer Condition;
    private Integer Status;
    private String StatusDesc;
    private String SalesWarrantyStart;
    private Integer SalesWarrantyLength;
    private Integer SaleMeterRead;
    private Integer SalesWarrantyLengthMeter;
    private String PurchaseWarrantyStart;
    private Integer PurchaseWarrantyLength;
    private Integer PurchaseMeterRead;
    private Integer PurchaseWarrantyLengthMeter;
    private String JobHistory;
    private Long Timestamp;
    private Short Asset;
    private Long MaintContractID;
    private Integer MaintContractTypeID;
    private String StartDate;
    private String EndDate;
    /**
     * Set only by __setDaoSession; getModels needs it to reach ModelsDao, while delete, update and
     * refresh go through myDao.
     */
    private transient DaoSession daoSession;
    private transient EquipDetailsDao myDao;

    /**
     * Cached result of the last Models load or setModels call, valid only while
     * models__resolvedKey equals MakeModelID.
     */
    private Models models;
    /**
     * Key that models was resolved for; null means nothing has been resolved yet, which getModels
     * treats as needing a load.
     */
    private Long models__resolvedKey;

    /**
     * Used by TableParser before setFrom fills the fields; wrapper fields start as null and
     * primitives as 0.
     */
    public EquipDetails() {
    }

    /**
     * Sets only the key; every other field stays null, and SiteID stays 0.
     */
    public EquipDetails(long EquipID) {
        this.EquipID = EquipID;
    }

    /**
     * Assigns each argument to the field of the same name; no DaoSession is attached, so the
     * result is detached.
     */
    public EquipDetails(long EquipID, String Equip, Long MakeModelID, String SerialNo, String SiteEquipID, int SiteID, Integer UserRef1EquipID, String UserRef2Equip, String UserRef3Equip, String UserRef4Equip, Long LocationID, String Location, String Notes, Integer Condition, Integer Status, String StatusDesc, String SalesWarrantyStart, Integer SalesWarrantyLength, Integer SaleMeterRead, Integer SalesWarrantyLengthMeter, String PurchaseWarrantyStart, Integer PurchaseWarrantyLength, Integer PurchaseMeterRead, Integer PurchaseWarrantyLengthMeter, String JobHistory, Long Timestamp, Short Asset, Long MaintContractID, Integer MaintContractTypeID, String StartDate, String EndDate) {
        this.EquipID = EquipID;
        this.Equip = Equip;
        this.MakeModelID = MakeModelID;
        this.SerialNo = SerialNo;
        this.SiteEquipID = SiteEquipID;
        this.SiteID = SiteID;
        this.UserRef1EquipID = UserRef1EquipID;
        this.UserRef2Equip = UserRef2Equip;
        this.UserRef3Equip = UserRef3Equip;
        this.UserRef4Equip = UserRef4Equip;
        this.LocationID = LocationID;
        this.Location = Location;
        this.Notes = Notes;
        this.Condition = Condition;
        this.Status = Status;
        this.StatusDesc = StatusDesc;
        this.SalesWarrantyStart = SalesWarrantyStart;
        this.SalesWarrantyLength = SalesWarrantyLength;
        this.SaleMeterRead = SaleMeterRead;
        this.SalesWarrantyLengthMeter = SalesWarrantyLengthMeter;
        this.PurchaseWarrantyStart = PurchaseWarrantyStart;
        this.PurchaseWarrantyLength = PurchaseWarrantyLength;
        this.PurchaseMeterRead = PurchaseMeterRead;
        this.PurchaseWarrantyLengthMeter = PurchaseWarrantyLengthMeter;
        this.JobHistory = JobHistory;
        this.Timestamp = Timestamp;
        this.Asset = Asset;
        this.MaintContractID = MaintContractID;
        this.MaintContractTypeID = MaintContractTypeID;
        this.StartDate = StartDate;
        this.EndDate = EndDate;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears both references, so later delete, update, refresh and any reload in
        // getModels throw DaoException.
        myDao = daoSession != null ? daoSession.getEquipDetailsDao() : null;
    }

    public long getEquipID() {
        return EquipID;
    }

    public void setEquipID(long EquipID) {
        this.EquipID = EquipID;
    }

    public String getEquip() {
        return Equip;
    }

    public void setEquip(String Equip) {
        this.Equip = Equip;
    }

    public Long getMakeModelID() {
        return MakeModelID;
    }

    /**
     * Leaves the cached models untouched; getModels sees the mismatch with models__resolvedKey and
     * reloads on its next call.
     */
    public void setMakeModelID(Long MakeModelID) {
        this.MakeModelID = MakeModelID;
    }

    public String getSerialNo() {
        return SerialNo;
    }

    public void setSerialNo(String SerialNo) {
        this.SerialNo = SerialNo;
    }

    public String getSiteEquipID() {
        return SiteEquipID;
    }

    public void setSiteEquipID(String SiteEquipID) {
        this.SiteEquipID = SiteEquipID;
    }

    public int getSiteID() {
        return SiteID;
    }

    public void setSiteID(int SiteID) {
        this.SiteID = SiteID;
    }

    public Integer getUserRef1EquipID() {
        return UserRef1EquipID;
    }

    public void setUserRef1EquipID(Integer UserRef1EquipID) {
        this.UserRef1EquipID = UserRef1EquipID;
    }

    public String getUserRef2Equip() {
        return UserRef2Equip;
    }

    public void setUserRef2Equip(String UserRef2Equip) {
        this.UserRef2Equip = UserRef2Equip;
    }

    public String getUserRef3Equip() {
        return UserRef3Equip;
    }

    public void setUserRef3Equip(String UserRef3Equip) {
        this.UserRef3Equip = UserRef3Equip;
    }

    public String getUserRef4Equip() {
        return UserRef4Equip;
    }

    public void setUserRef4Equip(String UserRef4Equip) {
        this.UserRef4Equip = UserRef4Equip;
    }

    public Long getLocationID() {
        return LocationID;
    }

    public void setLocationID(Long LocationID) {
        this.LocationID = LocationID;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String Location) {
        this.Location = Location;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String Notes) {
        this.Notes = Notes;
    }

    public Integer getCondition() {
        return Condition;
    }

    public void setCondition(Integer Condition) {
        this.Condition = Condition;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    public String getStatusDesc() {
        return StatusDesc;
    }

    public void setStatusDesc(String StatusDesc) {
        this.StatusDesc = StatusDesc;
    }

    public String getSalesWarrantyStart() {
        return SalesWarrantyStart;
    }

    public void setSalesWarrantyStart(String SalesWarrantyStart) {
        this.SalesWarrantyStart = SalesWarrantyStart;
    }

    public Integer getSalesWarrantyLength() {
        return SalesWarrantyLength;
    }

    public void setSalesWarrantyLength(Integer SalesWarrantyLength) {
        this.SalesWarrantyLength = SalesWarrantyLength;
    }

    public Integer getSaleMeterRead() {
        return SaleMeterRead;
    }

    public void setSaleMeterRead(Integer SaleMeterRead) {
        this.SaleMeterRead = SaleMeterRead;
    }

    public Integer getSalesWarrantyLengthMeter() {
        return SalesWarrantyLengthMeter;
    }

    public void setSalesWarrantyLengthMeter(Integer SalesWarrantyLengthMeter) {
        this.SalesWarrantyLengthMeter = SalesWarrantyLengthMeter;
    }

    public String getPurchaseWarrantyStart() {
        return PurchaseWarrantyStart;
    }

    public void setPurchaseWarrantyStart(String PurchaseWarrantyStart) {
        this.PurchaseWarrantyStart = PurchaseWarrantyStart;
    }

    public Integer getPurchaseWarrantyLength() {
        return PurchaseWarrantyLength;
    }

    public void setPurchaseWarrantyLength(Integer PurchaseWarrantyLength) {
        this.PurchaseWarrantyLength = PurchaseWarrantyLength;
    }

    public Integer getPurchaseMeterRead() {
        return PurchaseMeterRead;
    }

    public void setPurchaseMeterRead(Integer PurchaseMeterRead) {
        this.PurchaseMeterRead = PurchaseMeterRead;
    }

    public Integer getPurchaseWarrantyLengthMeter() {
        return PurchaseWarrantyLengthMeter;
    }

    public void setPurchaseWarrantyLengthMeter(Integer PurchaseWarrantyLengthMeter) {
        this.PurchaseWarrantyLengthMeter = PurchaseWarrantyLengthMeter;
    }

    public String getJobHistory() {
        return JobHistory;
    }

    public void setJobHistory(String JobHistory) {
        this.JobHistory = JobHistory;
    }

    public Long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(Long Timestamp) {
        this.Timestamp = Timestamp;
    }

    public Short getAsset() {
        return Asset;
    }

    public void setAsset(Short Asset) {
        this.Asset = Asset;
    }

    public Long getMaintContractID() {
        return MaintContractID;
    }

    public void setMaintContractID(Long MaintContractID) {
        this.MaintContractID = MaintContractID;
    }

    public Integer getMaintContractTypeID() {
        return MaintContractTypeID;
    }

    public void setMaintContractTypeID(Integer MaintContractTypeID) {
        this.MaintContractTypeID = MaintContractTypeID;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String StartDate) {
        this.StartDate = StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String EndDate) {
        this.EndDate = EndDate;
    }

    /** To-one relationship, resolved on first access. */
    public Models getModels() {
        // Reads the key once so the comparison and the load use the same value even if MakeModelID
        // changes meanwhile.
        Long __key = this.MakeModelID;
        // Reloads only when nothing is cached or the key changed. For example, after a load for
        // MakeModelID 7, setMakeModelID(9) makes 7 differ from 9, and the next call loads record
        // 9. When MakeModelID is null the resolved key stays null, so this test passes and the
        // load repeats on every call.
        if (models__resolvedKey == null || !models__resolvedKey.equals(__key)) {
            // A detached entity can still return a model cached under the current key, but cannot
            // load a new one.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ModelsDao targetDao = daoSession.getModelsDao();
            // The DAO load runs outside the lock; only the two assignments below are synchronized,
            // so models and its key are updated together.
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
            // Keeps the foreign key consistent with the object set: a null model clears
            // MakeModelID, otherwise the key is copied from the model. Marking it resolved stops
            // getModels from reloading it.
            MakeModelID = models == null ? null : models.getMakeModelID();
            models__resolvedKey = MakeModelID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao stays null until __setDaoSession receives a non-null session, which is the state
        // of entities created by setFrom or TableParser.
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
    public EquipDetails setFrom(ContentValues values) {
        // ContentValues.getAsLong returns null for a missing or unconvertible value; unboxing that
        // into the primitive EquipID throws NullPointerException, so every row must carry EquipID.
        EquipID = values.getAsLong("EquipID");
        Equip = values.getAsString("Equip");
        MakeModelID = values.getAsLong("MakeModelID");
        SerialNo = values.getAsString("SerialNo");
        SiteEquipID = values.getAsString("SiteEquipID");
        // Same rule as EquipID: SiteID is a primitive int, so a missing SiteID fails with
        // NullPointerException, while absent wrapper-typed columns simply become null.
        SiteID = values.getAsInteger("SiteID");
        UserRef1EquipID = values.getAsInteger("UserRef1EquipID");
        UserRef2Equip = values.getAsString("UserRef2Equip");
        UserRef3Equip = values.getAsString("UserRef3Equip");
        UserRef4Equip = values.getAsString("UserRef4Equip");
        LocationID = values.getAsLong("LocationID");
        Location = values.getAsString("Location");
        Notes = values.getAsString("Notes");
        Condition = values.getAsInteger("Condition");
        Status = values.getAsInteger("Status");
        StatusDesc = values.getAsString("StatusDesc");
        SalesWarrantyStart = values.getAsString("SalesWarrantyStart");
        SalesWarrantyLength = values.getAsInteger("SalesWarrantyLength");
        SaleMeterRead = values.getAsInteger("SaleMeterRead");
        SalesWarrantyLengthMeter = values.getAsInteger("SalesWarrantyLengthMeter");
        PurchaseWarrantyStart = values.getAsString("PurchaseWarrantyStart");
        PurchaseWarrantyLength = values.getAsInteger("PurchaseWarrantyLength");
        PurchaseMeterRead = values.getAsInteger("PurchaseMeterRead");
        PurchaseWarrantyLengthMeter = values.getAsInteger("PurchaseWarrantyLengthMeter");
        JobHistory = values.getAsString("JobHistory");
        Timestamp = values.getAsLong("Timestamp");
        // Asset is read as a Short; a missing or unconvertible value leaves it null.
        Asset = values.getAsShort("Asset");
        MaintContractID = values.getAsLong("MaintContractID");
        MaintContractTypeID = values.getAsInteger("MaintContractTypeID");
        StartDate = values.getAsString("StartDate");
        EndDate = values.getAsString("EndDate");
        // Returns this so TableParser can create and fill an entity in one expression.
        return this;
    }

    /**
     * Turns a whole DataTable into entities, each one a new EquipDetails without a DaoSession.
     */
    public static class TableParser extends DataTableParser<EquipDetails> {

        @Override
        public AbstractList<EquipDetails> getEntities(DataTable table) {
            ArrayList<EquipDetails> entities = new ArrayList<EquipDetails>();
            // One entity per row, kept in the table's row order. An empty table yields an empty
            // list, and a single row lacking EquipID or SiteID aborts the whole parse with
            // NullPointerException.
            for (ContentValues values : table.getData())
                entities.add(new EquipDetails().setFrom(values));
            return entities;
        }
    }


    // KEEP METHODS END

}
