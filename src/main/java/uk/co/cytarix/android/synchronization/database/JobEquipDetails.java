/*
 * A job-to-equipment row that holds its own column values and, once given a DaoSession, lazily
 * loads the JobDetails and EquipDetails rows named by JobID and EquipID. The session must be
 * attached through __setDaoSession before the relation getters or delete, update and refresh are
 * used; until then they throw DaoException. setFrom copies a ContentValues row into the fields by
 * column name, and TableParser uses it to turn every row of a DataTable into a new, detached
 * entity.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class JobEquipDetails implements SyncTable<JobEquipDetails> {

    private static final long serialVersionUID = 1L;

    /**
     * Nullable key, so an entity built with the no-arg constructor or from a row without this
     * column holds null here.
     */
    private Long EquipItemID;
    /**
     * JobID and EquipID are primitives, so they read 0 until set and can never hold null, unlike
     * the other ID columns.
     */
    private long JobID;
    private long EquipID;
    private Integer SvcTypeID;
    private Float BudgetHours;
    private Integer Status;
    private String ReasonNotDone;
    private short FurtherWorkRequired;
    private String FurtherWorkDescription;
    private Integer JobFaultID;
    private Integer JobCauseID;
    private Integer JobActionID;
    private Integer SessionID;
    private short EquipRetired;
    private Long ReplacementPartID;
    private Long ReplacementEquipID;
    private Float FlatCharge;
    private String Notes;
    private Long SalePartID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient JobEquipDetailsDao myDao;

    /**
     * Cached JobDetails plus the JobID it was loaded for; a null resolved key means nothing has
     * been loaded yet.
     */
    private JobDetails jobDetails;
    private Long jobDetails__resolvedKey;

    /**
     * Same caching pair for the EquipDetails relation, keyed on EquipID.
     */
    private EquipDetails equipDetails;
    private Long equipDetails__resolvedKey;

    /**
     * Used by TableParser, which fills every field afterwards through setFrom.
     */
    public JobEquipDetails() {
    }

    /**
     * Sets only the key; JobID and EquipID stay 0 and all wrapper fields stay null.
     */
    public JobEquipDetails(Long EquipItemID) {
        this.EquipItemID = EquipItemID;
    }

    /**
     * Arguments follow the field declaration order one to one.
     */
    public JobEquipDetails(Long EquipItemID, long JobID, long EquipID, Integer SvcTypeID, Float BudgetHours, Integer Status, String ReasonNotDone, short FurtherWorkRequired, String FurtherWorkDescription, Integer JobFaultID, Integer JobCauseID, Integer JobActionID, Integer SessionID, short EquipRetired, Long ReplacementPartID, Long ReplacementEquipID, Float FlatCharge, String Notes, Long SalePartID) {
        this.EquipItemID = EquipItemID;
        this.JobID = JobID;
        this.EquipID = EquipID;
        this.SvcTypeID = SvcTypeID;
        this.BudgetHours = BudgetHours;
        this.Status = Status;
        this.ReasonNotDone = ReasonNotDone;
        this.FurtherWorkRequired = FurtherWorkRequired;
        this.FurtherWorkDescription = FurtherWorkDescription;
        this.JobFaultID = JobFaultID;
        this.JobCauseID = JobCauseID;
        this.JobActionID = JobActionID;
        this.SessionID = SessionID;
        this.EquipRetired = EquipRetired;
        this.ReplacementPartID = ReplacementPartID;
        this.ReplacementEquipID = ReplacementEquipID;
        this.FlatCharge = FlatCharge;
        this.Notes = Notes;
        this.SalePartID = SalePartID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: both the session and myDao become null, so later
        // relation loads and delete, update and refresh throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getJobEquipDetailsDao() : null;
    }

    public Long getEquipItemID() {
        return EquipItemID;
    }

    public void setEquipItemID(Long EquipItemID) {
        this.EquipItemID = EquipItemID;
    }

    public long getJobID() {
        return JobID;
    }

    public void setJobID(long JobID) {
        this.JobID = JobID;
    }

    public long getEquipID() {
        return EquipID;
    }

    public void setEquipID(long EquipID) {
        this.EquipID = EquipID;
    }

    public Integer getSvcTypeID() {
        return SvcTypeID;
    }

    public void setSvcTypeID(Integer SvcTypeID) {
        this.SvcTypeID = SvcTypeID;
    }

    public Float getBudgetHours() {
        return BudgetHours;
    }

    public void setBudgetHours(Float BudgetHours) {
        this.BudgetHours = BudgetHours;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    public String getReasonNotDone() {
        return ReasonNotDone;
    }

    public void setReasonNotDone(String ReasonNotDone) {
        this.ReasonNotDone = ReasonNotDone;
    }

    public short getFurtherWorkRequired() {
        return FurtherWorkRequired;
    }

    public void setFurtherWorkRequired(short FurtherWorkRequired) {
        this.FurtherWorkRequired = FurtherWorkRequired;
    }

    public String getFurtherWorkDescription() {
        return FurtherWorkDescription;
    }

    public void setFurtherWorkDescription(String FurtherWorkDescription) {
        this.FurtherWorkDescription = FurtherWorkDescription;
    }

    public Integer getJobFaultID() {
        return JobFaultID;
    }

    public void setJobFaultID(Integer JobFaultID) {
        this.JobFaultID = JobFaultID;
    }

    public Integer getJobCauseID() {
        return JobCauseID;
    }

    public void setJobCauseID(Integer JobCauseID) {
        this.JobCauseID = JobCauseID;
    }

    public Integer getJobActionID() {
        return JobActionID;
    }

    public void setJobActionID(Integer JobActionID) {
        this.JobActionID = JobActionID;
    }

    public Integer getSessionID() {
        return SessionID;
    }

    public void setSessionID(Integer SessionID) {
        this.SessionID = SessionID;
    }

    public short getEquipRetired() {
        return EquipRetired;
    }

    public void setEquipRetired(short EquipRetired) {
        this.EquipRetired = EquipRetired;
    }

    public Long getReplacementPartID() {
        return ReplacementPartID;
    }

    public void setReplacementPartID(Long ReplacementPartID) {
        this.ReplacementPartID = ReplacementPartID;
    }

    public Long getReplacementEquipID() {
        return ReplacementEquipID;
    }

    public void setReplacementEquipID(Long ReplacementEquipID) {
        this.ReplacementEquipID = ReplacementEquipID;
    }

    public Float getFlatCharge() {
        return FlatCharge;
    }

    public void setFlatCharge(Float FlatCharge) {
        this.FlatCharge = FlatCharge;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String Notes) {
        this.Notes = Notes;
    }

    public Long getSalePartID() {
        return SalePartID;
    }

    public void setSalePartID(Long SalePartID) {
        this.SalePartID = SalePartID;
    }

    /** To-one relationship, resolved on first access. */
    public JobDetails getJobDetails() {
        // The cache is reused only while the resolved key still equals the current JobID; for
        // example, after a load for JobID 7, setJobID(9) makes the next call load again for 9.
        long __key = this.JobID;
        if (jobDetails__resolvedKey == null || !jobDetails__resolvedKey.equals(__key)) {
            // A detached entity can still return an already cached relation, since this check is
            // reached only on a cache miss.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JobDetailsDao targetDao = daoSession.getJobDetailsDao();
            // The load runs outside the lock, and whatever it returns, including null for a
            // missing row, is cached with the key, so a missing row is not queried again until
            // JobID changes.
            JobDetails jobDetailsNew = targetDao.load(__key);
            synchronized (this) {
                jobDetails = jobDetailsNew;
            	jobDetails__resolvedKey = __key;
            }
        }
        return jobDetails;
    }

    public void setJobDetails(JobDetails jobDetails) {
        // JobID is a primitive column, so a null relation cannot be stored.
        if (jobDetails == null) {
            throw new DaoException("To-one property 'JobID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.jobDetails = jobDetails;
            // The key is copied from the object and recorded as resolved, so the next
            // getJobDetails call returns this instance without a database load.
            JobID = jobDetails.getJobID();
            jobDetails__resolvedKey = JobID;
        }
    }

    /** To-one relationship, resolved on first access. */
    public EquipDetails getEquipDetails() {
        long __key = this.EquipID;
        // Same cache rule as getJobDetails, compared against EquipID.
        if (equipDetails__resolvedKey == null || !equipDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EquipDetailsDao targetDao = daoSession.getEquipDetailsDao();
            EquipDetails equipDetailsNew = targetDao.load(__key);
            synchronized (this) {
                equipDetails = equipDetailsNew;
            	equipDetails__resolvedKey = __key;
            }
        }
        return equipDetails;
    }

    public void setEquipDetails(EquipDetails equipDetails) {
        if (equipDetails == null) {
            throw new DaoException("To-one property 'EquipID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.equipDetails = equipDetails;
            // Copying the key keeps EquipID consistent with the assigned object and stops the
            // getter from reloading.
            EquipID = equipDetails.getEquipID();
            equipDetails__resolvedKey = EquipID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so each active operation needs an attached entity.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here
	@Override
	public JobEquipDetails setFrom(ContentValues values) {
		// Every field is overwritten from the row by column name; ContentValues returns null for
		// absent or unconvertible values, so missing columns clear the wrapper fields.
		EquipItemID = values.getAsLong("EquipItemID");
        // getAsLong returns a Long that is unboxed into a primitive, so a missing or null JobID or
        // EquipID throws NullPointerException.
        JobID = values.getAsLong("JobID");
        EquipID = values.getAsLong("EquipID");
        SvcTypeID = values.getAsInteger("SvcTypeID");
        BudgetHours = values.getAsFloat("BudgetHours");
        Status = values.getAsInteger("Status");
        ReasonNotDone = values.getAsString("ReasonNotDone");
        // FurtherWorkRequired and EquipRetired are primitive shorts, so a missing or null value
        // throws NullPointerException on unboxing here as well.
        FurtherWorkRequired = values.getAsShort("FurtherWorkRequired");
        FurtherWorkDescription = values.getAsString("FurtherWorkDescription");
        JobFaultID = values.getAsInteger("JobFaultID");
        JobCauseID = values.getAsInteger("JobCauseID");
        JobActionID = values.getAsInteger("JobActionID");
        SessionID = values.getAsInteger("SessionID");
        EquipRetired = values.getAsShort("EquipRetired");
        ReplacementPartID = values.getAsLong("ReplacementPartID");
        ReplacementEquipID = values.getAsLong("ReplacementEquipID");
        FlatCharge = values.getAsFloat("FlatCharge");
        Notes = values.getAsString("Notes");
        SalePartID = values.getAsLong("SalePartID");
		// Returning this lets a caller construct and fill an entity in one expression, as
		// TableParser does.
		return this;
	}
	public static class TableParser extends DataTableParser<JobEquipDetails> {
		@Override
		public AbstractList<JobEquipDetails> getEntities(DataTable table) {
			final ArrayList<JobEquipDetails> tableItems = new ArrayList<>();
			// Each row gets a new entity that is not attached to any DaoSession, so its relation
			// getters and active operations throw until __setDaoSession is called.
			for (ContentValues item : table.getData()) {
				tableItems.add(new JobEquipDetails().setFrom(item));
			}
			// Rows keep the table's order, and a table with no rows yields an empty list.
			return tableItems;
		}
	}
    // KEEP METHODS END

}
