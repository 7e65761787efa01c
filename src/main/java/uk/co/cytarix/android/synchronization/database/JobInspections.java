/*
 * Holds one row of JOB_INSPECTIONS as a greenDAO entity that can also be filled from sync data.
 * setFrom copies a ContentValues row into the fields, and TableParser turns each row of a
 * DataTable into a new instance. Once a session is attached through __setDaoSession, delete,
 * update and refresh go through the session's JobInspectionsDao. The two relation getters lazily
 * load the JobDetails matched by JobID and the JobEquipDetails matched by EquipItemID. Each
 * relation caches the loaded object together with the key it was loaded for, and reloads only when
 * that key changes.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Entity mapped to table "JOB_INSPECTIONS".
 */
public class JobInspections implements SyncTable<JobInspections> {

    private Long InspectID;
    private int InspectTemplateID;
    private long JobID;
    private Integer SessionID;
    private Long EquipItemID;
    private String Notes;
    private String Recommendations;
    private byte[] CustomerSignature;
    private String CustomerSignatureName;
    private Short CustomerNotPresent;
    private byte[] EngineerSignature;
    private Integer ReasonNotDoneID;
    private Integer Status;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient JobInspectionsDao myDao;

    /**
     * Object last loaded for JobID, paired with the JobID it was loaded for; a mismatch between
     * the two triggers a reload.
     */
    private JobDetails jobDetails;
    private Long jobDetails__resolvedKey;

    /**
     * Same caching for EquipItemID; a null resolved key always counts as unresolved.
     */
    private JobEquipDetails jobEquipDetails;
    private Long jobEquipDetails__resolvedKey;


    /**
     * Leaves every field at its default; TableParser uses this and then fills the entity through
     * setFrom.
     */
    public JobInspections() {
    }

    public JobInspections(Long InspectID) {
        this.InspectID = InspectID;
    }

    /**
     * The byte arrays are stored by reference, so later changes to the caller's arrays show
     * through this entity.
     */
    public JobInspections(Long InspectID,int InspectTemplateID, long JobID, Integer SessionID, Long EquipItemID, String Notes, String Recommendations, byte[] CustomerSignature, String CustomerSignatureName, Short CustomerNotPresent, byte[] EngineerSignature, Integer ReasonNotDoneID, Integer Status) {
        this.InspectID = InspectID;
        this.InspectTemplateID = InspectTemplateID;
        this.JobID = JobID;
        this.SessionID = SessionID;
        this.EquipItemID = EquipItemID;
        this.Notes = Notes;
        this.Recommendations = Recommendations;
        this.CustomerSignature = CustomerSignature;
        this.CustomerSignatureName = CustomerSignatureName;
        this.CustomerNotPresent = CustomerNotPresent;
        this.EngineerSignature = EngineerSignature;
        this.ReasonNotDoneID = ReasonNotDoneID;
        this.Status = Status;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, so delete, update and refresh
        // throw DaoException, and the relation getters throw when they need a load.
        myDao = daoSession != null ? daoSession.getJobInspectionsDao() : null;
    }

    public Long getInspectID() {
        return InspectID;
    }

    public void setInspectID(Long InspectID) {
        this.InspectID = InspectID;
    }

    public int getInspectTemplateID() {
        return InspectTemplateID;
    }

