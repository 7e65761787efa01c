/*
 * Persists StockLevels rows in the STOCK_LEVELS SQLite table via greenDAO's AbstractDao, with Void
 * as the key type since the table has no primary key or index. createTable defines eight columns,
 * and only the first two are NOT NULL. bindValues writes an entity into a reused statement and
 * skips nulls. The two readEntity methods rebuild or refill an entity from a cursor, turning SQL
 * NULL back into Java null. The Properties ordinals, the column order, bind indexes 1 to 8 and
 * cursor offsets 0 to 7 all describe the same layout and have to change together.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table STOCK_LEVELS.
*/
public class StockLevelsDao extends AbstractDao<StockLevels, Void> {

    public static final String TABLENAME = "STOCK_LEVELS";

    /**
     * Properties of entity StockLevels.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal doubles as the cursor offset in readEntity and is one less than the bind
         * index in bindValues; for example, Qty is ordinal 3, offset 3 and bind index 4.
         */
        public final static Property StoreID = new Property(0, long.class, "StoreID", false, "STORE_ID");
        public final static Property Store = new Property(1, String.class, "Store", false, "STORE");
        public final static Property StockState = new Property(2, Integer.class, "StockState", false, "STOCK_STATE");
        public final static Property Qty = new Property(3, Integer.class, "Qty", false, "QTY");
        public final static Property Allocated = new Property(4, Integer.class, "Allocated", false, "ALLOCATED");
        public final static Property QtyPO = new Property(5, Integer.class, "QtyPO", false, "QTY_PO");
        public final static Property Latitude = new Property(6, Float.class, "Latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(7, Float.class, "Longitude", false, "LONGITUDE");
    };


    public StockLevelsDao(DaoConfig config) {
        super(config);
    }
    
    public StockLevelsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No unique index is created here, so the same StoreID may appear in several rows.
        db.execSQL("CREATE TABLE " + constraint + "'STOCK_LEVELS' (" + //
                "'STORE_ID' INTEGER NOT NULL ," + // 0: StoreID
                "'STORE' TEXT NOT NULL ," + // 1: Store
                "'STOCK_STATE' INTEGER," + // 2: StockState
                "'QTY' INTEGER," + // 3: Qty
                "'ALLOCATED' INTEGER," + // 4: Allocated
                "'QTY_PO' INTEGER," + // 5: QtyPO
                "'LATITUDE' REAL," + // 6: Latitude
                "'LONGITUDE' REAL);"); // 7: Longitude
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STOCK_LEVELS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StockLevels entity) {
        // Clearing first matters here because a null field is simply not bound. clearBindings
        // makes that column NULL instead of the value left from the previous entity written with
        // this statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getStoreID());
        // Store must be non-null, because bindString rejects null and the column is NOT NULL.
        stmt.bindString(2, entity.getStore());
 
        // Each nullable Integer is unboxed and widened to long only when present. A Qty of 7 binds
        // 7L at index 4, while a null Qty leaves index 4 NULL.
        Integer StockState = entity.getStockState();
        if (StockState != null) {
            stmt.bindLong(3, StockState);
        }
 
        Integer Qty = entity.getQty();
        if (Qty != null) {
            stmt.bindLong(4, Qty);
        }
 
        Integer Allocated = entity.getAllocated();
        if (Allocated != null) {
            stmt.bindLong(5, Allocated);
        }
 
        Integer QtyPO = entity.getQtyPO();
        if (QtyPO != null) {
            stmt.bindLong(6, QtyPO);
        }
 
        // Float values are widened to double for the REAL column. For example, 0.1f is stored as
        // 0.10000000149011612 and reads back as 0.1f through getFloat.
        Float Latitude = entity.getLatitude();
        if (Latitude != null) {
            stmt.bindDouble(7, Latitude);
        }
 
        Float Longitude = entity.getLongitude();
        if (Longitude != null) {
            stmt.bindDouble(8, Longitude);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so null is returned for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public StockLevels readEntity(Cursor cursor, int offset) {
        // isNull is checked before each nullable read because getInt and getFloat give 0 for a
        // NULL column, which would turn an unknown quantity into a real zero.
        StockLevels entity = new StockLevels( //
            cursor.getLong(offset + 0), // StoreID
            cursor.getString(offset + 1), // Store
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // StockState
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // Qty
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // Allocated
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // QtyPO
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // Latitude
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7) // Longitude
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StockLevels entity, int offset) {
        // Mirrors the constructing overload on an existing instance, with identical offsets and
        // the same NULL handling.
        entity.setStoreID(cursor.getLong(offset + 0));
        entity.setStore(cursor.getString(offset + 1));
        entity.setStockState(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setQty(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setAllocated(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setQtyPO(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLatitude(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setLongitude(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(StockLevels entity, long rowId) {
        // The rowId is discarded because the entity defines no key field to receive it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(StockLevels entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
