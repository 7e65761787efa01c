/*
 * Maps InventoryLines entities to and from the INVENTORY_LINES SQLite table through greenDAO's
 * AbstractDao. createTable declares ten columns, and bindValues, both readEntity variants and the
 * Properties ordinals all rely on that order. The table has no key, so readKey, getKey and
 * updateKeyAfterInsert all return null. Unlike the headers DAO, this one keeps no session
 * reference and has no join queries.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "INVENTORY_LINES".
*/
public class InventoryLinesDao extends AbstractDao<InventoryLines, Void> {

    public static final String TABLENAME = "INVENTORY_LINES";

    /**
     * Properties of entity InventoryLines.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the cursor offset used in readEntity and one less than the bind index in
         * bindValues. For example Location has ordinal 4, is bound at index 5 and is read at
         * offset + 4.
         */
        public final static Property StockHeaderID = new Property(0, long.class, "StockHeaderID", false, "STOCK_HEADER_ID");
        public final static Property StockState = new Property(1, int.class, "StockState", false, "STOCK_STATE");
        public final static Property Price = new Property(2, Float.class, "Price", false, "PRICE");
        public final static Property Qty = new Property(3, Integer.class, "Qty", false, "QTY");
        public final static Property Location = new Property(4, String.class, "Location", false, "LOCATION");
        public final static Property UnitCost = new Property(5, Float.class, "UnitCost", false, "UNIT_COST");
        public final static Property LeadTime = new Property(6, Integer.class, "LeadTime", false, "LEAD_TIME");
        public final static Property UnitSupplierRRP = new Property(7, Float.class, "UnitSupplierRRP", false, "UNIT_SUPPLIER_RRP");
        public final static Property UnitSupplierPrice = new Property(8, Float.class, "UnitSupplierPrice", false, "UNIT_SUPPLIER_PRICE");
        public final static Property SupplierName = new Property(9, String.class, "SupplierName", false, "SUPPLIER_NAME");
    };


    public InventoryLinesDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is only passed to the base class; this DAO keeps no field for it.
     */
    public InventoryLinesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only STOCK_HEADER_ID and STOCK_STATE are NOT NULL, matching the two primitive fields;
        // the REAL columns hold the Float values.
        db.execSQL("CREATE TABLE " + constraint + "'INVENTORY_LINES' (" + //
                "'STOCK_HEADER_ID' INTEGER NOT NULL ," + // 0: StockHeaderID
                "'STOCK_STATE' INTEGER NOT NULL ," + // 1: StockState
                "'PRICE' REAL," + // 2: Price
                "'QTY' INTEGER," + // 3: Qty
                "'LOCATION' TEXT," + // 4: Location
                "'UNIT_COST' REAL," + // 5: UnitCost
                "'LEAD_TIME' INTEGER," + // 6: LeadTime
                "'UNIT_SUPPLIER_RRP' REAL," + // 7: UnitSupplierRRP
                "'UNIT_SUPPLIER_PRICE' REAL," + // 8: UnitSupplierPrice
                "'SUPPLIER_NAME' TEXT);"); // 9: SupplierName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INVENTORY_LINES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, InventoryLines entity) {
        // Clearing first makes every nullable parameter skipped below NULL, instead of a value
        // left over from an earlier bind on the reused statement.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getStockHeaderID());
        stmt.bindLong(2, entity.getStockState());
 
        // Each nullable field is bound only when present. A null leaves its parameter at NULL from
        // clearBindings.
        Float Price = entity.getPrice();
        if (Price != null) {
            // The Float is unboxed and widened to double for the REAL column.
            stmt.bindDouble(3, Price);
        }
 
        Integer Qty = entity.getQty();
        if (Qty != null) {
            stmt.bindLong(4, Qty);
        }
 
        String Location = entity.getLocation();
        if (Location != null) {
            stmt.bindString(5, Location);
        }
 
        Float UnitCost = entity.getUnitCost();
        if (UnitCost != null) {
            stmt.bindDouble(6, UnitCost);
        }
 
        Integer LeadTime = entity.getLeadTime();
        if (LeadTime != null) {
            stmt.bindLong(7, LeadTime);
        }
 
        Float UnitSupplierRRP = entity.getUnitSupplierRRP();
        if (UnitSupplierRRP != null) {
            stmt.bindDouble(8, UnitSupplierRRP);
        }
 
        Float UnitSupplierPrice = entity.getUnitSupplierPrice();
        if (UnitSupplierPrice != null) {
            stmt.bindDouble(9, UnitSupplierPrice);
        }
 
        String SupplierName = entity.getSupplierName();
        if (SupplierName != null) {
            stmt.bindString(10, SupplierName);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The key type is Void, so rows carry no key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public InventoryLines readEntity(Cursor cursor, int offset) {
        // Arguments follow the column ordinals. The isNull checks keep a NULL column as null
        // instead of turning it into 0 or 0.0.
        InventoryLines entity = new InventoryLines( //
            cursor.getLong(offset + 0), // StockHeaderID
            cursor.getInt(offset + 1), // StockState
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // Price
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // Qty
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Location
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // UnitCost
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // LeadTime
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // UnitSupplierRRP
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // UnitSupplierPrice
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // SupplierName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InventoryLines entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets as the constructor-based
        // read.
        entity.setStockHeaderID(cursor.getLong(offset + 0));
        entity.setStockState(cursor.getInt(offset + 1));
        entity.setPrice(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setQty(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLocation(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUnitCost(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setLeadTime(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUnitSupplierRRP(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setUnitSupplierPrice(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setSupplierName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(InventoryLines entity, long rowId) {
        // With no key field, the rowId returned by the insert is not stored anywhere.
        return null;
    } 
    
    /** @inheritdoc */
    @Override
    public Void getKey(InventoryLines entity) {
        // Always null, because InventoryLines has no key to report.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class update existing InventoryLines rows in place.
        return true;
    }
    

}
