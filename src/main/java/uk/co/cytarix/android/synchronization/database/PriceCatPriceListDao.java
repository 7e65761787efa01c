/*
 * Maps PriceCatPriceList objects to the PRICE_CAT_PRICE_LIST SQLite table for greenDAO. It creates
 * and drops the table, binds entity fields to statement parameters and rebuilds entities from
 * cursor columns. The table has no primary key, so the key type is Void and every key hook returns
 * null; a row is kept unique by the index on the price list and stock price category pair. The
 * deep-load methods join PRICE_LISTS so that each loaded row also carries its PriceLists object,
 * read from the columns that follow this table's own. Those deep methods rely on the session
 * passed to the second constructor.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "PRICE_CAT_PRICE_LIST".
*/
public class PriceCatPriceListDao extends AbstractDao<PriceCatPriceList, Void> {

    public static final String TABLENAME = "PRICE_CAT_PRICE_LIST";

    /**
     * Properties of entity PriceCatPriceList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in CREATE TABLE and the cursor offset used by
         * readEntity; bind indices are the ordinal plus one.
         */
        public final static Property PriceListID = new Property(0, long.class, "PriceListID", false, "PRICE_LIST_ID");
        public final static Property StockPriceCatID = new Property(1, long.class, "StockPriceCatID", false, "STOCK_PRICE_CAT_ID");
        public final static Property PriceCalcTypeID = new Property(2, Integer.class, "PriceCalcTypeID", false, "PRICE_CALC_TYPE_ID");
        public final static Property Value = new Property(3, Float.class, "Value", false, "VALUE");
        public final static Property Percentage = new Property(4, Float.class, "Percentage", false, "PERCENTAGE");
    };

    /**
     * Only set by the two-argument constructor. attachEntity hands it to entities, and the deep
     * queries dereference it, so they need it non-null.
     */
    private DaoSession daoSession;

    /**
     * Built on first use by getSelectDeep and reused afterwards.
     */
    private String selectDeep;

    public PriceCatPriceListDao(DaoConfig config) {
        super(config);
    }
    
    public PriceCatPriceListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and its unique index on the (PRICE_LIST_ID,
        // STOCK_PRICE_CAT_ID) pair, so calling with true on an existing schema changes nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PRICE_CAT_PRICE_LIST' (" + //
                "'PRICE_LIST_ID' INTEGER NOT NULL ," + // 0: PriceListID
                "'STOCK_PRICE_CAT_ID' INTEGER NOT NULL ," + // 1: StockPriceCatID
                "'PRICE_CALC_TYPE_ID' INTEGER," + // 2: PriceCalcTypeID
                "'VALUE' REAL," + // 3: Value
                "'PERCENTAGE' REAL);"); // 4: Percentage
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PRICE_CAT_PRICE_LIST_PRICE_LIST_ID_STOCK_PRICE_CAT_ID ON PRICE_CAT_PRICE_LIST" +
                " (PRICE_LIST_ID,STOCK_PRICE_CAT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes the table's index along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRICE_CAT_PRICE_LIST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PriceCatPriceList entity) {
        // The statement is reused across entities; clearing first makes every column skipped below
        // bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPriceListID());
        stmt.bindLong(2, entity.getStockPriceCatID());
 
        // Nullable fields are bound only when present, relying on the cleared binding to store
        // NULL otherwise.
        Integer PriceCalcTypeID = entity.getPriceCalcTypeID();
        if (PriceCalcTypeID != null) {
            stmt.bindLong(3, PriceCalcTypeID);
        }
 
        Float Value = entity.getValue();
        if (Value != null) {
            stmt.bindDouble(4, Value);
        }
 
        Float Percentage = entity.getPercentage();
        if (Percentage != null) {
            stmt.bindDouble(5, Percentage);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(PriceCatPriceList entity) {
        super.attachEntity(entity);
        // Gives each entity the session it needs for lazy relations and for its own delete, update
        // and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read here, to return after insert or to report
        // from getKey.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public PriceCatPriceList readEntity(Cursor cursor, int offset) {
        // The isNull checks keep SQL NULL as Java null, which getInt and getFloat alone would not
        // yield.
        PriceCatPriceList entity = new PriceCatPriceList( //
            cursor.getLong(offset + 0), // PriceListID
            cursor.getLong(offset + 1), // StockPriceCatID
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // PriceCalcTypeID
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // Value
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4) // Percentage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PriceCatPriceList entity, int offset) {
        // Overwrites an existing instance in place with the same offsets as the constructor path;
        // the cached PriceLists link is left alone and is reloaded by getPriceLists only if
        // PriceListID changed.
        entity.setPriceListID(cursor.getLong(offset + 0));
        entity.setStockPriceCatID(cursor.getLong(offset + 1));
        entity.setPriceCalcTypeID(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setPercentage(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(PriceCatPriceList entity, long rowId) {
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(PriceCatPriceList entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // This table's columns come first under alias T, then every PriceLists column under
            // T0, so a result row holds five columns plus the PriceLists column count.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPriceListsDao().getAllColumns());
            builder.append(" FROM PRICE_CAT_PRICE_LIST T");
            // LEFT JOIN keeps rows whose price list is missing, with the T0 columns null; the
            // trailing space lets callers append a WHERE or other clause.
            builder.append(" LEFT JOIN PRICE_LISTS T0 ON T.'PRICE_LIST_ID'=T0.'PRICE_LIST_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PriceCatPriceList loadCurrentDeep(Cursor cursor, boolean lock) {
        PriceCatPriceList entity = loadCurrent(cursor, 0, lock);
        // PriceLists columns start right after this table's five, so the offset is 5.
        int offset = getAllColumns().length;

        PriceLists priceLists = loadCurrentOther(daoSession.getPriceListsDao(), cursor, offset);
         // setPriceLists rejects null, so an unmatched join leaves the relation unset, and
         // getPriceLists will attempt a normal load later.
         if(priceLists != null) {
            entity.setPriceLists(priceLists);
        }

        return entity;    
    }
    
    public PriceCatPriceList loadDeep(Long key) {
        // assertSinglePk runs before the null check and before any SQL is built.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a bound string argument rather than spliced into the SQL.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock as true because this single-row load holds no identity-scope lock of its
            // own.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every path, including the exception above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new PriceCatPriceList objects. */
    public List<PriceCatPriceList> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<PriceCatPriceList> list = new ArrayList<PriceCatPriceList>(count);
        
        // An empty cursor returns the empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope lock is held for the whole loop, with room reserved for count entries,
                // so each row loads with lock false; the finally block releases the lock even if a
                // row fails.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // The cursor is left open; loadDeepAllAndCloseCursor is the variant that closes it.
        return list;
    }
    
    protected List<PriceCatPriceList> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PriceCatPriceList> queryDeep(String where, String... selectionArg) {
        // where is concatenated straight after the join, so it must begin with its own keyword and
        // refer to columns through the T and T0 aliases, for example WHERE
        // T.'STOCK_PRICE_CAT_ID'=? with one argument.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
