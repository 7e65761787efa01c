/*
 * Maps EquipMeterDetails entities to and from the EQUIP_METER_DETAILS SQLite table through
 * greenDAO, and adds deep reads that join each row to its EquipDetails row. Writes go through
 * bindValues and reads go through readEntity, and both use the column order set in Properties. The
 * table has no primary-key column, so the key methods return null and only the unique index keeps
 * equipment and meter pairs distinct. A deep query builds its SQL in getSelectDeep, then
 * loadCurrentDeep turns each row into an entity, and loadAllDeepFromCursor holds the
 * identity-scope lock for a whole batch.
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
 * DAO for table "EQUIP_METER_DETAILS".
*/
public class EquipMeterDetailsDao extends AbstractDao<EquipMeterDetails, Void> {

    public static final String TABLENAME = "EQUIP_METER_DETAILS";

    /**
     * Properties of entity EquipMeterDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are the cursor column positions that readEntity reads. bindValues uses
         * the same order shifted by one, because statement parameters start at 1.
         */
        public final static Property EquipID = new Property(0, long.class, "EquipID", false, "EQUIP_ID");
        public final static Property MeterID = new Property(1, int.class, "MeterID", false, "METER_ID");
        public final static Property MeterName = new Property(2, String.class, "MeterName", false, "METER_NAME");
        public final static Property MeterTypeID = new Property(3, Integer.class, "MeterTypeID", false, "METER_TYPE_ID");
        public final static Property Meter = new Property(4, Integer.class, "Meter", false, "METER");
        public final static Property MeterRead = new Property(5, String.class, "MeterRead", false, "METER_READ");
    };

    /**
     * Stays null when the single-argument constructor is used, yet attachEntity, getSelectDeep and
     * loadCurrentDeep all use it, so deep reads need the two-argument constructor.
     */
    private DaoSession daoSession;

    private String selectDeep;

    public EquipMeterDetailsDao(DaoConfig config) {
        super(config);
    }
    
    public EquipMeterDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index on EQUIP_ID and METER_ID together makes a second row with the same pair
        // fail to insert. ifNotExists adds its guard to both statements, so a repeated call skips
        // the objects that already exist.
        db.execSQL("CREATE TABLE " + constraint + "'EQUIP_METER_DETAILS' (" + //
                "'EQUIP_ID' INTEGER NOT NULL ," + // 0: EquipID
                "'METER_ID' INTEGER NOT NULL ," + // 1: MeterID
                "'METER_NAME' TEXT," + // 2: MeterName
                "'METER_TYPE_ID' INTEGER," + // 3: MeterTypeID
                "'METER' INTEGER," + // 4: Meter
                "'METER_READ' TEXT);"); // 5: MeterRead
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EQUIP_METER_DETAILS_EQUIP_ID_METER_ID ON EQUIP_METER_DETAILS" +
                " (EQUIP_ID,METER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EQUIP_METER_DETAILS'";
        db.execSQL(sql);
    }

    /**
     * Bindings are cleared first because the statement is reused across rows. Nullable fields are
     * bound only when they are non-null, so without the clear a null MeterName, MeterTypeID, Meter
     * or MeterRead would keep the previous row's value instead of becoming NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, EquipMeterDetails entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getEquipID());
        stmt.bindLong(2, entity.getMeterID());
 
        String MeterName = entity.getMeterName();
        if (MeterName != null) {
            stmt.bindString(3, MeterName);
        }
 
        Integer MeterTypeID = entity.getMeterTypeID();
        if (MeterTypeID != null) {
            stmt.bindLong(4, MeterTypeID);
        }
 
        Integer Meter = entity.getMeter();
        if (Meter != null) {
            stmt.bindLong(5, Meter);
        }
 
        String MeterRead = entity.getMeterRead();
        if (MeterRead != null) {
            stmt.bindString(6, MeterRead);
        }
    }

    @Override
    protected void attachEntity(EquipMeterDetails entity) {
        super.attachEntity(entity);
        // Gives the entity this session so that its relation loading and its own session calls
        // work on every entity this DAO returns.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no primary-key column, and the Void key type allows no value other than null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public EquipMeterDetails readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull because Cursor.getInt returns 0 for NULL, which
        // would turn a missing MeterTypeID or Meter into 0 instead of null.
        EquipMeterDetails entity = new EquipMeterDetails( //
            cursor.getLong(offset + 0), // EquipID
            cursor.getInt(offset + 1), // MeterID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MeterName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // MeterTypeID
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // Meter
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // MeterRead
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EquipMeterDetails entity, int offset) {
        entity.setEquipID(cursor.getLong(offset + 0));
        entity.setMeterID(cursor.getInt(offset + 1));
        entity.setMeterName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMeterTypeID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMeter(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMeterRead(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(EquipMeterDetails entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(EquipMeterDetails entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Builds "SELECT T.<own columns>,T0.<EquipDetails columns> FROM EQUIP_METER_DETAILS T
            // LEFT JOIN EQUIP_DETAILS ...", cached after the first call. A trailing space is added
            // so a WHERE clause can be appended directly. The LEFT JOIN keeps meter rows that have
            // no matching equipment row and fills their T0 columns with NULL.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEquipDetailsDao().getAllColumns());
            builder.append(" FROM EQUIP_METER_DETAILS T");
            builder.append(" LEFT JOIN EQUIP_DETAILS T0 ON T.'EQUIP_ID'=T0.'EQUIP_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EquipMeterDetails loadCurrentDeep(Cursor cursor, boolean lock) {
        EquipMeterDetails entity = loadCurrent(cursor, 0, lock);
        // The EquipDetails columns follow this table's six columns, so they start at offset 6 in
        // each deep row.
        int offset = getAllColumns().length;

        EquipDetails equipDetails = loadCurrentOther(daoSession.getEquipDetailsDao(), cursor, offset);
        // A null result leaves the relation unset, so setEquipDetails is never called with null.
        if (equipDetails != null) {
            entity.setEquipDetails(equipDetails);
        }

        return entity;    
    }

    /**
     * Appends a WHERE on the primary-key columns and binds the key as the only argument. A null
     * key returns null without running a query, no row also returns null, and more than one row
     * throws IllegalStateException. The finally block closes the cursor on every path.
     */
    public EquipMeterDetails loadDeep(Long key) {
        assertSinglePk();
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
    
    /** Reads all available rows from the given cursor and returns a list of new EquipMeterDetails objects. */
    public List<EquipMeterDetails> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor makes moveToFirst return false, so the method returns an empty list
        // without ever locking the identity scope.
        int count = cursor.getCount();
        List<EquipMeterDetails> list = new ArrayList<EquipMeterDetails>(count);
        
        if (cursor.moveToFirst()) {
            // Locks the identity scope once for the whole batch and reserves room for count
            // entries. Each row then loads with lock set to false, and the finally block unlocks
            // the scope even if a row throws.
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
    
    protected List<EquipMeterDetails> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EquipMeterDetails> queryDeep(String where, String... selectionArg) {
        // The where text is appended as raw SQL after the deep SELECT, so it must begin with its
        // own keyword, for example "WHERE T.'METER_ID'=?", with the values passed in selectionArg.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
