/*
 * Stores DeletedSessions pairs in DELETED_SESSIONS, a table with no primary key where a unique
 * index over JOB_ID and SESSION_ID keeps each pair only once. The key type is Void and every
 * key-related override returns null. Rows can therefore only be told apart by their two column
 * values, not by a key.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DELETED_SESSIONS".
*/
public class DeletedSessionsDao extends AbstractDao<DeletedSessions, Void> {

    public static final String TABLENAME = "DELETED_SESSIONS";

    /**
     * Properties of entity DeletedSessions.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * false marks neither property as a primary key, and the ordinals 0 and 1 match the cursor
         * offsets read below.
         */
        public final static Property JobID = new Property(0, long.class, "JobID", false, "JOB_ID");
        public final static Property SessionID = new Property(1, long.class, "SessionID", false, "SESSION_ID");
    };

    public DeletedSessionsDao(DaoConfig config) {
        super(config);
    }
    
    public DeletedSessionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The index statement reuses constraint, so with ifNotExists true both the table and
        // IDX_DELETED_SESSIONS_JOB_ID_SESSION_ID are skipped when they already exist. Inserting a
        // pair that already exists, such as job 3 with session 7 twice, fails on the unique index.
        db.execSQL("CREATE TABLE " + constraint + "'DELETED_SESSIONS' (" + //
                "'JOB_ID' INTEGER NOT NULL ," + // 0: JobID
                "'SESSION_ID' INTEGER NOT NULL );"); // 1: SessionID
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DELETED_SESSIONS_JOB_ID_SESSION_ID ON DELETED_SESSIONS" +
                " (JOB_ID,SESSION_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DELETED_SESSIONS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeletedSessions entity) {
        stmt.clearBindings();
        // No null checks are needed here. Both getters return primitives, both columns are NOT
        // NULL, and they are bound in column order.
        stmt.bindLong(1, entity.getJobID());
        stmt.bindLong(2, entity.getSessionID());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public DeletedSessions readEntity(Cursor cursor, int offset) {
        // isNull is not consulted because the NOT NULL columns cannot hold NULL.
        DeletedSessions entity = new DeletedSessions( //
            cursor.getLong(offset + 0), // JobID
            cursor.getLong(offset + 1) // SessionID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeletedSessions entity, int offset) {
        entity.setJobID(cursor.getLong(offset + 0));
        entity.setSessionID(cursor.getLong(offset + 1));
     }
    
    /**
     * The insert's rowId is discarded because the entity has no key field to store it in.
     */
    @Override
    protected Void updateKeyAfterInsert(DeletedSessions entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(DeletedSessions entity) {
        return null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
