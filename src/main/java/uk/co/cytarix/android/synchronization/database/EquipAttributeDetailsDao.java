/*
 * Maps EquipAttributeDetails entities to rows of a keyless SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, bindValues writes an entity's four
 * fields into an insert or update statement, and both readEntity overloads turn a cursor row back
 * into an entity. Because the key type is Void, readKey and getKey never give AbstractDao a key.
 * Rows are told apart only by the unique (EQUIP_ID, ATTRIBUTE_ID) index built in createTable.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EQUIP_ATTRIBUTE_DETAILS".
 */
public class EquipAttributeDetailsDao extends AbstractDao<EquipAttributeDetails, Void> {

    /**
     * Must match the table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "EQUIP_ATTRIBUTE_DETAILS";

    /**
     * Properties of entity EquipAttributeDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0-3 equal the column order in createTable, so ordinal N is bound at statement
         * index N+1 in bindValues and read at cursor offset+N; reordering one means reordering all
         * four places. Only EquipID and AttributeID are primitive, matching their NOT NULL
         * columns.
         */
        public final static Property EquipID = new Property(0, long.class, "EquipID", false, "EQUIP_ID");
        public final static Property AttributeID = new Property(1, int.class, "AttributeID", false, "ATTRIBUTE_ID");
        public final static Property Value = new Property(2, Float.class, "Value", false, "VALUE");
        public final static Property Text = new Property(3, String.class, "Text", false, "TEXT");
    }

    /**
     * Stays null when the single-argument constructor is used, in which case attachEntity hands
     * null to every entity.
     */
    private DaoSession daoSession;

    public EquipAttributeDetailsDao(DaoConfig config) {
        super(config);
    }

    public EquipAttributeDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix also guards the index, so ifNotExists=true makes the whole call
        // repeatable; with false a second call throws on the existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The unique index that follows lets each (EQUIP_ID, ATTRIBUTE_ID) pair appear once, so a
        // plain insert of a duplicate pair fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "'EQUIP_ATTRIBUTE_DETAILS' (" + //
                "'EQUIP_ID' INTEGER NOT NULL ," + // 0: EquipID
                "'ATTRIBUTE_ID' INTEGER NOT NULL ," + // 1: AttributeID
                "'VALUE' REAL," + // 2: Value
                "'TEXT' TEXT);"); // 3: Text
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_EQUIP_ATTRIBUTE_DETAILS_EQUIP_ID_ATTRIBUTE_ID ON EQUIP_ATTRIBUTE_DETAILS" +
                " (EQUIP_ID,ATTRIBUTE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite removes the unique index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EQUIP_ATTRIBUTE_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EquipAttributeDetails entity) {
        // Clears the previous entity's values from the reused statement, so a null Value or Text
        // is written as NULL instead of a leftover.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getEquipID());
        stmt.bindLong(2, entity.getAttributeID());
 
        Float Value = entity.getValue();
        if (Value != null) {
            // The Float widens to double for the REAL column and readEntity narrows it back with
            // getFloat, so 0.1f is stored as 0.10000000149011612 and reads back as 0.1f.
            stmt.bindDouble(3, Value);
        }
 
        String Text = entity.getText();
        if (Text != null) {
            stmt.bindString(4, Text);
        }
    }

    @Override
    protected void attachEntity(EquipAttributeDetails entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no key column there is nothing to read from the cursor.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public EquipAttributeDetails readEntity(Cursor cursor, int offset) {
        // The offset lets the four columns start partway into a wider cursor row. Value and Text
        // are checked with isNull so that a NULL column becomes a null field instead of a number
        // or string.
        EquipAttributeDetails entity = new EquipAttributeDetails( //
            cursor.getLong(offset + 0), // EquipID
            cursor.getInt(offset + 1), // AttributeID
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // Value
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // Text
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EquipAttributeDetails entity, int offset) {
        // Overwrites every field of an existing entity in place, using the same column order as
        // the constructor-based overload.
        entity.setEquipID(cursor.getLong(offset + 0));
        entity.setAttributeID(cursor.getInt(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(EquipAttributeDetails entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(EquipAttributeDetails entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
