/*
 * Maps DeletedEquip objects to rows of the DELETED_EQUIP table through greenDAO's AbstractDao. The
 * static createTable and dropTable hold the table's SQL. bindValues turns an entity into statement
 * parameters for writes, and readKey and readEntity turn cursor columns back into a key or an
 * object. The nullable EquipID is the row key.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DELETED_EQUIP".
*/
public class DeletedEquipDao extends AbstractDao<DeletedEquip, Long> {

    public static final String TABLENAME = "DELETED_EQUIP";

    /**
     * Properties of entity DeletedEquip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
    	/**
    	 * The first argument is the property ordinal. Ordinal 0 is bind index 1 and cursor column
    	 * offset+0; ordinal 1 is bind index 2 and offset+1.
    	 */
    	public final static Property EquipID = new Property(0, Long.class, "EquipID", true, "EQUIP_ID");
    	public final static Property Equip = new Property(1, String.class, "Equip", false, "EQUIP");
    }


    public DeletedEquipDao(DaoConfig config) {
        super(config);
    }
    
    public DeletedEquipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // EQUIP_ID as INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting a null key lets the
        // database pick the next ID.
        db.execSQL("CREATE TABLE " + constraint + "'DELETED_EQUIP' (" +
                "'EQUIP_ID' INTEGER PRIMARY KEY ," + // 0: EquipID
                "'EQUIP' TEXT NOT NULL );"); // 1: Equip
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DELETED_EQUIP'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeletedEquip entity) {
        // The statement is reused, so clearing comes first. Without it, a null EquipID would keep
        // the previous entity's bound ID instead of becoming NULL.
        stmt.clearBindings();
 
        Long EquipID = entity.getEquipID();
        if (EquipID != null) {
            stmt.bindLong(1, EquipID);
        }
        // Equip is required. The column is NOT NULL, and Android's bindString throws
        // IllegalArgumentException for a null value.
        stmt.bindString(2, entity.getEquip());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeletedEquip readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor. With offset 3, the ID
        // comes from column 3 and Equip from column 4. A NULL ID stays null rather than becoming
        // 0.
        DeletedEquip entity = new DeletedEquip(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // EquipID
            cursor.getString(offset + 1) // Equip
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeletedEquip entity, int offset) {
        entity.setEquipID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEquip(cursor.getString(offset + 1));
     }
    
    @Override
    protected Long updateKeyAfterInsert(DeletedEquip entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity, so an entity inserted with a null
        // ID carries its new key afterwards.
        entity.setEquipID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeletedEquip entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getEquipID();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
