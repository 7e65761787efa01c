/*
 * Maps ModelMeters entities to the MODEL_METERS SQLite table through greenDAO's AbstractDao. It
 * creates and drops the table, binds entity fields to statement parameters and reads them back
 * from cursors, always by the column order in Properties. The table has no primary key, so the key
 * type is Void and key reads return null. The deep methods build one query that left-joins MODELS,
 * read the meter columns and then the Models columns from the same cursor row, and attach the
 * Models through setModels.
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
 * DAO for table MODEL_METERS.
 * 
 */
public class ModelMetersDao extends AbstractDao<ModelMeters, Void> {

    public static final String TABLENAME = "MODEL_METERS";

	/**
	 * Set only by the two-argument constructor; with the one-argument constructor it stays null,
	 * and attachEntity then hands entities a null session.
	 */
	private DaoSession daoSession;

    /**
     * SQL prefix for deep queries, built on the first getSelectDeep call and reused afterwards.
     */
    private String selectDeep;

    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor offsets used by readEntity; statement bind positions are
         * one higher, because SQLite binds start at 1.
         */
        public final static Property MakeModelID = new Property(0, long.class, "MakeModelID", false, "MAKE_MODEL_ID");
        public final static Property MeterID = new Property(1, int.class, "MeterID", false, "METER_ID");
        public final static Property MeterName = new Property(2, String.class, "MeterName", false, "METER_NAME");
        public final static Property MeterTypeID = new Property(3, int.class, "MeterTypeID", false, "METER_TYPE_ID");
    }

    

    public ModelMetersDao(DaoConfig config) {
        super(config);
    }
    
    public ModelMetersDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix applies to both the table and its index, so a repeat call with true
        // leaves both in place.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All four columns are NOT NULL, and a unique index on (MAKE_MODEL_ID, METER_ID) rejects a
        // second row for the same model and meter.
        db.execSQL("CREATE TABLE " + constraint + "'MODEL_METERS' ('MAKE_MODEL_ID' INTEGER NOT NULL ," + // 0: MakeModelID
                "'METER_ID' INTEGER NOT NULL ," + // 1: MeterID
                "'METER_NAME' TEXT NOT NULL ," + // 2: MeterName
                "'METER_TYPE_ID' INTEGER NOT NULL );"); // 3: MeterTypeID
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MODEL_METERS_MAKE_MODEL_ID_METER_ID ON MODEL_METERS" +
                " (MAKE_MODEL_ID,METER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also removes its unique index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MODEL_METERS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ModelMeters entity) {
        // The statement is reused from one entity to the next, so old bindings are cleared before
        // positions 1 to 4 are bound.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getMakeModelID());
        stmt.bindLong(2, entity.getMeterID());
        stmt.bindString(3, entity.getMeterName());
        stmt.bindLong(4, entity.getMeterTypeID());
    }

    @Override
    protected void attachEntity(ModelMeters entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, so the entity can reach its session
        // for getModels and its own DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no primary key there is nothing to read; getKey and updateKeyAfterInsert also give
        // null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ModelMeters readEntity(Cursor cursor, int offset) {
        // The offset lets this reader work wherever the meter columns start in a row; deep queries
        // place them first, at offset 0.
        ModelMeters entity = new ModelMeters( //
            cursor.getLong(offset + 0), // MakeModelID
            cursor.getInt(offset + 1), // MeterID
            cursor.getString(offset + 2), // MeterName
            cursor.getInt(offset + 3) // MeterTypeID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ModelMeters entity, int offset) {
        // Overwrites an existing instance in place from the cursor, using the same offsets as the
        // constructor form.
        entity.setMakeModelID(cursor.getLong(offset + 0));
        entity.setMeterID(cursor.getInt(offset + 1));
        entity.setMeterName(cursor.getString(offset + 2));
        entity.setMeterTypeID(cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ModelMeters entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ModelMeters entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to run update for these entities.
        return true;
    }
    
    protected String getSelectDeep() {
        // Meter columns come first under alias T, followed by all MODELS columns under alias T0.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getModelsDao().getAllColumns());
            builder.append(" FROM MODEL_METERS T");

            // A LEFT JOIN keeps meter rows that have no matching model; for those rows the T0
            // columns come back null.
            builder.append(" LEFT JOIN MODELS T0 ON T.'MAKE_MODEL_ID'=T0.'MAKE_MODEL_ID'");

            // The trailing space lets callers append a clause such as WHERE directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected ModelMeters loadCurrentDeep(Cursor cursor, boolean lock) {
        ModelMeters entity = loadCurrent(cursor, 0, lock);
        // The Models columns start right after this entity's own columns; with four meter columns
        // they begin at cursor index 4.
        int offset = getAllColumns().length;

        Models models = loadCurrentOther(daoSession.getModelsDao(), cursor, offset);
         // setModels throws on null, hence the check. Without a model the relation stays
         // unresolved, and a later getModels queries for it.
         if(models != null) {
            entity.setModels(models);
        }

        return entity;    
    }

    public ModelMeters loadDeep(Long key) {
        // Requires exactly one primary-key column, which getPkColumns then supplies for the WHERE
        // clause.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a string argument for the placeholder that appendColumnsEqValue
        // writes.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; more than one row throws, for example "Expected unique result,
            // but count was 2".
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // Passes lock as true because this single load takes the identity-scope lock itself.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the null return and exceptions.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ModelMeters objects. */
    public List<ModelMeters> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<ModelMeters> list = new ArrayList<ModelMeters>(count);
        
        // An empty cursor returns the empty list without taking the identity-scope lock.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The lock is taken once for the whole loop and room is reserved for count
                // entries, so each row is loaded with lock false.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even when loading a row throws, so the scope is never left locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    
    protected List<ModelMeters> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            // Closes the cursor after reading, whether or not reading succeeded.
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ModelMeters> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the deep SELECT prefix, so it must start with a clause
        // such as "WHERE T.METER_ID=?" and use the T or T0 aliases. The entries of selectionArg
        // fill the ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 

  

}
