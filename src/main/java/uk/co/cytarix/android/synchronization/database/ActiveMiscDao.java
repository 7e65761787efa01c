/*
 * Maps ActiveMisc entities to the ACTIVE_MISC table through greenDAO, with MISC_ID as a
 * caller-supplied integer key, a JOB_ID and a RECORD_MODIFIED text column. Its deep methods run
 * one LEFT JOIN query that also reads the ACTIVE_JOBS columns, so each loaded entity comes back
 * with its job already set. The SELECT is built once by getSelectDeep, extended with a WHERE by
 * queryDeep or loadDeep, and split into entity and job by loadCurrentDeep. Attached entities
 * receive the session given to the two-argument constructor, which the deep methods also need.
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
 * DAO for table "ACTIVE_MISC".
*/
public class ActiveMiscDao extends AbstractDao<ActiveMisc, Long> {

    public static final String TABLENAME = "ACTIVE_MISC";
    /**
     * Needed by attachEntity and by every deep-load method; only the two-argument constructor
     * assigns it.
     */
    private DaoSession daoSession;


    /**
     * Properties of entity ActiveMisc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals follow the column order used throughout: MiscID 0, JobID 1, RecordModified 2.
         * readEntity reads these at offset plus the ordinal, and bindValues binds them at the
         * ordinal plus one.
         */
        public final static Property MiscID = new Property(0, long.class, "MiscID", true, "MISC_ID");
        public final static Property JobID = new Property(1, long.class, "JobID", false, "JOB_ID");
        public final static Property RecordModified = new Property(2, String.class, "RecordModified", false, "RECORD_MODIFIED");
    }

    /**
     * Cached joined SELECT, filled lazily by getSelectDeep.
     */
    private String selectDeep;

    public ActiveMiscDao(DaoConfig config) {
        super(config);
    }
    
    public ActiveMiscDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVE_MISC' (" +
                "'MISC_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: MiscID
                "'JOB_ID' INTEGER NOT NULL ," + // 1: JobID
                "'RECORD_MODIFIED' TEXT NOT NULL );"); // 2: RecordModified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVE_MISC'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActiveMisc entity) {
        stmt.clearBindings();
        // MiscID is always bound, so inserted rows keep the caller's id. SQLite reports that id
        // back as the rowId handed to updateKeyAfterInsert.
        stmt.bindLong(1, entity.getMiscID());
        stmt.bindLong(2, entity.getJobID());
        // RecordModified must be non-null, because Android's bindString rejects null and the
        // column is NOT NULL.
        stmt.bindString(3, entity.getRecordModified());
    }

    @Override
    protected void attachEntity(ActiveMisc entity) {
        super.attachEntity(entity);
        // Storing the session makes the entity's getActiveJobs, delete, update and refresh usable.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActiveMisc readEntity(Cursor cursor, int offset) {
        ActiveMisc entity = new ActiveMisc(
            cursor.getLong(offset + 0), // MiscID
            cursor.getLong(offset + 1), // JobID
            cursor.getString(offset + 2) // RecordModified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActiveMisc entity, int offset) {
        entity.setMiscID(cursor.getLong(offset + 0));
        entity.setJobID(cursor.getLong(offset + 1));
        entity.setRecordModified(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActiveMisc entity, long rowId) {
        entity.setMiscID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActiveMisc entity) {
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
    
    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ActiveMisc> queryDeep(String where, String... selectionArg) {
        // The where text is concatenated after the cached SELECT, so it must begin with its own
        // WHERE and use the aliases T and T0. Values in selectionArg fill its ? placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
     
    protected List<ActiveMisc> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The cursor is closed even if reading a row throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** Reads all available rows from the given cursor, including the joined ActiveJobs. */
    public List<ActiveMisc> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<ActiveMisc> list = new ArrayList<ActiveMisc>(count);
        
        if (cursor.moveToFirst()) {
            // One lock spans the whole loop, which is why rows are loaded with lock false, and
            // reserveRoom sizes the scope for count entities. The lock is released in finally, and
            // an empty cursor returns an empty list without locking.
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
    
    protected ActiveMisc loadCurrentDeep(Cursor cursor, boolean lock) {
        ActiveMisc entity = loadCurrent(cursor, 0, lock);
        // ACTIVE_MISC contributes three columns to the joined row, so the ACTIVE_JOBS columns
        // begin at offset 3: JOB_ID at 3 and RECORD_MODIFIED at 4.
        int offset = getAllColumns().length;

        ActiveJobs activeJobs = loadCurrentOther(daoSession.getActiveJobsDao(), cursor, offset);
        // A misc row without a matching job yields NULL job columns and no ActiveJobs.
        // setActiveJobs is then skipped, because it rejects null.
        if(activeJobs != null) {
            entity.setActiveJobs(activeJobs);
        }

        return entity;    
    }
    

    public ActiveMisc loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // The result is null for a null key or when no row matches, and an exception is thrown
        // when more than one row matches. The key is bound as a string to the ? placeholder on
        // alias T's primary-key column.
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock true because no outer identity-scope lock is held here.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getActiveJobsDao().getAllColumns());
            builder.append(" FROM ACTIVE_MISC T");
                   
            builder.append(" LEFT JOIN ACTIVE_JOBS T0 ON T.'JOB_ID'=T0.'JOB_ID'");

            // The trailing space lets queryDeep and loadDeep append the WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
}
