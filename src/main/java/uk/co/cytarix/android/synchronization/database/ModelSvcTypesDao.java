/*
 * Maps ModelSvcTypes entities to the MODEL_SVC_TYPES table via greenDAO's AbstractDao, with
 * bindValues on the write path and the readEntity methods on the read path. There is no primary
 * key column, so the key type is Void and the key methods return null; the unique index on model
 * and service type keeps rows distinct. The deep methods build one SELECT joining MODELS, read
 * both entities from each cursor row and link them through setModels. They fetch the Models DAO
 * from the DaoSession, so this DAO must come from the constructor that takes a session.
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
 * DAO for table "MODEL_SVC_TYPES".
*/
public class ModelSvcTypesDao extends AbstractDao<ModelSvcTypes, Void> {

    public static final String TABLENAME = "MODEL_SVC_TYPES";

    /**
     * Properties of entity ModelSvcTypes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinals give the column order shared by createTable, bindValues (one higher) and
         * readEntity's offsets.
         */
        public final static Property MakeModelID = new Property(0, long.class, "MakeModelID", false, "MAKE_MODEL_ID");
        public final static Property SvcTypeID = new Property(1, int.class, "SvcTypeID", false, "SVC_TYPE_ID");
        public final static Property PricePerService = new Property(2, float.class, "PricePerService", false, "PRICE_PER_SERVICE");
        /**
         * Integer rather than int, matching the only nullable column.
         */
        public final static Property InspectTemplateID = new Property(3, Integer.class, "InspectTemplateID", false, "INSPECT_TEMPLATE_ID");
    };

    private DaoSession daoSession;

    /**
     * Lazily built deep SELECT, reused by loadDeep and queryDeep.
     */
    private String selectDeep;

    public ModelSvcTypesDao(DaoConfig config) {
        super(config);
    }
    
    public ModelSvcTypesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Applies to both the CREATE TABLE and the CREATE UNIQUE INDEX, so a repeated call with
        // true succeeds.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MODEL_SVC_TYPES' (" + //
                "'MAKE_MODEL_ID' INTEGER NOT NULL ," + // 0: MakeModelID
                "'SVC_TYPE_ID' INTEGER NOT NULL ," + // 1: SvcTypeID
                "'PRICE_PER_SERVICE' REAL NOT NULL ," + // 2: PricePerService
                "'INSPECT_TEMPLATE_ID' INTEGER);"); // 3: InspectTemplateID
        // Only one row per model and service type pair may exist; inserting (10, 2) a second time
        // fails here.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MODEL_SVC_TYPES_MAKE_MODEL_ID_SVC_TYPE_ID ON MODEL_SVC_TYPES" +
                " (MAKE_MODEL_ID,SVC_TYPE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MODEL_SVC_TYPES'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ModelSvcTypes entity) {
        // Clearing matters here because index 4 is bound only when InspectTemplateID is set;
        // without it a null template would inherit the value left on the statement by an earlier
        // entity. After clearing, an unbound index is written as NULL.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getMakeModelID());
        stmt.bindLong(2, entity.getSvcTypeID());
        // The float widens to double for SQLite's REAL column.
        stmt.bindDouble(3, entity.getPricePerService());
 
        Integer InspectTemplateID = entity.getInspectTemplateID();
        if (InspectTemplateID != null) {
            stmt.bindLong(4, InspectTemplateID);
        }
    }

    @Override
    protected void attachEntity(ModelSvcTypes entity) {
        super.attachEntity(entity);
        // Gives the entity the session so getModels and its delete, update and refresh calls work.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so every row yields a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ModelSvcTypes readEntity(Cursor cursor, int offset) {
        // isNull is checked before reading the template column because getInt has no way to return
        // null.
        ModelSvcTypes entity = new ModelSvcTypes( //
            cursor.getLong(offset + 0), // MakeModelID
            cursor.getInt(offset + 1), // SvcTypeID
            cursor.getFloat(offset + 2), // PricePerService
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // InspectTemplateID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ModelSvcTypes entity, int offset) {
        entity.setMakeModelID(cursor.getLong(offset + 0));
        entity.setSvcTypeID(cursor.getInt(offset + 1));
        entity.setPricePerService(cursor.getFloat(offset + 2));
        // Same null check as the constructor path, so refreshing an entity can set a template ID
        // back to null.
        entity.setInspectTemplateID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ModelSvcTypes entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ModelSvcTypes entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Produces "SELECT T.<type columns>,T0.<model columns> FROM MODEL_SVC_TYPES T LEFT JOIN MODELS
     * T0 ON ..." plus a trailing space for the appended clause; the LEFT JOIN still returns type
     * rows with no matching model, with T0 columns null.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getModelsDao().getAllColumns());
            builder.append(" FROM MODEL_SVC_TYPES T");
            builder.append(" LEFT JOIN MODELS T0 ON T.'MAKE_MODEL_ID'=T0.'MAKE_MODEL_ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ModelSvcTypes loadCurrentDeep(Cursor cursor, boolean lock) {
        ModelSvcTypes entity = loadCurrent(cursor, 0, lock);
        // Model columns follow the four type columns, so reading starts at offset 4.
        int offset = getAllColumns().length;

        Models models = loadCurrentOther(daoSession.getModelsDao(), cursor, offset);
         // With no joined model setModels is skipped, so a later getModels call loads the model
         // itself if none was resolved before.
         if(models != null) {
            entity.setModels(models);
        }

        return entity;    
    }

    /**
     * Looks up one type row with its model. assertSinglePk is checked before anything else, and a
     * null key returns null without a query. The cursor is closed in every path.
     */
    public ModelSvcTypes loadDeep(Long key) {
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
            // Zero rows give null; a second row raises IllegalStateException with the row count.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true because this single read holds no batch lock on the identity scope.
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ModelSvcTypes objects. */
    public List<ModelSvcTypes> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<ModelSvcTypes> list = new ArrayList<ModelSvcTypes>(count);
        
        // moveToFirst is false on an empty cursor, so the scope is never locked and the presized
        // empty list is returned.
        if (cursor.moveToFirst()) {
            // One lock for the whole batch instead of one per row; that is why loadCurrentDeep
            // gets lock false, and the finally block always releases it.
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
     * Owns the cursor: it is closed even if a row fails to load.
     */
    protected List<ModelSvcTypes> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ModelSvcTypes> queryDeep(String where, String... selectionArg) {
        // where is concatenated verbatim after the trailing space, so it needs its own WHERE
        // keyword and the T or T0 alias, e.g. "WHERE T.'MAKE_MODEL_ID'=? ORDER BY T.'SVC_TYPE_ID'"
        // with one argument.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
