/*
 * Maps InspectionDependencies entities to the INSPECTION_DEPENDENCIES SQLite table through
 * greenDAO. The table has five NOT NULL integer columns, no primary key and no index, so the key
 * hooks return null and identical rows can coexist. bindValues and both readEntity methods use the
 * same positions as the Properties ordinals and the createTable column order, and all four must
 * stay in step.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class InspectionDependenciesDao extends AbstractDao<InspectionDependencies, Void> {

    public static final String TABLENAME = "INSPECTION_DEPENDENCIES";

    /**
     * Properties of entity InspectionDependencies.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is bind index n+1 in bindValues and cursor position offset+n in readEntity.
         */
        public final static Property AttributeID = new Property(0, int.class, "AttributeID", false, "ATTRIBUTE_ID");
        public final static Property OriginalInspectTemplateID = new Property(1, int.class, "OriginalInspectTemplateID", false, "ORIGINAL_INSPECT_TEMPLATE_ID");
        public final static Property DependentInspectCodeID = new Property(2, int.class, "DependentInspectCodeID", false, "DEPENDENT_INSPECT_CODE_ID");
        public final static Property DependentInspectTemplateID = new Property(3, int.class, "DependentInspectTemplateID", false, "DEPENDENT_INSPECT_TEMPLATE_ID");
        public final static Property Timestamp = new Property(4, long.class, "Timestamp", false, "TIMESTAMP");
    }


    public InspectionDependenciesDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Unlike EquipSvcTypeDetailsDao, this DAO keeps no session reference and does not override
     * attachEntity.
     */
    public InspectionDependenciesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIMESTAMP is stored as INTEGER, so the long timestamp round-trips without loss.
        db.execSQL("CREATE TABLE " + constraint + "'INSPECTION_DEPENDENCIES' (" + //
                "'ATTRIBUTE_ID' INTEGER NOT NULL ," + // 0: AttributeID
                "'ORIGINAL_INSPECT_TEMPLATE_ID' INTEGER NOT NULL ," + // 1: OriginalInspectTemplateID
                "'DEPENDENT_INSPECT_CODE_ID' INTEGER NOT NULL ," + // 2: DependentInspectCodeID
                "'DEPENDENT_INSPECT_TEMPLATE_ID' INTEGER NOT NULL ," + // 3: DependentInspectTemplateID
                "'TIMESTAMP' INTEGER NOT NULL );"); // 4: Timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INSPECTION_DEPENDENCIES'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, InspectionDependencies entity) {
        // Every field is a primitive and is always bound, so clearBindings only guards against
        // leftovers on the reused statement. The int IDs are widened to long for bindLong.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getAttributeID());
        stmt.bindLong(2, entity.getOriginalInspectTemplateID());
        stmt.bindLong(3, entity.getDependentInspectCodeID());
        stmt.bindLong(4, entity.getDependentInspectTemplateID());
        stmt.bindLong(5, entity.getTimestamp());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no primary key, readKey, getKey and updateKeyAfterInsert return null for every row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public InspectionDependencies readEntity(Cursor cursor, int offset) {
        // Reads the five columns starting at offset. Because all columns are NOT NULL, no isNull
        // checks are made, unlike the nullable columns in EquipSvcTypeDetailsDao.
        InspectionDependencies entity = new InspectionDependencies( //
            cursor.getInt(offset + 0), // AttributeID
            cursor.getInt(offset + 1), // OriginalInspectTemplateID
            cursor.getInt(offset + 2), // DependentInspectCodeID
            cursor.getInt(offset + 3), // DependentInspectTemplateID
            cursor.getLong(offset + 4) // Timestamp
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InspectionDependencies entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same column order as
        // the constructing form above.
        entity.setAttributeID(cursor.getInt(offset + 0));
        entity.setOriginalInspectTemplateID(cursor.getInt(offset + 1));
        entity.setDependentInspectCodeID(cursor.getInt(offset + 2));
        entity.setDependentInspectTemplateID(cursor.getInt(offset + 3));
        entity.setTimestamp(cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(InspectionDependencies entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(InspectionDependencies entity) {
        return null;
    }
    
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
