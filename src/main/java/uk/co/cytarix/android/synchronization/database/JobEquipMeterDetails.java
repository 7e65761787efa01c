/*
 * Holds one job equipment meter row (job, equipment item, meter, current and previous type and
 * reading) for JobEquipMeterDetailsDao, plus a lazily resolved link to its JobEquipDetails row
 * through EquipItemID. Rows arriving as a DataTable are turned into entities by TableParser, which
 * calls setFrom on each ContentValues. A DaoSession set through __setDaoSession is what the
 * relation getter and the delete, update and refresh methods depend on.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Job equipment meter entity, managed by JobEquipMeterDetailsDao.
 */
public class JobEquipMeterDetails implements SyncTable<JobEquipMeterDetails> {

    private static final long serialVersionUID = 1L;

    /**
     * JobID and MeterID are primitives and can never be null.
     */
    private long JobID;
    private Long EquipItemID;
    private long MeterID;
    private String MeterName;
    private Integer MeterTypeID;
    private Integer Meter;
    private Integer MeterTypeIDOld;
    private Integer MeterOld;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient JobEquipMeterDetailsDao myDao;

    /**
     * Cached related entity together with the EquipItemID it was loaded for; the getter compares
     * that key with the current EquipItemID to decide whether the cache is stale.
     */
    private JobEquipDetails jobEquipDetails;
    private Long jobEquipDetails__resolvedKey;


    public JobEquipMeterDetails() {
    }

    public JobEquipMeterDetails(long JobID, Long EquipItemID, long MeterID, String MeterName, Integer MeterTypeID, Integer Meter, Integer MeterTypeIDOld, Integer MeterOld) {
        this.JobID = JobID;
        this.EquipItemID = EquipItemID;
        this.MeterID = MeterID;
        this.MeterName = MeterName;
        this.MeterTypeID = MeterTypeID;
        this.Meter = Meter;
        this.MeterTypeIDOld = MeterTypeIDOld;
        this.MeterOld = MeterOld;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so later active operations throw.
        myDao = daoSession != null ? daoSession.getJobEquipMeterDetailsDao() : null;
    }

    public long getJobID() {
        return JobID;
    }

    public void setJobID(long JobID) {
        this.JobID = JobID;
    }

    public Long getEquipItemID() {
        return EquipItemID;
    }

    /**
     * Changing the key does not clear the cached relation, but the next getJobEquipDetails call
     * reloads because the resolved key no longer matches.
     */
    public void setEquipItemID(Long EquipItemID) {
        this.EquipItemID = EquipItemID;
    }

    public long getMeterID() {
        return MeterID;
    }

    public void setMeterID(long MeterID) {
        this.MeterID = MeterID;
    }

    public String getMeterName() {
        return MeterName;
    }

    public void setMeterName(String MeterName) {
        this.MeterName = MeterName;
    }

    public Integer getMeterTypeID() {
        return MeterTypeID;
    }

    public void setMeterTypeID(Integer MeterTypeID) {
        this.MeterTypeID = MeterTypeID;
    }

    public Integer getMeter() {
        return Meter;
    }

    public void setMeter(Integer Meter) {
        this.Meter = Meter;
    }

    public Integer getMeterTypeIDOld() {
        return MeterTypeIDOld;
    }

    public void setMeterTypeIDOld(Integer MeterTypeIDOld) {
        this.MeterTypeIDOld = MeterTypeIDOld;
    }

    public Integer getMeterOld() {
        return MeterOld;
    }

    public void setMeterOld(Integer MeterOld) {
        this.MeterOld = MeterOld;
    }

    /** To-one relationship, resolved on first access. */
    public JobEquipDetails getJobEquipDetails() {
        Long __key = this.EquipItemID;
        // Reloads when nothing has been resolved yet or the key changed, e.g. resolved for 5 with
        // EquipItemID now 9 loads item 9.
        if (jobEquipDetails__resolvedKey == null || !jobEquipDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JobEquipDetailsDao targetDao = daoSession.getJobEquipDetailsDao();
            // The load runs outside the lock; only the paired assignment of entity and resolved
            // key is synchronized so they change together.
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
            // Setting the relation also rewrites the foreign key, and null clears both, so the
            // getter will not reload afterwards.
            EquipItemID = jobEquipDetails == null ? null : jobEquipDetails.getEquipItemID();
            jobEquipDetails__resolvedKey = EquipItemID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Delete, update and refresh all require the entity to be attached, otherwise they throw
        // DaoException.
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
	public JobEquipMeterDetails setFrom(ContentValues values) {
		// Keys must match the field names exactly; getAsLong returns null for a missing or
		// non-convertible value, and unboxing that into JobID or MeterID throws
		// NullPointerException, while the nullable fields just become null. Returning this lets
		// the call chain off the constructor.
		JobID=values.getAsLong("JobID");
    	EquipItemID = values.getAsLong("EquipItemID");  		
		MeterID=values.getAsLong("MeterID");
		MeterName=values.getAsString("MeterName");
		MeterTypeID=values.getAsInteger("MeterTypeID");
		MeterTypeIDOld=values.getAsInteger("MeterTypeIDOld");
		Meter=values.getAsInteger("Meter");
		MeterOld=values.getAsInteger("MeterOld");
		return this;
	}

	
    public static class TableParser extends DataTableParser<JobEquipMeterDetails> {


		@Override
		public AbstractList<JobEquipMeterDetails> getEntities(
				DataTable subTable) {			
			// One entity per DataTable row, in row order; the entities carry no session, so they
			// stay detached until a DAO attaches them.
			ArrayList<JobEquipMeterDetails> entities = new ArrayList<JobEquipMeterDetails>();
			for(ContentValues values : subTable.getData()) {
				entities.add(new JobEquipMeterDetails().setFrom(values));	
			}
			return entities;
		}
    	
    }

}
