/*
 * Maps SerialNoDetails to SERIAL_NO_DETAILS, a table with no primary-key column. Its key type is
 * Void, so readKey, getKey and updateKeyAfterInsert all return null, and a unique index on
 * (PART_ID, SERIAL_NO) keeps rows distinct. Each entity this DAO attaches receives the DaoSession,
 * so its PartDetails relation can resolve. The deep-loading methods build one SELECT that
 * left-joins PART_DETAILS and read the serial columns first, then the part columns right after
 * them in the same row. They hand the part to the entity, so no second query is needed.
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
 * DAO for table "SERIAL_NO_DETAILS".
 */
public class SerialNoDetailsDao extends AbstractDao<SerialNoDetails, Void> {

    public static final String TABLENAME = "SERIAL_NO_DETAILS";

    /**
     * The session is stored here for attachEntity and the deep-load methods, which dereference it;
     * it stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity SerialNoDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * No property has the primary-key flag, which is why the DAO's key type is Void.
         */
        public final static Property JobID = new Property(0, long.class, "JobID", false, "JOB_ID");
        public final static Property PartID = new Property(1, long.class, "PartID", false, "PART_ID");
        public final static Property SerialNo = new Property(2, String.class, "SerialNo", false, "SERIAL_NO");
        public final static Property EquipItemID = new Property(3, Long.class, "EquipItemID", false, "EQUIP_ITEM_ID");
    }
   
    /**
     * The join SELECT text is built on first use by getSelectDeep and then reused.
     */
    private String selectDeep;

    public SerialNoDetailsDao(DaoConfig config) {
        super(config);
    }
    
    public SerialNoDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SERIAL_NO_DETAILS has no key column; JOB_ID, PART_ID and SERIAL_NO are NOT NULL, which
        // is why bindValues binds them without null checks.
        db.execSQL("CREATE TABLE " + constraint + "'SERIAL_NO_DETAILS' (" + //
                "'JOB_ID' INTEGER NOT NULL ," + // 0: JobID
                "'PART_ID' INTEGER NOT NULL ," + // 1: PartID
                "'SERIAL_NO' TEXT NOT NULL ," + // 2: SerialNo
                "'EQUIP_ITEM_ID' INTEGER);"); // 3: EquipItemID
        // Inserting a second row with the same PART_ID and SERIAL_NO fails with a constraint
        // error. The index reuses the same IF NOT EXISTS prefix, so a repeated createTable with
        // ifNotExists skips both statements.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SERIAL_NO_DETAILS_PART_ID_SERIAL_NO ON SERIAL_NO_DETAILS" +
                " (PART_ID,SERIAL_NO);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SERIAL_NO_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SerialNoDetails entity) {
        // Clearing first leaves EQUIP_ITEM_ID as NULL when the entity's value is null, instead of
        // carrying over the previous entity's binding.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getJobID());
        stmt.bindLong(2, entity.getPartID());
        // SerialNo is bound unconditionally, and bindString rejects null, so an entity needs a
        // serial number before it is written; this matches the NOT NULL column.
        stmt.bindString(3, entity.getSerialNo());
 
        Long EquipItemID = entity.getEquipItemID();
        if (EquipItemID != null) {
            stmt.bindLong(4, EquipItemID);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(SerialNoDetails entity) {
        // Giving the entity the session enables getPartDetails and the delete, update and refresh
        // shortcuts on anything this DAO loads.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column, there is never a key to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public SerialNoDetails readEntity(Cursor cursor, int offset) {
        // The first three columns are NOT NULL, so they are read without isNull checks; only
        // EQUIP_ITEM_ID can come back null.
        SerialNoDetails entity = new SerialNoDetails( //
            cursor.getLong(offset + 0), // JobID
            cursor.getLong(offset + 1), // PartID
            cursor.getString(offset + 2), // SerialNo
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // EquipItemID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SerialNoDetails entity, int offset) {
        entity.setJobID(cursor.getLong(offset + 0));
        entity.setPartID(cursor.getLong(offset + 1));
        entity.setSerialNo(cursor.getString(offset + 2));
        entity.setEquipItemID(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(SerialNoDetails entity, long rowId) {
        // The row id is discarded because the entity has no key field to receive it.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(SerialNoDetails entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Builds the SELECT clause joining the related part details. */
    protected String getSelectDeep() {
        // Columns of alias T come first and then those of T0, so the part columns start at index
        // getAllColumns().length, which loadCurrentDeep relies on. The trailing space lets a WHERE
        // clause be appended directly.
        if(selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getPartDetailsDao().getAllColumns());
            builder.append(" FROM SERIAL_NO_DETAILS T");
            // LEFT JOIN keeps serial rows that have no matching part; the part columns in those
            // rows are all NULL.
            builder.append(" LEFT JOIN PART_DETAILS T0 ON T.'PART_ID'=T0.'PART_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected SerialNoDetails loadCurrentDeep(Cursor cursor, boolean lock) {
        // For example, the four serial columns sit at 0 to 3, so the part columns begin at offset
        // 4 in the same cursor row.
        SerialNoDetails entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        // The part is set only when one was read, because setPartDetails rejects null; otherwise
        // the relation stays unresolved and getPartDetails queries for it later.
        PartDetails partDetails = loadCurrentOther(daoSession.getPartDetailsDao(), cursor, offset);
        if (partDetails != null) {
            entity.setPartDetails(partDetails);
        }

        return entity;    
    }


    /** Reads a complete entity graph beginning at the given source location. */
    public SerialNoDetails loadDeep(Long key) {
        assertSinglePk();
        // A null key returns null without running a query. More than one matching row raises
        // IllegalStateException, and the finally block closes the cursor on every path.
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
    
    /** Reads all available rows from the given cursor and returns a list of objects. */
    public List<SerialNoDetails> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<SerialNoDetails> list = new ArrayList<SerialNoDetails>(count);
        
        // An empty cursor returns the empty list without locking. Otherwise the identity scope is
        // locked once for the whole loop, with room reserved for count entries; each row is
        // therefore loaded with lock set to false, and the finally block unlocks even if reading
        // throws.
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
    
    /**
     * Closes the cursor even when loading fails; the caller must not use the cursor afterwards.
     */
    protected List<SerialNoDetails> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<SerialNoDetails> queryDeep(String where, String... selectionArg) {
        // The where text is appended verbatim after the join, so it must begin with its own
        // keyword, such as WHERE, and refer to columns through the T and T0 aliases; selectionArg
        // fills its ? placeholders.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
