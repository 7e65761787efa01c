/*
 * Maps JobEquipDetails entities to and from the JOB_EQUIP_DETAILS SQLite table for greenDAO's
 * AbstractDao, keyed by the nullable Long in EQUIP_ITEM_ID. Writes go through bindValues, which
 * fills a 19-parameter statement in the same column order as createTable and Properties. Reads go
 * through readKey and readEntity at cursor offsets in that same order. Deep loads build one SELECT
 * that left-joins JOB_DETAILS and EQUIP_DETAILS, then split each result row into three entity
 * blocks by column counts. The DaoSession from the two-argument constructor is handed to attached
 * entities and supplies the joined DAOs, so the deep methods need it set.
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
 * DAO for table "JOB_EQUIP_DETAILS".
*/
public class JobEquipDetailsDao extends AbstractDao<JobEquipDetails, Long> {

    public static final String TABLENAME = "JOB_EQUIP_DETAILS";

    /**
     * Properties of entity JobEquipDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal (0 to 18) is that column's position everywhere else: bindValues binds it at
         * ordinal + 1 and readEntity reads it at offset + ordinal, so reordering a property means
         * changing createTable, bindValues and both readEntity methods with it. Only EquipItemID
         * is flagged as the primary key.
         */
        public final static Property EquipItemID = new Property(0, Long.class, "EquipItemID", true, "EQUIP_ITEM_ID");
        /**
         * JobID and EquipID use primitive long, matching their NOT NULL columns, so they are bound
         * and read without null checks.
         */
        public final static Property JobID = new Property(1, long.class, "JobID", false, "JOB_ID");
        public final static Property EquipID = new Property(2, long.class, "EquipID", false, "EQUIP_ID");
        public final static Property SvcTypeID = new Property(3, Integer.class, "SvcTypeID", false, "SVC_TYPE_ID");
        public final static Property BudgetHours = new Property(4, Float.class, "BudgetHours", false, "BUDGET_HOURS");
        public final static Property Status = new Property(5, Integer.class, "Status", false, "STATUS");
        public final static Property ReasonNotDone = new Property(6, String.class, "ReasonNotDone", false, "REASON_NOT_DONE");
        /**
         * FurtherWorkRequired and EquipRetired are primitive shorts stored in NOT NULL INTEGER
         * columns.
         */
        public final static Property FurtherWorkRequired = new Property(7, short.class, "FurtherWorkRequired", false, "FURTHER_WORK_REQUIRED");
        public final static Property FurtherWorkDescription = new Property(8, String.class, "FurtherWorkDescription", false, "FURTHER_WORK_DESCRIPTION");
        public final static Property JobFaultID = new Property(9, Integer.class, "JobFaultID", false, "JOB_FAULT_ID");
        public final static Property JobCauseID = new Property(10, Integer.class, "JobCauseID", false, "JOB_CAUSE_ID");
        public final static Property JobActionID = new Property(11, Integer.class, "JobActionID", false, "JOB_ACTION_ID");
        public final static Property SessionID = new Property(12, Integer.class, "SessionID", false, "SESSION_ID");
        public final static Property EquipRetired = new Property(13, short.class, "EquipRetired", false, "EQUIP_RETIRED");
        public final static Property ReplacementPartID = new Property(14, Long.class, "ReplacementPartID", false, "REPLACEMENT_PART_ID");
        public final static Property ReplacementEquipID = new Property(15, Long.class, "ReplacementEquipID", false, "REPLACEMENT_EQUIP_ID");
        public final static Property FlatCharge = new Property(16, Float.class, "FlatCharge", false, "FLAT_CHARGE");
        public final static Property Notes = new Property(17, String.class, "Notes", false, "NOTES");
        public final static Property SalePartID = new Property(18, Long.class, "SalePartID", false, "SALE_PART_ID");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity, getSelectDeep and
     * loadCurrentDeep all rely on it being set.
     */
    private DaoSession daoSession;


    public JobEquipDetailsDao(DaoConfig config) {
        super(config);
    }
    
