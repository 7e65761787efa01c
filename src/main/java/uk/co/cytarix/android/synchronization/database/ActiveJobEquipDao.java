/*
 * Maps ActiveJobEquip entities to the ACTIVE_JOB_EQUIP table through greenDAO, binding and reading
 * three integer columns in the fixed order EquipItemID, JobID, Status. Besides the single-table
 * operations inherited from AbstractDao, it offers deep loads that fetch each row together with
 * its ACTIVE_JOBS row in one joined query. getSelectDeep builds and caches that SELECT, and
 * queryDeep and loadDeep append a WHERE to it. loadCurrentDeep then turns each cursor row into an
 * entity, reading the entity's own columns first and the job columns after them. The deep path and
 * attachEntity both rely on the DaoSession passed to the two-argument constructor.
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
 * DAO for table "ACTIVE_JOB_EQUIP".
*/
public class ActiveJobEquipDao extends AbstractDao<ActiveJobEquip, Long> {

    public static final String TABLENAME = "ACTIVE_JOB_EQUIP";
    /**
     * Read by attachEntity and by every deep-load method; only the two-argument constructor sets
     * it.
     */
    private DaoSession daoSession;


    /**
     * Properties of entity ActiveJobEquip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match the cursor offsets used in readEntity and are one less than the bind
         * indexes in bindValues. For example, Status has ordinal 2, is read at offset + 2 and is
         * bound at index 3.
         */
        public final static Property EquipItemID = new Property(0, long.class, "EquipItemID", true, "EQUIP_ITEM_ID");
        public final static Property JobID = new Property(1, long.class, "JobID", false, "JOB_ID");
        public final static Property Status = new Property(2, int.class, "Status", false, "STATUS");
    }

    /**
     * Joined SELECT text, built on the first call to getSelectDeep and reused after that.
     */
    private String selectDeep;

    public ActiveJobEquipDao(DaoConfig config) {
        super(config);
    }
    
    public ActiveJobEquipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVE_JOB_EQUIP' (" +
                "'EQUIP_ITEM_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: EquipItemID
                "'JOB_ID' INTEGER NOT NULL ," + // 1: JobID
                "'STATUS' INTEGER NOT NULL );"); // 2: Status
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVE_JOB_EQUIP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActiveJobEquip entity) {
        stmt.clearBindings();
        // The key is always bound, so an insert stores the entity's own EquipItemID. Because an
        // INTEGER PRIMARY KEY column is SQLite's rowid, the rowId passed to updateKeyAfterInsert
        // equals that same value.
        stmt.bindLong(1, entity.getEquipItemID());
        stmt.bindLong(2, entity.getJobID());
        stmt.bindLong(3, entity.getStatus());
    }

    @Override
    protected void attachEntity(ActiveJobEquip entity) {
        super.attachEntity(entity);
        // Gives each entity this DAO attaches the DAO's session, so the entity can reach other
        // DAOs after it is loaded.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActiveJobEquip readEntity(Cursor cursor, int offset) {
        ActiveJobEquip entity = new ActiveJobEquip(
            cursor.getLong(offset + 0), // EquipItemID
            cursor.getLong(offset + 1), // JobID
            cursor.getInt(offset + 2) // Status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActiveJobEquip entity, int offset) {
        entity.setEquipItemID(cursor.getLong(offset + 0));
        entity.setJobID(cursor.getLong(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActiveJobEquip entity, long rowId) {
        entity.setEquipItemID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActiveJobEquip entity) {
        if(entity != null) {
            return entity.getEquipItemID();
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
    public List<ActiveJobEquip> queryDeep(String where, String... selectionArg) {
        // The where text is appended as raw SQL right after the joined SELECT's trailing space. It
        // must therefore supply its own WHERE keyword and name columns through the aliases T and
        // T0; values in selectionArg are bound to its ? placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
     
    protected List<ActiveJobEquip> loadDeepAllAndCloseCursor(Cursor cursor) {
        // The finally closes the cursor whether reading succeeds or throws.
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** Reads all available rows from the given cursor, including the joined ActiveJobs. */
    public List<ActiveJobEquip> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<ActiveJobEquip> list = new ArrayList<ActiveJobEquip>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count entries,
            // which is why each row below is loaded with lock false. The finally releases the lock
            // even if a row fails. An empty cursor skips locking and returns an empty list.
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
    
    protected ActiveJobEquip loadCurrentDeep(Cursor cursor, boolean lock) {
        ActiveJobEquip entity = loadCurrent(cursor, 0, lock);
        // The job columns follow this table's three columns in the joined SELECT. EquipItemID,
        // JobID and Status sit at 0 to 2, so the ACTIVE_JOBS columns start at offset 3.
        int offset = getAllColumns().length;

        ActiveJobs activeJobs = loadCurrentOther(daoSession.getActiveJobsDao(), cursor, offset);
        // When the LEFT JOIN finds no matching job, the T0 columns are NULL, no ActiveJobs is
        // built and the relation stays unset.
        if(activeJobs != null) {
            entity.setActiveJobs(activeJobs);
        }

        return entity;    
    }
    

    public ActiveJobEquip loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // Returns null for a null key or when no row matches, and throws when the key matches more
        // than one row. The query compares the primary-key column of alias T with a ? placeholder,
        // and the key is bound as a string.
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
            // lock is true here because, unlike the list load, no outer identity-scope lock is
            // held.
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
            builder.append(" FROM ACTIVE_JOB_EQUIP T");
                   
            builder.append(" LEFT JOIN ACTIVE_JOBS T0 ON T.'JOB_ID'=T0.'JOB_ID'");

            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
}
