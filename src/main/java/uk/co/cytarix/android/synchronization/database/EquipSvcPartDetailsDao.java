/*
 * Maps EquipSvcPartDetails entities to and from the EQUIP_SVC_PART_DETAILS SQLite table through
 * greenDAO, and adds deep reads joined to EquipDetails. Writes go through bindValues and reads go
 * through readEntity, both in the column order set in Properties. The table has no primary-key
 * column, so the key methods return null and only the unique index on equipment, service type and
 * stock header keeps rows distinct. Deep queries combine getSelectDeep, loadCurrentDeep and
 * loadAllDeepFromCursor, and each of these depends on the DaoSession passed to the two-argument
 * constructor.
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
 * DAO for table "EQUIP_SVC_PART_DETAILS".
*/
public class EquipSvcPartDetailsDao extends AbstractDao<EquipSvcPartDetails, Void> {

    public static final String TABLENAME = "EQUIP_SVC_PART_DETAILS";

    /**
     * Properties of entity EquipSvcPartDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor column positions. The binding positions in bindValues are
         * the same values plus one.
         */
        public final static Property EquipID = new Property(0, long.class, "EquipID", false, "EQUIP_ID");
        public final static Property SvcTypeID = new Property(1, int.class, "SvcTypeID", false, "SVC_TYPE_ID");
        public final static Property StockHeaderID = new Property(2, long.class, "StockHeaderID", false, "STOCK_HEADER_ID");
        public final static Property Qty = new Property(3, Integer.class, "Qty", false, "QTY");
    };

    /**
     * Stays null after the single-argument constructor, but the deep-query methods and
     * attachEntity use it.
     */
    private DaoSession daoSession;

    private String selectDeep;

    public EquipSvcPartDetailsDao(DaoConfig config) {
        super(config);
    }
    
    public EquipSvcPartDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index makes a row fail to insert if it repeats an existing EQUIP_ID,
        // SVC_TYPE_ID and STOCK_HEADER_ID triple. Rows that differ in only one of the three are
        // allowed.
        db.execSQL("CREATE TABLE " + constraint + "'EQUIP_SVC_PART_DETAILS' (" + //
                "'EQUIP_ID' INTEGER NOT NULL ," + // 0: EquipID
                "'SVC_TYPE_ID' INTEGER NOT NULL ," + // 1: SvcTypeID
                "'STOCK_HEADER_ID' INTEGER NOT NULL ," + // 2: StockHeaderID
                "'QTY' INTEGER);"); // 3: Qty
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EQUIP_SVC_PART_DETAILS_EQUIP_ID_SVC_TYPE_ID_STOCK_HEADER_ID ON EQUIP_SVC_PART_DETAILS" +
                " (EQUIP_ID,SVC_TYPE_ID,STOCK_HEADER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EQUIP_SVC_PART_DETAILS'";
        db.execSQL(sql);
    }

    /**
     * Bindings are cleared because the statement is reused. Qty is bound only when it is non-null,
     * so a null Qty is stored as NULL rather than as the previous row's value.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, EquipSvcPartDetails entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getEquipID());
        stmt.bindLong(2, entity.getSvcTypeID());
        stmt.bindLong(3, entity.getStockHeaderID());
 
        Integer Qty = entity.getQty();
        if (Qty != null) {
            stmt.bindLong(4, Qty);
        }
    }

    @Override
    protected void attachEntity(EquipSvcPartDetails entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no primary-key column and a Void key type, null is the only possible key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public EquipSvcPartDetails readEntity(Cursor cursor, int offset) {
        // Only Qty can be NULL, and isNull keeps it null, because getInt would return 0 for NULL.
        EquipSvcPartDetails entity = new EquipSvcPartDetails( //
            cursor.getLong(offset + 0), // EquipID
            cursor.getInt(offset + 1), // SvcTypeID
            cursor.getLong(offset + 2), // StockHeaderID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // Qty
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EquipSvcPartDetails entity, int offset) {
        entity.setEquipID(cursor.getLong(offset + 0));
        entity.setSvcTypeID(cursor.getInt(offset + 1));
        entity.setStockHeaderID(cursor.getLong(offset + 2));
        entity.setQty(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(EquipSvcPartDetails entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(EquipSvcPartDetails entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            // Produces "SELECT T.<own columns>,T0.<EquipDetails columns> FROM
            // EQUIP_SVC_PART_DETAILS T LEFT JOIN EQUIP_DETAILS ..." once and caches it. The
            // trailing space lets a WHERE clause follow directly. Rows with no matching equipment
            // row are still returned, with their T0 columns set to NULL.
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getEquipDetailsDao().getAllColumns());
            builder.append(" FROM EQUIP_SVC_PART_DETAILS T");
            builder.append(" LEFT JOIN EQUIP_DETAILS T0 ON T.'EQUIP_ID'=T0.'EQUIP_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected EquipSvcPartDetails loadCurrentDeep(Cursor cursor, boolean lock) {
        EquipSvcPartDetails entity = loadCurrent(cursor, 0, lock);
        // This table has four columns, so the joined EquipDetails columns start at offset 4.
        int offset = getAllColumns().length;

        EquipDetails equipDetails = loadCurrentOther(daoSession.getEquipDetailsDao(), cursor, offset);
        // A null result leaves the relation unset, because setEquipDetails rejects null.
        if (equipDetails != null) {
            entity.setEquipDetails(equipDetails);
        }

        return entity;    
    }

    /**
     * A null key returns null with no query, and no matching row also returns null. A second
     * matching row throws IllegalStateException, and the cursor is closed on every path.
     */
    public EquipSvcPartDetails loadDeep(Long key) {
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
    
    /** Reads all available rows from the given cursor and returns a list of new EquipSvcPartDetails objects. */
    public List<EquipSvcPartDetails> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor returns an empty list, and the identity scope is not locked.
        int count = cursor.getCount();
        List<EquipSvcPartDetails> list = new ArrayList<EquipSvcPartDetails>(count);
        
        if (cursor.moveToFirst()) {
            // One lock covers the whole batch, so each row is loaded with lock set to false. The
            // finally block releases the lock even if a row throws.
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
    
    protected List<EquipSvcPartDetails> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<EquipSvcPartDetails> queryDeep(String where, String... selectionArg) {
        // The where text is raw SQL appended after the trailing space, so it must begin with its
        // own keyword, for example "WHERE T.'QTY'>?", with the values in selectionArg.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
