/*
 * Maps MiscDetails entities to the MISC_DETAILS SQLite table through greenDAO's AbstractDao. The
 * Properties ordinals, the column order in createTable, the 1-based parameters in bindValues and
 * the cursor offsets in readEntity all follow the same 0–12 column order, so a change to one must
 * be made in all of them. Deep loading joins JOB_DETAILS in a single query so that each
 * MiscDetails comes back with its JobDetails already set. getSelectDeep caches that SELECT text,
 * and loadCurrentDeep splits each joined row by this DAO's column count. The shared daoSession is
 * used to attach entities and to reach JobDetailsDao.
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
 * DAO for table "MISC_DETAILS".
 */
public class MiscDetailsDao extends AbstractDao<MiscDetails, Long> {

    public static final String TABLENAME = "MISC_DETAILS";

    /**
     * Properties of entity MiscDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal must equal the column's position in createTable and its cursor offset in
         * readEntity. Only MiscID is flagged as primary key, and it maps to INTEGER PRIMARY KEY,
         * so SQLite uses it as the rowid.
         */
        public final static Property MiscID = new Property(0, long.class, "MiscID", true, "MISC_ID");
        public final static Property JobID = new Property(1, Long.class, "JobID", false, "JOB_ID");
        public final static Property SessionID = new Property(2, int.class, "SessionID", false, "SESSION_ID");
        public final static Property Description = new Property(3, String.class, "Description", false, "DESCRIPTION");
        public final static Property RecordModified = new Property(4, String.class, "RecordModified", false, "RECORD_MODIFIED");
        public final static Property RecordState = new Property(5, int.class, "RecordState", false, "RECORD_STATE");
        public final static Property EngineerPurchase = new Property(6, short.class, "EngineerPurchase", false, "ENGINEER_PURCHASE");
        public final static Property EquipItemID = new Property(7, Long.class, "EquipItemID", false, "EQUIP_ITEM_ID");
        public final static Property MiscTypeID = new Property(8, Integer.class, "MiscTypeID", false, "MISC_TYPE_ID");
        public final static Property Price = new Property(9, Float.class, "Price", false, "PRICE");
        public final static Property Status = new Property(10, Integer.class, "Status", false, "STATUS");
        public final static Property CostOnly = new Property(11, short.class, "CostOnly", false, "COST_ONLY");
        public final static Property Cost = new Property(12, Float.class, "Cost", false, "COST");
    }

    /**
     * Set only by the two-argument constructor. attachEntity, getSelectDeep and loadCurrentDeep
     * all use it.
     */
    private DaoSession daoSession;

    /**
     * Deep SELECT text, built lazily on the first getSelectDeep call and then reused.
     */
    private String selectDeep;

    public MiscDetailsDao(DaoConfig config) {
        super(config);
    }
    
    public MiscDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement can run against a database that already has the table
        // without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MISC_DETAILS' (" + //
                "'MISC_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: MiscID
                "'JOB_ID' INTEGER," + // 1: JobID
                "'SESSION_ID' INTEGER NOT NULL ," + // 2: SessionID
                "'DESCRIPTION' TEXT," + // 3: Description
                "'RECORD_MODIFIED' TEXT NOT NULL ," + // 4: RecordModified
                "'RECORD_STATE' INTEGER NOT NULL ," + // 5: RecordState
                "'ENGINEER_PURCHASE' INTEGER NOT NULL ," + // 6: EngineerPurchase
                "'EQUIP_ITEM_ID' INTEGER," + // 7: EquipItemID
                "'MISC_TYPE_ID' INTEGER," + // 8: MiscTypeID
                "'PRICE' REAL," + // 9: Price
                "'STATUS' INTEGER," + // 10: Status
                "'COST_ONLY' INTEGER NOT NULL ," + // 11: CostOnly
                "'COST' REAL);"); // 12: Cost
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MISC_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MiscDetails entity) {
        // The statement is reused across entities. Clearing first makes every nullable column
        // skipped below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // SQLite parameters are 1-based, so the column at ordinal n goes to parameter n+1; here
        // MiscID (ordinal 0) goes to parameter 1.
        stmt.bindLong(1, entity.getMiscID());
 
        Long JobID = entity.getJobID();
        if (JobID != null) {
            stmt.bindLong(2, JobID);
        }
        stmt.bindLong(3, entity.getSessionID());
 
        String Description = entity.getDescription();
        if (Description != null) {
            stmt.bindString(4, Description);
        }
        // Bound without a null check, matching the NOT NULL constraint on RECORD_MODIFIED.
        stmt.bindString(5, entity.getRecordModified());
        stmt.bindLong(6, entity.getRecordState());
        stmt.bindLong(7, entity.getEngineerPurchase());
 
        Long EquipItemID = entity.getEquipItemID();
        if (EquipItemID != null) {
            stmt.bindLong(8, EquipItemID);
        }
 
        Integer MiscTypeID = entity.getMiscTypeID();
        if (MiscTypeID != null) {
            stmt.bindLong(9, MiscTypeID);
        }
 
        Float Price = entity.getPrice();
        if (Price != null) {
            // The Float is widened to double for binding and read back with getFloat, so the value
            // round-trips at float precision.
            stmt.bindDouble(10, Price);
        }
 
        Integer Status = entity.getStatus();
        if (Status != null) {
            stmt.bindLong(11, Status);
        }
        stmt.bindLong(12, entity.getCostOnly());
 
        Float Cost = entity.getCost();
        if (Cost != null) {
            stmt.bindDouble(13, Cost);
        }
    }

    @Override
    protected void attachEntity(MiscDetails entity) {
        super.attachEntity(entity);
        // Hands the entity the session so it can resolve its relations after being loaded or
        // inserted.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which begins at offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MiscDetails readEntity(Cursor cursor, int offset) {
        // offset locates this entity's 13 columns inside a wider row. The isNull checks keep
        // nullable SQL columns as Java null rather than 0.
        MiscDetails entity = new MiscDetails( //
            cursor.getLong(offset + 0), // MiscID
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // JobID
            cursor.getInt(offset + 2), // SessionID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Description
            cursor.getString(offset + 4), // RecordModified
            cursor.getInt(offset + 5), // RecordState
            cursor.getShort(offset + 6), // EngineerPurchase
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // EquipItemID
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // MiscTypeID
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // Price
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // Status
            cursor.getShort(offset + 11), // CostOnly
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12) // Cost
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MiscDetails entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets as the
        // constructor form above.
        entity.setMiscID(cursor.getLong(offset + 0));
        entity.setJobID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSessionID(cursor.getInt(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRecordModified(cursor.getString(offset + 4));
        entity.setRecordState(cursor.getInt(offset + 5));
        entity.setEngineerPurchase(cursor.getShort(offset + 6));
        entity.setEquipItemID(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setMiscTypeID(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setPrice(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCostOnly(cursor.getShort(offset + 11));
        entity.setCost(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MiscDetails entity, long rowId) {
        // MISC_ID is INTEGER PRIMARY KEY, so the rowid returned by the insert is the MiscID; it is
        // copied into the entity.
        entity.setMiscID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MiscDetails entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getMiscID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        // Built once: all T columns (MISC_DETAILS), then all T0 columns (JOB_DETAILS). The LEFT
        // JOIN keeps MiscDetails rows whose JOB_ID is null or has no match. The trailing space
        // lets callers append a WHERE clause directly.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getJobDetailsDao().getAllColumns());
            builder.append(" FROM MISC_DETAILS T");

            builder.append(" LEFT JOIN JOB_DETAILS T0 ON T.'JOB_ID'=T0.'JOB_ID'");

            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected MiscDetails loadCurrentDeep(Cursor cursor, boolean lock) {
        // The first getAllColumns().length columns (13 here) belong to MiscDetails, so the
        // JobDetails columns start at index 13.
        MiscDetails entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // Whatever the joined columns yield is assigned directly through setJobDetails.
        JobDetails jobDetails = loadCurrentOther(daoSession.getJobDetailsDao(), cursor, offset);
        entity.setJobDetails(jobDetails);

        return entity;    
    }
    public MiscDetails loadDeep(Long key) {
        // Requires a single-column primary key before the key is placed in the WHERE clause below.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on each primary key column of T. The key is passed as a string
        // selection argument.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // With no row the method returns null. isLast right after moveToFirst is true only
            // when exactly one row exists, so any larger count throws.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single load is not inside a locked identity-scope batch.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new MiscDetails objects. */
    public List<MiscDetails> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // The list is pre-sized to the row count; an empty cursor gives an empty list.
        List<MiscDetails> list = new ArrayList<MiscDetails>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, which is why each row passes
            // lock=false. The finally block unlocks it even if reading a row throws.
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
    
    protected List<MiscDetails> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed whether reading succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    
    
    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MiscDetails> queryDeep(String where, String... selectionArg) {
        // where is appended directly after the cached SELECT, which already ends in a space. For
        // example, where = "WHERE T.'JOB_ID'=?" with the argument "42" selects that job's rows;
        // because both tables are joined, columns should be qualified with T or T0.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
    
    
}
