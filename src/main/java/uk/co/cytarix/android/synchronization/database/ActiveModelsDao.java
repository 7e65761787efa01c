/*
 * Maps ActiveModels to the ACTIVE_MODELS SQLite table for greenDAO, with MakeModelID as a nullable
 * primary key and Timestamp as a required integer. greenDAO calls bindValues when writing and
 * readKey and readEntity when reading, each using the column order declared in Properties.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ActiveModelsDao extends AbstractDao<ActiveModels, Long> {

    public static final String TABLENAME = "ACTIVE_MODELS";

    /**
     * Properties of entity ActiveModels.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The indexes 0 and 1 here must match the bind positions (index plus one) and the cursor
         * offsets used below.
         */
        public final static Property MakeModelID = new Property(0, Long.class, "MakeModelID", true, "MAKE_MODEL_ID");
        public final static Property Timestamp = new Property(1, long.class, "Timestamp", false, "TIMESTAMP");
    }


    public ActiveModelsDao(DaoConfig config) {
        super(config);
    }
    
    public ActiveModelsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? ("IF NOT EXISTS ") : "";
        // In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so inserting with a null
        // MakeModelID lets the database assign the key.
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVE_MODELS' (" +
                "'MAKE_MODEL_ID' INTEGER PRIMARY KEY ," + // 0: MakeModelID
                "'TIMESTAMP' INTEGER NOT NULL );"); // 1: Timestamp
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVE_MODELS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ActiveModels entity) {
        // Clearing first matters because the statement may be reused: a null MakeModelID then
        // leaves parameter 1 as NULL instead of an earlier entity's value.
        stmt.clearBindings();
 
        Long MakeModelID = entity.getMakeModelID();
        if (MakeModelID != null) {
            stmt.bindLong(1, MakeModelID);
        }
        stmt.bindLong(2, entity.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ActiveModels readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code works when
        // they follow other tables' columns in a joined query.
        ActiveModels entity = new ActiveModels(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // MakeModelID
            cursor.getLong(offset + 1) // Timestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ActiveModels entity, int offset) {
        entity.setMakeModelID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
     }
    
    @Override
    protected Long updateKeyAfterInsert(ActiveModels entity, long rowId) {
        // Writes the rowid the database assigned back into the entity, which is the MakeModelID
        // because of the INTEGER PRIMARY KEY alias.
        entity.setMakeModelID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ActiveModels entity) {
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
