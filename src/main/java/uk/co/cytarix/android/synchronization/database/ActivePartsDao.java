/*
 * Maps ActiveParts entities to rows of a three-column table for greenDAO's AbstractDao, keyed by
 * PART_ID. The Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor
 * offsets all follow the order JobID, PartID, RecordModified. A column added or moved must
 * therefore change all four together. The two-argument constructor gives loaded entities a
 * reference back to their DaoSession.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ACTIVE_PARTS".
 */
public class ActivePartsDao extends AbstractDao<ActiveParts, Long> {

    public static final String TABLENAME = "ACTIVE_PARTS";

    /**
     * Properties of entity ActiveParts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property JobID = new Property(0, long.class, "JobID", false, "JOB_ID");
        /**
         * The true flag marks PartID as the primary key, which matches the Long key type of this
         * DAO.
         */
        public final static Property PartID = new Property(1, long.class, "PartID", true, "PART_ID");
        public final static Property RecordModified = new Property(2, String.class, "RecordModified", false, "RECORD_MODIFIED");
    }

    private DaoSession daoSession;

    public ActivePartsDao(DaoConfig config) {
        super(config);
    }

    public ActivePartsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With the prefix a second call on an existing table does nothing; without it SQLite
        // rejects the statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PART_ID is an INTEGER PRIMARY KEY, so it aliases the SQLite rowid; ActivePartsEquipDao
        // joins on it.
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVE_PARTS' (" + //
                "'JOB_ID' INTEGER NOT NULL ," + // 0: JobID
                "'PART_ID' INTEGER PRIMARY KEY NOT NULL ," + // 1: PartID
                "'RECORD_MODIFIED' TEXT);"); // 2: RecordModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVE_PARTS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActiveParts entity) {
        // The statement is reused for each row, so clearing keeps a null RecordModified from
        // inheriting the previous row's bound value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getJobID());
        // PartID is a primitive long and is always bound, so SQLite never chooses the rowid
        // itself; a PartID of 0 is stored as 0.
        stmt.bindLong(2, entity.getPartID());
 
        String RecordModified = entity.getRecordModified();
        if (RecordModified != null) {
            stmt.bindString(3, RecordModified);
        }
    }

    @Override
    protected void attachEntity(ActiveParts entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session; when the one-argument constructor was used that
        // session is null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // PART_ID has ordinal 1, so the key is read one column past the entity's starting offset.
        return cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public ActiveParts readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; it is non-zero when they
        // follow another table's columns in a joined query.
        ActiveParts entity = new ActiveParts( //
            cursor.getLong(offset + 0), // JobID
            cursor.getLong(offset + 1), // PartID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // RecordModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActiveParts entity, int offset) {
        entity.setJobID(cursor.getLong(offset + 0));
        entity.setPartID(cursor.getLong(offset + 1));
        entity.setRecordModified(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActiveParts entity, long rowId) {
        // Because PART_ID is the rowid, the returned rowId equals the PartID just bound, for
        // example 42 in and 42 out, so this write leaves the value unchanged.
        entity.setPartID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActiveParts entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getPartID();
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
