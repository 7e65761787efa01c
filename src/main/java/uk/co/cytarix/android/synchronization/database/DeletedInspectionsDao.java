/*
 * Maps DeletedInspections objects to the single-column DELETED_INSPECTIONS table through
 * greenDAO's AbstractDao. The static methods create and drop the table. bindValues writes the key
 * into a statement, and the read methods rebuild the key or an entity from a cursor. A row here is
 * nothing but an InspectID.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DELETED_INSPECTIONS".
*/
public class DeletedInspectionsDao extends AbstractDao<DeletedInspections, Long> {

    public static final String TABLENAME = "DELETED_INSPECTIONS";

    /**
     * Properties of entity DeletedInspections.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
    	/**
    	 * Ordinal 0 ties this property to bind index 1 and to cursor column offset+0 in the
    	 * methods below.
    	 */
    	public final static Property InspectID = new Property(0, Long.class, "InspectID", true, "INSPECT_ID");
    }


    public DeletedInspectionsDao(DaoConfig config) {
        super(config);
    }
    
    public DeletedInspectionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes INSPECT_ID the rowid alias, so an insert with no bound ID gets
        // the next free rowid.
        db.execSQL("CREATE TABLE " + constraint + "'DELETED_INSPECTIONS' (" +
                "'INSPECT_ID' INTEGER PRIMARY KEY );"); // 0: InspectID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DELETED_INSPECTIONS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeletedInspections entity) {
        // Clearing stops a reused statement from keeping the last entity's ID. When InspectID is
        // null, parameter 1 then stays NULL.
        stmt.clearBindings();
 
        Long InspectID = entity.getInspectID();
        if (InspectID != null) {
            stmt.bindLong(1, InspectID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeletedInspections readEntity(Cursor cursor, int offset) {
        // Reads column offset+0, so with offset 2 the key comes from column 2. A NULL column gives
        // a null ID, not 0.
        DeletedInspections entity = new DeletedInspections(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // InspectID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeletedInspections entity, int offset) {
        entity.setInspectID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected Long updateKeyAfterInsert(DeletedInspections entity, long rowId) {
        // Puts the rowid SQLite assigned into the entity and returns it as the key, so identity
        // lookups can use it after insert.
        entity.setInspectID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeletedInspections entity) {
        // Returns null for a null entity as well as for one not yet inserted.
        if(entity != null) {
            return entity.getInspectID();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
