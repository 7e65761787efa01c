/*
 * Maps ServicePriceList to the SERVICE_PRICE_LIST SQLite table through greenDAO. It creates and
 * drops the table, binds entity fields to statement parameters for writes, and rebuilds entities
 * from cursor columns by position. The table has no primary key, so the key type is Void and the
 * key hooks return null; a unique index on the price list and item ID pair keeps that pair unique.
 * The deep-load methods add a LEFT JOIN to PRICE_LISTS so entities arrive with their PriceLists
 * parent set, using the DaoSession from the two-argument constructor. Column positions 0 to 8 are
 * shared by createTable, Properties, bindValues and both readEntity methods.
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

public class ServicePriceListDao extends AbstractDao<ServicePriceList, Void> {

    public static final String TABLENAME = "SERVICE_PRICE_LIST";

    /**
     * Builds the joined SELECT once and caches it in selectDeep. This table's columns come first
     * under alias T, then every PriceLists column under T0, and the trailing space lets callers
     * append a WHERE clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPriceListsDao().getAllColumns());
            builder.append(" FROM SERVICE_PRICE_LIST T");

            // LEFT JOIN keeps rows whose PRICE_LIST_ID has no matching price list; those rows come
            // back with every T0 column NULL.
            builder.append(" LEFT JOIN PRICE_LISTS T0 ON T.'PRICE_LIST_ID'=T0.'PRICE_LIST_ID'");

            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected ServicePriceList loadCurrentDeep(Cursor cursor, boolean lock) {
        ServicePriceList entity = loadCurrent(cursor, 0, lock);
        // Joined columns start right after this table's own columns, nine per Properties, so
        // PriceLists is read from index 9 onward.
        int offset = getAllColumns().length;

        PriceLists priceLists = loadCurrentOther(daoSession.getPriceListsDao(), cursor, offset);
        // When loadCurrentOther yields null the relation is left unresolved, since setPriceLists
        // throws on null.
        if (priceLists != null) {
            entity.setPriceLists(priceLists);
        }

        return entity;
    }

    public ServicePriceList loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running any query.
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
            // Zero rows gives null, more than one row throws IllegalStateException carrying the
            // row count, and the finally block closes the cursor on every path.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because no identity-scope lock is already held, unlike the batch
            // path below.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ServicePriceList objects. */
    public List<ServicePriceList> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<ServicePriceList> list = new ArrayList<ServicePriceList>(count);
        
        // An empty cursor returns an empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and sized for count rows,
            // which is why each row is loaded with lock false; the finally block releases the lock
            // even if a row fails.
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
    
    protected List<ServicePriceList> loadDeepAllAndCloseCursor(Cursor cursor) {
        // Closes the cursor whether reading succeeds or throws; loadAllDeepFromCursor itself
        // leaves closing to its caller.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ServicePriceList> queryDeep(String where, String... selectionArg) {
        // The where text is appended right after the select's trailing space, so it must carry its
        // own WHERE keyword and can name columns through aliases T and T0; selectionArg fills its
        // placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 

    public ServicePriceListDao(DaoConfig config) {
        // With this constructor the local daoSession field stays null, so the deep queries and
        // attachEntity have no DaoSession to use.
        super(config);
    }
    
    public ServicePriceListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept with its concrete DaoSession type so the deep queries can call getPriceListsDao and
        // attached entities can load their parent lazily.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix guards both the table and its unique index, so calling
        // again with ifNotExists true on an existing schema does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SERVICE_PRICE_LIST' (" + //
                "'PRICE_LIST_ID' INTEGER NOT NULL ," + // 0: PriceListID
                "'PRICE_LIST_ITEM_ID' INTEGER NOT NULL ," + // 1: PriceListItemID
                "'EQUIP_CAT_ID' INTEGER," + // 2: EquipCatID
                "'EQUIP_TYPE_ID' INTEGER," + // 3: EquipTypeID
                "'EQUIP_SUB_TYPE_ID' INTEGER," + // 4: EquipSubTypeID
                "'SVC_TYPE_ID' INTEGER," + // 5: SvcTypeID
                "'PRICE_CALC_TYPE_ID' INTEGER," + // 6: PriceCalcTypeID
                "'VALUE' REAL," + // 7: Value
                "'PERCENTAGE' REAL);"); // 8: Percentage
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SERVICE_PRICE_LIST_PRICE_LIST_ID_PRICE_LIST_ITEM_ID ON SERVICE_PRICE_LIST" +
                " (PRICE_LIST_ID,PRICE_LIST_ITEM_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SERVICE_PRICE_LIST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ServicePriceList entity) {
        // Null fields are skipped rather than bound, so clearing first makes them write NULL
        // instead of keeping a previous entity's value in a reused statement.
        stmt.clearBindings();
        // Parameter indexes are 1-based, one more than the column position; for example Value at
        // column 7 binds to index 8.
        stmt.bindLong(1, entity.getPriceListID());
        stmt.bindLong(2, entity.getPriceListItemID());
 
        Integer EquipCatID = entity.getEquipCatID();
        if (EquipCatID != null) {
            stmt.bindLong(3, EquipCatID);
        }
 
        Integer EquipTypeID = entity.getEquipTypeID();
        if (EquipTypeID != null) {
            stmt.bindLong(4, EquipTypeID);
        }
 
        Integer EquipSubTypeID = entity.getEquipSubTypeID();
        if (EquipSubTypeID != null) {
            stmt.bindLong(5, EquipSubTypeID);
        }
 
        Integer SvcTypeID = entity.getSvcTypeID();
        if (SvcTypeID != null) {
            stmt.bindLong(6, SvcTypeID);
        }
 
        Integer PriceCalcTypeID = entity.getPriceCalcTypeID();
        if (PriceCalcTypeID != null) {
            stmt.bindLong(7, PriceCalcTypeID);
        }
 
        Float Value = entity.getValue();
        if (Value != null) {
            stmt.bindDouble(8, Value);
        }
 
        Float Percentage = entity.getPercentage();
        if (Percentage != null) {
            stmt.bindDouble(9, Percentage);
        }
    }

    @Override
    protected void attachEntity(ServicePriceList entity) {
        super.attachEntity(entity);
        // Hands the session to each entity the DAO attaches, enabling its delete, update, refresh
        // and lazy getPriceLists.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
         // With no primary key there is nothing to read, so every row yields a null key.
         return null;   
    }    

    /** @inheritdoc */
    @Override
    public ServicePriceList readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first so SQL NULL becomes Java null rather than
        // a number; the two NOT NULL ID columns are read directly.
        ServicePriceList entity = new ServicePriceList( //
            cursor.getLong(offset + 0), // PriceListID
            cursor.getLong(offset + 1), // PriceListItemID
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // EquipCatID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // EquipTypeID
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // EquipSubTypeID
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // SvcTypeID
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // PriceCalcTypeID
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // Value
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8) // Percentage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ServicePriceList entity, int offset) {
        // Overwrites each field of an existing entity in place from the same column positions,
        // keeping its session and cached parent; getPriceLists refetches the parent only if
        // PriceListID changed.
        entity.setPriceListID(cursor.getLong(offset + 0));
        entity.setPriceListItemID(cursor.getLong(offset + 1));
        entity.setEquipCatID(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setEquipTypeID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setEquipSubTypeID(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSvcTypeID(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPriceCalcTypeID(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setValue(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setPercentage(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ServicePriceList entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ServicePriceList entity) {
        // Always null, matching the Void key type and the table's lack of a primary key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Filled lazily by getSelectDeep; null until the first deep query.
     */
    private String selectDeep;
    
    /**
     * Each ordinal equals the column position used by readEntity and is one less than the
     * bindValues index; every property is flagged as non-key, matching the keyless table.
     */
    public static class Properties {
        public final static Property PriceListID = new Property(0, long.class, "PriceListID", false, "PRICE_LIST_ID");
        public final static Property PriceListItemID = new Property(1, long.class, "PriceListItemID", false, "PRICE_LIST_ITEM_ID");
        public final static Property EquipCatID = new Property(2, Integer.class, "EquipCatID", false, "EQUIP_CAT_ID");
        public final static Property EquipTypeID = new Property(3, Integer.class, "EquipTypeID", false, "EQUIP_TYPE_ID");
        public final static Property EquipSubTypeID = new Property(4, Integer.class, "EquipSubTypeID", false, "EQUIP_SUB_TYPE_ID");
        public final static Property SvcTypeID = new Property(5, Integer.class, "SvcTypeID", false, "SVC_TYPE_ID");
        public final static Property PriceCalcTypeID = new Property(6, Integer.class, "PriceCalcTypeID", false, "PRICE_CALC_TYPE_ID");
        public final static Property Value = new Property(7, Float.class, "Value", false, "VALUE");
        public final static Property Percentage = new Property(8, Float.class, "Percentage", false, "PERCENTAGE");
    };

    private DaoSession daoSession;

}