    public void setInspectTemplateID(int InspectTemplateID) {
        this.InspectTemplateID = InspectTemplateID;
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

    public Long getEquipItemID() {
        return EquipItemID;
    }

    public void setEquipItemID(Long EquipItemID) {
        this.EquipItemID = EquipItemID;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String Notes) {
        this.Notes = Notes;
    }

    public String getRecommendations() {
        return Recommendations;
    }

    public void setRecommendations(String Recommendations) {
        this.Recommendations = Recommendations;
    }

    public byte[] getCustomerSignature() {
        return CustomerSignature;
    }

    public void setCustomerSignature(byte[] CustomerSignature) {
        this.CustomerSignature = CustomerSignature;
    }

    public String getCustomerSignatureName() {
        return CustomerSignatureName;
    }

    public void setCustomerSignatureName(String CustomerSignatureName) {
        this.CustomerSignatureName = CustomerSignatureName;
    }

    public Short getCustomerNotPresent() {
        return CustomerNotPresent;
    }

    public void setCustomerNotPresent(Short CustomerNotPresent) {
        this.CustomerNotPresent = CustomerNotPresent;
    }

    public byte[] getEngineerSignature() {
        return EngineerSignature;
    }

    public void setEngineerSignature(byte[] EngineerSignature) {
        this.EngineerSignature = EngineerSignature;
    }

    public Integer getReasonNotDoneID() {
        return ReasonNotDoneID;
    }

    public void setReasonNotDoneID(Integer ReasonNotDoneID) {
        this.ReasonNotDoneID = ReasonNotDoneID;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    /** To-one relationship, resolved on first access. */
    public JobDetails getJobDetails() {
        // JobID is boxed for the comparison. For example, after a load for JobID 5, repeated calls
        // return the cached object without a query, while setJobID(7) makes the next call load job
        // 7.
        long __key = this.JobID;
        if (jobDetails__resolvedKey == null || !jobDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JobDetailsDao targetDao = daoSession.getJobDetailsDao();
            // The load runs outside the lock, and only the assignment of object and key is
            // synchronized. If no JobDetails row exists, the cached value becomes null with the
            // key still recorded, so it is not queried again until JobID changes.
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
            // JobID is a primitive with no null state, so this relation cannot be cleared; setting
            // it also overwrites JobID with the given object's ID and marks it resolved.
            throw new DaoException("To-one property 'JobID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.jobDetails = jobDetails;
            JobID = jobDetails.getJobID();
            jobDetails__resolvedKey = JobID;
        }
    }

    /** To-one relationship, resolved on first access. */
    public JobEquipDetails getJobEquipDetails() {
        Long __key = this.EquipItemID;
        // A null EquipItemID leaves the resolved key null, so it is never treated as cached and
        // every call goes back to the DAO.
        if (jobEquipDetails__resolvedKey == null || !jobEquipDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JobEquipDetailsDao targetDao = daoSession.getJobEquipDetailsDao();
            JobEquipDetails jobEquipDetailsNew = targetDao.load(__key);
            synchronized (this) {
                jobEquipDetails = jobEquipDetailsNew;
            	jobEquipDetails__resolvedKey = __key;
            }
        }
        return jobEquipDetails;
    }

    public void setJobEquipDetails(JobEquipDetails jobEquipDetails) {
        synchronized (this) {
            this.jobEquipDetails = jobEquipDetails;
            // Unlike setJobDetails, null is allowed and clears EquipItemID.
            EquipItemID = jobEquipDetails == null ? null : jobEquipDetails.getEquipItemID();
            jobEquipDetails__resolvedKey = EquipItemID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity built by the constructors or by
        // TableParser must be attached first.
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
    
    private static final long serialVersionUID = 1L;

    @Override
    public JobInspections setFrom(ContentValues values)
    {
        // Keys must match the field names exactly. getAsLong and getAsInteger return null for a
        // missing or unconvertible value, which the boxed fields accept, but unboxing into
        // InspectTemplateID and JobID then throws NullPointerException.
        InspectID = values.getAsLong("InspectID");
        InspectTemplateID = values.getAsInteger("InspectTemplateID");
        JobID = values.getAsLong("JobID");
        SessionID = values.getAsInteger("SessionID");
        EquipItemID = values.getAsLong("EquipItemID");
        Notes = values.getAsString("Notes");
        Recommendations = values.getAsString("Recommendations");
        CustomerSignature = values.getAsByteArray("CustomerSignature");
        CustomerSignatureName = values.getAsString("CustomerSignatureName");
        CustomerNotPresent = values.getAsShort("CustomerNotPresent");
        EngineerSignature = values.getAsByteArray("EngineerSignature");
        ReasonNotDoneID = values.getAsInteger("ReasonNotDoneID");
        Status = values.getAsInteger("Status");
        // Returning this lets creation and filling be chained, as TableParser does.
        return this;
    }

    /**
     * Turns a whole DataTable into entities, one per row of getData and in the same order; an
     * empty table gives an empty list. The entities have no session until something attaches one.
     */
    public static class TableParser extends DataTableParser<JobInspections>
    {

        @Override
        public AbstractList<JobInspections> getEntities(DataTable table)
        {
            ArrayList<JobInspections> entities = new ArrayList<>();
            for (ContentValues values : table.getData())
            {
                entities.add(new JobInspections().setFrom(values));
            }
            return entities;
        }

    }


}
