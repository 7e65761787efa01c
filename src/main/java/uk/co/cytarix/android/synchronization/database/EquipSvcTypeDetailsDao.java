/*
 * Maps EquipSvcTypeDetails entities to the EQUIP_SVC_TYPE_DETAILS SQLite table through greenDAO.
 * The table has no primary key but has a unique index on the equipment and service-type pair.
 * Writes go through bindValues and reads go through readEntity, and both use the five column
 * positions that Properties and createTable declare. The deep-load methods join EQUIP_DETAILS on
 * EQUIP_ID, so each loaded row also carries its EquipDetails. That join needs the DaoSession
 * passed to the two-argument constructor, which is also handed to every entity this DAO attaches.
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

public class EquipSvcTypeDetailsDao extends AbstractDao<EquipSvcTypeDetails, Void> {

    public static final String TABLENAME = "EQUIP_SVC_TYPE_DETAILS";

    /**
     * Properties of entity EquipSvcTypeDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the column positions used by bindValues (as 1-based bind indexes)
         * and by readEntity (as cursor offsets), so reordering one here means changing
         * createTable, bindValues and both readEntity methods together.
         */
        public final static Property EquipID = new Property(0, long.class, "EquipID", false, "EQUIP_ID");
        public final static Property SvcTypeID = new Property(1, int.class, "SvcTypeID", false, "SVC_TYPE_ID");
        public final static Property LastService = new Property(2, String.class, "LastService", false, "LAST_SERVICE");
        public final static Property NextDue = new Property(3, String.class, "NextDue", false, "NEXT_DUE");
        public final static Property PricePerService = new Property(4, Float.class, "PricePerService", false, "PRICE_PER_SERVICE");
    }

    /**
     * Stays null when the single-argument constructor is used, yet getSelectDeep, loadCurrentDeep
     * and attachEntity all read it.
     */
    private DaoSession daoSession;

    /**
     * Deep SELECT text, built on the first call to getSelectDeep and reused after that.
     */
    private String selectDeep;

    public EquipSvcTypeDetailsDao(DaoConfig config) {
        super(config);
    }
    
    public EquipSvcTypeDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index is the only uniqueness rule on the table, so a second row with the same
        // EQUIP_ID and SVC_TYPE_ID fails with a constraint error, and the index follows the same
        // IF NOT EXISTS choice as the table.
        db.execSQL("CREATE TABLE " + constraint + "'EQUIP_SVC_TYPE_DETAILS' (" + //
                "'EQUIP_ID' INTEGER NOT NULL ," + // 0: EquipID
                "'SVC_TYPE_ID' INTEGER NOT NULL ," + // 1: SvcTypeID
                "'LAST_SERVICE' TEXT," + // 2: LastService
                "'NEXT_DUE' TEXT," + // 3: NextDue
                "'PRICE_PER_SERVICE' REAL);"); // 4: PricePerService
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EQUIP_SVC_TYPE_DETAILS_EQUIP_ID_SVC_TYPE_ID ON EQUIP_SVC_TYPE_DETAILS" +
                " (EQUIP_ID,SVC_TYPE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also removes its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EQUIP_SVC_TYPE_DETAILS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EquipSvcTypeDetails entity) {
        // The statement is reused between rows, so old bindings are cleared first. A null field
        // below is then left unbound and stored as NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getEquipID());
        stmt.bindLong(2, entity.getSvcTypeID());
 
        String LastService = entity.getLastService();
        if (LastService != null) {
            stmt.bindString(3, LastService);
        }
 
        String NextDue = entity.getNextDue();
        if (NextDue != null) {
            stmt.bindString(4, NextDue);
        }
 
        Float PricePerService = entity.getPricePerService();
        if (PricePerService != null) {
            // The Float is widened to double for binding, and readEntity reads it back with
            // getFloat.
            stmt.bindDouble(5, PricePerService);
        }
    }

    @Override
    protected void attachEntity(EquipSvcTypeDetails entity) {
        super.attachEntity(entity);
        // Gives the entity the session so that its own relation accessors can reach other DAOs.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The entity has no key, so readKey, getKey and updateKeyAfterInsert all yield null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public EquipSvcTypeDetails readEntity(Cursor cursor, int offset) {
        // The offset lets this read the five entity columns from any position in a wider cursor,
        // as loadCurrentDeep does at offset 0 of the joined query.
        EquipSvcTypeDetails entity = new EquipSvcTypeDetails( //
            cursor.getLong(offset + 0), // EquipID
            cursor.getInt(offset + 1), // SvcTypeID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // LastService
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // NextDue
            cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4) // PricePerService
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EquipSvcTypeDetails entity, int offset) {
        entity.setEquipID(cursor.getLong(offset + 0));
        entity.setSvcTypeID(cursor.getInt(offset + 1));
        entity.setLastService(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNextDue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPricePerService(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(EquipSvcTypeDetails entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(EquipSvcTypeDetails entity) {
        return null;
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Produces SELECT T.<entity columns>,T0.<EquipDetails columns> FROM
            // EQUIP_SVC_TYPE_DETAILS T LEFT JOIN EQUIP_DETAILS T0. The entity's columns come
            // first, which is the layout loadCurrentDeep relies on, and the trailing space lets
            // callers append a clause directly.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEquipDetailsDao().getAllColumns());
            builder.append(" FROM EQUIP_SVC_TYPE_DETAILS T");
            // A LEFT JOIN keeps rows whose EQUIP_ID has no EquipDetails row; for those rows the T0
            // columns are NULL.
            builder.append(" LEFT JOIN EQUIP_DETAILS T0 ON T.'EQUIP_ID'=T0.'EQUIP_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EquipSvcTypeDetails loadCurrentDeep(Cursor cursor, boolean lock) {
        EquipSvcTypeDetails entity = loadCurrent(cursor, 0, lock);
        // The joined columns start right after this entity's own. With five columns here,
        // EquipDetails is read from cursor index 5 onward.
        int offset = getAllColumns().length;

        EquipDetails equipDetails = loadCurrentOther(daoSession.getEquipDetailsDao(), cursor, offset);
         // A null result leaves the entity's EquipDetails relation unset instead of storing null.
         if(equipDetails != null) {
            entity.setEquipDetails(equipDetails);
        }

        return entity;    
    }
    
    public EquipSvcTypeDetails loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        // Appends WHERE T.<key column>=? to the deep SELECT, and the key is bound as its decimal
        // string.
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
            // Closing in finally releases the cursor on every path, including the exception above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new EquipSvcTypeDetails objects. */
    public List<EquipSvcTypeDetails> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<EquipSvcTypeDetails> list = new ArrayList<EquipSvcTypeDetails>(count);
        
        // An empty cursor skips locking altogether and returns the empty list.
        if (cursor.moveToFirst()) {
            // If an identity scope exists, it is locked once for the whole batch and sized for
            // count entries, which is why loadCurrentDeep is called with lock set to false.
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
                    // Unlocking in finally keeps the scope usable even if reading a row throws.
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<EquipSvcTypeDetails> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed whether or not loading fails, so callers must not use it
            // afterwards.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EquipSvcTypeDetails> queryDeep(String where, String... selectionArg) {
        // The where text is appended verbatim after the deep SELECT's trailing space, so it must
        // start with WHERE or another clause valid there and name columns through the T or T0
        // aliases. selectionArg fills its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
}
