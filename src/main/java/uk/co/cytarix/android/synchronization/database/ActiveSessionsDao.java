/*
 * Maps ActiveSessions entities to a four-column table whose rows are told apart by the JobID and
 * SessionID pair rather than by a key. Binding and reading follow the column order JobID,
 * SessionID, Status, RecordModified, matching the Properties ordinals. Every key-related method
 * returns null, so greenDAO can neither read a key from a row nor write one back after an insert.
 * The two-argument constructor lets entities reach their DaoSession.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ACTIVE_SESSIONS". A session is identified by the pair JobID and SessionID,
 * so there is no single primary key and the key type is Void.
 */
public class ActiveSessionsDao extends AbstractDao<ActiveSessions, Void> {

    public static final String TABLENAME = "ACTIVE_SESSIONS";

    /**
     * Properties of entity ActiveSessions.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property JobID = new Property(0, long.class, "JobID", false, "JOB_ID");
        /**
         * SessionID and Status are int in the entity and INTEGER in the table; they are written
         * through bindLong by widening and read back with getInt.
         */
        public final static Property SessionID = new Property(1, int.class, "SessionID", false, "SESSION_ID");
        public final static Property Status = new Property(2, int.class, "Status", false, "STATUS");
        public final static Property RecordModified = new Property(3, String.class, "RecordModified", false, "RECORD_MODIFIED");
    }

    private DaoSession daoSession;

    public ActiveSessionsDao(DaoConfig config) {
        super(config);
    }

    public ActiveSessionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix applies to both the table and its index, so a rerun with ifNotExists skips
        // both. A second row with the same pair makes a plain insert fail, while an
        // insert-or-replace removes the old row first.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index allows one row per JOB_ID and SESSION_ID pair.
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVE_SESSIONS' (" + //
                "'JOB_ID' INTEGER NOT NULL ," + // 0: JobID
                "'SESSION_ID' INTEGER NOT NULL ," + // 1: SessionID
                "'STATUS' INTEGER NOT NULL ," + // 2: Status
                "'RECORD_MODIFIED' TEXT);"); // 3: RecordModified
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ACTIVE_SESSIONS_JOB_ID_SESSION_ID ON ACTIVE_SESSIONS" +
                " (JOB_ID,SESSION_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVE_SESSIONS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActiveSessions entity) {
        // The statement is reused, so without clearing a null RecordModified would keep the
        // previous row's text.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getJobID());
        stmt.bindLong(2, entity.getSessionID());
        // Indexes 1 to 4 follow the CREATE TABLE column order, which is also the order greenDAO
        // lists the columns in its insert statement.
        stmt.bindLong(3, entity.getStatus());
 
        String RecordModified = entity.getRecordModified();
        if (RecordModified != null) {
            stmt.bindString(4, RecordModified);
        }
    }

    @Override
    protected void attachEntity(ActiveSessions entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session, which is null if the one-argument constructor built
        // the DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No column is a key, so nothing is read, and a loaded row has no key to be looked up or
        // held under.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ActiveSessions readEntity(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor, non-zero when its columns
        // follow another table's in a joined query.
        ActiveSessions entity = new ActiveSessions( //
            cursor.getLong(offset + 0), // JobID
            cursor.getInt(offset + 1), // SessionID
            cursor.getInt(offset + 2), // Status
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // RecordModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActiveSessions entity, int offset) {
        entity.setJobID(cursor.getLong(offset + 0));
        entity.setSessionID(cursor.getInt(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setRecordModified(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ActiveSessions entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ActiveSessions entity) {
        // Null for every entity, including a null one, since no property is a key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
