package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Equipment item on an active job. JobID links to ActiveJobs, and Status is compared with
 * RemoteJobEquip by SyncWHERE.ActiveJobEquipNotRequired.
 */
public class ActiveJobEquip implements SyncTable<ActiveJobEquip> {

	private static final long serialVersionUID = 1L;
	/** Not-null value. */
	private long EquipItemID;
	/** Not-null value. */
	private long JobID;
	/** Not-null value. */
	private int Status;

	/**
	 * Holds the JobID that activeJobs was loaded for. It is null until first resolved; a later
	 * change to JobID forces a reload.
	 */
	private Long activeJobs__resolvedKey;

	/** Used for active entity operations. */
	private transient DaoSession daoSession;
	private transient ActiveJobEquipDao myDao;

	private ActiveJobs activeJobs;

	public ActiveJobEquip() {
	}

	public ActiveJobEquip(long EquipItemID) {
		this.EquipItemID = EquipItemID;
	}
	
	public ActiveJobEquip(long EquipItemID, long JobID, int Status) {
		this.EquipItemID = EquipItemID;
		this.JobID = JobID;
		this.Status = Status;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getActiveJobEquipDao() : null;
	}

	/** Not-null value. */
	public long getEquipItemID() {
		return EquipItemID;
	}

	/** Not-null value. */
	public void setEquipItemID(long EquipItemID) {
		this.EquipItemID = EquipItemID;
	}

	/** Not-null value. */
	public long getJobID() {
		return JobID;
	}

	/** Not-null value. */
	public void setJobID(long JobID) {
		this.JobID = JobID;
	}

	/** Not-null value. */
	public int getStatus() {
		return Status;
	}

	/** Not-null value. */
	public void setStatus(int Status) {
		this.Status = Status;
	}

	/** To-one relationship, resolved on first access. */
	public ActiveJobs getActiveJobs() {
		long __key = this.JobID;
		// Reloads only when JobID differs from the resolved key. The load result, including null
		// when no row exists, is cached for that key.
		if (activeJobs__resolvedKey == null || !activeJobs__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ActiveJobsDao targetDao = daoSession.getActiveJobsDao();
			ActiveJobs activeJobsNew = targetDao.load(__key);
			// The lock covers only the paired assignment, so the cache and its key change
			// together. The load runs outside it, so concurrent callers may each load.
			synchronized (this) {
				activeJobs = activeJobsNew;
				activeJobs__resolvedKey = __key;
			}
		}
		return activeJobs;
	}

	public void setActiveJobs(ActiveJobs activeJobs) {
		// JobID is a primitive, not-null column, so a null target is rejected rather than clearing
		// the link.
		if (activeJobs == null) {
			throw new DaoException("To-one property 'JobID' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.activeJobs = activeJobs;
			// Takes the target's key and marks it resolved, so the next getActiveJobs returns this
			// object without a database load.
			JobID = activeJobs.getJobID();
			activeJobs__resolvedKey = JobID;
		}
	}

	/**
	 * Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context.
	 */
	public void delete() {
		// delete, update and refresh all need a non-null session set earlier through
		// __setDaoSession.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context.
	 */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context.
	 */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	// KEEP METHODS - put your custom methods here
	
	@Override
	public ActiveJobEquip setFrom(ContentValues data) {
		// JobID, EquipItemID and Status must all be present. A missing or unconvertible value
		// yields null, and unboxing it throws NullPointerException.
		JobID = data.getAsLong("JobID");
		EquipItemID = data.getAsLong("EquipItemID");
		Status = data.getAsInteger("Status");
		
		return this;
	}
	
	/** Parser to take DataTable data and produce transients. */
	public static class TableParser extends DataTableParser<ActiveJobEquip> {

		/**
		 * The order JobID then EquipItemID must match the append order in getDataTable. Status is
		 * not sent.
		 */
		@SuppressWarnings("unchecked")
		private static final Pair<String, WSType> COL_DEFS[] = (Pair<String, WSType>[]) new Pair<?, ?>[] {
				Pair.of("JobID", WSType.I32), Pair.of("EquipItemID", WSType.I32)
		};
		
		@Override
		public AbstractList<ActiveJobEquip> getEntities(DataTable data) {
			ArrayList<ActiveJobEquip> list = new ArrayList<ActiveJobEquip>();

			for (ContentValues values : data.getData()) {
				list.add(new ActiveJobEquip().setFrom(values));
			}
			return list;
		}

		@Override
		public String getDataTable(List<ActiveJobEquip> equip) {

			String retVal = getHeader(COL_DEFS);
			StringBuilder builder = new StringBuilder();
			for (ActiveJobEquip ent : equip) {
				// JobID
				builder.append('\u00aa');				
				builder.append(ent.JobID);
				
				// EquipItemID
				builder.append('\u00aa');
				builder.append(ent.EquipItemID);
			}

			retVal += builder.toString();
			return retVal;
		}
	}

	// KEEP METHODS END
}
