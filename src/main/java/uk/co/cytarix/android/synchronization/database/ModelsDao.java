/*
 * Maps Models entities to and from the MODELS SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable issue the table's DDL. bindValues writes an entity's fields into a
 * prepared statement by 1-based parameter index. readKey and the two readEntity overloads read
 * them back from a cursor by 0-based column offset. So the Properties ordinals, the CREATE TABLE
 * column order, the bind indices and the cursor offsets must all stay in step. After an insert,
 * updateKeyAfterInsert copies the SQLite row id into the entity's key field.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MODELS.
 */
public class ModelsDao extends AbstractDao<Models, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MODELS";

    /**
     * Properties of entity Models.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set ties MakeModelID to the INTEGER PRIMARY KEY
         * column, which SQLite treats as the row id.
         */
        public final static Property MakeModelID = new Property(0, Long.class, "MakeModelID", true, "MAKE_MODEL_ID");
        public final static Property Make = new Property(1, String.class, "Make", false, "MAKE");
        public final static Property Model = new Property(2, String.class, "Model", false, "MODEL");
        /**
         * Primitive-typed properties, like Timestamp below, match NOT NULL columns, so the readers
         * fetch them without an isNull check.
         */
        public final static Property EquipCatID = new Property(3, int.class, "EquipCatID", false, "EQUIP_CAT_ID");
        public final static Property EquipCat = new Property(4, String.class, "EquipCat", false, "EQUIP_CAT");
        public final static Property EquipTypeID = new Property(5, int.class, "EquipTypeID", false, "EQUIP_TYPE_ID");
        public final static Property EquipType = new Property(6, String.class, "EquipType", false, "EQUIP_TYPE");
        public final static Property EquipSubTypeID = new Property(7, int.class, "EquipSubTypeID", false, "EQUIP_SUB_TYPE_ID");
        public final static Property EquipSubType = new Property(8, String.class, "EquipSubType", false, "EQUIP_SUB_TYPE");
        public final static Property ManualPath = new Property(9, String.class, "ManualPath", false, "MANUAL_PATH");
        public final static Property Timestamp = new Property(10, long.class, "Timestamp", false, "TIMESTAMP");
    };


    public ModelsDao(DaoConfig config) {
        super(config);
    }
    
    public ModelsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, creating the table on a database that already has it succeeds
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MODELS' (" + //
                "'MAKE_MODEL_ID' INTEGER PRIMARY KEY ," + // 0: MakeModelID
                "'MAKE' TEXT NOT NULL ," + // 1: Make
                "'MODEL' TEXT NOT NULL ," + // 2: Model
                "'EQUIP_CAT_ID' INTEGER NOT NULL ," + // 3: EquipCatID
                "'EQUIP_CAT' TEXT," + // 4: EquipCat
                "'EQUIP_TYPE_ID' INTEGER NOT NULL ," + // 5: EquipTypeID
                "'EQUIP_TYPE' TEXT," + // 6: EquipType
                "'EQUIP_SUB_TYPE_ID' INTEGER NOT NULL ," + // 7: EquipSubTypeID
                "'EQUIP_SUB_TYPE' TEXT," + // 8: EquipSubType
                "'MANUAL_PATH' TEXT," + // 9: ManualPath
                "'TIMESTAMP' INTEGER NOT NULL );"); // 10: Timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MODELS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Models entity) {
        // Nullable fields are skipped rather than bound, so clearing first makes any skipped
        // parameter NULL instead of keeping a value from an earlier use of the statement.
        stmt.clearBindings();
 
        Long MakeModelID = entity.getMakeModelID();
        // A null key leaves parameter 1 NULL, so SQLite picks a new row id on insert;
        // updateKeyAfterInsert then writes it back.
        if (MakeModelID != null) {
            stmt.bindLong(1, MakeModelID);
        }
        // Make and Model are bound with no null check, so a null value fails inside bindString,
        // before the NOT NULL constraint is ever reached.
        stmt.bindString(2, entity.getMake());
        stmt.bindString(3, entity.getModel());
        // Each bind index is the property ordinal plus one, since SQLite parameters are 1-based;
        // for example, EquipCatID has ordinal 3 and binds at index 4.
        stmt.bindLong(4, entity.getEquipCatID());
 
        String EquipCat = entity.getEquipCat();
        if (EquipCat != null) {
            stmt.bindString(5, EquipCat);
        }
        stmt.bindLong(6, entity.getEquipTypeID());
 
        String EquipType = entity.getEquipType();
        if (EquipType != null) {
            stmt.bindString(7, EquipType);
        }
        stmt.bindLong(8, entity.getEquipSubTypeID());
 
        String EquipSubType = entity.getEquipSubType();
        if (EquipSubType != null) {
            stmt.bindString(9, EquipSubType);
        }
 
        String ManualPath = entity.getManualPath();
        if (ManualPath != null) {
            stmt.bindString(10, ManualPath);
        }
        stmt.bindLong(11, entity.getTimestamp());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a wider row. With offset 5,
        // the key is read from column 5 and Timestamp from column 15. The isNull check keeps a
        // NULL key as null instead of reading it as 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Models readEntity(Cursor cursor, int offset) {
        // Builds a new instance by passing every column, in ordinal order, to the full
        // constructor. Only columns declared nullable are checked with isNull.
        Models entity = new Models( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // MakeModelID
            cursor.getString(offset + 1), // Make
            cursor.getString(offset + 2), // Model
            cursor.getInt(offset + 3), // EquipCatID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // EquipCat
            cursor.getInt(offset + 5), // EquipTypeID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // EquipType
            cursor.getInt(offset + 7), // EquipSubTypeID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // EquipSubType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ManualPath
            cursor.getLong(offset + 10) // Timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Models entity, int offset) {
        // Same column mapping as the overload above, but it overwrites each field of an existing
        // instance instead of creating a new one.
        entity.setMakeModelID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMake(cursor.getString(offset + 1));
        entity.setModel(cursor.getString(offset + 2));
        entity.setEquipCatID(cursor.getInt(offset + 3));
        entity.setEquipCat(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEquipTypeID(cursor.getInt(offset + 5));
        entity.setEquipType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEquipSubTypeID(cursor.getInt(offset + 7));
        entity.setEquipSubType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setManualPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTimestamp(cursor.getLong(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Models entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the row id is the key value itself, so the entity now
        // carries the key SQLite assigned.
        entity.setMakeModelID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Models entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getMakeModelID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
