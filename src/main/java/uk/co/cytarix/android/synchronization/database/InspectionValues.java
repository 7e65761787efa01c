/*
 * Holds one inspection value for an inspection and attribute, with a nullable code, notes and
 * mandatory flag, plus a link to its JobInspections through InspectID that is loaded on demand.
 * Once __setDaoSession has supplied a session, the entity can load that link and delete, update or
 * refresh itself through InspectionValuesDao; without one, these calls throw DaoException. setFrom
 * and TableParser fill instances from synchronization rows, turning the integer Mandatory value
 * back into a Boolean.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import org.apache.commons.lang3.BooleanUtils;

import uk.co.cytarix.android.utils.data.DataTable;

public class InspectionValues implements SyncTable<InspectionValues> {

    private static final long serialVersionUID = 1L;
    private long InspectID;
    private int AttributeID;
    private Integer InspectCodeID;
    private String Notes;
    private Boolean Mandatory;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient InspectionValuesDao myDao;

    private JobInspections jobInspections;
    /**
     * The InspectID for which jobInspections was last loaded or set. Null means the relation has
     * not been resolved yet.
     */
    private Long jobInspections__resolvedKey;

    public InspectionValues() {
    }

    public InspectionValues(long InspectID, int AttributeID, Integer InspectCodeID, String Notes, Boolean Mandatory) {
        this.InspectID = InspectID;
        this.AttributeID = AttributeID;
        this.InspectCodeID = InspectCodeID;
        this.Notes = Notes;
        this.Mandatory = Mandatory;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getInspectionValuesDao() : null;
    }

    public long getInspectID() {
        return InspectID;
    }

    public void setInspectID(long InspectID) {
        this.InspectID = InspectID;
    }

    public int getAttributeID() {
        return AttributeID;
    }

    public void setAttributeID(int AttributeID) {
        this.AttributeID = AttributeID;
    }

    public Integer getInspectCodeID() {
        return InspectCodeID;
    }

    public void setInspectCodeID(Integer InspectCodeID) {
        this.InspectCodeID = InspectCodeID;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String Notes) {
        this.Notes = Notes;
    }

    public Boolean getMandatory() {
        return Mandatory;
    }

    public void setMandatory(Boolean Mandatory) {
        this.Mandatory = Mandatory;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public JobInspections getJobInspections() {
        long __key = this.InspectID;
        // Reloads whenever InspectID has changed since the last resolve, so after setInspectID the
        // next call fetches the matching JobInspections. The loaded value is null if no row has
        // that key.
        if (jobInspections__resolvedKey == null || !jobInspections__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JobInspectionsDao targetDao = daoSession.getJobInspectionsDao();
            JobInspections jobInspectionsNew = targetDao.load(__key);
            // The cached object and its key are updated together under the lock, so a reader never
            // sees one paired with the other's older value.
            synchronized (this) {
                jobInspections = jobInspectionsNew;
            	jobInspections__resolvedKey = __key;
            }
        }
        return jobInspections;
    }

    public void setJobInspections(JobInspections jobInspections) {
        if (jobInspections == null) {
            throw new DaoException("To-one property 'InspectID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.jobInspections = jobInspections;
            // Setting the relation also rewrites InspectID and marks it resolved, so the next
            // getJobInspections returns this object without a query.
            InspectID = jobInspections.getInspectID();
            jobInspections__resolvedKey = InspectID;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. */
    public void delete() {
        // All three active operations need the DAO installed by __setDaoSession.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    @Override
    public InspectionValues setFrom(ContentValues values) {
        // InspectID and AttributeID are unboxed into primitives, so those keys must be present.
        // InspectCodeID, Notes and Mandatory may be absent and then stay null.
        InspectID = values.getAsLong("InspectID");
        AttributeID = values.getAsInteger("AttributeID");
        InspectCodeID = values.getAsInteger("InspectCodeID");
        Notes = values.getAsString("Notes");
        // convert the integer back into a boolean.
        Mandatory = BooleanUtils.toBooleanObject(values.getAsInteger("Mandatory"));
        return this;
    }

    public static class TableParser extends DataTableParser<InspectionValues> {

        @Override
        public AbstractList<InspectionValues> getEntities(DataTable table) {
            ArrayList<InspectionValues> entities = new ArrayList<InspectionValues>();
            for (ContentValues values : table.getData()) {
                // Each row yields a fresh entity with no session, so its relation and active
                // operations throw until one is attached.
                entities.add(new InspectionValues().setFrom(values));
            }
            return entities;
        }
    }
}