    public JobEquipDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement succeeds on a database that already has the table
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // EQUIP_ITEM_ID is declared INTEGER PRIMARY KEY, so it is SQLite's rowid alias: an insert
        // with the key left NULL gets a rowid from SQLite, which updateKeyAfterInsert then copies
        // back to the entity.
        db.execSQL("CREATE TABLE " + constraint + "'JOB_EQUIP_DETAILS' (" + //
                "'EQUIP_ITEM_ID' INTEGER PRIMARY KEY ," + // 0: EquipItemID
                "'JOB_ID' INTEGER NOT NULL ," + // 1: JobID
                "'EQUIP_ID' INTEGER NOT NULL ," + // 2: EquipID
                "'SVC_TYPE_ID' INTEGER," + // 3: SvcTypeID
                "'BUDGET_HOURS' REAL," + // 4: BudgetHours
                "'STATUS' INTEGER," + // 5: Status
                "'REASON_NOT_DONE' TEXT," + // 6: ReasonNotDone
                "'FURTHER_WORK_REQUIRED' INTEGER NOT NULL ," + // 7: FurtherWorkRequired
                "'FURTHER_WORK_DESCRIPTION' TEXT," + // 8: FurtherWorkDescription
                "'JOB_FAULT_ID' INTEGER," + // 9: JobFaultID
                "'JOB_CAUSE_ID' INTEGER," + // 10: JobCauseID
                "'JOB_ACTION_ID' INTEGER," + // 11: JobActionID
                "'SESSION_ID' INTEGER," + // 12: SessionID
                "'EQUIP_RETIRED' INTEGER NOT NULL ," + // 13: EquipRetired
                "'REPLACEMENT_PART_ID' INTEGER," + // 14: ReplacementPartID
                "'REPLACEMENT_EQUIP_ID' INTEGER," + // 15: ReplacementEquipID
                "'FLAT_CHARGE' REAL," + // 16: FlatCharge
                "'NOTES' TEXT," + // 17: Notes
                "'SALE_PART_ID' INTEGER);"); // 18: SalePartID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'JOB_EQUIP_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, JobEquipDetails entity) {
        // The statement is reused across entities and every null field skips its bind, so without
        // clearing, a null field would keep the previous entity's value instead of being written
        // as NULL.
        stmt.clearBindings();
 
        // A null key is left unbound and so inserted as NULL, which lets SQLite assign the rowid.
        Long EquipItemID = entity.getEquipItemID();
        if (EquipItemID != null) {
            stmt.bindLong(1, EquipItemID);
        }
        // Primitive fields are bound unconditionally because they can never be null.
        stmt.bindLong(2, entity.getJobID());
        stmt.bindLong(3, entity.getEquipID());
 
        Integer SvcTypeID = entity.getSvcTypeID();
        if (SvcTypeID != null) {
            stmt.bindLong(4, SvcTypeID);
        }
 
        Float BudgetHours = entity.getBudgetHours();
        if (BudgetHours != null) {
            // The Float is widened to double for bindDouble; it is read back with getFloat, so
            // precision beyond float is not kept.
            stmt.bindDouble(5, BudgetHours);
        }
 
        Integer Status = entity.getStatus();
        if (Status != null) {
            stmt.bindLong(6, Status);
        }
 
        String ReasonNotDone = entity.getReasonNotDone();
        if (ReasonNotDone != null) {
            stmt.bindString(7, ReasonNotDone);
        }
        // The short flag is widened to long; EquipRetired at index 14 is handled the same way.
        stmt.bindLong(8, entity.getFurtherWorkRequired());
 
        String FurtherWorkDescription = entity.getFurtherWorkDescription();
        if (FurtherWorkDescription != null) {
            stmt.bindString(9, FurtherWorkDescription);
        }
 
        Integer JobFaultID = entity.getJobFaultID();
        if (JobFaultID != null) {
            stmt.bindLong(10, JobFaultID);
        }
 
        Integer JobCauseID = entity.getJobCauseID();
        if (JobCauseID != null) {
            stmt.bindLong(11, JobCauseID);
        }
 
        Integer JobActionID = entity.getJobActionID();
        if (JobActionID != null) {
            stmt.bindLong(12, JobActionID);
        }
 
        Integer SessionID = entity.getSessionID();
        if (SessionID != null) {
            stmt.bindLong(13, SessionID);
        }
        stmt.bindLong(14, entity.getEquipRetired());
 
        Long ReplacementPartID = entity.getReplacementPartID();
        if (ReplacementPartID != null) {
            stmt.bindLong(15, ReplacementPartID);
        }
 
        Long ReplacementEquipID = entity.getReplacementEquipID();
        if (ReplacementEquipID != null) {
            stmt.bindLong(16, ReplacementEquipID);
        }
 
        Float FlatCharge = entity.getFlatCharge();
        if (FlatCharge != null) {
            stmt.bindDouble(17, FlatCharge);
        }
 
        String Notes = entity.getNotes();
        if (Notes != null) {
            stmt.bindString(18, Notes);
        }
 
