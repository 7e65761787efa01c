/*
 * Maps ModelAttributeCategories entities to and from the MODEL_ATTRIBUTE_CATEGORIES SQLite table
 * through greenDAO's AbstractDao, which calls the overrides below. bindValues fills an insert or
 * update statement, the readEntity overloads turn a cursor row into an entity, and attachEntity
 * gives each entity the session this DAO was built with. The table has no primary key, so every
 * key method returns null and a row is told apart only by its unique (MAKE_MODEL_ID,
 * ATTRIB_CAT_ID) pair. createTable must run before anything reads or writes the table.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MODEL_ATTRIBUTE_CATEGORIES".
 */
public class ModelAttributeCategoriesDao extends AbstractDao<ModelAttributeCategories, Void> {

    public static final String TABLENAME = "MODEL_ATTRIBUTE_CATEGORIES";

    /**
     * Properties of entity ModelAttributeCategories.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the ordinal: it is the 0-based cursor column read at
         * offset + ordinal and, plus one, the 1-based index bound in bindValues.
         */
        public final static Property MakeModelID = new Property(0, long.class, "MakeModelID", false, "MAKE_MODEL_ID");
        public final static Property AttribCatID = new Property(1, int.class, "AttribCatID", false, "ATTRIB_CAT_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;

    public ModelAttributeCategoriesDao(DaoConfig config) {
        super(config);
    }

    public ModelAttributeCategoriesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns are NOT NULL with no default, and the unique index rejects a second row
        // with the same pair, e.g. a second insert of (7, 3) fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "'MODEL_ATTRIBUTE_CATEGORIES' (" + //
                "'MAKE_MODEL_ID' INTEGER NOT NULL ," + // 0: MakeModelID
                "'ATTRIB_CAT_ID' INTEGER NOT NULL );"); // 1: AttribCatID
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MODEL_ATTRIBUTE_CATEGORIES_MAKE_MODEL_ID_ATTRIB_CAT_ID ON MODEL_ATTRIBUTE_CATEGORIES" +
                " (MAKE_MODEL_ID,ATTRIB_CAT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MODEL_ATTRIBUTE_CATEGORIES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ModelAttributeCategories entity) {
        // Compiled statements are reused across entities, so clearing first leaves nothing from
        // the previous bind; the int AttribCatID is widened to long at index 2.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getMakeModelID());
        stmt.bindLong(2, entity.getAttribCatID());
    }

    @Override
    protected void attachEntity(ModelAttributeCategories entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is nothing to read and every row yields null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ModelAttributeCategories readEntity(Cursor cursor, int offset) {
        ModelAttributeCategories entity = new ModelAttributeCategories( //
            cursor.getLong(offset + 0), // MakeModelID
            cursor.getInt(offset + 1) // AttribCatID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ModelAttributeCategories entity, int offset) {
        entity.setMakeModelID(cursor.getLong(offset + 0));
        entity.setAttribCatID(cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ModelAttributeCategories entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ModelAttributeCategories entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
