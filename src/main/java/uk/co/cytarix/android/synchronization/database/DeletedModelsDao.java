/*
 * Persists DeletedModels through greenDAO in a DELETED_MODELS table whose only column,
 * MAKE_MODEL_ID, is the integer primary key. Static helpers create or drop the table. The
 * overrides carry MakeModelID between the entity, the bound insert parameters and the cursor
 * columns at the given offset.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DELETED_MODELS".
*/
public class DeletedModelsDao extends AbstractDao<DeletedModels, Long> {

    public static final String TABLENAME = "DELETED_MODELS";

    /**
     * Properties of entity DeletedModels.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property MakeModelID = new Property(0, Long.class, "MakeModelID", true, "MAKE_MODEL_ID");
    };

    public DeletedModelsDao(DaoConfig config) {
        super(config);
    }
    
    public DeletedModelsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring the column INTEGER PRIMARY KEY makes it the SQLite rowid, which is why
        // updateKeyAfterInsert can copy rowId straight into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'DELETED_MODELS' (" + //
                "'MAKE_MODEL_ID' INTEGER PRIMARY KEY );"); // 0: MakeModelID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DELETED_MODELS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeletedModels entity) {
        stmt.clearBindings();
 
        Long MakeModelID = entity.getMakeModelID();
        // Only a non-null id is bound. A null id stays NULL after clearBindings, so SQLite
        // allocates a new id for the row.
        if (MakeModelID != null) {
            stmt.bindLong(1, MakeModelID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeletedModels readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in a possibly wider cursor row, so the
        // entity's column 0 is read at offset + 0.
        DeletedModels entity = new DeletedModels( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // MakeModelID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeletedModels entity, int offset) {
        entity.setMakeModelID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected Long updateKeyAfterInsert(DeletedModels entity, long rowId) {
        // For example, an insert that SQLite gave rowid 42 sets MakeModelID to 42 and returns 42
        // as the new key.
        entity.setMakeModelID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeletedModels entity) {
        if(entity != null) {
            return entity.getMakeModelID();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
