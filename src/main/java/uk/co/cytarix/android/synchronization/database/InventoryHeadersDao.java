/*
 * Maps InventoryHeaders entities to and from the INVENTORY_HEADERS SQLite table through greenDAO's
 * AbstractDao. Writes go through bindValues and reads through the two readEntity variants, and
 * both depend on the same column order that createTable declares. The table has no key, so the key
 * hooks return null. Deep loading joins each header row to the MODELS table: getSelectDeep builds
 * and caches the joined SELECT, and loadDeep, queryDeep and loadAllDeepFromCursor split each
 * joined row into a header plus its Models. The DaoSession given to the two-argument constructor
 * supplies the Models DAO for these deep reads.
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
 * DAO for table "INVENTORY_HEADERS".
*/
public class InventoryHeadersDao extends AbstractDao<InventoryHeaders, Void> {

    /**
     * Same name as the quoted table in createTable and dropTable and the FROM target in
     * getSelectDeep.
     */
    public static final String TABLENAME = "INVENTORY_HEADERS";

    /**
     * Properties of entity InventoryHeaders.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal: it is the cursor offset in readEntity
         * and one less than the 1-based bind index in bindValues. For example MakeModelID has
         * ordinal 7, is bound at index 8 and is read at offset + 7. Primitive types mark NOT NULL
         * columns and boxed types mark nullable ones. Every primary-key flag is false.
         */
        public final static Property StockHeaderID = new Property(0, long.class, "StockHeaderID", false, "STOCK_HEADER_ID");
        public final static Property PartNo = new Property(1, String.class, "PartNo", false, "PART_NO");
        public final static Property Description = new Property(2, String.class, "Description", false, "DESCRIPTION");
        public final static Property SXItem = new Property(3, short.class, "SXItem", false, "SXITEM");
        public final static Property SerialNoItem = new Property(4, short.class, "SerialNoItem", false, "SERIAL_NO_ITEM");
        public final static Property ProductTaxCodeID = new Property(5, int.class, "ProductTaxCodeID", false, "PRODUCT_TAX_CODE_ID");
        public final static Property ManufacturerID = new Property(6, String.class, "ManufacturerID", false, "MANUFACTURER_ID");
        /**
         * MakeModelID is also the column that getSelectDeep joins on to reach MODELS.
         */
        public final static Property MakeModelID = new Property(7, Long.class, "MakeModelID", false, "MAKE_MODEL_ID");
        public final static Property Make = new Property(8, String.class, "Make", false, "MAKE");
        public final static Property Model = new Property(9, String.class, "Model", false, "MODEL");
        public final static Property StockUnitID = new Property(10, Integer.class, "StockUnitID", false, "STOCK_UNIT_ID");
        public final static Property StockPriceCatID = new Property(11, Integer.class, "StockPriceCatID", false, "STOCK_PRICE_CAT_ID");
        public final static Property Obsolete = new Property(12, short.class, "Obsolete", false, "OBSOLETE");
        public final static Property SupercededByID = new Property(13, Integer.class, "SupercededByID", false, "SUPERCEDED_BY_ID");
        public final static Property VanStock = new Property(14, short.class, "VanStock", false, "VAN_STOCK");
        public final static Property StockTypeID = new Property(15, short.class, "StockTypeID", false, "STOCK_TYPE_ID");
    };

    /**
     * Only the two-argument constructor sets this field. attachEntity, getSelectDeep and
     * loadCurrentDeep all read it, so with the one-argument constructor it stays null.
     */
    private DaoSession daoSession;

    /**
     * Holds the joined SELECT text once getSelectDeep has first built it.
     */
    private String selectDeep;

    public InventoryHeadersDao(DaoConfig config) {
        super(config);
    }
    
    public InventoryHeadersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Property ordinals, the bind indices in bindValues
        // and the cursor offsets in readEntity. Changing one without the others shifts every later
        // value into the wrong column.
        db.execSQL("CREATE TABLE " + constraint + "'INVENTORY_HEADERS' (" + //
                "'STOCK_HEADER_ID' INTEGER NOT NULL ," + // 0: StockHeaderID
                "'PART_NO' TEXT NOT NULL ," + // 1: PartNo
                "'DESCRIPTION' TEXT NOT NULL ," + // 2: Description
                "'SXITEM' INTEGER NOT NULL ," + // 3: SXItem
                "'SERIAL_NO_ITEM' INTEGER NOT NULL ," + // 4: SerialNoItem
                "'PRODUCT_TAX_CODE_ID' INTEGER NOT NULL ," + // 5: ProductTaxCodeID
                "'MANUFACTURER_ID' TEXT," + // 6: ManufacturerID
                "'MAKE_MODEL_ID' INTEGER," + // 7: MakeModelID
                "'MAKE' TEXT," + // 8: Make
                "'MODEL' TEXT," + // 9: Model
                "'STOCK_UNIT_ID' INTEGER," + // 10: StockUnitID
                "'STOCK_PRICE_CAT_ID' INTEGER," + // 11: StockPriceCatID
                "'OBSOLETE' INTEGER NOT NULL ," + // 12: Obsolete
                "'SUPERCEDED_BY_ID' INTEGER," + // 13: SupercededByID
                "'VAN_STOCK' INTEGER NOT NULL ," + // 14: VanStock
                "'STOCK_TYPE_ID' INTEGER NOT NULL );"); // 15: StockTypeID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INVENTORY_HEADERS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, InventoryHeaders entity) {
        // The statement is reused between entities. Clearing resets every parameter to NULL, so a
        // nullable field skipped below is written as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getStockHeaderID());
        // PartNo and Description are bound without a null check, and bindString rejects null, so
        // these NOT NULL columns need non-null values.
        stmt.bindString(2, entity.getPartNo());
        stmt.bindString(3, entity.getDescription());
        stmt.bindLong(4, entity.getSXItem());
        stmt.bindLong(5, entity.getSerialNoItem());
        stmt.bindLong(6, entity.getProductTaxCodeID());
 
        // Nullable columns are bound only when the value is present; otherwise the NULL left by
        // clearBindings is stored.
        String ManufacturerID = entity.getManufacturerID();
        if (ManufacturerID != null) {
            stmt.bindString(7, ManufacturerID);
        }
 
        Long MakeModelID = entity.getMakeModelID();
        if (MakeModelID != null) {
            stmt.bindLong(8, MakeModelID);
        }
 
        String Make = entity.getMake();
        if (Make != null) {
            stmt.bindString(9, Make);
        }
 
        String Model = entity.getModel();
        if (Model != null) {
            stmt.bindString(10, Model);
        }
 
        Integer StockUnitID = entity.getStockUnitID();
        if (StockUnitID != null) {
            stmt.bindLong(11, StockUnitID);
        }
 
        Integer StockPriceCatID = entity.getStockPriceCatID();
        if (StockPriceCatID != null) {
            stmt.bindLong(12, StockPriceCatID);
        }
        // Obsolete, VanStock and StockTypeID are primitive shorts, so they are always bound; short
        // widens to the long that bindLong takes.
        stmt.bindLong(13, entity.getObsolete());
 
        Integer SupercededByID = entity.getSupercededByID();
        if (SupercededByID != null) {
            stmt.bindLong(14, SupercededByID);
        }
        stmt.bindLong(15, entity.getVanStock());
        stmt.bindLong(16, entity.getStockTypeID());
    }

    @Override
    protected void attachEntity(InventoryHeaders entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the entity and passes the session on to it; with the
        // one-argument constructor this passes null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The key type is Void, so rows carry no key for the identity scope to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public InventoryHeaders readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column ordinals. The isNull checks keep a NULL in a
        // boxed column as null instead of letting the getter turn it into a number.
        InventoryHeaders entity = new InventoryHeaders( //
            cursor.getLong(offset + 0), // StockHeaderID
            cursor.getString(offset + 1), // PartNo
            cursor.getString(offset + 2), // Description
            cursor.getShort(offset + 3), // SXItem
            cursor.getShort(offset + 4), // SerialNoItem
            cursor.getInt(offset + 5), // ProductTaxCodeID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ManufacturerID
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // MakeModelID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Make
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // Model
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // StockUnitID
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // StockPriceCatID
            cursor.getShort(offset + 12), // Obsolete
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // SupercededByID
            cursor.getShort(offset + 14), // VanStock
            cursor.getShort(offset + 15) // StockTypeID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InventoryHeaders entity, int offset) {
        // Overwrites an existing instance field by field from the same offsets, instead of
        // allocating a new one.
        entity.setStockHeaderID(cursor.getLong(offset + 0));
        entity.setPartNo(cursor.getString(offset + 1));
        entity.setDescription(cursor.getString(offset + 2));
        entity.setSXItem(cursor.getShort(offset + 3));
        entity.setSerialNoItem(cursor.getShort(offset + 4));
        entity.setProductTaxCodeID(cursor.getInt(offset + 5));
        entity.setManufacturerID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMakeModelID(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setMake(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setModel(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStockUnitID(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setStockPriceCatID(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setObsolete(cursor.getShort(offset + 12));
        entity.setSupercededByID(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setVanStock(cursor.getShort(offset + 14));
        entity.setStockTypeID(cursor.getShort(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(InventoryHeaders entity, long rowId) {
        // With no key property, the rowId that the insert returns is discarded.
        return null;
    } 
    
    /** @inheritdoc */
    @Override
    public Void getKey(InventoryHeaders entity) {
        // Always null, because the entity has no key field to report.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class update existing InventoryHeaders rows in place.
        return true;
    }
    
    protected String getSelectDeep() {
        // Built lazily on the first call and reused afterwards; it needs daoSession to be
        // non-null.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Header columns come first under alias T and Models columns follow under T0, so the
            // Models values start right after the header's 16 columns.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getModelsDao().getAllColumns());
            builder.append(" FROM INVENTORY_HEADERS T");
            // The LEFT JOIN still returns headers whose MAKE_MODEL_ID is NULL or has no matching
            // MODELS row.
            builder.append(" LEFT JOIN MODELS T0 ON T.'MAKE_MODEL_ID'=T0.'MAKE_MODEL_ID'");
            // The trailing space lets callers append "WHERE ..." or any other clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected InventoryHeaders loadCurrentDeep(Cursor cursor, boolean lock) {
        InventoryHeaders entity = loadCurrent(cursor, 0, lock);
        // The header occupies columns 0 to 15, so the Models columns begin at offset 16, the
        // header column count.
        int offset = getAllColumns().length;

        Models models = loadCurrentOther(daoSession.getModelsDao(), cursor, offset);
        // The joined Models is attached to the header in the same pass as the header is read.
        entity.setModels(models);

        return entity;    
    }

    public InventoryHeaders loadDeep(Long key) {
        // The WHERE clause below is built from getPkColumns and given a single bound argument, so
        // exactly one key column is required.
        assertSinglePk();
        // A null key returns null without running any query.
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string selection argument for the placeholder that
        // appendColumnsEqValue writes.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. If the first row is not also the last, more than one row matched,
            // and the exception reports that count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because no outer identity-scope lock is held on this path.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every exit path: the null return, the exception and a normal
            // return.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new InventoryHeaders objects. */
    public List<InventoryHeaders> loadAllDeepFromCursor(Cursor cursor) {
        // The list is pre-sized to the row count. An empty cursor fails moveToFirst and returns an
        // empty list without taking the lock.
        int count = cursor.getCount();
        List<InventoryHeaders> list = new ArrayList<InventoryHeaders>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The identity scope is locked once for the whole loop and room is reserved for
                // count entries, so each row does not lock on its own.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // lock is false because the surrounding lock is already held.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    // Unlocking in finally releases the scope even if reading a row throws.
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<InventoryHeaders> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor even when loading fails, so callers of this method never own the
            // cursor.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<InventoryHeaders> queryDeep(String where, String... selectionArg) {
        // The where text is appended after the join's trailing space, so it must supply its own
        // keyword, for example "WHERE T.PART_NO = ?" with one selectionArg. Columns should use the
        // T and T0 aliases.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
