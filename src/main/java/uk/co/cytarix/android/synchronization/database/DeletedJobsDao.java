/*
 * Maps DeletedJobs entities to the one-column DELETED_JOBS table for greenDAO. The static methods
 * create and drop the table. The overrides move JobID between entities, statement parameters and
 * cursor rows, and JobID is both the only column and the primary key.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DELETED_JOBS".
*/
public class DeletedJobsDao extends AbstractDao<DeletedJobs, Long> {

    public static final String TABLENAME = "DELETED_JOBS";

    /**
     * Properties of entity DeletedJobs.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 has to match the cursor position read at offset + 0 in the read methods, and
         * the true flag marks this property as the primary key.
         */
        public final static Property JobID = new Property(0, Long.class, "JobID", true, "JOB_ID");
    };

    public DeletedJobsDao(DaoConfig config) {
        super(config);
    }
    
    public DeletedJobsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DELETED_JOBS' (" + //
                "'JOB_ID' INTEGER PRIMARY KEY );"); // 0: JobID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DELETED_JOBS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeletedJobs entity) {
        // A cached statement can be reused for many entities. Clearing first means parameter 1 is
        // NULL when JobID is null, instead of still holding the previous entity's value, and
        // SQLite then picks the INTEGER PRIMARY KEY itself.
        stmt.clearBindings();
 
        Long JobID = entity.getJobID();
        if (JobID != null) {
            stmt.bindLong(1, JobID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // getLong gives 0 for a NULL column, so the isNull check keeps an absent key as null
        // instead of turning it into 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeletedJobs readEntity(Cursor cursor, int offset) {
        DeletedJobs entity = new DeletedJobs( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // JobID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeletedJobs entity, int offset) {
        entity.setJobID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected Long updateKeyAfterInsert(DeletedJobs entity, long rowId) {
        // JOB_ID is an INTEGER PRIMARY KEY and so is an alias for the rowid. An entity inserted
        // with a null JobID into an empty table gets JobID 1 here.
        entity.setJobID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeletedJobs entity) {
        if(entity != null) {
            return entity.getJobID();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
