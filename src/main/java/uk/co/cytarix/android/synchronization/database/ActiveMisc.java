/*
 * Holds one misc row of an active job, keyed by MiscID and linked to its job through JobID, and
 * serves both greenDAO and the sync layer. Once ActiveMiscDao attaches it, the stored session lets
 * getActiveJobs fetch the ActiveJobs row on demand. It also lets delete, update and refresh go
 * through ActiveMiscDao. TableParser and setFrom convert the entity to and from DataTable rows.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable;

public class ActiveMisc implements SyncTable<ActiveMisc> {

	public static class TableParser extends DataTableParser<ActiveMisc> {
		@SuppressWarnings("unchecked")
		private static final Pair<String, WSType>[] COL_DEFS = new Pair[] {
			Pair.of("JobID", WSType.I32),
			Pair.of("MiscID", WSType.I32)};

		@Override
		public AbstractList<ActiveMisc> getEntities(final DataTable data) {
			final ArrayList<ActiveMisc> lst = new ArrayList<>();
			for (ContentValues row : data.getData()) {
				lst.add(new ActiveMisc().setFrom(row));
			}
			return lst;
		}

		@Override
		public String getDataTable(List<ActiveMisc> data) {
			final String header = getHeader(COL_DEFS);
			final StringBuilder buffer = new StringBuilder();
			for (ActiveMisc a : data) {
				buffer.append('\u00aa');
				buffer.append(a.JobID);
				buffer.append('\u00aa');
				buffer.append(a.MiscID);
			}

			return header.concat(buffer.toString());
		}

	};

	private static final long serialVersionUID = 1L;

    private long MiscID;

    private long JobID;

    private String RecordModified;
	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient ActiveMiscDao myDao;

	/**
	 * Cached related job, valid only while activeJobs__resolvedKey equals JobID.
	 */
	private ActiveJobs activeJobs;

	private Long activeJobs__resolvedKey;

	public ActiveMisc(long MiscID, long JobID, String RecordModified) {
		this.MiscID = MiscID;
		this.JobID = JobID;
		this.RecordModified = RecordModified;
	}

	public ActiveMisc() {
	}

	public ActiveMisc(long MiscID) {
		this.MiscID = MiscID;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// Passing a null session also clears myDao, which leaves delete, update and refresh
		// throwing.
		myDao = daoSession != null ? daoSession.getActiveMiscDao() : null;
	}

	public long getMiscID() {
		return MiscID;
	}

	public void setMiscID(long MiscID) {
		this.MiscID = MiscID;
	}

	public long getJobID() {
		return JobID;
	}

	public void setJobID(long JobID) {
		this.JobID = JobID;
	}

	public String getRecordModified() {
		return RecordModified;
	}

	public void setRecordModified(String RecordModified) {
		this.RecordModified = RecordModified;
	}

	/** To-one relationship, resolved on first access. */
	public ActiveJobs getActiveJobs() {
		long __key = this.JobID;
		// Reloads when nothing has been resolved yet or when JobID has changed since the last
		// load. For example, if the cache was resolved for 5 and setJobID(9) is then called, the
		// next call loads job 9. A missing job row caches null under its key and is not looked up
		// again until JobID changes. A cached value is returned even when there is no session.
		if (activeJobs__resolvedKey == null
				|| !activeJobs__resolvedKey.equals(__key)) {
			final DaoSession daoSession = this.daoSession;
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			ActiveJobsDao targetDao = daoSession.getActiveJobsDao();
			ActiveJobs activeJobsNew = targetDao.load(__key);
			// Only the two assignments are synchronized, so the cached job and its key always
			// change together; the load itself runs outside the lock.
			synchronized (this) {
				activeJobs = activeJobsNew;
				activeJobs__resolvedKey = __key;
			}
		}
		return activeJobs;
	}

	public void setActiveJobs(ActiveJobs activeJobs) {
		if (activeJobs == null) {
			throw new DaoException(
					"To-one property 'JobID' has not-null constraint; cannot set to-one to null");
		}
		synchronized (this) {
			this.activeJobs = activeJobs;
			// The given job must carry a JobID, because it is unboxed into the primitive field.
			// Setting the resolved key as well stops getActiveJobs from reloading.
			JobID = activeJobs.getJobID();
			activeJobs__resolvedKey = JobID;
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
	public ActiveMisc setFrom(ContentValues values) {
		// JobID and MiscID must be present and convertible. Otherwise getAsLong returns null, and
		// unboxing into the long fields throws.
		JobID = values.getAsLong("JobID");
		MiscID = values.getAsLong("MiscID");
		RecordModified = values.getAsString("RecordModified");
		return this;
	}
}
