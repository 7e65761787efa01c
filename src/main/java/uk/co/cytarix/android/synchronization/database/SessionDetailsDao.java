/*
 * Maps SessionDetails entities to the 33-column SESSION_DETAILS table for greenDAO. Only JOB_ID,
 * SESSION_ID, EMPLOYEE_ID and FURTHER_WORK_REQUIRED are NOT NULL and held in primitives; every
 * other column is optional and held in a boxed or reference type that may be null. bindValues
 * binds ordinal n at index n + 1, and both readEntity overloads read ordinal n from column offset
 * + n, so the Properties, createTable and these methods must stay aligned. A row is identified
 * only by the unique (JOB_ID, SESSION_ID) pair, and the key methods return null.
 */
package uk.co.cytarix.android.synchronization.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SESSION_DETAILS".
 */
public class SessionDetailsDao extends AbstractDao<SessionDetails, Void> {

    public static final String TABLENAME = "SESSION_DETAILS";

    /**
     * Properties of entity SessionDetails.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * JobID and SessionID are primitives because their columns are NOT NULL; together they
         * form the unique pair indexed in createTable.
         */
        public final static Property JobID = new Property(0, long.class, "JobID", false, "JOB_ID");
        public final static Property SessionID = new Property(1, int.class, "SessionID", false, "SESSION_ID");
        public final static Property WorkReport = new Property(2, String.class, "WorkReport", false, "WORK_REPORT");
        /**
         * Dates and times such as VisitDate and TimeOn1 are kept as strings: this class neither
         * parses nor formats them, so whatever text the entity holds is stored and read back
         * unchanged.
         */
        public final static Property VisitDate = new Property(3, String.class, "VisitDate", false, "VISIT_DATE");
        public final static Property TimeOn1 = new Property(4, String.class, "TimeOn1", false, "TIME_ON1");
        public final static Property TimeOff1 = new Property(5, String.class, "TimeOff1", false, "TIME_OFF1");
        public final static Property TimeOn2 = new Property(6, String.class, "TimeOn2", false, "TIME_ON2");
        public final static Property TimeOff2 = new Property(7, String.class, "TimeOff2", false, "TIME_OFF2");
        public final static Property TravelTime1Actual = new Property(8, String.class, "TravelTime1Actual", false, "TRAVEL_TIME1_ACTUAL");
        public final static Property TravelTime2Actual = new Property(9, String.class, "TravelTime2Actual", false, "TRAVEL_TIME2_ACTUAL");
        /**
         * Integer rather than int so a NULL MILEAGE_ACTUAL reads back as null instead of 0.
         */
        public final static Property MileageActual = new Property(10, Integer.class, "MileageActual", false, "MILEAGE_ACTUAL");
        public final static Property Status = new Property(11, Integer.class, "Status", false, "STATUS");
        public final static Property ArrivalTimeTarget = new Property(12, String.class, "ArrivalTimeTarget", false, "ARRIVAL_TIME_TARGET");
        public final static Property ArrivalTimeTypeID = new Property(13, Integer.class, "ArrivalTimeTypeID", false, "ARRIVAL_TIME_TYPE_ID");
        public final static Property ArrivalTimeEstimated = new Property(14, String.class, "ArrivalTimeEstimated", false, "ARRIVAL_TIME_ESTIMATED");
        /**
         * EmployeeID is a primitive long on a NOT NULL column, so it is always bound and read
         * without a null check, unlike the Employee text next to it.
         */
        public final static Property EmployeeID = new Property(15, long.class, "EmployeeID", false, "EMPLOYEE_ID");
        public final static Property Employee = new Property(16, String.class, "Employee", false, "EMPLOYEE");
        public final static Property TravelTime = new Property(17, String.class, "TravelTime", false, "TRAVEL_TIME");
        public final static Property Mileage = new Property(18, Integer.class, "Mileage", false, "MILEAGE");
        /**
         * byte[] maps to a BLOB column; bindBlob and getBlob move the bytes as they are, with no
         * encoding in this class.
         */
        public final static Property CustomerSignature = new Property(19, byte[].class, "CustomerSignature", false, "CUSTOMER_SIGNATURE");
        public final static Property CustomerSignatureName = new Property(20, String.class, "CustomerSignatureName", false, "CUSTOMER_SIGNATURE_NAME");
        /**
         * A boxed Short on an INTEGER column: it is bound by widening to long and read back with
         * getShort, so only values within the short range read back unchanged.
         */
        public final static Property CustomerNotPresent = new Property(21, Short.class, "CustomerNotPresent", false, "CUSTOMER_NOT_PRESENT");
        public final static Property EngineerSignature = new Property(22, byte[].class, "EngineerSignature", false, "ENGINEER_SIGNATURE");
        public final static Property PaymentCollected = new Property(23, Float.class, "PaymentCollected", false, "PAYMENT_COLLECTED");
        public final static Property PaymentMethod = new Property(24, Integer.class, "PaymentMethod", false, "PAYMENT_METHOD");
        /**
         * Unlike CustomerNotPresent, FurtherWorkRequired is a primitive short on a NOT NULL
         * column, so it is never null and is always bound.
         */
        public final static Property FurtherWorkRequired = new Property(25, short.class, "FurtherWorkRequired", false, "FURTHER_WORK_REQUIRED");
        public final static Property FurtherWorkDescription = new Property(26, String.class, "FurtherWorkDescription", false, "FURTHER_WORK_DESCRIPTION");
        public final static Property LabourChargeID = new Property(27, Integer.class, "LabourChargeID", false, "LABOUR_CHARGE_ID");
        public final static Property RecordModified = new Property(28, String.class, "RecordModified", false, "RECORD_MODIFIED");
        public final static Property AllocatedBy = new Property(29, String.class, "AllocatedBy", false, "ALLOCATED_BY");
        public final static Property RecipientGroupID = new Property(30, Long.class, "RecipientGroupID", false, "RECIPIENT_GROUP_ID");
        public final static Property FlatCharge = new Property(31, Float.class, "FlatCharge", false, "FLAT_CHARGE");
        /**
         * Ordinals run from 0 to 32 without gaps; a new column needs the next ordinal here and
         * matching changes in createTable, bindValues and both readEntity overloads.
         */
        public final static Property EstimatedDuration = new Property(32, String.class, "EstimatedDuration", false, "ESTIMATED_DURATION");
    }

    /**
     * Null when built with the one-argument constructor, in which case attachEntity hands null to
     * each entity.
     */
    private DaoSession daoSession;

    public SessionDetailsDao(DaoConfig config) {
        super(config);
    }

    public SessionDetailsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix is used for both the table and the index, so with ifNotExists true neither
        // statement fails on an existing schema; with false, a second call fails on the existing
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes cursor positions, so WORK_REPORT is column 2, ordinal 2 and bind
        // index 3. The unique index lets job 40 hold sessions 1 and 2 but rejects a second session
        // 1.
        db.execSQL("CREATE TABLE " + constraint + "'SESSION_DETAILS' (" + //
                "'JOB_ID' INTEGER NOT NULL ," + // 0: JobID
                "'SESSION_ID' INTEGER NOT NULL ," + // 1: SessionID
                "'WORK_REPORT' TEXT," + // 2: WorkReport
                "'VISIT_DATE' TEXT," + // 3: VisitDate
                "'TIME_ON1' TEXT," + // 4: TimeOn1
                "'TIME_OFF1' TEXT," + // 5: TimeOff1
                "'TIME_ON2' TEXT," + // 6: TimeOn2
                "'TIME_OFF2' TEXT," + // 7: TimeOff2
                "'TRAVEL_TIME1_ACTUAL' TEXT," + // 8: TravelTime1Actual
                "'TRAVEL_TIME2_ACTUAL' TEXT," + // 9: TravelTime2Actual
                "'MILEAGE_ACTUAL' INTEGER," + // 10: MileageActual
                "'STATUS' INTEGER," + // 11: Status
                "'ARRIVAL_TIME_TARGET' TEXT," + // 12: ArrivalTimeTarget
                "'ARRIVAL_TIME_TYPE_ID' INTEGER," + // 13: ArrivalTimeTypeID
                "'ARRIVAL_TIME_ESTIMATED' TEXT," + // 14: ArrivalTimeEstimated
                "'EMPLOYEE_ID' INTEGER NOT NULL ," + // 15: EmployeeID
                "'EMPLOYEE' TEXT," + // 16: Employee
                "'TRAVEL_TIME' TEXT," + // 17: TravelTime
                "'MILEAGE' INTEGER," + // 18: Mileage
                "'CUSTOMER_SIGNATURE' BLOB," + // 19: CustomerSignature
                "'CUSTOMER_SIGNATURE_NAME' TEXT," + // 20: CustomerSignatureName
                "'CUSTOMER_NOT_PRESENT' INTEGER," + // 21: CustomerNotPresent
                "'ENGINEER_SIGNATURE' BLOB," + // 22: EngineerSignature
                "'PAYMENT_COLLECTED' REAL," + // 23: PaymentCollected
                "'PAYMENT_METHOD' INTEGER," + // 24: PaymentMethod
                "'FURTHER_WORK_REQUIRED' INTEGER NOT NULL ," + // 25: FurtherWorkRequired
                "'FURTHER_WORK_DESCRIPTION' TEXT," + // 26: FurtherWorkDescription
                "'LABOUR_CHARGE_ID' INTEGER," + // 27: LabourChargeID
                "'RECORD_MODIFIED' TEXT," + // 28: RecordModified
                "'ALLOCATED_BY' TEXT," + // 29: AllocatedBy
                "'RECIPIENT_GROUP_ID' INTEGER," + // 30: RecipientGroupID
                "'FLAT_CHARGE' REAL," + // 31: FlatCharge
                "'ESTIMATED_DURATION' TEXT);"); // 32: EstimatedDuration
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_SESSION_DETAILS_JOB_ID_SESSION_ID ON SESSION_DETAILS" +
                " (JOB_ID,SESSION_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // The unique index needs no separate drop, since SQLite removes a table's indexes along
        // with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SESSION_DETAILS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SessionDetails entity) {
        // Most columns below are bound only when non-null, so clearing first is what makes a
        // skipped field NULL; without it, the previous entity's value would be written.
        stmt.clearBindings();
        // The two key columns are bound unconditionally because they cannot be null; the int
        // SessionID is widened to long.
        stmt.bindLong(1, entity.getJobID());
        stmt.bindLong(2, entity.getSessionID());
 
        String WorkReport = entity.getWorkReport();
        if (WorkReport != null) {
            // Index 3 is WORK_REPORT, the third column; every index below is the Property ordinal
            // plus one.
            stmt.bindString(3, WorkReport);
        }
 
        String VisitDate = entity.getVisitDate();
        if (VisitDate != null) {
            stmt.bindString(4, VisitDate);
        }
 
        String TimeOn1 = entity.getTimeOn1();
        if (TimeOn1 != null) {
            stmt.bindString(5, TimeOn1);
        }
 
        String TimeOff1 = entity.getTimeOff1();
        if (TimeOff1 != null) {
            stmt.bindString(6, TimeOff1);
        }
 
        String TimeOn2 = entity.getTimeOn2();
        if (TimeOn2 != null) {
            stmt.bindString(7, TimeOn2);
        }
 
        String TimeOff2 = entity.getTimeOff2();
        if (TimeOff2 != null) {
            stmt.bindString(8, TimeOff2);
        }
 
        String TravelTime1Actual = entity.getTravelTime1Actual();
        if (TravelTime1Actual != null) {
            stmt.bindString(9, TravelTime1Actual);
        }
 
        String TravelTime2Actual = entity.getTravelTime2Actual();
        if (TravelTime2Actual != null) {
            stmt.bindString(10, TravelTime2Actual);
        }
 
        Integer MileageActual = entity.getMileageActual();
        if (MileageActual != null) {
            // Integer fields such as MileageActual are unboxed and widened to long for bindLong.
            stmt.bindLong(11, MileageActual);
        }
 
        Integer Status = entity.getStatus();
        if (Status != null) {
            stmt.bindLong(12, Status);
        }
 
        String ArrivalTimeTarget = entity.getArrivalTimeTarget();
        if (ArrivalTimeTarget != null) {
            stmt.bindString(13, ArrivalTimeTarget);
        }
 
        Integer ArrivalTimeTypeID = entity.getArrivalTimeTypeID();
        if (ArrivalTimeTypeID != null) {
            stmt.bindLong(14, ArrivalTimeTypeID);
        }
 
        String ArrivalTimeEstimated = entity.getArrivalTimeEstimated();
        if (ArrivalTimeEstimated != null) {
            stmt.bindString(15, ArrivalTimeEstimated);
        }
        // EMPLOYEE_ID sits among optional columns but is NOT NULL, so it breaks the run of null
        // checks and is always bound.
        stmt.bindLong(16, entity.getEmployeeID());
 
        String Employee = entity.getEmployee();
        if (Employee != null) {
            stmt.bindString(17, Employee);
        }
 
        String TravelTime = entity.getTravelTime();
        if (TravelTime != null) {
            stmt.bindString(18, TravelTime);
        }
 
        Integer Mileage = entity.getMileage();
        if (Mileage != null) {
            stmt.bindLong(19, Mileage);
        }
 
        byte[] CustomerSignature = entity.getCustomerSignature();
        if (CustomerSignature != null) {
            // An empty array is non-null and is bound, giving a zero-length BLOB rather than NULL.
            stmt.bindBlob(20, CustomerSignature);
        }
 
        String CustomerSignatureName = entity.getCustomerSignatureName();
        if (CustomerSignatureName != null) {
            stmt.bindString(21, CustomerSignatureName);
        }
 
        Short CustomerNotPresent = entity.getCustomerNotPresent();
        if (CustomerNotPresent != null) {
            // The Short is widened to long, e.g. 1 binds as 1L in the INTEGER column.
            stmt.bindLong(22, CustomerNotPresent);
        }
 
        byte[] EngineerSignature = entity.getEngineerSignature();
        if (EngineerSignature != null) {
            stmt.bindBlob(23, EngineerSignature);
        }
 
        Float PaymentCollected = entity.getPaymentCollected();
        if (PaymentCollected != null) {
            // The Float is widened to double for the REAL column; getFloat in readEntity narrows
            // it back without loss.
            stmt.bindDouble(24, PaymentCollected);
        }
 
        Integer PaymentMethod = entity.getPaymentMethod();
        if (PaymentMethod != null) {
            stmt.bindLong(25, PaymentMethod);
        }
        // Always bound, because FurtherWorkRequired is a primitive short for a NOT NULL column; it
        // is widened to long.
        stmt.bindLong(26, entity.getFurtherWorkRequired());
 
        String FurtherWorkDescription = entity.getFurtherWorkDescription();
        if (FurtherWorkDescription != null) {
            stmt.bindString(27, FurtherWorkDescription);
        }
 
        Integer LabourChargeID = entity.getLabourChargeID();
        if (LabourChargeID != null) {
            stmt.bindLong(28, LabourChargeID);
        }
 
        String RecordModified = entity.getRecordModified();
        if (RecordModified != null) {
            stmt.bindString(29, RecordModified);
        }
 
        String AllocatedBy = entity.getAllocatedBy();
        if (AllocatedBy != null) {
            stmt.bindString(30, AllocatedBy);
        }
 
        Long RecipientGroupID = entity.getRecipientGroupID();
        if (RecipientGroupID != null) {
            // RecipientGroupID is already a Long, so it binds at the full 64-bit range, unlike the
            // Integer fields.
            stmt.bindLong(31, RecipientGroupID);
        }
 
        Float FlatCharge = entity.getFlatCharge();
        if (FlatCharge != null) {
            stmt.bindDouble(32, FlatCharge);
        }
 
        String EstimatedDuration = entity.getEstimatedDuration();
        if (EstimatedDuration != null) {
            // The last bind, at index 33, matching ordinal 32 and the last column in createTable.
            stmt.bindString(33, EstimatedDuration);
        }
    }

    @Override
    protected void attachEntity(SessionDetails entity) {
        super.attachEntity(entity);
        // Runs after the superclass attach, so each entity passed here ends up holding this DAO's
        // session, which is null if the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so every row reads as a null key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public SessionDetails readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so with offset 3 JobID comes from column 3 and
        // EstimatedDuration from column 35. The NOT NULL ordinals 0, 1, 15 and 25 skip the isNull
        // test, and all others map NULL to null.
        SessionDetails entity = new SessionDetails( //
            cursor.getLong(offset + 0), // JobID
            cursor.getInt(offset + 1), // SessionID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // WorkReport
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // VisitDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // TimeOn1
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // TimeOff1
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // TimeOn2
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // TimeOff2
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // TravelTime1Actual
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // TravelTime2Actual
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // MileageActual
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // Status
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // ArrivalTimeTarget
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // ArrivalTimeTypeID
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // ArrivalTimeEstimated
            cursor.getLong(offset + 15), // EmployeeID
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // Employee
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // TravelTime
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // Mileage
            cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19), // CustomerSignature
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // CustomerSignatureName
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21), // CustomerNotPresent
            cursor.isNull(offset + 22) ? null : cursor.getBlob(offset + 22), // EngineerSignature
            cursor.isNull(offset + 23) ? null : cursor.getFloat(offset + 23), // PaymentCollected
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // PaymentMethod
            cursor.getShort(offset + 25), // FurtherWorkRequired
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // FurtherWorkDescription
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // LabourChargeID
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // RecordModified
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // AllocatedBy
            cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30), // RecipientGroupID
            cursor.isNull(offset + 31) ? null : cursor.getFloat(offset + 31), // FlatCharge
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32) // EstimatedDuration
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SessionDetails entity, int offset) {
        // Overwrites every field of the given entity, setting optional fields to null when their
        // column is NULL, so nothing from its previous state remains.
        entity.setJobID(cursor.getLong(offset + 0));
        entity.setSessionID(cursor.getInt(offset + 1));
        entity.setWorkReport(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisitDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeOn1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimeOff1(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimeOn2(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimeOff2(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTravelTime1Actual(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTravelTime2Actual(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMileageActual(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setArrivalTimeTarget(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setArrivalTimeTypeID(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setArrivalTimeEstimated(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Read without isNull, like the other three NOT NULL columns.
        entity.setEmployeeID(cursor.getLong(offset + 15));
        entity.setEmployee(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setTravelTime(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMileage(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        // Signatures come back as byte arrays holding the stored bytes, or as null for a NULL
        // column.
        entity.setCustomerSignature(cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19));
        entity.setCustomerSignatureName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // getShort narrows the stored integer to 16 bits, so only values in the short range come
        // back unchanged.
        entity.setCustomerNotPresent(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21));
        entity.setEngineerSignature(cursor.isNull(offset + 22) ? null : cursor.getBlob(offset + 22));
        entity.setPaymentCollected(cursor.isNull(offset + 23) ? null : cursor.getFloat(offset + 23));
        entity.setPaymentMethod(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setFurtherWorkRequired(cursor.getShort(offset + 25));
        entity.setFurtherWorkDescription(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setLabourChargeID(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setRecordModified(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setAllocatedBy(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setRecipientGroupID(cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30));
        entity.setFlatCharge(cursor.isNull(offset + 31) ? null : cursor.getFloat(offset + 31));
        entity.setEstimatedDuration(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(SessionDetails entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(SessionDetails entity) {
        // Always null; rows are told apart only through the unique (JOB_ID, SESSION_ID) index,
        // never through a key from this DAO.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
