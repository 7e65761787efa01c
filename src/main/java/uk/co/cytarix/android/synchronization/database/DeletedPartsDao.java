/*
 * Lets greenDAO store and load DeletedParts in the DELETED_PARTS table, keyed by PART_ID, its only
 * column, declared INTEGER PRIMARY KEY. createTable and dropTable manage the schema. The overrides
 * convert between the entity's PartID and SQL parameters, cursor columns and insert rowids.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DELETED_PARTS".
*/
public class DeletedPartsDao extends AbstractDao<DeletedParts, Long> {

    public static final String TABLENAME = "DELETED_PARTS";

    /**
     * Properties of entity DeletedParts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 pairs PartID with the cursor column at offset + 0, and true flags it as the
         * key.
         */
        public final static Property PartID = new Property(0, Long.class, "PartID", true, "PART_ID");
    };

    public DeletedPartsDao(DaoConfig config) {
        super(config);
    }
    
    public DeletedPartsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DELETED_PARTS' (" + //
                "'PART_ID' INTEGER PRIMARY KEY );"); // 0: PartID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false the DROP fails if the table is absent. Passing true makes the call
        // do nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DELETED_PARTS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeletedParts entity) {
        // Clearing matters because the statement may be reused. Otherwise a PartID bound by the
        // previous insert would stay on parameter 1 when this entity's PartID is null.
        stmt.clearBindings();
 
        Long PartID = entity.getPartID();
        if (PartID != null) {
            stmt.bindLong(1, PartID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL PART_ID, because getLong alone would report 0 and that could be
        // mistaken for a real key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeletedParts readEntity(Cursor cursor, int offset) {
        DeletedParts entity = new DeletedParts( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // PartID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeletedParts entity, int offset) {
        entity.setPartID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected Long updateKeyAfterInsert(DeletedParts entity, long rowId) {
        // The inserted rowid equals PART_ID, so after this the entity holds the key SQLite chose.
        entity.setPartID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeletedParts entity) {
        if(entity != null) {
            return entity.getPartID();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
