/*
 * Maps DeletedJobEquip objects to the one-column DELETED_JOB_EQUIP table through greenDAO's
 * AbstractDao. createTable and dropTable issue the table's SQL. bindValues writes the key into
 * insert or update statements, and readKey and readEntity read it back from a cursor at a given
 * column offset. The JobEquipID column is both the only data and the primary key.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DELETED_JOB_EQUIP".
*/
public class DeletedJobEquipDao extends AbstractDao<DeletedJobEquip, Long> {

    public static final String TABLENAME = "DELETED_JOB_EQUIP";

    /**
     * Properties of entity DeletedJobEquip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
    	/**
    	 * Ordinal 0 means bind index 1 and cursor column offset+0 for this key.
    	 */
    	public final static Property JobEquipID = new Property(0, Long.class, "JobEquipID", true, "JOB_EQUIP_ID");
    }


    public DeletedJobEquipDao(DaoConfig config) {
        super(config);
    }
    
    public DeletedJobEquipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // JOB_EQUIP_ID declared INTEGER PRIMARY KEY is SQLite's rowid alias, so a NULL key on
        // insert receives a generated ID.
        db.execSQL("CREATE TABLE " + constraint + "'DELETED_JOB_EQUIP' (" +
                "'JOB_EQUIP_ID' INTEGER PRIMARY KEY );"); // 0: JobEquipID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DELETED_JOB_EQUIP'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeletedJobEquip entity) {
        // Without clearing, a null JobEquipID would leave the ID bound for the previous entity in
        // this reused statement.
        stmt.clearBindings();
 
        Long JobEquipID = entity.getJobEquipID();
        if (JobEquipID != null) {
            stmt.bindLong(1, JobEquipID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeletedJobEquip readEntity(Cursor cursor, int offset) {
        // offset lets this entity start at any cursor column; with offset 0 the key is column 0. A
        // NULL value maps to a null ID.
        DeletedJobEquip entity = new DeletedJobEquip(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // JobEquipID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeletedJobEquip entity, int offset) {
        entity.setJobEquipID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected Long updateKeyAfterInsert(DeletedJobEquip entity, long rowId) {
        // Copies the generated rowid into the entity, so a DeletedJobEquip inserted without an ID
        // ends up holding its key.
        entity.setJobEquipID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeletedJobEquip entity) {
        // A null entity gives a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getJobEquipID();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
