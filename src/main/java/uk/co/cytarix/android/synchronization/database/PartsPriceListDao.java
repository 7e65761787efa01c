/*
 * Maps PartsPriceList entities to the PARTS_PRICE_LIST table for greenDAO. createTable defines six
 * columns: three required ones that form a unique key and three optional ones. bindValues and the
 * readEntity overloads convert between that layout and the entity field by field. Unlike the other
 * DAOs here, it keeps no session and has no attachEntity override, so entities are not given the
 * session. With no primary key, every key method returns null.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PARTS_PRICE_LIST".
 */
public class PartsPriceListDao extends AbstractDao<PartsPriceList, Void> {

    public static final String TABLENAME = "PARTS_PRICE_LIST";

    /**
     * Properties of entity PartsPriceList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property PriceListID = new Property(0, long.class, "PriceListID", false, "PRICE_LIST_ID");
        public final static Property StockHeaderID = new Property(1, long.class, "StockHeaderID", false, "STOCK_HEADER_ID");
        public final static Property StockState = new Property(2, int.class, "StockState", false, "STOCK_STATE");
        /**
         * PriceCalcTypeID, Value and Percentage are boxed types so that NULL columns round-trip as
         * null.
         */
        public final static Property PriceCalcTypeID = new Property(3, Integer.class, "PriceCalcTypeID", false, "PRICE_CALC_TYPE_ID");
        public final static Property Value = new Property(4, Float.class, "Value", false, "VALUE");
        public final static Property Percentage = new Property(5, Float.class, "Percentage", false, "PERCENTAGE");
    }

    public PartsPriceListDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the superclass; this class stores nothing from it.
     */
    public PartsPriceListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index makes the triple the row's identity: (1, 20, 0) and (1, 20, 1) can
        // coexist because STOCK_STATE differs, but a second (1, 20, 0) is rejected.
        db.execSQL("CREATE TABLE " + constraint + "'PARTS_PRICE_LIST' (" + //
                "'PRICE_LIST_ID' INTEGER NOT NULL ," + // 0: PriceListID
                "'STOCK_HEADER_ID' INTEGER NOT NULL ," + // 1: StockHeaderID
                "'STOCK_STATE' INTEGER NOT NULL ," + // 2: StockState
                "'PRICE_CALC_TYPE_ID' INTEGER," + // 3: PriceCalcTypeID
                "'VALUE' REAL," + // 4: Value
                "'PERCENTAGE' REAL);"); // 5: Percentage
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PARTS_PRICE_LIST_PRICE_LIST_ID_STOCK_HEADER_ID_STOCK_STATE ON PARTS_PRICE_LIST" +
                " (PRICE_LIST_ID,STOCK_HEADER_ID,STOCK_STATE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PARTS_PRICE_LIST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PartsPriceList entity) {
        // Needed because the three optional columns are skipped when null; clearing makes them
        // bind as NULL instead of keeping a previous entity's numbers.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPriceListID());
        stmt.bindLong(2, entity.getStockHeaderID());
        // StockState is an int widened to long; each bind index is the Property ordinal plus one.
        stmt.bindLong(3, entity.getStockState());
 
        Integer PriceCalcTypeID = entity.getPriceCalcTypeID();
        if (PriceCalcTypeID != null) {
            stmt.bindLong(4, PriceCalcTypeID);
        }
 
        Float Value = entity.getValue();
        if (Value != null) {
            // Value and Percentage are widened from float to double for the REAL column, and
            // getFloat in readEntity narrows them back without loss.
            stmt.bindDouble(5, Value);
        }
 
        Float Percentage = entity.getPercentage();
        if (Percentage != null) {
            stmt.bindDouble(6, Percentage);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public PartsPriceList readEntity(Cursor cursor, int offset) {
        // The three key columns are read without isNull because their NOT NULL constraint
        // guarantees a value; the other three turn NULL into null.
        PartsPriceList entity = new PartsPriceList( //
            cursor.getLong(offset + 0), // PriceListID
            cursor.getLong(offset + 1), // StockHeaderID
            cursor.getInt(offset + 2), // StockState
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // PriceCalcTypeID
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // Value
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5) // Percentage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PartsPriceList entity, int offset) {
        entity.setPriceListID(cursor.getLong(offset + 0));
        entity.setStockHeaderID(cursor.getLong(offset + 1));
        entity.setStockState(cursor.getInt(offset + 2));
        entity.setPriceCalcTypeID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setValue(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        // Mirrors the constructor path, so refreshing an entity from a row with NULL PERCENTAGE
        // sets that field back to null.
        entity.setPercentage(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(PartsPriceList entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(PartsPriceList entity) {
        // Always null: there is no key column, and the unique triple is never used as a key by
        // this DAO.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
