/*
 * Maps ContactDetails entities to a two-column table of job IDs and contact names for greenDAO's
 * AbstractDao. Binding and reading both use the column order JobID then ContactName, matching the
 * Properties ordinals. The key methods return null, so rows are reached only through queries on
 * their columns. The two-argument constructor lets loaded entities reach their DaoSession.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONTACT_DETAILS". A job may have several contacts, so the table has no key.
 */
public class ContactDetailsDao extends AbstractDao<ContactDetails, Void> {

    public static final String TABLENAME = "CONTACT_DETAILS";

    /**
     * Properties of entity ContactDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property JobID = new Property(0, long.class, "JobID", false, "JOB_ID");
        /**
         * ContactName is the only nullable column; JobID is a primitive long and is always
         * written.
         */
        public final static Property ContactName = new Property(1, String.class, "ContactName", false, "CONTACT_NAME");
    }

    private DaoSession daoSession;

    public ContactDetailsDao(DaoConfig config) {
        super(config);
    }

    public ContactDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // No key or index is created, so two rows with the same JOB_ID and CONTACT_NAME can both
        // exist and nothing in the table tells them apart.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT_DETAILS' (" + //
                "'JOB_ID' INTEGER NOT NULL ," + // 0: JobID
                "'CONTACT_NAME' TEXT);"); // 1: ContactName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContactDetails entity) {
        // Clearing matters because the reused statement would otherwise keep the previous
        // contact's name when this one is null.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getJobID());
 
        // A null name is left unbound after clearBindings, which SQLite stores as NULL.
        String ContactName = entity.getContactName();
        if (ContactName != null) {
            stmt.bindString(2, ContactName);
        }
    }

    @Override
    protected void attachEntity(ContactDetails entity) {
        super.attachEntity(entity);
        // Passes this DAO's session to the entity, null when the DAO was built without one.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key is read from the cursor.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ContactDetails readEntity(Cursor cursor, int offset) {
        // offset is the entity's first column in the cursor; a NULL CONTACT_NAME is kept as null
        // rather than read as text.
        ContactDetails entity = new ContactDetails( //
            cursor.getLong(offset + 0), // JobID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // ContactName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContactDetails entity, int offset) {
        entity.setJobID(cursor.getLong(offset + 0));
        entity.setContactName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ContactDetails entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ContactDetails entity) {
        // Null for every entity, because the table has no key column.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
