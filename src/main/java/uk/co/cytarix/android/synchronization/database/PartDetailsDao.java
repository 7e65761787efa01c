/*
 * Maps PartDetails entities to and from rows of the PART_DETAILS table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. bindValues writes an entity's fields
 * into a prepared statement by column position, and readKey and both readEntity methods read them
 * back from a cursor starting at a given offset. Deep loading builds one SELECT that joins
 * JOB_DETAILS and MODELS. loadCurrentDeep then reads the part from the first column range and each
 * joined entity from the ranges after it, so the column order in getSelectDeep and the offset
 * arithmetic must stay in step. The DaoSession passed to the two-argument constructor is shared:
 * it is attached to each loaded entity and supplies the related DAOs used for the joins.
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
 * DAO for table "PART_DETAILS".
*/
public class PartDetailsDao extends AbstractDao<PartDetails, Long> {

    public static final String TABLENAME = "PART_DETAILS";

    /**
     * Properties of entity PartDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal that readEntity adds to its offset, and
         * bindValues binds at ordinal plus one. The true flag marks PartID as the only primary-key
         * property.
         */
        public final static Property PartID = new Property(0, Long.class, "PartID", true, "PART_ID");
        /**
         * A primitive long type here matches the NOT NULL JOB_ID column, so the value is bound and
         * read without a null check.
         */
        public final static Property JobID = new Property(1, long.class, "JobID", false, "JOB_ID");
        public final static Property SessionID = new Property(2, Integer.class, "SessionID", false, "SESSION_ID");
        public final static Property PartNo = new Property(3, String.class, "PartNo", false, "PART_NO");
        public final static Property Description = new Property(4, String.class, "Description", false, "DESCRIPTION");
        public final static Property StockHeaderID = new Property(5, Long.class, "StockHeaderID", false, "STOCK_HEADER_ID");
        public final static Property StockState = new Property(6, Integer.class, "StockState", false, "STOCK_STATE");
        public final static Property Qty = new Property(7, Integer.class, "Qty", false, "QTY");
        /**
         * Each short-typed property matches a NOT NULL INTEGER column and is read back with
         * getShort, so stored values outside the short range would not survive a round trip.
         */
        public final static Property SX = new Property(8, short.class, "SX", false, "SX");
        public final static Property SerialNoItem = new Property(9, short.class, "SerialNoItem", false, "SERIAL_NO_ITEM");
        public final static Property SXItem = new Property(10, short.class, "SXItem", false, "SXITEM");
        public final static Property PriceUsed = new Property(11, Float.class, "PriceUsed", false, "PRICE_USED");
        public final static Property DiscUsed = new Property(12, Float.class, "DiscUsed", false, "DISC_USED");
        public final static Property ProductTaxCodeID = new Property(13, Integer.class, "ProductTaxCodeID", false, "PRODUCT_TAX_CODE_ID");
        public final static Property FixedPrice = new Property(14, short.class, "FixedPrice", false, "FIXED_PRICE");
        /**
         * RecordModified is a String but its column is NOT NULL, so unlike the other strings it
         * must be non-null before the entity is written.
         */
        public final static Property RecordModified = new Property(15, String.class, "RecordModified", false, "RECORD_MODIFIED");
        public final static Property PriceStandard = new Property(16, Float.class, "PriceStandard", false, "PRICE_STANDARD");
        public final static Property MakeModelID = new Property(17, Long.class, "MakeModelID", false, "MAKE_MODEL_ID");
        public final static Property Make = new Property(18, String.class, "Make", false, "MAKE");
        public final static Property Model = new Property(19, String.class, "Model", false, "MODEL");
        public final static Property StockUnitID = new Property(20, Long.class, "StockUnitID", false, "STOCK_UNIT_ID");
        public final static Property Notes = new Property(21, String.class, "Notes", false, "NOTES");
        public final static Property BookedOut = new Property(22, short.class, "BookedOut", false, "BOOKED_OUT");
        public final static Property StoreID = new Property(23, Long.class, "StoreID", false, "STORE_ID");
        public final static Property RecordState = new Property(24, Integer.class, "RecordState", false, "RECORD_STATE");
        public final static Property EngineerPurchase = new Property(25, short.class, "EngineerPurchase", false, "ENGINEER_PURCHASE");
    };

    /**
     * This stays null when the one-argument constructor is used; attachEntity then attaches null,
     * and the deep-loading methods need it to reach the related DAOs.
     */
    private DaoSession daoSession;


    public PartDetailsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session for attachEntity and for looking up the JobDetails and Models DAOs in the
     * deep joins.
     */
    public PartDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals. Wrapper-typed properties get nullable
        // columns; primitive ones and RECORD_MODIFIED get NOT NULL. Because PART_ID is INTEGER
        // PRIMARY KEY, it aliases SQLite's rowid, so a row inserted with no PART_ID gets a
        // generated one.
        db.execSQL("CREATE TABLE " + constraint + "'PART_DETAILS' (" + //
                "'PART_ID' INTEGER PRIMARY KEY ," + // 0: PartID
                "'JOB_ID' INTEGER NOT NULL ," + // 1: JobID
                "'SESSION_ID' INTEGER," + // 2: SessionID
                "'PART_NO' TEXT," + // 3: PartNo
                "'DESCRIPTION' TEXT," + // 4: Description
                "'STOCK_HEADER_ID' INTEGER," + // 5: StockHeaderID
                "'STOCK_STATE' INTEGER," + // 6: StockState
                "'QTY' INTEGER," + // 7: Qty
                "'SX' INTEGER NOT NULL ," + // 8: SX
                "'SERIAL_NO_ITEM' INTEGER NOT NULL ," + // 9: SerialNoItem
                "'SXITEM' INTEGER NOT NULL ," + // 10: SXItem
                "'PRICE_USED' REAL," + // 11: PriceUsed
                "'DISC_USED' REAL," + // 12: DiscUsed
                "'PRODUCT_TAX_CODE_ID' INTEGER," + // 13: ProductTaxCodeID
                "'FIXED_PRICE' INTEGER NOT NULL ," + // 14: FixedPrice
                "'RECORD_MODIFIED' TEXT NOT NULL ," + // 15: RecordModified
                "'PRICE_STANDARD' REAL," + // 16: PriceStandard
                "'MAKE_MODEL_ID' INTEGER," + // 17: MakeModelID
                "'MAKE' TEXT," + // 18: Make
                "'MODEL' TEXT," + // 19: Model
                "'STOCK_UNIT_ID' INTEGER," + // 20: StockUnitID
                "'NOTES' TEXT," + // 21: Notes
                "'BOOKED_OUT' INTEGER NOT NULL ," + // 22: BookedOut
                "'STORE_ID' INTEGER," + // 23: StoreID
                "'RECORD_STATE' INTEGER," + // 24: RecordState
                "'ENGINEER_PURCHASE' INTEGER NOT NULL );"); // 25: EngineerPurchase
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PART_DETAILS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PartDetails entity) {
        // Clearing first matters because the statement is reused: a parameter skipped for a null
        // field must read as NULL, not keep the previous entity's value.
        stmt.clearBindings();
 
        // A null PartID leaves parameter 1 unbound (NULL), so SQLite assigns the row id, which
        // updateKeyAfterInsert copies back.
        Long PartID = entity.getPartID();
        if (PartID != null) {
            stmt.bindLong(1, PartID);
        }
        // The bind index is the ordinal plus one; for example, JobID has ordinal 1 and is bound at
        // index 2.
        stmt.bindLong(2, entity.getJobID());
 
        Integer SessionID = entity.getSessionID();
        if (SessionID != null) {
            stmt.bindLong(3, SessionID);
        }
 
        String PartNo = entity.getPartNo();
        if (PartNo != null) {
            stmt.bindString(4, PartNo);
        }
 
        String Description = entity.getDescription();
        if (Description != null) {
            stmt.bindString(5, Description);
        }
 
        Long StockHeaderID = entity.getStockHeaderID();
        if (StockHeaderID != null) {
            stmt.bindLong(6, StockHeaderID);
        }
 
        Integer StockState = entity.getStockState();
        if (StockState != null) {
            stmt.bindLong(7, StockState);
        }
 
        Integer Qty = entity.getQty();
        if (Qty != null) {
            stmt.bindLong(8, Qty);
        }
        // The three short fields are always bound, since the schema declares them NOT NULL.
        stmt.bindLong(9, entity.getSX());
        stmt.bindLong(10, entity.getSerialNoItem());
        stmt.bindLong(11, entity.getSXItem());
 
        Float PriceUsed = entity.getPriceUsed();
        if (PriceUsed != null) {
            // The float is widened to double for binding and narrowed again by getFloat when the
            // row is read back.
            stmt.bindDouble(12, PriceUsed);
        }
 
        Float DiscUsed = entity.getDiscUsed();
        if (DiscUsed != null) {
            stmt.bindDouble(13, DiscUsed);
        }
 
        Integer ProductTaxCodeID = entity.getProductTaxCodeID();
        if (ProductTaxCodeID != null) {
            stmt.bindLong(14, ProductTaxCodeID);
        }
        stmt.bindLong(15, entity.getFixedPrice());
        // This is bound without a null check; Android's bindString rejects null with
        // IllegalArgumentException, so RecordModified must be set before insert or update.
        stmt.bindString(16, entity.getRecordModified());
 
        Float PriceStandard = entity.getPriceStandard();
        if (PriceStandard != null) {
            stmt.bindDouble(17, PriceStandard);
        }
 
        Long MakeModelID = entity.getMakeModelID();
        if (MakeModelID != null) {
            stmt.bindLong(18, MakeModelID);
        }
 
        String Make = entity.getMake();
        if (Make != null) {
            stmt.bindString(19, Make);
        }
 
        String Model = entity.getModel();
        if (Model != null) {
            stmt.bindString(20, Model);
        }
 
        Long StockUnitID = entity.getStockUnitID();
        if (StockUnitID != null) {
            stmt.bindLong(21, StockUnitID);
        }
 
        String Notes = entity.getNotes();
        if (Notes != null) {
            stmt.bindString(22, Notes);
        }
        stmt.bindLong(23, entity.getBookedOut());
 
        Long StoreID = entity.getStoreID();
        if (StoreID != null) {
            stmt.bindLong(24, StoreID);
        }
 
        Integer RecordState = entity.getRecordState();
        if (RecordState != null) {
            stmt.bindLong(25, RecordState);
        }
        // Index 26 is the last of the 26 columns, which fixes the statement's parameter count.
        stmt.bindLong(26, entity.getEngineerPurchase());
    }

    @Override
    protected void attachEntity(PartDetails entity) {
        super.attachEntity(entity);
        // Gives the entity the session so its relation getters and active operations can work once
        // it is attached to this DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the range starting at offset; a NULL PART_ID yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PartDetails readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the ordinal order. Nullable columns are tested with isNull
        // so SQL NULL becomes Java null rather than a zero from the getter, while NOT NULL columns
        // are read directly.
        PartDetails entity = new PartDetails( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // PartID
            cursor.getLong(offset + 1), // JobID
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // SessionID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // PartNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Description
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // StockHeaderID
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // StockState
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // Qty
            cursor.getShort(offset + 8), // SX
            cursor.getShort(offset + 9), // SerialNoItem
            cursor.getShort(offset + 10), // SXItem
            cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11), // PriceUsed
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // DiscUsed
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // ProductTaxCodeID
            cursor.getShort(offset + 14), // FixedPrice
            cursor.getString(offset + 15), // RecordModified
            cursor.isNull(offset + 16) ? null : cursor.getFloat(offset + 16), // PriceStandard
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // MakeModelID
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // Make
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // Model
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // StockUnitID
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // Notes
            cursor.getShort(offset + 22), // BookedOut
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // StoreID
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // RecordState
            cursor.getShort(offset + 25) // EngineerPurchase
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PartDetails entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same per-column null
        // handling as the constructing overload.
        entity.setPartID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJobID(cursor.getLong(offset + 1));
        entity.setSessionID(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPartNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStockHeaderID(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setStockState(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setQty(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSX(cursor.getShort(offset + 8));
        entity.setSerialNoItem(cursor.getShort(offset + 9));
        entity.setSXItem(cursor.getShort(offset + 10));
        entity.setPriceUsed(cursor.isNull(offset + 11) ? null : cursor.getFloat(offset + 11));
        entity.setDiscUsed(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
        entity.setProductTaxCodeID(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setFixedPrice(cursor.getShort(offset + 14));
        entity.setRecordModified(cursor.getString(offset + 15));
        entity.setPriceStandard(cursor.isNull(offset + 16) ? null : cursor.getFloat(offset + 16));
        entity.setMakeModelID(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setMake(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setModel(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setStockUnitID(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setNotes(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setBookedOut(cursor.getShort(offset + 22));
        entity.setStoreID(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setRecordState(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setEngineerPurchase(cursor.getShort(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PartDetails entity, long rowId) {
        // The generated row id equals PART_ID because of the INTEGER PRIMARY KEY alias, so it
        // becomes the entity's key directly.
        entity.setPartID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PartDetails entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getPartID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Holds the deep-select SQL, built once on first use and reused afterwards.
     */
    private String selectDeep;
    
    /**
     * Selects all PartDetails columns (alias T), then JobDetails (T0), then Models (T1). That
     * order is what loadCurrentDeep's offsets depend on. The LEFT JOINs keep parts that have no
     * matching job or model, with NULLs in the joined columns. The trailing space lets callers
     * append a clause directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getJobDetailsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getModelsDao().getAllColumns());
            builder.append(" FROM PART_DETAILS T");
            builder.append(" LEFT JOIN JOB_DETAILS T0 ON T.'JOB_ID'=T0.'JOB_ID'");
            builder.append(" LEFT JOIN MODELS T1 ON T.'MAKE_MODEL_ID'=T1.'MAKE_MODEL_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected PartDetails loadCurrentDeep(Cursor cursor, boolean lock) {
        // The part is read from offset 0, and the lock flag is passed on to the identity-scope
        // handling.
        PartDetails entity = loadCurrent(cursor, 0, lock);
        // The joined columns start after the part's own columns; with 26 PartDetails columns,
        // JobDetails starts at index 26.
        int offset = getAllColumns().length;

        JobDetails jobDetails = loadCurrentOther(daoSession.getJobDetailsDao(), cursor, offset);
         // A null job result leaves any existing job relation on the entity as it was, whereas the
         // models value below is assigned even when null.
         if(jobDetails != null) {
            entity.setJobDetails(jobDetails);
        }
        // The offset must move past every JobDetails column, or the Models fields would be read
        // from the wrong columns.
        offset += daoSession.getJobDetailsDao().getAllColumns().length;

        Models models = loadCurrentOther(daoSession.getModelsDao(), cursor, offset);
        entity.setModels(models);

        return entity;    
    }
     
    public PartDetails loadDeep(Long key) {
        // Requires the entity to have exactly one primary-key column, since the WHERE clause binds
        // a single argument.
        assertSinglePk();
        // A null key returns null without querying.
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test with a placeholder for each key column, qualified by alias T;
        // the key is passed as its string form.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null. More than one row throws IllegalStateException with the row
            // count, since a key lookup must be unique.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes true so this single load locks the identity scope itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new PartDetails objects. */
    public List<PartDetails> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized to the row count up front.
        int count = cursor.getCount();
        List<PartDetails> list = new ArrayList<PartDetails>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole batch and room is reserved for every
            // row, which is why each row is loaded with lock false. The finally block unlocks it
            // even if reading a row throws.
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
    
    /**
     * The cursor is closed even when reading throws.
     */
    protected List<PartDetails> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<PartDetails> queryDeep(String where, String... selectionArg) {
        // The clause is appended right after the select's trailing space, so it must begin with a
        // keyword such as WHERE and refer to part columns through alias T. Each selection argument
        // fills one placeholder in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
