/*
 * Holds a contact name for a job, keyed by JobID, and links it to its JobDetails parent through a
 * lazily loaded, cached to-one relation. The DaoSession and DAO come from __setDaoSession.
 * Relation loading and the delete, update and refresh calls need that session and throw
 * DaoException without it. The nested TableParser turns each DataTable row into an entity through
 * setFrom and overrides only the reading direction.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

@SuppressWarnings("unused")
public class ContactDetails implements SyncTable<ContactDetails> {

    private static final long serialVersionUID = 1L;

    private long JobID;
    private String ContactName;
    /**
     * This is the JobID the cached jobDetails belongs to. A mismatch with the current JobID
     * triggers a reload in getJobDetails.
     */
    private Long jobDetails__resolvedKey;
    /** Not-null value. */
    private JobDetails jobDetails;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
	private transient ContactDetailsDao myDao;

    public ContactDetails() {
    }

    public ContactDetails(long JobID, String ContactName) {
        this.JobID = JobID;
        this.ContactName = ContactName;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao as well, detaching the entity again.
        myDao = daoSession != null ? daoSession.getContactDetailsDao() : null;
    }

    public long getJobID() {
        return JobID;
    }

    public void setJobID(long JobID) {
        this.JobID = JobID;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String ContactName) {
        this.ContactName = ContactName;
    }

    /** To-one relationship, resolved on first access. */
    public JobDetails getJobDetails() {
        long __key = this.JobID;
        // The first access, and any access after JobID has changed, go to the database. Later
        // calls with the same JobID reuse the cached object.
        if (jobDetails__resolvedKey == null || !jobDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JobDetailsDao targetDao = daoSession.getJobDetailsDao();
            // A null result is cached as well, so repeated calls for a missing parent do not query
            // again until JobID changes.
            JobDetails jobDetailsNew = targetDao.load(__key);
            synchronized (this) {
                jobDetails = jobDetailsNew;
                jobDetails__resolvedKey = __key;
            }
        }
        return jobDetails;
    }

    public void setJobDetails(JobDetails jobDetails) {
        // JobID is a primitive foreign key, so the relation cannot be cleared with null.
        if (jobDetails == null) {
            throw new DaoException("To-one property 'JobID' has not-null constraint; cannot set to-one to null");
        }

        synchronized (this) {
            this.jobDetails = jobDetails;
            // The foreign key is copied from the parent, so updating this entity afterwards stores
            // the new link.
            JobID = jobDetails.getJobID();
            jobDetails__resolvedKey = JobID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // The entity must have been attached through __setDaoSession with a non-null session
        // first.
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
    public ContactDetails setFrom(ContentValues values) {
        // A missing JobID key makes getAsLong return null, and unboxing that null into the
        // primitive field throws NullPointerException. A missing ContactName leaves the field
        // null.
        this.JobID = values.getAsLong("JobID");
        this.ContactName = values.getAsString("ContactName");
        return this;
    }

    public static class TableParser extends DataTableParser<ContactDetails> {

        @Override
        public AbstractList<ContactDetails> getEntities(DataTable table) {

            ArrayList<ContactDetails> entities = new ArrayList<ContactDetails>();

            for (ContentValues values : table.getData()) {
                // Each row creates a new entity, and rows become entities in the order
                // table.getData() yields them.
                entities.add(new ContactDetails().setFrom(values));
            }
            return entities;
        }
    }
}
