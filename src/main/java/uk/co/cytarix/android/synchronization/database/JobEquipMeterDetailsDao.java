/*
 * Maps rows of the JOB_EQUIP_METER_DETAILS table to JobEquipMeterDetails objects for greenDAO,
 * with no primary key, so every key hook returns null. createTable and dropTable manage the
 * schema. bindValues writes an entity into a statement and readEntity reads one back, both using
 * the column positions fixed in Properties. The deep-load methods build a cached SELECT that
 * left-joins each row to JOB_EQUIP_DETAILS by EQUIP_ITEM_ID, then fill the entity's
 * JobEquipDetails from the joined columns. They read the shared daoSession, so the DAO must be
 * built with the two-argument constructor.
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
 * DAO for table "JOB_EQUIP_METER_DETAILS".
*/
public class JobEquipMeterDetailsDao extends AbstractDao<JobEquipMeterDetails, Void> {

    public static final String TABLENAME = "JOB_EQUIP_METER_DETAILS";

    /**
     * Properties of entity JobEquipMeterDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position: bindValues binds it at ordinal + 1 and readEntity
         * reads it at offset + ordinal, so reordering these entries means changing both methods
         * and the CREATE TABLE column order together.
         */
        public final static Property JobID = new Property(0, long.class, "JobID", false, "JOB_ID");
        public final static Property EquipItemID = new Property(1, Long.class, "EquipItemID", false, "EQUIP_ITEM_ID");
        public final static Property MeterID = new Property(2, long.class, "MeterID", false, "METER_ID");
        public final static Property MeterName = new Property(3, String.class, "MeterName", false, "METER_NAME");
        public final static Property MeterTypeID = new Property(4, Integer.class, "MeterTypeID", false, "METER_TYPE_ID");
        public final static Property Meter = new Property(5, Integer.class, "Meter", false, "METER");
        public final static Property MeterTypeIDOld = new Property(6, Integer.class, "MeterTypeIDOld", false, "METER_TYPE_IDOLD");
        public final static Property MeterOld = new Property(7, Integer.class, "MeterOld", false, "METER_OLD");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity passes it to every entity
     * it attaches, and the deep queries call it for the joined DAO.
     */
    private DaoSession daoSession;

    /**
     * Deep SELECT text, built on first use and reused for every later deep query.
     */
    private String selectDeep;

    public JobEquipMeterDetailsDao(DaoConfig config) {
        super(config);
    }
    
