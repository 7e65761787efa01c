/*
 * Maps MiscPriceList entities to the MISC_PRICE_LIST table through greenDAO's AbstractDao. The
 * table has no primary key, so the key type is Void, and each row is made unique by the index on
 * (PRICE_LIST_ID, MISC_TYPE_ID). Column ordinals 0–4 are shared by Properties, createTable,
 * bindValues and readEntity. Deep queries LEFT JOIN PRICE_LISTS so that each entity gets its
 * PriceLists parent from the same row. The selectDeep text is cached and each row is split at this
 * DAO's column count.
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
 * DAO for table "MISC_PRICE_LIST".
 */
public class MiscPriceListDao extends AbstractDao<MiscPriceList, Void> {

    public static final String TABLENAME = "MISC_PRICE_LIST";

    /**
     * Properties of entity MiscPriceList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * No property here is flagged as primary key, so this DAO has no key columns.
         */
        public final static Property PriceListID = new Property(0, long.class, "PriceListID", false, "PRICE_LIST_ID");
        public final static Property MiscTypeID = new Property(1, long.class, "MiscTypeID", false, "MISC_TYPE_ID");
        public final static Property PriceCalcTypeID = new Property(2, Integer.class, "PriceCalcTypeID", false, "PRICE_CALC_TYPE_ID");
        public final static Property Value = new Property(3, Float.class, "Value", false, "VALUE");
        public final static Property Percentage = new Property(4, Float.class, "Percentage", false, "PERCENTAGE");
    }

    /**
     * Set only by the two-argument constructor. It is used to attach entities and to reach
     * PriceListsDao for deep loads.
     */
    private DaoSession daoSession;

    private String selectDeep;

    public MiscPriceListDao(DaoConfig config) {
        super(config);
    }
    
    public MiscPriceListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No PRIMARY KEY column is declared. The unique index created next makes SQLite reject a
        // second row with the same PRICE_LIST_ID and MISC_TYPE_ID pair. The same constraint prefix
        // is reused so the index is also skipped when it already exists.
        db.execSQL("CREATE TABLE " + constraint + "'MISC_PRICE_LIST' (" + //
                "'PRICE_LIST_ID' INTEGER NOT NULL ," + // 0: PriceListID
                "'MISC_TYPE_ID' INTEGER NOT NULL ," + // 1: MiscTypeID
                "'PRICE_CALC_TYPE_ID' INTEGER," + // 2: PriceCalcTypeID
                "'VALUE' REAL," + // 3: Value
                "'PERCENTAGE' REAL);"); // 4: Percentage
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MISC_PRICE_LIST_PRICE_LIST_ID_MISC_TYPE_ID" +
                " ON MISC_PRICE_LIST" +
                " (PRICE_LIST_ID,MISC_TYPE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also removes its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MISC_PRICE_LIST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MiscPriceList entity) {
        // The statement is reused, so clearing makes the unbound nullable columns below NULL
        // instead of the previous entity's values. Parameters are 1-based, with ordinal n going to
        // parameter n+1.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPriceListID());
        stmt.bindLong(2, entity.getMiscTypeID());
 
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

    @Override
    protected void attachEntity(MiscPriceList entity) {
        super.attachEntity(entity);
        // Gives the entity the session so that getPriceLists and its delete, update and refresh
        // work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so null is returned for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public MiscPriceList readEntity(Cursor cursor, int offset) {
        // offset locates this entity's five columns inside a wider row. isNull keeps the nullable
        // columns as Java null rather than 0.
        MiscPriceList entity = new MiscPriceList( //
            cursor.getLong(offset + 0), // PriceListID
            cursor.getLong(offset + 1), // MiscTypeID
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // PriceCalcTypeID
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // Value
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4) // Percentage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MiscPriceList entity, int offset) {
        // Refills an existing instance in place, using the same offsets as the constructor form.
        entity.setPriceListID(cursor.getLong(offset + 0));
        entity.setMiscTypeID(cursor.getLong(offset + 1));
        entity.setPriceCalcTypeID(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setValue(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setPercentage(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(MiscPriceList entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(MiscPriceList entity) {
        // With no primary key there is no key value, so null is returned for any entity.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        // Built once: T columns (MISC_PRICE_LIST) followed by T0 columns (PRICE_LISTS). The LEFT
        // JOIN keeps price rows that have no matching price list. The trailing space allows a
        // WHERE clause to be appended.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPriceListsDao().getAllColumns());
            builder.append(" FROM MISC_PRICE_LIST T");

            builder.append(" LEFT JOIN PRICE_LISTS T0 ON T.'PRICE_LIST_ID'=T0.'PRICE_LIST_ID'");

            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected MiscPriceList loadCurrentDeep(Cursor cursor, boolean lock) {
        // This entity occupies the first five columns, so the PriceLists columns start at index 5.
        MiscPriceList entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        PriceLists priceLists = loadCurrentOther(daoSession.getPriceListsDao(), cursor, offset);
         // setPriceLists throws DaoException on null, hence the guard. When no parent is loaded,
         // the entity keeps its PriceListID and getPriceLists resolves it lazily later.
         if(priceLists != null) {
            entity.setPriceLists(priceLists);
        }

        return entity;    
    }
    public MiscPriceList loadDeep(Long key) {
        // The single-key check runs before the null test, so it applies even to a null key.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Returns null for no row. isLast right after moveToFirst holds only for exactly one
            // row, so any larger count throws.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new MiscPriceList objects. */
    public List<MiscPriceList> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the row count. With a non-empty cursor the identity scope is locked
        // once for the loop, which is why each row passes lock=false, and the finally block
        // unlocks it even when a row fails.
        int count = cursor.getCount();
        List<MiscPriceList> list = new ArrayList<MiscPriceList>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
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
        return list;
    }
    
    protected List<MiscPriceList> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed whether loading succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    
    
    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MiscPriceList> queryDeep(String where, String... selectionArg) {
        // where follows the cached SELECT directly. For example, "WHERE T.'MISC_TYPE_ID'=?" with
        // the argument "12" returns that type's price rows. Columns should be qualified with T or
        // T0.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
    
    
}
