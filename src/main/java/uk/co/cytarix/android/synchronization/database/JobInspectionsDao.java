/*
 * Maps JobInspections entities to the JOB_INSPECTIONS SQLite table through greenDAO's AbstractDao,
 * keyed by the nullable Long InspectID. Writes go through bindValues, which fills statement
 * parameters in the column order that createTable declares and that Properties numbers. Reads go
 * through readKey and the two readEntity variants, which rely on that same order, counted from a
 * cursor offset. The deep-load methods build one SELECT that left-joins JOB_DETAILS and
 * JOB_EQUIP_DETAILS, then split each cursor row by column counts to fill the entity and its two
 * related objects. Those deep methods, and attachEntity, use the DaoSession passed to the
 * two-argument constructor.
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
 * DAO for table "JOB_INSPECTIONS".
*/
public class JobInspectionsDao extends AbstractDao<JobInspections, Long> {

    public static final String TABLENAME = "JOB_INSPECTIONS";

    /**
     * Properties of entity JobInspections.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 12 are the column positions used by readEntity, and by bindValues shifted
         * by one because statement parameter indices start at 1. InspectID is the only property
         * flagged as primary key.
         */
        public final static Property InspectID = new Property(0, Long.class, "InspectID", true, "INSPECT_ID");
        public final static Property InspectTemplateID = new Property(1, int.class, "InspectTemplateID", false, "INSPECT_TEMPLATE_ID");
        public final static Property JobID = new Property(2, long.class, "JobID", false, "JOB_ID");
        public final static Property SessionID = new Property(3, Integer.class, "SessionID", false, "SESSION_ID");
        public final static Property EquipItemID = new Property(4, Long.class, "EquipItemID", false, "EQUIP_ITEM_ID");
        public final static Property Notes = new Property(5, String.class, "Notes", false, "NOTES");
        public final static Property Recommendations = new Property(6, String.class, "Recommendations", false, "RECOMMENDATIONS");
        public final static Property CustomerSignature = new Property(7, byte[].class, "CustomerSignature", false, "CUSTOMER_SIGNATURE");
        public final static Property CustomerSignatureName = new Property(8, String.class, "CustomerSignatureName", false, "CUSTOMER_SIGNATURE_NAME");
        public final static Property CustomerNotPresent = new Property(9, Short.class, "CustomerNotPresent", false, "CUSTOMER_NOT_PRESENT");
        public final static Property EngineerSignature = new Property(10, byte[].class, "EngineerSignature", false, "ENGINEER_SIGNATURE");
        public final static Property ReasonNotDoneID = new Property(11, Integer.class, "ReasonNotDoneID", false, "REASON_NOT_DONE_ID");
        public final static Property Status = new Property(12, Integer.class, "Status", false, "STATUS");
    };

    /**
     * Set only by the two-argument constructor and null with the config-only one, yet
     * getSelectDeep and loadCurrentDeep dereference it, so deep queries need a DAO built with a
     * session.
     */
    private DaoSession daoSession;


    public JobInspectionsDao(DaoConfig config) {
        super(config);
    }
    
    public JobInspectionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing instead of raising
        // an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring INSPECT_ID as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so an insert
        // with no bound ID gets a generated one, which updateKeyAfterInsert copies back into the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "'JOB_INSPECTIONS' (" + //
                "'INSPECT_ID' INTEGER PRIMARY KEY ," + // 0: InspectID
                "'INSPECT_TEMPLATE_ID' INTEGER NOT NULL ," + // 1: InspectTemplateID
                "'JOB_ID' INTEGER NOT NULL ," + // 2: JobID
                "'SESSION_ID' INTEGER," + // 3: SessionID
                "'EQUIP_ITEM_ID' INTEGER," + // 4: EquipItemID
                "'NOTES' TEXT," + // 5: Notes
                "'RECOMMENDATIONS' TEXT," + // 6: Recommendations
                "'CUSTOMER_SIGNATURE' BLOB," + // 7: CustomerSignature
                "'CUSTOMER_SIGNATURE_NAME' TEXT," + // 8: CustomerSignatureName
                "'CUSTOMER_NOT_PRESENT' INTEGER," + // 9: CustomerNotPresent
                "'ENGINEER_SIGNATURE' BLOB," + // 10: EngineerSignature
                "'REASON_NOT_DONE_ID' INTEGER," + // 11: ReasonNotDoneID
                "'STATUS' INTEGER);"); // 12: Status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'JOB_INSPECTIONS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, JobInspections entity) {
        // The statement is reused across entities, so bindings left from the previous one must be
        // cleared. Any parameter skipped below then stays SQL NULL.
        stmt.clearBindings();
 
        // The parameter index is the property ordinal plus one. A null InspectID leaves parameter
        // 1 unbound, so SQLite assigns the key.
        Long InspectID = entity.getInspectID();
        if (InspectID != null) {
            stmt.bindLong(1, InspectID);
        }
        // Template and job IDs are primitives and are always bound, matching their NOT NULL
        // columns.
        stmt.bindLong(2, entity.getInspectTemplateID());
        stmt.bindLong(3, entity.getJobID());
 
        Integer SessionID = entity.getSessionID();
        if (SessionID != null) {
            stmt.bindLong(4, SessionID);
        }
 
        Long EquipItemID = entity.getEquipItemID();
        if (EquipItemID != null) {
            stmt.bindLong(5, EquipItemID);
        }
 
        String Notes = entity.getNotes();
        if (Notes != null) {
            stmt.bindString(6, Notes);
        }
 
        String Recommendations = entity.getRecommendations();
        if (Recommendations != null) {
            stmt.bindString(7, Recommendations);
        }
 
        byte[] CustomerSignature = entity.getCustomerSignature();
        if (CustomerSignature != null) {
            stmt.bindBlob(8, CustomerSignature);
        }
 
        String CustomerSignatureName = entity.getCustomerSignatureName();
        if (CustomerSignatureName != null) {
            stmt.bindString(9, CustomerSignatureName);
        }
 
        Short CustomerNotPresent = entity.getCustomerNotPresent();
        if (CustomerNotPresent != null) {
            stmt.bindLong(10, CustomerNotPresent);
        }
 
        byte[] EngineerSignature = entity.getEngineerSignature();
        if (EngineerSignature != null) {
            stmt.bindBlob(11, EngineerSignature);
        }
 
        Integer ReasonNotDoneID = entity.getReasonNotDoneID();
        if (ReasonNotDoneID != null) {
            stmt.bindLong(12, ReasonNotDoneID);
        }
 
        Integer Status = entity.getStatus();
        if (Status != null) {
            stmt.bindLong(13, Status);
        }
    }

    @Override
    protected void attachEntity(JobInspections entity) {
        super.attachEntity(entity);
        // After the base hook runs, hands the entity this DAO's session, which is null when the
        // config-only constructor was used.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the primary-key column at the given offset, and returns null when that column
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public JobInspections readEntity(Cursor cursor, int offset) {
        // Column order here must match createTable and bindValues. INSPECT_TEMPLATE_ID and JOB_ID
        // are read without a null check because their columns are NOT NULL.
        JobInspections entity = new JobInspections( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // InspectID
            cursor.getInt(offset + 1), // InspectTemplateID
            cursor.getLong(offset + 2), // JobID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // SessionID
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // EquipItemID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Notes
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // Recommendations
            cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // CustomerSignature
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // CustomerSignatureName
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9), // CustomerNotPresent
            cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10), // EngineerSignature
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // ReasonNotDoneID
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // Status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, JobInspections entity, int offset) {
        // Fills an existing entity in place instead of allocating a new one. All 13 fields are
        // overwritten, with null wherever the column is NULL.
        entity.setInspectID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInspectTemplateID(cursor.getInt(offset + 1));
        entity.setJobID(cursor.getLong(offset + 2));
        entity.setSessionID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setEquipItemID(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setNotes(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRecommendations(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCustomerSignature(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
        entity.setCustomerSignatureName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCustomerNotPresent(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9));
        entity.setEngineerSignature(cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10));
        entity.setReasonNotDoneID(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
     }
    
    @Override
    protected Long updateKeyAfterInsert(JobInspections entity, long rowId) {
        // Copies SQLite's row ID into the entity; it equals INSPECT_ID because that column is the
        // rowid alias.
        entity.setInspectID(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(JobInspections entity) {
        // A null entity, or one whose ID is still null because it has not been inserted, yields a
        // null key.
        if(entity != null) {
            return entity.getInspectID();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Cached deep SELECT text, built on first use and then reused by loadDeep and queryDeep.
     */
    private String selectDeep;
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Columns are selected in three blocks: this table as T, then JOB_DETAILS as T0, then
            // JOB_EQUIP_DETAILS as T1. loadCurrentDeep relies on this exact order to find where
            // each block starts.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getJobDetailsDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getJobEquipDetailsDao().getAllColumns());
            builder.append(" FROM JOB_INSPECTIONS T");
            // LEFT JOINs keep inspections that have no matching job or equipment row; the related
            // block is then all NULL.
            builder.append(" LEFT JOIN JOB_DETAILS T0 ON T.'JOB_ID'=T0.'JOB_ID'");
            builder.append(" LEFT JOIN JOB_EQUIP_DETAILS T1 ON T.'EQUIP_ITEM_ID'=T1.'EQUIP_ITEM_ID'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected JobInspections loadCurrentDeep(Cursor cursor, boolean lock) {
        // The inspection occupies the first block. With 13 columns here, for example, the job
        // details block starts at offset 13.
        JobInspections entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // Reads the job details from its block. When this is null, setJobDetails is not called and
        // the entity's job details are left as they were.
        JobDetails jobDetails = loadCurrentOther(daoSession.getJobDetailsDao(), cursor, offset);
         if(jobDetails != null) {
            entity.setJobDetails(jobDetails);
        }
        // Moves past the job details block, so the equipment block starts at 13 plus the
        // JobDetails column count.
        offset += daoSession.getJobDetailsDao().getAllColumns().length;

        JobEquipDetails jobEquipDetails = loadCurrentOther(daoSession.getJobEquipDetailsDao(), cursor, offset);
        // Unlike job details, this is assigned even when the loaded value is null.
        entity.setJobEquipDetails(jobEquipDetails);

        return entity;    
    }
    
    public JobInspections loadDeep(Long key) {
        // Deep loading needs exactly one primary-key column, because the key is bound as a single
        // argument.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends an equality test on T's primary key with a ? placeholder, which is bound below
        // from the key's string form.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // Zero rows returns null, and more than one row throws, because a primary-key match
            // must be unique.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because this path does not already hold the identity-scope lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // Closes the cursor on every path, including the early null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new JobInspections objects. */
    public List<JobInspections> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<JobInspections> list = new ArrayList<JobInspections>(count);
        
        // An empty cursor skips locking altogether and returns the empty list.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope lock is taken once for the whole batch, so each row is loaded with
                // lock false. reserveRoom prepares the scope for count entries.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Released in finally, so a failure on any row does not leave the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor even when loading throws; loadAllDeepFromCursor on its own leaves the
     * cursor open.
     */
    protected List<JobInspections> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<JobInspections> queryDeep(String where, String... selectionArg) {
        // The where text is appended verbatim after the deep SELECT and its trailing space. It
        // should therefore begin with WHERE or another clause valid at that point, name columns
        // with the T, T0 or T1 prefixes, and supply values as ? placeholders filled from
        // selectionArg.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