        Long SalePartID = entity.getSalePartID();
        if (SalePartID != null) {
            // Index 19 is the last parameter, matching SalePartID's ordinal 18 plus one.
            stmt.bindLong(19, SalePartID);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(JobEquipDetails entity) {
        super.attachEntity(entity);
        // Gives the entity the session so it can resolve its to-one relations lazily and run its
        // own active operations.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity block; a NULL column yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public JobEquipDetails readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader pull this entity out of a wider joined row;
        // loadCurrentDeep passes 0, so this table occupies columns 0 to 18. Nullable columns are
        // checked with isNull so NULL becomes a null wrapper rather than a zero.
        JobEquipDetails entity = new JobEquipDetails( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // EquipItemID
            cursor.getLong(offset + 1), // JobID
            cursor.getLong(offset + 2), // EquipID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // SvcTypeID
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4), // BudgetHours
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // Status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ReasonNotDone
            cursor.getShort(offset + 7), // FurtherWorkRequired
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // FurtherWorkDescription
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // JobFaultID
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // JobCauseID
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // JobActionID
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // SessionID
            cursor.getShort(offset + 13), // EquipRetired
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // ReplacementPartID
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // ReplacementEquipID
            cursor.isNull(offset + 16) ? null : cursor.getFloat(offset + 16), // FlatCharge
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // Notes
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18) // SalePartID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, JobEquipDetails entity, int offset) {
        // In-place variant used to refresh an existing instance; it assigns every field, so no
        // stale value survives from the previous state.
        entity.setEquipItemID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJobID(cursor.getLong(offset + 1));
        entity.setEquipID(cursor.getLong(offset + 2));
        entity.setSvcTypeID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBudgetHours(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setReasonNotDone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFurtherWorkRequired(cursor.getShort(offset + 7));
        entity.setFurtherWorkDescription(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setJobFaultID(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setJobCauseID(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setJobActionID(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSessionID(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setEquipRetired(cursor.getShort(offset + 13));
        entity.setReplacementPartID(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setReplacementEquipID(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setFlatCharge(cursor.isNull(offset + 16) ? null : cursor.getFloat(offset + 16));
        entity.setNotes(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSalePartID(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(JobEquipDetails entity, long rowId) {
        // The rowid returned by the insert becomes the key, e.g. inserting with EquipItemID null
        // and SQLite returning 57 sets EquipItemID to 57 and returns 57.
        entity.setEquipItemID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(JobEquipDetails entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getEquipItemID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls for this entity type.
        return true;
    }
    
    /**
     * Cached deep SELECT text, built lazily on first use and reused for the life of this DAO.
     */
    private String selectDeep;
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Columns are appended in the order T (this table), T0 (JOB_DETAILS), T1
            // (EQUIP_DETAILS); loadCurrentDeep's offsets depend on exactly this order.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getJobDetailsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getEquipDetailsDao().getAllColumns());
            builder.append(" FROM JOB_EQUIP_DETAILS T");
            // LEFT JOIN keeps rows whose JOB_ID or EQUIP_ID has no match, with the joined block's
            // columns all NULL.
            builder.append(" LEFT JOIN JOB_DETAILS T0 ON T.'JOB_ID'=T0.'JOB_ID'");
            builder.append(" LEFT JOIN EQUIP_DETAILS T1 ON T.'EQUIP_ID'=T1.'EQUIP_ID'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected JobEquipDetails loadCurrentDeep(Cursor cursor, boolean lock) {
        // The main entity is read from offset 0; lock is passed through to loadCurrent.
        JobEquipDetails entity = loadCurrent(cursor, 0, lock);
        // Offsets advance by column counts: this table has 19 columns, so JobDetails starts at 19
        // and EquipDetails at 19 plus the JobDetails column count.
        int offset = getAllColumns().length;

        JobDetails jobDetails = loadCurrentOther(daoSession.getJobDetailsDao(), cursor, offset);
         // When loadCurrentOther returns null, the relation is left untouched rather than set to
         // null.
         if(jobDetails != null) {
            entity.setJobDetails(jobDetails);
        }
        offset += daoSession.getJobDetailsDao().getAllColumns().length;

        EquipDetails equipDetails = loadCurrentOther(daoSession.getEquipDetailsDao(), cursor, offset);
         if(equipDetails != null) {
            entity.setEquipDetails(equipDetails);
        }

        return entity;    
    }
    
    public JobEquipDetails loadDeep(Long key) {
        // Precondition: a single primary-key column, since the key is bound as exactly one
        // argument.
        assertSinglePk();
        // A null key returns null without querying.
        if (key == null) {
            return null;
        }
    
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends the equality condition on T's primary-key column with a placeholder filled from
        // keyArray.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows give null and more than one row throws with the count; the finally block
            // closes the cursor on every path.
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
    
    /** Reads all available rows from the given cursor and returns a list of new JobEquipDetails objects. */ 
    public List<JobEquipDetails> loadAllDeepFromCursor(Cursor cursor) {
        // The list is presized to the row count.
        int count = cursor.getCount();
        List<JobEquipDetails> list = new ArrayList<JobEquipDetails>(count);
        
        // An empty cursor returns an empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count entries,
            // which is why loadCurrentDeep is called with lock false; the finally block unlocks it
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
    
    protected List<JobEquipDetails> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // The cursor is closed whether loading succeeds or throws, so callers of this method
            // must not reuse it.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<JobEquipDetails> queryDeep(String where, String... selectionArg) {
        // The where text is appended after the deep SELECT's trailing space, so it must start with
        // its own keyword (e.g. "WHERE T.JOB_ID=?"), and columns should be qualified with T, T0 or
        // T1 because JOB_ID and EQUIP_ID appear in more than one joined table.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
