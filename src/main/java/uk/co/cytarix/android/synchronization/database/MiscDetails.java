/*
 * Represents one MISC_DETAILS row as a greenDAO active entity that can also be filled from
 * synchronization data. Values arrive through the full constructor, or through setFrom, which the
 * nested TableParser calls for each DataTable row. Once __setDaoSession has supplied a session,
 * getJobDetails loads the related JobDetails by JobID and caches it. In that state delete, update
 * and refresh delegate to the entity's own DAO; without a session they throw DaoException.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Entity mapped to table MISC_DETAILS.
 */
public class MiscDetails implements SyncTable<MiscDetails>{

    private static final long serialVersionUID = 1L;

    /**
     * Primitive fields always hold a value, so setFrom needs a usable value for each of them.
     * Wrapper fields such as JobID, Price and Cost may be null.
     */
    private long MiscID;
    private Long JobID;
    private int SessionID;
    private String Description;
    private String RecordModified;
    private int RecordState;
    private short EngineerPurchase;
    private Long EquipItemID;
    private Integer MiscTypeID;
    private Float Price;
    private Integer Status;
    private short CostOnly;
    private Float Cost;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MiscDetailsDao myDao;

    /**
     * Cached related JobDetails, paired with the JobID it was loaded for. A mismatch with the
     * current JobID causes a reload.
     */
    private JobDetails jobDetails;
    private Long jobDetails__resolvedKey;


    public MiscDetails() {
    }

    public MiscDetails(long MiscID) {
        this.MiscID = MiscID;
    }

    public MiscDetails(long MiscID, Long JobID, int SessionID, String Description, String RecordModified, int RecordState, short EngineerPurchase, Long EquipItemID, Integer MiscTypeID, Float Price, Integer Status, short CostOnly, Float Cost) {
        this.MiscID = MiscID;
        this.JobID = JobID;
        this.SessionID = SessionID;
        this.Description = Description;
        this.RecordModified = RecordModified;
        this.RecordState = RecordState;
        this.EngineerPurchase = EngineerPurchase;
        this.EquipItemID = EquipItemID;
        this.MiscTypeID = MiscTypeID;
        this.Price = Price;
        this.Status = Status;
        this.CostOnly = CostOnly;
        this.Cost = Cost;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null, and the active operations then
        // throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMiscDetailsDao() : null;
    }

    public long getMiscID() {
        return MiscID;
    }

    public void setMiscID(long MiscID) {
        this.MiscID = MiscID;
    }

    public Long getJobID() {
        return JobID;
    }

    public void setJobID(Long JobID) {
        this.JobID = JobID;
    }

    public int getSessionID() {
        return SessionID;
    }

    public void setSessionID(int SessionID) {
        this.SessionID = SessionID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getRecordModified() {
        return RecordModified;
    }

    public void setRecordModified(String RecordModified) {
        this.RecordModified = RecordModified;
    }

    public int getRecordState() {
        return RecordState;
    }

    public void setRecordState(int RecordState) {
        this.RecordState = RecordState;
    }

    public short getEngineerPurchase() {
        return EngineerPurchase;
    }

    public void setEngineerPurchase(short EngineerPurchase) {
        this.EngineerPurchase = EngineerPurchase;
    }

    public Long getEquipItemID() {
        return EquipItemID;
    }

    public void setEquipItemID(Long EquipItemID) {
        this.EquipItemID = EquipItemID;
    }

    public Integer getMiscTypeID() {
        return MiscTypeID;
    }

    public void setMiscTypeID(Integer MiscTypeID) {
        this.MiscTypeID = MiscTypeID;
    }

    public Float getPrice() {
        return Price;
    }

    public void setPrice(Float Price) {
        this.Price = Price;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    public short getCostOnly() {
        return CostOnly;
    }

    public void setCostOnly(short CostOnly) {
        this.CostOnly = CostOnly;
    }

    public Float getCost() {
        return Cost;
    }

    public void setCost(Float Cost) {
        this.Cost = Cost;
    }

    /** To-one relationship, resolved on first access. */
    public JobDetails getJobDetails() {
        // Reloads when nothing has been resolved yet or JobID has changed since. For example, if
        // the job was resolved for JobID 5 and JobID is then set to 7, 5 differs from 7 and the
        // job is loaded again. A null JobID leaves the resolved key null, so the lookup runs on
        // every call.
        Long __key = this.JobID;
        if (jobDetails__resolvedKey == null || !jobDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JobDetailsDao targetDao = daoSession.getJobDetailsDao();
            // The load runs outside the lock; only the paired assignment of object and key is
            // synchronized, so setJobDetails never sees the two out of step.
            JobDetails jobDetailsNew = targetDao.load(__key);
            synchronized (this) {
                jobDetails = jobDetailsNew;
            	jobDetails__resolvedKey = __key;
            }
        }
        return jobDetails;
    }

    public void setJobDetails(JobDetails jobDetails) {
        synchronized (this) {
            this.jobDetails = jobDetails;
            // Keeps JobID and the resolved key in step with the assigned object, so the next
            // getJobDetails returns it without a query. Assigning null clears JobID as well.
            JobID = jobDetails == null ? null : jobDetails.getJobID();
            jobDetails__resolvedKey = JobID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Needs a session from __setDaoSession first; without it there is no DAO and a
        // DaoException is thrown. update and refresh keep the same rule.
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

    public static class TableParser extends DataTableParser<MiscDetails> {

        @Override
        public AbstractList<MiscDetails> getEntities(DataTable table) {
            ArrayList<MiscDetails> miscDetailsList = new ArrayList<MiscDetails>();
            // Creates one new entity per DataTable row, in row order. If setFrom throws on a row
            // missing a primitive value, the partly built list is discarded.
            for (ContentValues values : table.getData()) {
                miscDetailsList.add(new MiscDetails().setFrom(values));
            }
            return miscDetailsList;
        }

    }

    @Override
    public MiscDetails setFrom(ContentValues values) {
        // MiscID, SessionID, RecordState, EngineerPurchase and CostOnly are primitives. A missing
        // or unconvertible value for any of them makes ContentValues return null, and unboxing it
        // throws NullPointerException; the other fields simply become null.
        MiscID = values.getAsLong("MiscID");
        // The cached relation is not reset here. getJobDetails compares its resolved key with the
        // new JobID and reloads when they differ.
        JobID = values.getAsLong("JobID");
        SessionID = values.getAsInteger("SessionID");
        Description = values.getAsString("Description");
        RecordModified = values.getAsString("RecordModified");
        RecordState = values.getAsInteger("RecordState");
        EngineerPurchase = values.getAsShort("EngineerPurchase");
        EquipItemID = values.getAsLong("EquipItemID");
        MiscTypeID = values.getAsInteger("MiscTypeID");
        Price = values.getAsFloat("Price");
        Status = values.getAsInteger("Status");
        CostOnly = values.getAsShort("CostOnly");
        Cost = values.getAsFloat("Cost");
        return this;
    }

}
