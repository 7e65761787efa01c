/*
 * Maps JobTypeMiscExcl rows to the two-column JOB_TYPE_MISC_EXCL table through greenDAO's
 * AbstractDao. The key type is Void because the table has no primary key. bindValues and both
 * readEntity methods follow the column order set in createTable. Every key method returns null, so
 * rows can be written and read but carry no key for identity tracking or key-based lookup.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "JOB_TYPE_MISC_EXCL".
*/
public class JobTypeMiscExclDao extends AbstractDao<JobTypeMiscExcl, Void> {

    public static final String TABLENAME = "JOB_TYPE_MISC_EXCL";

    /**
     * Properties of entity JobTypeMiscExcl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Neither property is flagged as a primary key, which is why the DAO's key type is Void.
         */
        public final static Property JobTypeID = new Property(0, short.class, "JobTypeID", false, "JOB_TYPE_ID");
        public final static Property MiscTypeID = new Property(1, short.class, "MiscTypeID", false, "MISC_TYPE_ID");
    };


    public JobTypeMiscExclDao(DaoConfig config) {
        super(config);
    }
    
    public JobTypeMiscExclDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns are NOT NULL, matching the primitive short fields, which are always bound.
        db.execSQL("CREATE TABLE " + constraint + "'JOB_TYPE_MISC_EXCL' (" + //
                "'JOB_TYPE_ID' INTEGER NOT NULL ," + // 0: JobTypeID
                "'MISC_TYPE_ID' INTEGER NOT NULL );"); // 1: MiscTypeID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'JOB_TYPE_MISC_EXCL'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, JobTypeMiscExcl entity) {
        // Clears the previous entity's bindings, then binds the two IDs at indices 1 and 2 in
        // column order.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getJobTypeID());
        stmt.bindLong(2, entity.getMiscTypeID());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column, every row yields a null key.
        return null;
    }    

    @Override
    public JobTypeMiscExcl readEntity(Cursor cursor, int offset) {
        JobTypeMiscExcl entity = new JobTypeMiscExcl( //
            cursor.getShort(offset + 0), // JobTypeID
            cursor.getShort(offset + 1) // MiscTypeID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, JobTypeMiscExcl entity, int offset) {
        entity.setJobTypeID(cursor.getShort(offset + 0));
        entity.setMiscTypeID(cursor.getShort(offset + 1));
     }
    
    /**
     * The row ID that SQLite assigns on insert is dropped, because the entity has no field to
     * receive it.
     */
    @Override
    protected Void updateKeyAfterInsert(JobTypeMiscExcl entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(JobTypeMiscExcl entity) {
        return null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
