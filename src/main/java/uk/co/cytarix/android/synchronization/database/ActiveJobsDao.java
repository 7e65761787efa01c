/*
 * Maps ActiveJobs entities to the ACTIVE_JOBS table through greenDAO, with a nullable JOB_ID
 * primary key and a required RECORD_MODIFIED text column. The equipment and misc DAOs use it to
 * read the joined job columns in their deep loads. For that reason readKey and readEntity accept a
 * NULL key.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ACTIVE_JOBS".
*/
public class ActiveJobsDao extends AbstractDao<ActiveJobs, Long> {

    public static final String TABLENAME = "ACTIVE_JOBS";

    /**
     * Properties of entity ActiveJobs.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * JobID is the boxed primary key at ordinal 0, so an entity that has not been saved can
         * leave it null.
         */
        public final static Property JobID = new Property(0, Long.class, "JobID", true, "JOB_ID");
        public final static Property RecordModified = new Property(1, String.class, "RecordModified", false, "RECORD_MODIFIED");
    }


    public ActiveJobsDao(DaoConfig config) {
        super(config);
    }
    
    public ActiveJobsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVE_JOBS' (" +
                "'JOB_ID' INTEGER PRIMARY KEY ," + // 0: JobID
                "'RECORD_MODIFIED' TEXT NOT NULL );"); // 1: RecordModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVE_JOBS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActiveJobs entity) {
        stmt.clearBindings();
 
        Long JobID = entity.getJobID();
        // When JobID is null, position 1 stays NULL after clearBindings, and SQLite assigns a new
        // rowid to the INTEGER PRIMARY KEY column. updateKeyAfterInsert then copies that rowId
        // into the entity.
        if (JobID != null) {
            stmt.bindLong(1, JobID);
        }
        // RecordModified must be non-null, since Android's bindString rejects null and the column
        // is declared NOT NULL.
        stmt.bindString(2, entity.getRecordModified());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key is returned as null rather than 0. Deep loads use this to recognise a LEFT
        // JOIN row that has no matching job.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActiveJobs readEntity(Cursor cursor, int offset) {
        ActiveJobs entity = new ActiveJobs(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // JobID
            cursor.getString(offset + 1) // RecordModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActiveJobs entity, int offset) {
        entity.setJobID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordModified(cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActiveJobs entity, long rowId) {
        entity.setJobID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActiveJobs entity) {
        if(entity != null) {
            return entity.getJobID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
