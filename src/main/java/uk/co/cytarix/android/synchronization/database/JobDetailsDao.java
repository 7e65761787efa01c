/*
 * Maps the JOB_DETAILS SQLite table to JobDetails objects through greenDAO's AbstractDao, keyed by
 * the nullable Long JobID. The Properties ordinals, the column order in createTable, the 1-based
 * parameter indexes in bindValues and the cursor offsets in both readEntity overloads all follow
 * one column order: column N (counted from 0) is bound at index N+1 and read at offset+N. The base
 * class calls bindValues to write an entity, readKey and readEntity to load one, and
 * updateKeyAfterInsert to copy the SQLite row id back into a newly inserted entity. Nullable
 * columns are skipped when null, while NOT NULL columns are bound and read without null checks.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "JOB_DETAILS".
*/
public class JobDetailsDao extends AbstractDao<JobDetails, Long> {

    /**
     * Table name exposed for callers; createTable, dropTable and the SQL strings repeat it as a
     * literal, so renaming the table means changing every one of them together.
     */
    public static final String TABLENAME = "JOB_DETAILS";

    /**
     * Properties of entity JobDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, property name, primary-key flag and column
         * name. JobID is the only one flagged as key, and its ordinal 0 matches cursor offset+0
         * and bind index 1.
         */
        public final static Property JobID = new Property(0, Long.class, "JobID", true, "JOB_ID");
        /**
         * Primitive types here (int, short) mark columns created NOT NULL and read without an
         * isNull check. Boxed types mark nullable ones; for example JobTypeID, an Integer, maps to
         * a plain INTEGER column whose null is skipped on bind and kept on read.
         */
        public final static Property SiteID = new Property(1, int.class, "SiteID", false, "SITE_ID");
        public final static Property CustomerID = new Property(2, int.class, "CustomerID", false, "CUSTOMER_ID");
        public final static Property ContactName = new Property(3, String.class, "ContactName", false, "CONTACT_NAME");
        public final static Property ContactTel = new Property(4, String.class, "ContactTel", false, "CONTACT_TEL");
        public final static Property JobTypeID = new Property(5, Integer.class, "JobTypeID", false, "JOB_TYPE_ID");
        public final static Property ToDo = new Property(6, String.class, "ToDo", false, "TO_DO");
        public final static Property EquipID = new Property(7, Long.class, "EquipID", false, "EQUIP_ID");
        public final static Property SiteName = new Property(8, String.class, "SiteName", false, "SITE_NAME");
        public final static Property Address1 = new Property(9, String.class, "Address1", false, "ADDRESS1");
        public final static Property Address2 = new Property(10, String.class, "Address2", false, "ADDRESS2");
        public final static Property Address3 = new Property(11, String.class, "Address3", false, "ADDRESS3");
        public final static Property Address4 = new Property(12, String.class, "Address4", false, "ADDRESS4");
        public final static Property PostCode = new Property(13, String.class, "PostCode", false, "POST_CODE");
        public final static Property CountryName = new Property(14, String.class, "CountryName", false, "COUNTRY_NAME");
        public final static Property Directions = new Property(15, String.class, "Directions", false, "DIRECTIONS");
        /**
         * Float properties map to REAL columns; values are widened to double when bound and
         * narrowed back with getFloat when read.
         */
        public final static Property Longitude = new Property(16, Float.class, "Longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(17, Float.class, "Latitude", false, "LATITUDE");
        public final static Property Reference = new Property(18, String.class, "Reference", false, "REFERENCE");
        /**
         * CollectPayment, StandardMileage, StandardTravelTime, InvSessionSummary and MultiEquip
         * are shorts stored in INTEGER NOT NULL columns, bound through bindLong and read back with
         * getShort.
         */
        public final static Property CollectPayment = new Property(19, short.class, "CollectPayment", false, "COLLECT_PAYMENT");
        public final static Property PriceListID = new Property(20, Long.class, "PriceListID", false, "PRICE_LIST_ID");
        public final static Property CustomerTaxCodeID = new Property(21, Long.class, "CustomerTaxCodeID", false, "CUSTOMER_TAX_CODE_ID");
        public final static Property PaymentsCollected = new Property(22, Float.class, "PaymentsCollected", false, "PAYMENTS_COLLECTED");
        public final static Property OrderNoReq = new Property(23, Integer.class, "OrderNoReq", false, "ORDER_NO_REQ");
        /**
         * Logged and RecordModified are Strings, yet their columns are NOT NULL, so unlike the
         * other String properties they are bound and read with no null handling.
         */
        public final static Property Logged = new Property(24, String.class, "Logged", false, "LOGGED");
        public final static Property Due = new Property(25, String.class, "Due", false, "DUE");
        public final static Property StandardMileage = new Property(26, short.class, "StandardMileage", false, "STANDARD_MILEAGE");
        public final static Property StandardTravelTime = new Property(27, short.class, "StandardTravelTime", false, "STANDARD_TRAVEL_TIME");
        public final static Property JobFaultID = new Property(28, Integer.class, "JobFaultID", false, "JOB_FAULT_ID");
        public final static Property JobCauseID = new Property(29, Integer.class, "JobCauseID", false, "JOB_CAUSE_ID");
        public final static Property JobActionID = new Property(30, Integer.class, "JobActionID", false, "JOB_ACTION_ID");
        public final static Property InvSessionSummary = new Property(31, short.class, "InvSessionSummary", false, "INV_SESSION_SUMMARY");
        public final static Property RecordModified = new Property(32, String.class, "RecordModified", false, "RECORD_MODIFIED");
        public final static Property LabourBudgetHours = new Property(33, Float.class, "LabourBudgetHours", false, "LABOUR_BUDGET_HOURS");
        public final static Property MultiEquip = new Property(34, short.class, "MultiEquip", false, "MULTI_EQUIP");
        public final static Property SvcTypeID = new Property(35, Long.class, "SvcTypeID", false, "SVC_TYPE_ID");
        public final static Property MaintContractID = new Property(36, Long.class, "MaintContractID", false, "MAINT_CONTRACT_ID");
        public final static Property VatRegNo = new Property(37, String.class, "VatRegNo", false, "VAT_REG_NO");
        public final static Property TaxExemptExpiryDate = new Property(38, String.class, "TaxExemptExpiryDate", false, "TAX_EXEMPT_EXPIRY_DATE");
    };


