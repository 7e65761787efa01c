/*
 * Maps ModelSvcParts entities to the MODEL_SVC_PARTS table through greenDAO's AbstractDao, which
 * calls bindValues when writing and the readEntity methods when reading. The table has no primary
 * key column, so the key type is Void and each key method returns null; rows are kept apart only
 * by a unique index on model, service type and stock header. A second set of "deep" methods builds
 * one SELECT that left-joins MODELS, reads the part row and the joined model from the same cursor,
 * and attaches the model to the entity. The deep methods reach the Models DAO through the
 * DaoSession, so this DAO must be made with the two-argument constructor before they run.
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
 * DAO for table "MODEL_SVC_PARTS".
*/
public class ModelSvcPartsDao extends AbstractDao<ModelSvcParts, Void> {

    public static final String TABLENAME = "MODEL_SVC_PARTS";

    /**
     * Properties of entity ModelSvcParts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal matches the column's position in createTable, in bindValues (plus one) and
         * in the cursor offsets used by readEntity, so reordering one place means reordering all
         * of them.
         */
        public final static Property MakeModelID = new Property(0, long.class, "MakeModelID", false, "MAKE_MODEL_ID");
        public final static Property SvcTypeID = new Property(1, int.class, "SvcTypeID", false, "SVC_TYPE_ID");
        public final static Property StockHeaderID = new Property(2, long.class, "StockHeaderID", false, "STOCK_HEADER_ID");
        public final static Property Qty = new Property(3, int.class, "Qty", false, "QTY");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity and every deep query read
     * it.
     */
    private DaoSession daoSession;

    /**
     * Cached deep SELECT text, built on first use by getSelectDeep.
     */
    private String selectDeep;

    public ModelSvcPartsDao(DaoConfig config) {
        super(config);
    }
    
    public ModelSvcPartsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is used for the table and its index, so asking for IF NOT EXISTS guards
        // both statements.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MODEL_SVC_PARTS' (" + //
                "'MAKE_MODEL_ID' INTEGER NOT NULL ," + // 0: MakeModelID
                "'SVC_TYPE_ID' INTEGER NOT NULL ," + // 1: SvcTypeID
                "'STOCK_HEADER_ID' INTEGER NOT NULL ," + // 2: StockHeaderID
                "'QTY' INTEGER NOT NULL );"); // 3: Qty
        // A second row with the same model, service type and stock header triple is rejected by
        // this index, for example (10, 2, 300) inserted twice.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MODEL_SVC_PARTS_MAKE_MODEL_ID_SVC_TYPE_ID_STOCK_HEADER_ID ON MODEL_SVC_PARTS" +
                " (MAKE_MODEL_ID,SVC_TYPE_ID,STOCK_HEADER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MODEL_SVC_PARTS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ModelSvcParts entity) {
        // Clears any values left from an earlier use of the statement before the four new ones are
        // bound.
        stmt.clearBindings();
 
        // Statement parameter indexes start at 1 and follow the column order in createTable.
        stmt.bindLong(1, entity.getMakeModelID());
        stmt.bindLong(2, entity.getSvcTypeID());
        stmt.bindLong(3, entity.getStockHeaderID());
        stmt.bindLong(4, entity.getQty());
    }

    @Override
    protected void attachEntity(ModelSvcParts entity) {
        // Hands the entity the session after the base class has registered it, so its relation
        // accessors can reach other DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read, so null is returned for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ModelSvcParts readEntity(Cursor cursor, int offset) {
        // All four columns are NOT NULL in createTable, so no isNull checks are needed before the
        // primitive reads.
        ModelSvcParts entity = new ModelSvcParts( //
            cursor.getLong(offset + 0), // MakeModelID
            cursor.getInt(offset + 1), // SvcTypeID
            cursor.getLong(offset + 2), // StockHeaderID
            cursor.getInt(offset + 3) // Qty
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ModelSvcParts entity, int offset) {
        entity.setMakeModelID(cursor.getLong(offset + 0));
        entity.setSvcTypeID(cursor.getInt(offset + 1));
        entity.setStockHeaderID(cursor.getLong(offset + 2));
        entity.setQty(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ModelSvcParts entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ModelSvcParts entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Builds, once, "SELECT T.<part columns>,T0.<model columns> FROM MODEL_SVC_PARTS T LEFT JOIN
     * MODELS T0 ON ..." with a trailing space so callers can append a clause directly. The LEFT
     * JOIN keeps part rows whose MAKE_MODEL_ID has no MODELS row; their model columns come back
     * null.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getModelsDao().getAllColumns());
            builder.append(" FROM MODEL_SVC_PARTS T");
            builder.append(" LEFT JOIN MODELS T0 ON T.'MAKE_MODEL_ID'=T0.'MAKE_MODEL_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads one joined row: the part from the first columns, then the model from the columns that
     * follow. setModels runs only when a model was read, otherwise the relation is left as it was.
     */
    protected ModelSvcParts loadCurrentDeep(Cursor cursor, boolean lock) {
        ModelSvcParts entity = loadCurrent(cursor, 0, lock);
        // With four part columns the offset is 4, so the model's columns are read from index 4
        // onward.
        int offset = getAllColumns().length;

        Models models = loadCurrentOther(daoSession.getModelsDao(), cursor, offset);
         if(models != null) {
            entity.setModels(models);
        }

        return entity;    
    }

    /**
     * Loads one part with its model by key value. assertSinglePk runs first, and a null key
     * returns null without a query. No row gives null, more than one row throws
     * IllegalStateException, and the cursor is closed in every case.
     */
    public ModelSvcParts loadDeep(Long key) {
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
            // The row is read with lock true because no batch lock on the identity scope is held
            // here.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ModelSvcParts objects. */
    public List<ModelSvcParts> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<ModelSvcParts> list = new ArrayList<ModelSvcParts>(count);
        
        // Locks the identity scope once for the whole batch and reserves room for count entries,
        // so each row is read with lock false; the finally block releases the lock even if a row
        // fails. An empty cursor skips all of this and returns an empty list.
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
     * Closes the cursor even when reading throws.
     */
    protected List<ModelSvcParts> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ModelSvcParts> queryDeep(String where, String... selectionArg) {
        // where is appended to the SELECT verbatim, so it must start with the WHERE keyword and
        // refer to columns by the T and T0 aliases, e.g. queryDeep("WHERE T.'SVC_TYPE_ID'=?",
        // "3"); selectionArg values fill the ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
