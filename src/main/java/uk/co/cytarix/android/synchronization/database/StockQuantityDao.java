/*
 * Maps StockQuantity onto the STOCK_QUANTITY SQLite table using greenDAO's AbstractDao, keyed by
 * Void because the table has neither a primary key nor an index. Three INTEGER columns are NOT
 * NULL and QTY is nullable. bindValues and readEntity follow this by binding or reading Qty only
 * when it is present. The Properties ordinals, the CREATE TABLE column order, bind indexes 1 to 4
 * and cursor offsets 0 to 3 all encode one shared layout.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table STOCK_QUANTITY.
*/
public class StockQuantityDao extends AbstractDao<StockQuantity, Void> {

    public static final String TABLENAME = "STOCK_QUANTITY";

    /**
     * Properties of entity StockQuantity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal N is cursor offset N and bind index N+1. StockState is declared int.class to
         * match both the primitive field and the NOT NULL column.
         */
        public final static Property StockHeaderID = new Property(0, long.class, "StockHeaderID", false, "STOCK_HEADER_ID");
        public final static Property StockState = new Property(1, int.class, "StockState", false, "STOCK_STATE");
        public final static Property StoreID = new Property(2, long.class, "StoreID", false, "STORE_ID");
        public final static Property Qty = new Property(3, Integer.class, "Qty", false, "QTY");
    };


    public StockQuantityDao(DaoConfig config) {
        super(config);
    }
    
    public StockQuantityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'STOCK_QUANTITY' (" + //
                "'STOCK_HEADER_ID' INTEGER NOT NULL ," + // 0: StockHeaderID
                "'STOCK_STATE' INTEGER NOT NULL ," + // 1: StockState
                "'STORE_ID' INTEGER NOT NULL ," + // 2: StoreID
                "'QTY' INTEGER);"); // 3: Qty
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STOCK_QUANTITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StockQuantity entity) {
        // Clearing ensures a null Qty leaves index 4 NULL instead of reusing the previous entity's
        // quantity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getStockHeaderID());
        // The int StockState is widened to long for binding, so a state of 2 is stored as the
        // integer 2.
        stmt.bindLong(2, entity.getStockState());
        stmt.bindLong(3, entity.getStoreID());
 
        Integer Qty = entity.getQty();
        if (Qty != null) {
            stmt.bindLong(4, Qty);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key exists, so null is the result for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public StockQuantity readEntity(Cursor cursor, int offset) {
        // StockState is read with getInt and no isNull check because its column is NOT NULL. Qty
        // alone is guarded, since getInt would report 0 for a NULL quantity.
        StockQuantity entity = new StockQuantity( //
            cursor.getLong(offset + 0), // StockHeaderID
            cursor.getInt(offset + 1), // StockState
            cursor.getLong(offset + 2), // StoreID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // Qty
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StockQuantity entity, int offset) {
        // Applies the same offsets and NULL handling as the constructing overload to an existing
        // instance.
        entity.setStockHeaderID(cursor.getLong(offset + 0));
        entity.setStockState(cursor.getInt(offset + 1));
        entity.setStoreID(cursor.getLong(offset + 2));
        entity.setQty(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(StockQuantity entity, long rowId) {
        // The rowId is dropped because the entity has no key field.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(StockQuantity entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
