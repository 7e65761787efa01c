/*
 * Maps EquipDetails entities to the 31-column EQUIP_DETAILS SQLite table for greenDAO's
 * AbstractDao, using EQUIP_ID as a Long key. createTable and dropTable manage the schema, and
 * bindValues copies an entity into a prepared insert or update statement. readKey, both readEntity
 * overloads and updateKeyAfterInsert move data back from cursors and inserts. Every member depends
 * on one shared column order: for all 31 columns, the Properties ordinal, the createTable
 * position, the bind index minus one and the cursor offset must agree. attachEntity hands each
 * loaded or inserted entity the DaoSession kept by the two-argument constructor.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EQUIP_DETAILS".
 */
public class EquipDetailsDao extends AbstractDao<EquipDetails, Long> {

    /**
     * Must match the table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "EQUIP_DETAILS";

    /**
     * Properties of entity EquipDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only EquipID has the primary-key flag (fourth argument true), which is why the DAO's key
         * type is Long. The primitive types (long, int) mark the two NOT NULL columns; every boxed
         * type here allows null.
         */
        public final static Property EquipID = new Property(0, long.class, "EquipID", true, "EQUIP_ID");
        public final static Property Equip = new Property(1, String.class, "Equip", false, "EQUIP");
        public final static Property MakeModelID = new Property(2, Long.class, "MakeModelID", false, "MAKE_MODEL_ID");
        public final static Property SerialNo = new Property(3, String.class, "SerialNo", false, "SERIAL_NO");
        public final static Property SiteEquipID = new Property(4, String.class, "SiteEquipID", false, "SITE_EQUIP_ID");
        /**
         * Because SiteID is int rather than Integer, bindValues always binds it and readEntity
         * reads it without an isNull check.
         */
        public final static Property SiteID = new Property(5, int.class, "SiteID", false, "SITE_ID");
        public final static Property UserRef1EquipID = new Property(6, Integer.class, "UserRef1EquipID", false, "USER_REF1_EQUIP_ID");
        public final static Property UserRef2Equip = new Property(7, String.class, "UserRef2Equip", false, "USER_REF2_EQUIP");
        public final static Property UserRef3Equip = new Property(8, String.class, "UserRef3Equip", false, "USER_REF3_EQUIP");
        public final static Property UserRef4Equip = new Property(9, String.class, "UserRef4Equip", false, "USER_REF4_EQUIP");
        public final static Property LocationID = new Property(10, Long.class, "LocationID", false, "LOCATION_ID");
        public final static Property Location = new Property(11, String.class, "Location", false, "LOCATION");
        public final static Property Notes = new Property(12, String.class, "Notes", false, "NOTES");
        /**
         * Condition and Status are stored as plain integers with no range check here, and
         * StatusDesc is a separate text column that the DAO never derives from Status.
         */
        public final static Property Condition = new Property(13, Integer.class, "Condition", false, "CONDITION");
        public final static Property Status = new Property(14, Integer.class, "Status", false, "STATUS");
        public final static Property StatusDesc = new Property(15, String.class, "StatusDesc", false, "STATUS_DESC");
        public final static Property SalesWarrantyStart = new Property(16, String.class, "SalesWarrantyStart", false, "SALES_WARRANTY_START");
        public final static Property SalesWarrantyLength = new Property(17, Integer.class, "SalesWarrantyLength", false, "SALES_WARRANTY_LENGTH");
        public final static Property SaleMeterRead = new Property(18, Integer.class, "SaleMeterRead", false, "SALE_METER_READ");
        public final static Property SalesWarrantyLengthMeter = new Property(19, Integer.class, "SalesWarrantyLengthMeter", false, "SALES_WARRANTY_LENGTH_METER");
        public final static Property PurchaseWarrantyStart = new Property(20, String.class, "PurchaseWarrantyStart", false, "PURCHASE_WARRANTY_START");
        public final static Property PurchaseWarrantyLength = new Property(21, Integer.class, "PurchaseWarrantyLength", false, "PURCHASE_WARRANTY_LENGTH");
        public final static Property PurchaseMeterRead = new Property(22, Integer.class, "PurchaseMeterRead", false, "PURCHASE_METER_READ");
        public final static Property PurchaseWarrantyLengthMeter = new Property(23, Integer.class, "PurchaseWarrantyLengthMeter", false, "PURCHASE_WARRANTY_LENGTH_METER");
        public final static Property JobHistory = new Property(24, String.class, "JobHistory", false, "JOB_HISTORY");
        public final static Property Timestamp = new Property(25, Long.class, "Timestamp", false, "TIMESTAMP");
        /**
         * Asset is a Short that bindLong widens and readEntity reads back with getShort, so any
         * value a Short can hold round-trips unchanged.
         */
        public final static Property Asset = new Property(26, Short.class, "Asset", false, "ASSET");
        public final static Property MaintContractID = new Property(27, Long.class, "MaintContractID", false, "MAINT_CONTRACT_ID");
        public final static Property MaintContractTypeID = new Property(28, Integer.class, "MaintContractTypeID", false, "MAINT_CONTRACT_TYPE_ID");
        /**
         * StartDate, EndDate and the two warranty start fields are TEXT columns, so the DAO
         * neither parses nor validates them, and query comparisons on them are string comparisons.
         */
        public final static Property StartDate = new Property(29, String.class, "StartDate", false, "START_DATE");
        public final static Property EndDate = new Property(30, String.class, "EndDate", false, "END_DATE");
    }

    /**
     * Null when the single-argument constructor is used; attachEntity then passes null to each
     * entity.
     */
    private DaoSession daoSession;

    /**
     * Leaves daoSession null, so entities attached through this instance receive a null session.
     */
    public EquipDetailsDao(DaoConfig config) {
        super(config);
    }

    public EquipDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists=false a second call throws because the table exists. With true the call
        // does nothing when the table exists, so columns added to the statement later are not
        // applied to an older table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // EQUIP_ID is an INTEGER PRIMARY KEY, so it aliases the SQLite rowid. The detail tables for
        // meters, attributes, service types and parts join on it.
        db.execSQL("CREATE TABLE " + constraint + "'EQUIP_DETAILS' (" + //
                "'EQUIP_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: EquipID
                "'EQUIP' TEXT," + // 1: Equip
                "'MAKE_MODEL_ID' INTEGER," + // 2: MakeModelID
                "'SERIAL_NO' TEXT," + // 3: SerialNo
                "'SITE_EQUIP_ID' TEXT," + // 4: SiteEquipID
                "'SITE_ID' INTEGER NOT NULL ," + // 5: SiteID
                "'USER_REF1_EQUIP_ID' INTEGER," + // 6: UserRef1EquipID
                "'USER_REF2_EQUIP' TEXT," + // 7: UserRef2Equip
                "'USER_REF3_EQUIP' TEXT," + // 8: UserRef3Equip
                "'USER_REF4_EQUIP' TEXT," + // 9: UserRef4Equip
                "'LOCATION_ID' INTEGER," + // 10: LocationID
                "'LOCATION' TEXT," + // 11: Location
                "'NOTES' TEXT," + // 12: Notes
                "'CONDITION' INTEGER," + // 13: Condition
                "'STATUS' INTEGER," + // 14: Status
                "'STATUS_DESC' TEXT," + // 15: StatusDesc
                "'SALES_WARRANTY_START' TEXT," + // 16: SalesWarrantyStart
                "'SALES_WARRANTY_LENGTH' INTEGER," + // 17: SalesWarrantyLength
                "'SALE_METER_READ' INTEGER," + // 18: SaleMeterRead
                "'SALES_WARRANTY_LENGTH_METER' INTEGER," + // 19: SalesWarrantyLengthMeter
                "'PURCHASE_WARRANTY_START' TEXT," + // 20: PurchaseWarrantyStart
                "'PURCHASE_WARRANTY_LENGTH' INTEGER," + // 21: PurchaseWarrantyLength
                "'PURCHASE_METER_READ' INTEGER," + // 22: PurchaseMeterRead
                "'PURCHASE_WARRANTY_LENGTH_METER' INTEGER," + // 23: PurchaseWarrantyLengthMeter
                "'JOB_HISTORY' TEXT," + // 24: JobHistory
                "'TIMESTAMP' INTEGER," + // 25: Timestamp
                "'ASSET' INTEGER," + // 26: Asset
                "'MAINT_CONTRACT_ID' INTEGER," + // 27: MaintContractID
                "'MAINT_CONTRACT_TYPE_ID' INTEGER," + // 28: MaintContractTypeID
                "'START_DATE' TEXT," + // 29: StartDate
                "'END_DATE' TEXT);"); // 30: EndDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes every stored equipment row; createTable must run again before any other method
        // of this DAO can touch the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EQUIP_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EquipDetails entity) {
        // Nullable columns are bound only when non-null; clearing first leaves them NULL on the
        // reused statement.
        stmt.clearBindings();
        // EquipID is always bound, so an insert writes the entity's own ID instead of letting
        // SQLite choose the next rowid, and even 0 is written as a real key. A second plain insert
        // with an existing EquipID fails the primary key constraint.
        stmt.bindLong(1, entity.getEquipID());
 
        String Equip = entity.getEquip();
        if (Equip != null) {
            stmt.bindString(2, Equip);
        }
 
        Long MakeModelID = entity.getMakeModelID();
        if (MakeModelID != null) {
            // bindLong takes a long, so this Long and the Integer and Short values below are
            // unboxed and widened before binding; a null wrapper is skipped and never unboxed.
            stmt.bindLong(3, MakeModelID);
        }
 
        String SerialNo = entity.getSerialNo();
        if (SerialNo != null) {
            stmt.bindString(4, SerialNo);
        }
 
        String SiteEquipID = entity.getSiteEquipID();
        if (SiteEquipID != null) {
            stmt.bindString(5, SiteEquipID);
        }
        // SiteID sits between nullable columns yet follows the same rule, ordinal 5 bound at index
        // 6. Miscounting one index here shifts every later column into the wrong place.
        stmt.bindLong(6, entity.getSiteID());
 
        Integer UserRef1EquipID = entity.getUserRef1EquipID();
        if (UserRef1EquipID != null) {
            // The int widens to long for an INTEGER column and readEntity narrows it back with
            // getInt, which is lossless because the value came from an int.
            stmt.bindLong(7, UserRef1EquipID);
        }
 
        String UserRef2Equip = entity.getUserRef2Equip();
        if (UserRef2Equip != null) {
            stmt.bindString(8, UserRef2Equip);
        }
 
        String UserRef3Equip = entity.getUserRef3Equip();
        if (UserRef3Equip != null) {
            stmt.bindString(9, UserRef3Equip);
        }
 
        String UserRef4Equip = entity.getUserRef4Equip();
        if (UserRef4Equip != null) {
            stmt.bindString(10, UserRef4Equip);
        }
 
        Long LocationID = entity.getLocationID();
        if (LocationID != null) {
            stmt.bindLong(11, LocationID);
        }
 
        String Location = entity.getLocation();
        if (Location != null) {
            stmt.bindString(12, Location);
        }
 
        String Notes = entity.getNotes();
        if (Notes != null) {
            stmt.bindString(13, Notes);
        }
 
        Integer Condition = entity.getCondition();
        if (Condition != null) {
            stmt.bindLong(14, Condition);
        }
 
        Integer Status = entity.getStatus();
        if (Status != null) {
            stmt.bindLong(15, Status);
        }
 
        String StatusDesc = entity.getStatusDesc();
        if (StatusDesc != null) {
            stmt.bindString(16, StatusDesc);
        }
 
        String SalesWarrantyStart = entity.getSalesWarrantyStart();
        if (SalesWarrantyStart != null) {
            stmt.bindString(17, SalesWarrantyStart);
        }
 
        Integer SalesWarrantyLength = entity.getSalesWarrantyLength();
        if (SalesWarrantyLength != null) {
            stmt.bindLong(18, SalesWarrantyLength);
        }
 
        Integer SaleMeterRead = entity.getSaleMeterRead();
        if (SaleMeterRead != null) {
            stmt.bindLong(19, SaleMeterRead);
        }
 
        Integer SalesWarrantyLengthMeter = entity.getSalesWarrantyLengthMeter();
        if (SalesWarrantyLengthMeter != null) {
            stmt.bindLong(20, SalesWarrantyLengthMeter);
        }
 
        String PurchaseWarrantyStart = entity.getPurchaseWarrantyStart();
        if (PurchaseWarrantyStart != null) {
            stmt.bindString(21, PurchaseWarrantyStart);
        }
 
        Integer PurchaseWarrantyLength = entity.getPurchaseWarrantyLength();
        if (PurchaseWarrantyLength != null) {
            stmt.bindLong(22, PurchaseWarrantyLength);
        }
 
        Integer PurchaseMeterRead = entity.getPurchaseMeterRead();
        if (PurchaseMeterRead != null) {
            stmt.bindLong(23, PurchaseMeterRead);
        }
 
        Integer PurchaseWarrantyLengthMeter = entity.getPurchaseWarrantyLengthMeter();
        if (PurchaseWarrantyLengthMeter != null) {
            stmt.bindLong(24, PurchaseWarrantyLengthMeter);
        }
 
        String JobHistory = entity.getJobHistory();
        if (JobHistory != null) {
            stmt.bindString(25, JobHistory);
        }
 
        Long Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindLong(26, Timestamp);
        }
 
        Short Asset = entity.getAsset();
        if (Asset != null) {
            // The Short widens to long; ASSET is declared INTEGER, so the value is stored as an
            // integer.
            stmt.bindLong(27, Asset);
        }
 
        Long MaintContractID = entity.getMaintContractID();
        if (MaintContractID != null) {
            stmt.bindLong(28, MaintContractID);
        }
 
        Integer MaintContractTypeID = entity.getMaintContractTypeID();
        if (MaintContractTypeID != null) {
            stmt.bindLong(29, MaintContractTypeID);
        }
 
        String StartDate = entity.getStartDate();
        if (StartDate != null) {
            stmt.bindString(30, StartDate);
        }
 
        String EndDate = entity.getEndDate();
        if (EndDate != null) {
            // EndDate is the last column, ordinal 30 bound at 31. A new column would go after it
            // in Properties, createTable, here and in both readEntity overloads.
            stmt.bindString(31, EndDate);
        }
    }

    @Override
    protected void attachEntity(EquipDetails entity) {
        super.attachEntity(entity);
        // Runs after the base attach and gives the entity the session kept by the two-argument
        // constructor, or null with the one-argument constructor.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is EQUIP_ID, which the schema declares NOT NULL, so no isNull check is made.
        // With offset 5 in a joined row, the key is read from cursor column 5.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EquipDetails readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the 31 columns starting at offset, with constructor arguments
        // in ordinal order. Each nullable column is checked with isNull first because getLong,
        // getInt and the other getters return primitives. For example, a row with CONDITION 2 and
        // STATUS NULL yields Condition 2 and Status null.
        EquipDetails entity = new EquipDetails( //
            cursor.getLong(offset + 0), // EquipID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Equip
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // MakeModelID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // SerialNo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // SiteEquipID
            cursor.getInt(offset + 5), // SiteID
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // UserRef1EquipID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // UserRef2Equip
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // UserRef3Equip
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // UserRef4Equip
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // LocationID
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // Location
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // Notes
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // Condition
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // Status
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // StatusDesc
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // SalesWarrantyStart
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // SalesWarrantyLength
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // SaleMeterRead
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // SalesWarrantyLengthMeter
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // PurchaseWarrantyStart
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // PurchaseWarrantyLength
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // PurchaseMeterRead
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // PurchaseWarrantyLengthMeter
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // JobHistory
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // Timestamp
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26), // Asset
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27), // MaintContractID
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // MaintContractTypeID
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // StartDate
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30) // EndDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EquipDetails entity, int offset) {
        // Refills an existing entity in place, field by field in the same order, so a NULL column
        // resets that field to null instead of keeping its old value.
        entity.setEquipID(cursor.getLong(offset + 0));
        entity.setEquip(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMakeModelID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSerialNo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSiteEquipID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSiteID(cursor.getInt(offset + 5));
        entity.setUserRef1EquipID(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setUserRef2Equip(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserRef3Equip(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUserRef4Equip(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLocationID(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setLocation(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNotes(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCondition(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setStatusDesc(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSalesWarrantyStart(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSalesWarrantyLength(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setSaleMeterRead(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setSalesWarrantyLengthMeter(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setPurchaseWarrantyStart(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPurchaseWarrantyLength(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setPurchaseMeterRead(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setPurchaseWarrantyLengthMeter(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setJobHistory(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setTimestamp(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setAsset(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26));
        entity.setMaintContractID(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setMaintContractTypeID(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setStartDate(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setEndDate(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EquipDetails entity, long rowId) {
        // EQUIP_ID aliases the rowid, so the rowId SQLite returns is the stored EquipID. Inserting
        // an entity with EquipID 42 returns rowId 42, and this method writes 42 back and returns
        // it as the key.
        entity.setEquipID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EquipDetails entity) {
        // A null entity yields a null key instead of a NullPointerException; otherwise the
        // primitive EquipID is boxed to Long.
        if(entity != null) {
            return entity.getEquipID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that entities of this type may be updated; an update finds its row by
        // the key from getKey, the EQUIP_ID value.
        return true;
    }
    
}
