/*
 * Represents one equipment attribute row with a numeric Value and a Text, tied by EquipID to an
 * EquipDetails record. A greenDAO session attached through __setDaoSession enables lazy loading of
 * that EquipDetails and the delete, update and refresh shortcuts, and each of these throws
 * DaoException while the entity is detached. setFrom turns a row arriving as ContentValues into an
 * entity, and TableParser applies it to each row of a DataTable.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Entity mapped to table "EQUIP_ATTRIBUTE_DETAILS".
 */
public class EquipAttributeDetails implements SyncTable<EquipAttributeDetails> {

    
    private long EquipID;
    private int AttributeID;
    private Float Value;
    private String Text;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EquipAttributeDetailsDao myDao;

    private EquipDetails equipDetails;
    /**
     * Holds the EquipID that the cached equipDetails was loaded for. null means nothing is cached
     * yet.
     */
    private Long equipDetails__resolvedKey;

    private static final long serialVersionUID = 1L;

    public EquipAttributeDetails() {
    }

    public EquipAttributeDetails(long EquipID, int AttributeID, Float Value, String Text) {
        this.EquipID = EquipID;
        this.AttributeID = AttributeID;
        this.Value = Value;
        this.Text = Text;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getEquipAttributeDetailsDao() : null;
    }

    public long getEquipID() {
        return EquipID;
    }

    public void setEquipID(long EquipID) {
        this.EquipID = EquipID;
    }

    public int getAttributeID() {
        return AttributeID;
    }

    public void setAttributeID(int AttributeID) {
        this.AttributeID = AttributeID;
    }

    public Float getValue() {
        return Value;
    }

    public void setValue(Float Value) {
        this.Value = Value;
    }

    public String getText() {
        return Text;
    }

    public void setText(String Text) {
        this.Text = Text;
    }

    /** To-one relationship, resolved on first access. */
    public EquipDetails getEquipDetails() {
        long __key = this.EquipID;
        // Reloads whenever EquipID no longer matches the cached key. With a resolved key of 5,
        // calling setEquipID(7) makes the next call load key 7. A load that finds nothing caches
        // null, and that null is returned until EquipID changes.
        if (equipDetails__resolvedKey == null || !equipDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EquipDetailsDao targetDao = daoSession.getEquipDetailsDao();
            EquipDetails equipDetailsNew = targetDao.load(__key);
            // Sets the entity and its key in one locked block, so code that also locks this entity
            // sees them change together.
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
            // Adopts the target's id as EquipID and marks it resolved, so the next getEquipDetails
            // returns this object without a database load.
            EquipID = equipDetails.getEquipID();
            equipDetails__resolvedKey = EquipID;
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

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.synchronization.database.SyncTable#setFrom(android.content.ContentValues)
	 */
	@Override
	public EquipAttributeDetails setFrom(ContentValues values) {
		// EquipID and AttributeID must be present and convertible. getAsLong and getAsInteger
		// return null otherwise, and unboxing null into the primitive fields throws
		// NullPointerException. Value and Text may be missing and become null. Returning this lets
		// callers chain the call after new.
		this.EquipID = values.getAsLong("EquipID");
		this.AttributeID = values.getAsInteger("AttributeID");
		this.Value = values.getAsFloat("Value");
		this.Text = values.getAsString("Text");
		return this;
	}


static public class TableParser extends DataTableParser<EquipAttributeDetails>{
	@Override
	public AbstractList<EquipAttributeDetails> getEntities(DataTable table) {
		ArrayList<EquipAttributeDetails> entities = new ArrayList<EquipAttributeDetails>();
		// Builds one new entity per row, in iteration order, and an empty table yields an empty
		// list. The entities are not attached to any DaoSession.
		for(ContentValues values: table.getData()) {
			entities.add(new EquipAttributeDetails().setFrom(values));
		}
		return entities;
	}

}

}