    /**
     * Builds the DAO from the table configuration alone, without a session.
     */
    public JobDetailsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument constructor, but also hands the DaoSession to the base class.
     */
    public JobDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is, so a table already created
        // with a different column layout is not altered by this call.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals and the bind and read indexes
        // below; SQLite accepts the single-quoted names as identifiers. JOB_ID is INTEGER PRIMARY
        // KEY, so it aliases the row id, and an insert that leaves it NULL gets a new id from
        // SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'JOB_DETAILS' (" + //
                "'JOB_ID' INTEGER PRIMARY KEY ," + // 0: JobID
                "'SITE_ID' INTEGER NOT NULL ," + // 1: SiteID
                "'CUSTOMER_ID' INTEGER NOT NULL ," + // 2: CustomerID
                "'CONTACT_NAME' TEXT," + // 3: ContactName
                "'CONTACT_TEL' TEXT," + // 4: ContactTel
                "'JOB_TYPE_ID' INTEGER," + // 5: JobTypeID
                "'TO_DO' TEXT," + // 6: ToDo
                "'EQUIP_ID' INTEGER," + // 7: EquipID
                "'SITE_NAME' TEXT," + // 8: SiteName
                "'ADDRESS1' TEXT," + // 9: Address1
                "'ADDRESS2' TEXT," + // 10: Address2
                "'ADDRESS3' TEXT," + // 11: Address3
                "'ADDRESS4' TEXT," + // 12: Address4
                "'POST_CODE' TEXT," + // 13: PostCode
                "'COUNTRY_NAME' TEXT," + // 14: CountryName
                "'DIRECTIONS' TEXT," + // 15: Directions
                "'LONGITUDE' REAL," + // 16: Longitude
                "'LATITUDE' REAL," + // 17: Latitude
                "'REFERENCE' TEXT," + // 18: Reference
                "'COLLECT_PAYMENT' INTEGER NOT NULL ," + // 19: CollectPayment
                "'PRICE_LIST_ID' INTEGER," + // 20: PriceListID
                "'CUSTOMER_TAX_CODE_ID' INTEGER," + // 21: CustomerTaxCodeID
                "'PAYMENTS_COLLECTED' REAL," + // 22: PaymentsCollected
                "'ORDER_NO_REQ' INTEGER," + // 23: OrderNoReq
                "'LOGGED' TEXT NOT NULL ," + // 24: Logged
                "'DUE' TEXT," + // 25: Due
                "'STANDARD_MILEAGE' INTEGER NOT NULL ," + // 26: StandardMileage
                "'STANDARD_TRAVEL_TIME' INTEGER NOT NULL ," + // 27: StandardTravelTime
                "'JOB_FAULT_ID' INTEGER," + // 28: JobFaultID
                "'JOB_CAUSE_ID' INTEGER," + // 29: JobCauseID
                "'JOB_ACTION_ID' INTEGER," + // 30: JobActionID
                "'INV_SESSION_SUMMARY' INTEGER NOT NULL ," + // 31: InvSessionSummary
                "'RECORD_MODIFIED' TEXT NOT NULL ," + // 32: RecordModified
                "'LABOUR_BUDGET_HOURS' REAL," + // 33: LabourBudgetHours
                "'MULTI_EQUIP' INTEGER NOT NULL ," + // 34: MultiEquip
                "'SVC_TYPE_ID' INTEGER," + // 35: SvcTypeID
                "'MAINT_CONTRACT_ID' INTEGER," + // 36: MaintContractID
                "'VAT_REG_NO' TEXT," + // 37: VatRegNo
                "'TAX_EXEMPT_EXPIRY_DATE' TEXT);"); // 38: TaxExemptExpiryDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping deletes every stored job row; ifExists avoids an SQL error when the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'JOB_DETAILS'";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared insert or update statement from the entity. Each parameter index is the
     * Property ordinal plus one, because SQLite parameters start at 1.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, JobDetails entity) {
        // A prepared statement keeps earlier bindings until cleared, and null fields below are
        // left unbound rather than bound explicitly. Clearing first therefore keeps a previous
        // entity's value from landing in this row instead of NULL.
        stmt.clearBindings();
 
        Long JobID = entity.getJobID();
        // A null JobID leaves parameter 1 unbound, which SQLite treats as NULL, so on insert the
        // INTEGER PRIMARY KEY column receives a generated row id.
        if (JobID != null) {
            stmt.bindLong(1, JobID);
        }
        // SiteID and CustomerID are primitive ints and always bound; bindLong widens them, so a
        // SiteID of 42 is stored as the integer 42.
        stmt.bindLong(2, entity.getSiteID());
        stmt.bindLong(3, entity.getCustomerID());
 
        String ContactName = entity.getContactName();
        if (ContactName != null) {
            stmt.bindString(4, ContactName);
        }
 
        String ContactTel = entity.getContactTel();
        if (ContactTel != null) {
            stmt.bindString(5, ContactTel);
        }
 
        Integer JobTypeID = entity.getJobTypeID();
        // The Integer is unboxed and widened to long only after the null check, so a missing
        // JobTypeID never reaches bindLong.
        if (JobTypeID != null) {
            stmt.bindLong(6, JobTypeID);
        }
 
        String ToDo = entity.getToDo();
        if (ToDo != null) {
            stmt.bindString(7, ToDo);
        }
 
        Long EquipID = entity.getEquipID();
        if (EquipID != null) {
            stmt.bindLong(8, EquipID);
        }
 
        String SiteName = entity.getSiteName();
        if (SiteName != null) {
            stmt.bindString(9, SiteName);
        }
 
        String Address1 = entity.getAddress1();
        if (Address1 != null) {
            stmt.bindString(10, Address1);
        }
 
        String Address2 = entity.getAddress2();
        if (Address2 != null) {
            stmt.bindString(11, Address2);
        }
 
        String Address3 = entity.getAddress3();
        if (Address3 != null) {
            stmt.bindString(12, Address3);
        }
 
        String Address4 = entity.getAddress4();
        if (Address4 != null) {
            stmt.bindString(13, Address4);
        }
 
        String PostCode = entity.getPostCode();
        if (PostCode != null) {
            stmt.bindString(14, PostCode);
        }
 
        String CountryName = entity.getCountryName();
        if (CountryName != null) {
            stmt.bindString(15, CountryName);
        }
 
        String Directions = entity.getDirections();
        if (Directions != null) {
            stmt.bindString(16, Directions);
        }
 
        Float Longitude = entity.getLongitude();
        if (Longitude != null) {
            // The Float is widened to double for bindDouble; for example, 51.5f binds as 51.5, and
            // reading it back with getFloat returns 51.5f again.
            stmt.bindDouble(17, Longitude);
        }
 
        Float Latitude = entity.getLatitude();
        if (Latitude != null) {
            stmt.bindDouble(18, Latitude);
        }
 
        String Reference = entity.getReference();
        if (Reference != null) {
            stmt.bindString(19, Reference);
        }
        // Index 20 holds ordinal 19; the short is widened to long, so a CollectPayment of 1 is
        // stored as integer 1.
        stmt.bindLong(20, entity.getCollectPayment());
 
        Long PriceListID = entity.getPriceListID();
        if (PriceListID != null) {
            stmt.bindLong(21, PriceListID);
        }
 
        Long CustomerTaxCodeID = entity.getCustomerTaxCodeID();
        if (CustomerTaxCodeID != null) {
            stmt.bindLong(22, CustomerTaxCodeID);
        }
 
        Float PaymentsCollected = entity.getPaymentsCollected();
        if (PaymentsCollected != null) {
            stmt.bindDouble(23, PaymentsCollected);
        }
 
        Integer OrderNoReq = entity.getOrderNoReq();
        if (OrderNoReq != null) {
            stmt.bindLong(24, OrderNoReq);
        }
        // Bound unconditionally into a NOT NULL column, so the entity must supply a non-null
        // Logged, since Android's bindString does not accept null.
        stmt.bindString(25, entity.getLogged());
 
        String Due = entity.getDue();
        if (Due != null) {
            stmt.bindString(26, Due);
        }
        // StandardMileage and StandardTravelTime are primitive shorts, so they always have a value
        // and are bound without checks, matching their NOT NULL columns.
        stmt.bindLong(27, entity.getStandardMileage());
        stmt.bindLong(28, entity.getStandardTravelTime());
 
        Integer JobFaultID = entity.getJobFaultID();
        if (JobFaultID != null) {
            stmt.bindLong(29, JobFaultID);
        }
 
        Integer JobCauseID = entity.getJobCauseID();
        if (JobCauseID != null) {
            stmt.bindLong(30, JobCauseID);
        }
 
        Integer JobActionID = entity.getJobActionID();
        if (JobActionID != null) {
            stmt.bindLong(31, JobActionID);
        }
        stmt.bindLong(32, entity.getInvSessionSummary());
        // RecordModified has the same requirement as Logged: the column is NOT NULL and no null
        // check precedes the bind.
        stmt.bindString(33, entity.getRecordModified());
 
        Float LabourBudgetHours = entity.getLabourBudgetHours();
        if (LabourBudgetHours != null) {
            stmt.bindDouble(34, LabourBudgetHours);
        }
        stmt.bindLong(35, entity.getMultiEquip());
 
        Long SvcTypeID = entity.getSvcTypeID();
        if (SvcTypeID != null) {
            stmt.bindLong(36, SvcTypeID);
        }
 
        Long MaintContractID = entity.getMaintContractID();
        if (MaintContractID != null) {
            stmt.bindLong(37, MaintContractID);
        }
 
        String VatRegNo = entity.getVatRegNo();
        if (VatRegNo != null) {
            stmt.bindString(38, VatRegNo);
        }
 
        String TaxExemptExpiryDate = entity.getTaxExemptExpiryDate();
        if (TaxExemptExpiryDate != null) {
            // Index 39 is the last parameter, matching ordinal 38 and the final column in
            // createTable.
            stmt.bindString(39, TaxExemptExpiryDate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset+0, returning null when it holds NULL, the same
        // handling readEntity gives JobID.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public JobDetails readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 39 consecutive columns starting at offset, in Property order.
        // Offset is nonzero when this table's columns follow others in the row; with offset 5, for
        // example, Logged is read from column 29. Nullable columns go through isNull so NULL stays
        // null, while NOT NULL columns are read directly into primitives or Strings.
        JobDetails entity = new JobDetails( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // JobID
            cursor.getInt(offset + 1), // SiteID
            cursor.getInt(offset + 2), // CustomerID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ContactName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ContactTel
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // JobTypeID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ToDo
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // EquipID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // SiteName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // Address1
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // Address2
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // Address3
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // Address4
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // PostCode
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // CountryName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // Directions
            cursor.isNull(offset + 16) ? null : cursor.getFloat(offset + 16), // Longitude
            cursor.isNull(offset + 17) ? null : cursor.getFloat(offset + 17), // Latitude
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // Reference
            cursor.getShort(offset + 19), // CollectPayment
            cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20), // PriceListID
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // CustomerTaxCodeID
            cursor.isNull(offset + 22) ? null : cursor.getFloat(offset + 22), // PaymentsCollected
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // OrderNoReq
            cursor.getString(offset + 24), // Logged
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // Due
            cursor.getShort(offset + 26), // StandardMileage
            cursor.getShort(offset + 27), // StandardTravelTime
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // JobFaultID
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // JobCauseID
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // JobActionID
            cursor.getShort(offset + 31), // InvSessionSummary
            cursor.getString(offset + 32), // RecordModified
            cursor.isNull(offset + 33) ? null : cursor.getFloat(offset + 33), // LabourBudgetHours
            cursor.getShort(offset + 34), // MultiEquip
            cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35), // SvcTypeID
            cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36), // MaintContractID
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // VatRegNo
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38) // TaxExemptExpiryDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, JobDetails entity, int offset) {
        // Refreshes an existing instance in place through its setters, reading the same columns at
        // the same offsets as the constructor-based overload, so the two must change together.
        entity.setJobID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // No isNull check, because SITE_ID is NOT NULL; the same holds for each column read
        // directly below.
        entity.setSiteID(cursor.getInt(offset + 1));
        entity.setCustomerID(cursor.getInt(offset + 2));
        entity.setContactName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContactTel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJobTypeID(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setToDo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEquipID(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSiteName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAddress1(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAddress2(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAddress3(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAddress4(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPostCode(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCountryName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDirections(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // getFloat narrows the stored REAL, so a value written to the column elsewhere with more
        // precision than a float comes back rounded.
        entity.setLongitude(cursor.isNull(offset + 16) ? null : cursor.getFloat(offset + 16));
        entity.setLatitude(cursor.isNull(offset + 17) ? null : cursor.getFloat(offset + 17));
        entity.setReference(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // CollectPayment is read as a short to fit the primitive setter, mirroring the bindLong
        // widening in bindValues.
        entity.setCollectPayment(cursor.getShort(offset + 19));
        entity.setPriceListID(cursor.isNull(offset + 20) ? null : cursor.getLong(offset + 20));
        entity.setCustomerTaxCodeID(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setPaymentsCollected(cursor.isNull(offset + 22) ? null : cursor.getFloat(offset + 22));
        entity.setOrderNoReq(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        // Logged is copied as read, matching its NOT NULL column.
        entity.setLogged(cursor.getString(offset + 24));
        entity.setDue(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setStandardMileage(cursor.getShort(offset + 26));
        entity.setStandardTravelTime(cursor.getShort(offset + 27));
        entity.setJobFaultID(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setJobCauseID(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setJobActionID(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setInvSessionSummary(cursor.getShort(offset + 31));
        entity.setRecordModified(cursor.getString(offset + 32));
        entity.setLabourBudgetHours(cursor.isNull(offset + 33) ? null : cursor.getFloat(offset + 33));
        entity.setMultiEquip(cursor.getShort(offset + 34));
        entity.setSvcTypeID(cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35));
        entity.setMaintContractID(cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36));
        entity.setVatRegNo(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        // Last column, at offset+38. Adding a column means extending this overload, the other
        // readEntity, bindValues, createTable and Properties, all in the same order.
        entity.setTaxExemptExpiryDate(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(JobDetails entity, long rowId) {
        // Called after an insert with the row id SQLite assigned. Because JOB_ID aliases the row
        // id, this becomes the entity's JobID; an insert that produced row 17 sets JobID to 17 and
        // returns 17.
        entity.setJobID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(JobDetails entity) {
        // Returns null both for a null entity and for an entity whose JobID is still null because
        // it has not yet been inserted.
        if(entity != null) {
            return entity.getJobID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Reports to the base class that JobDetails rows may be updated and refreshed in place,
        // rather than treated as read-only.
        return true;
    }
    
}