    public JobEquipMeterDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is reused for the index, so with ifNotExists both statements are skipped
        // instead of failing when the table and index already exist.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'JOB_EQUIP_METER_DETAILS' (" + //
                "'JOB_ID' INTEGER NOT NULL ," + // 0: JobID
                "'EQUIP_ITEM_ID' INTEGER," + // 1: EquipItemID
                "'METER_ID' INTEGER NOT NULL ," + // 2: MeterID
                "'METER_NAME' TEXT," + // 3: MeterName
                "'METER_TYPE_ID' INTEGER," + // 4: MeterTypeID
                "'METER' INTEGER," + // 5: Meter
                "'METER_TYPE_IDOLD' INTEGER," + // 6: MeterTypeIDOld
                "'METER_OLD' INTEGER);"); // 7: MeterOld
        // SQLite treats NULLs as distinct in a unique index, so several rows may share a METER_ID
        // while EQUIP_ITEM_ID is NULL; with a non-null EQUIP_ITEM_ID, a second row for the same
        // pair fails the insert.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_JOB_EQUIP_METER_DETAILS_EQUIP_ITEM_ID_METER_ID ON JOB_EQUIP_METER_DETAILS" + " (EQUIP_ITEM_ID,METER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'JOB_EQUIP_METER_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, JobEquipMeterDetails entity) {
        // Clearing first leaves each null field unbound, so it is written as SQL NULL rather than
        // a value left over from a previous bind on the same statement.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getJobID());
 
        Long EquipItemID = entity.getEquipItemID();
        if (EquipItemID != null) {
            stmt.bindLong(2, EquipItemID);
        }
        stmt.bindLong(3, entity.getMeterID());
 
        String MeterName = entity.getMeterName();
        if (MeterName != null) {
            stmt.bindString(4, MeterName);
        }
 
        Integer MeterTypeID = entity.getMeterTypeID();
        if (MeterTypeID != null) {
            stmt.bindLong(5, MeterTypeID);
        }
 
        Integer Meter = entity.getMeter();
        if (Meter != null) {
            stmt.bindLong(6, Meter);
        }
 
        Integer MeterTypeIDOld = entity.getMeterTypeIDOld();
        if (MeterTypeIDOld != null) {
            stmt.bindLong(7, MeterTypeIDOld);
        }
 
        Integer MeterOld = entity.getMeterOld();
        if (MeterOld != null) {
            stmt.bindLong(8, MeterOld);
        }
    }

    @Override
    protected void attachEntity(JobEquipMeterDetails entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session so it can later resolve its own relations.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so no key can be read from a cursor or an entity; getKey and
        // updateKeyAfterInsert return null for the same reason.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public JobEquipMeterDetails readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull first, because the primitive cursor getters
        // cannot return null.
        JobEquipMeterDetails entity = new JobEquipMeterDetails( //
            cursor.getLong(offset + 0), // JobID
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // EquipItemID
            cursor.getLong(offset + 2), // MeterID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // MeterName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // MeterTypeID
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // Meter
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // MeterTypeIDOld
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // MeterOld
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, JobEquipMeterDetails entity, int offset) {
        entity.setJobID(cursor.getLong(offset + 0));
        entity.setEquipItemID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMeterID(cursor.getLong(offset + 2));
        entity.setMeterName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMeterTypeID(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMeter(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMeterTypeIDOld(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setMeterOld(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(JobEquipMeterDetails entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(JobEquipMeterDetails entity) {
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
            // "T" aliases this table and "T0" the joined one; this table's columns come first, so
            // loadCurrentDeep reads this entity from offset 0 and the joined entity right after
            // it.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getJobEquipDetailsDao().getAllColumns());
            builder.append(" FROM JOB_EQUIP_METER_DETAILS T");
            // LEFT JOIN keeps rows with no matching JOB_EQUIP_DETAILS row or with a NULL
            // EQUIP_ITEM_ID; their joined columns come back NULL.
            builder.append(" LEFT JOIN JOB_EQUIP_DETAILS T0 ON T.'EQUIP_ITEM_ID'=T0.'EQUIP_ITEM_ID'");
            // The trailing space lets callers append a clause such as "WHERE ..." directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected JobEquipMeterDetails loadCurrentDeep(Cursor cursor, boolean lock) {
        JobEquipMeterDetails entity = loadCurrent(cursor, 0, lock);
        // The joined columns start right after this table's eight, so offset is 8 and
        // JOB_EQUIP_DETAILS is read from column 8 onward.
        int offset = getAllColumns().length;

        uk.co.cytarix.android.synchronization.database.JobEquipDetails jobEquipDetails = loadCurrentOther(daoSession.getJobEquipDetailsDao(), cursor, offset);
        entity.setJobEquipDetails(jobEquipDetails);

        return entity;    
    }

    public JobEquipMeterDetails loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds one ? placeholder per key column, bound below from the key's string form.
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
            // lock is true because no identity-scope lock is held on this single-row path, unlike
            // in loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new JobEquipMeterDetails objects. */
    public List<JobEquipMeterDetails> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<JobEquipMeterDetails> list = new ArrayList<JobEquipMeterDetails>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole cursor and sized for count rows, so
            // each row is loaded with lock false; an empty cursor returns an empty list without
            // locking.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocking in finally keeps a failing row from leaving the scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<JobEquipMeterDetails> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<JobEquipMeterDetails> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the join, so it must start with its own keyword and can
        // use the T and T0 aliases, e.g. "WHERE T.METER_ID=?" with one selection argument.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
