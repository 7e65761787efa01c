/*
 * Maps ModelAttributes entities to the MODEL_ATTRIBUTES table for greenDAO: bindValues writes the
 * four fields into a statement in column order, the readEntity overloads build or refill an entity
 * from a cursor row, and attachEntity gives each entity this DAO's session. MAKE_MODEL_ID and
 * ATTRIBUTE_ID are required and unique as a pair, while VALUE and TEXT may be NULL and map to a
 * null Float or String. With no primary key, the key methods return null.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MODEL_ATTRIBUTES".
 */
public class ModelAttributesDao extends AbstractDao<ModelAttributes, Void> {

    public static final String TABLENAME = "MODEL_ATTRIBUTES";

    /**
     * Properties of entity ModelAttributes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property MakeModelID = new Property(0, long.class, "MakeModelID", false, "MAKE_MODEL_ID");
        public final static Property AttributeID = new Property(1, int.class, "AttributeID", false, "ATTRIBUTE_ID");
        /**
         * A boxed Float so that a NULL column can come back as null; the REAL column holds it as a
         * double.
         */
        public final static Property Value = new Property(2, Float.class, "Value", false, "VALUE");
        public final static Property Text = new Property(3, String.class, "Text", false, "TEXT");
    }

    private DaoSession daoSession;

    public ModelAttributesDao(DaoConfig config) {
        super(config);
    }

    public ModelAttributesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index on (MAKE_MODEL_ID, ATTRIBUTE_ID) allows one row per pair, so inserting
        // (12, 4) twice fails on the second insert; with ifNotExists true, both statements leave
        // an existing schema untouched.
        db.execSQL("CREATE TABLE " + constraint + "'MODEL_ATTRIBUTES' (" + //
                "'MAKE_MODEL_ID' INTEGER NOT NULL ," + // 0: MakeModelID
                "'ATTRIBUTE_ID' INTEGER NOT NULL ," + // 1: AttributeID
                "'VALUE' REAL," + // 2: Value
                "'TEXT' TEXT);"); // 3: Text
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_MODEL_ATTRIBUTES_MAKE_MODEL_ID_ATTRIBUTE_ID ON MODEL_ATTRIBUTES" +
                " (MAKE_MODEL_ID,ATTRIBUTE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MODEL_ATTRIBUTES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ModelAttributes entity) {
        // Needed because null VALUE or TEXT are skipped below: without clearing, a reused
        // statement would write the value bound for the previous entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getMakeModelID());
        stmt.bindLong(2, entity.getAttributeID());
 
        Float Value = entity.getValue();
        if (Value != null) {
            // The Float is widened to double; getFloat in readEntity narrows it again, and any
            // float survives that round trip unchanged.
            stmt.bindDouble(3, Value);
        }
 
        String Text = entity.getText();
        if (Text != null) {
            stmt.bindString(4, Text);
        }
    }

    @Override
    protected void attachEntity(ModelAttributes entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ModelAttributes readEntity(Cursor cursor, int offset) {
        // The two NOT NULL columns are read directly, while VALUE and TEXT are tested with isNull
        // first because a primitive getter cannot report NULL.
        ModelAttributes entity = new ModelAttributes( //
            cursor.getLong(offset + 0), // MakeModelID
            cursor.getInt(offset + 1), // AttributeID
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // Value
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // Text
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ModelAttributes entity, int offset) {
        entity.setMakeModelID(cursor.getLong(offset + 0));
        entity.setAttributeID(cursor.getInt(offset + 1));
        // Refills an existing entity with the same null handling as the constructor path, so a
        // NULL VALUE clears any value the entity held.
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ModelAttributes entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ModelAttributes entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
