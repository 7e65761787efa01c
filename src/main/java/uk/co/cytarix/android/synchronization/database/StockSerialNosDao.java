/*
 * Maps StockSerialNos entities to the STOCK_SERIAL_NOS SQLite table through greenDAO, which calls
 * bindValues to fill insert and update statements and the readEntity methods to build entities
 * from query cursors. The Properties ordinals, the CREATE TABLE column order, the 1-based bind
 * indexes and the cursor offsets all follow one order (header id, state, serial number, store id),
 * so a column change must be made in all four places. The table has no primary key, so the key
 * type is Void and every key method yields null.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class StockSerialNosDao extends AbstractDao<StockSerialNos, Void> {

    public static final String TABLENAME = "STOCK_SERIAL_NOS";

    /**
     * Properties of entity StockSerialNos.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property StockHeaderID = new Property(0, long.class, "StockHeaderID", false, "STOCK_HEADER_ID");
        public final static Property StockState = new Property(1, int.class, "StockState", false, "STOCK_STATE");
        public final static Property SerialNo = new Property(2, String.class, "SerialNo", false, "SERIAL_NO");
        public final static Property StoreID = new Property(3, Long.class, "StoreID", false, "STORE_ID");
    };


    public StockSerialNosDao(DaoConfig config) {
        super(config);
    }
    
    public StockSerialNosDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'STOCK_SERIAL_NOS' (" + //
                "'STOCK_HEADER_ID' INTEGER NOT NULL ," + // 0: StockHeaderID
                "'STOCK_STATE' INTEGER NOT NULL ," + // 1: StockState
                "'SERIAL_NO' TEXT," + // 2: SerialNo
                "'STORE_ID' INTEGER);"); // 3: StoreID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STOCK_SERIAL_NOS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StockSerialNos entity) {
        // The statement is reused for each entity, so clearing it first stops a serial number or
        // store id from the previous row being written when this entity's value is null; an
        // unbound parameter is stored as NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getStockHeaderID());
        stmt.bindLong(2, entity.getStockState());
 
        String SerialNo = entity.getSerialNo();
        // SERIAL_NO and STORE_ID are the only nullable columns, so they are bound only when
        // present; header id and state are primitives and always bound.
        if (SerialNo != null) {
            stmt.bindString(3, SerialNo);
        }
 
        Long StoreID = entity.getStoreID();
        if (StoreID != null) {
            stmt.bindLong(4, StoreID);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public StockSerialNos readEntity(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor row; with offset 0
        // the store id is read from column 3, and the isNull checks return null for NULL columns
        // rather than a number or string.
        StockSerialNos entity = new StockSerialNos( //
            cursor.getLong(offset + 0), // StockHeaderID
            cursor.getInt(offset + 1), // StockState
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // SerialNo
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // StoreID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StockSerialNos entity, int offset) {
        entity.setStockHeaderID(cursor.getLong(offset + 0));
        entity.setStockState(cursor.getInt(offset + 1));
        entity.setSerialNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStoreID(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(StockSerialNos entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(StockSerialNos entity) {
        // Because no key exists, rows of this table are found through queries on Properties rather
        // than by key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
