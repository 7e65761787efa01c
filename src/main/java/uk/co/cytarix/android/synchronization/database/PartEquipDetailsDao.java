/*
 * Maps PartEquipDetails entities to the PART_EQUIP_DETAILS table for greenDAO. A row is identified
 * only by the unique triple (JOB_ID, PART_ID, EQUIP_ITEM_ID); QTY and STORE_ID are optional.
 * bindValues writes an entity into a statement in column order, readEntity reads one back from a
 * cursor starting at a given column offset, and attachEntity gives each entity the session passed
 * to the constructor. The key methods return null because the table has no primary key.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PART_EQUIP_DETAILS".
 */
public class PartEquipDetailsDao extends AbstractDao<PartEquipDetails, Void> {

    public static final String TABLENAME = "PART_EQUIP_DETAILS";

    /**
     * Properties of entity PartEquipDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property JobID = new Property(0, long.class, "JobID", false, "JOB_ID");
        public final static Property PartID = new Property(1, long.class, "PartID", false, "PART_ID");
        public final static Property EquipItemID = new Property(2, long.class, "EquipItemID", false, "EQUIP_ITEM_ID");
        /**
         * Qty and StoreID are boxed so a NULL column maps to null rather than 0.
         */
        public final static Property Qty = new Property(3, Integer.class, "Qty", false, "QTY");
        public final static Property StoreID = new Property(4, Long.class, "StoreID", false, "STORE_ID");
    }

    private DaoSession daoSession;

    public PartEquipDetailsDao(DaoConfig config) {
        super(config);
    }

    public PartEquipDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The three ID columns are NOT NULL and unique together: inserting (100, 5, 9) a second
        // time fails, while (100, 5, 10) is a new row.
        db.execSQL("CREATE TABLE " + constraint + "'PART_EQUIP_DETAILS' (" + //
                "'JOB_ID' INTEGER NOT NULL ," + // 0: JobID
                "'PART_ID' INTEGER NOT NULL ," + // 1: PartID
                "'EQUIP_ITEM_ID' INTEGER NOT NULL ," + // 2: EquipItemID
                "'QTY' INTEGER," + // 3: Qty
                "'STORE_ID' INTEGER);"); // 4: StoreID
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PART_EQUIP_DETAILS_JOB_ID_PART_ID_EQUIP_ITEM_ID ON PART_EQUIP_DETAILS" +
                " (JOB_ID,PART_ID,EQUIP_ITEM_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PART_EQUIP_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PartEquipDetails entity) {
        // Without this, an entity with null Qty or StoreID bound after one with values would take
        // over those values, since the null cases skip binding.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getJobID());
        stmt.bindLong(2, entity.getPartID());
        stmt.bindLong(3, entity.getEquipItemID());
 
        Integer Qty = entity.getQty();
        if (Qty != null) {
            // The Integer is unboxed and widened to long; StoreID below is already a Long and
            // binds at full range.
            stmt.bindLong(4, Qty);
        }
 
        Long StoreID = entity.getStoreID();
        if (StoreID != null) {
            stmt.bindLong(5, StoreID);
        }
    }

    @Override
    protected void attachEntity(PartEquipDetails entity) {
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
    public PartEquipDetails readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the five columns may start after others in the
        // cursor; with offset 2, Qty is read from column 5.
        PartEquipDetails entity = new PartEquipDetails( //
            cursor.getLong(offset + 0), // JobID
            cursor.getLong(offset + 1), // PartID
            cursor.getLong(offset + 2), // EquipItemID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // Qty
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // StoreID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PartEquipDetails entity, int offset) {
        entity.setJobID(cursor.getLong(offset + 0));
        entity.setPartID(cursor.getLong(offset + 1));
        entity.setEquipItemID(cursor.getLong(offset + 2));
        // A NULL QTY sets the field to null, clearing any quantity the entity held before.
        entity.setQty(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStoreID(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(PartEquipDetails entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(PartEquipDetails entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
