/*
 * Bridges DeletedPriceLists and the DELETED_PRICE_LISTS table for greenDAO. The table holds only
 * PRICE_LIST_ID, an INTEGER PRIMARY KEY. The overrides bind that value as parameter 1, read it at
 * cursor offset + 0, and store the rowid SQLite returns after an insert.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DELETED_PRICE_LISTS".
*/
public class DeletedPriceListsDao extends AbstractDao<DeletedPriceLists, Long> {

    public static final String TABLENAME = "DELETED_PRICE_LISTS";

    /**
     * Properties of entity DeletedPriceLists.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property PriceListID = new Property(0, Long.class, "PriceListID", true, "PRICE_LIST_ID");
    };

    public DeletedPriceListsDao(DaoConfig config) {
        super(config);
    }
    
    public DeletedPriceListsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The quoted names match TABLENAME and the PRICE_LIST_ID column named in
        // Properties.PriceListID.
        db.execSQL("CREATE TABLE " + constraint + "'DELETED_PRICE_LISTS' (" + //
                "'PRICE_LIST_ID' INTEGER PRIMARY KEY );"); // 0: PriceListID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DELETED_PRICE_LISTS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DeletedPriceLists entity) {
        // Resetting bindings before the null check means an entity without an id inserts NULL, so
        // SQLite generates the key instead of reusing a value left from an earlier bind.
        stmt.clearBindings();
 
        Long PriceListID = entity.getPriceListID();
        if (PriceListID != null) {
            stmt.bindLong(1, PriceListID);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DeletedPriceLists readEntity(Cursor cursor, int offset) {
        // A NULL column becomes a null PriceListID rather than 0, because getLong alone cannot
        // tell NULL from zero.
        DeletedPriceLists entity = new DeletedPriceLists( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // PriceListID
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DeletedPriceLists entity, int offset) {
        entity.setPriceListID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected Long updateKeyAfterInsert(DeletedPriceLists entity, long rowId) {
        // Example: if an entity with a null PriceListID is inserted into a table whose largest id
        // is 9, SQLite normally assigns rowid 10, and that value is stored here.
        entity.setPriceListID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeletedPriceLists entity) {
        if(entity != null) {
            // A null entity maps to a null key.
            return entity.getPriceListID();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
