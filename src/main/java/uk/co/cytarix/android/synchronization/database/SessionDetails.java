/*
 * Holds one session row of a job as an entity with typed fields for visit times, travel, mileage,
 * signatures, payment and further work, and fills those fields from a synced ContentValues row
 * through setFrom. The nested parser turns the rows of a DataTable into entities, one per row and
 * in row order. After __setDaoSession attaches a DaoSession, delete, update and refresh go to that
 * session's DAO. getJobDetails loads the parent JobDetails by JobID and caches it until JobID
 * changes. A detached instance throws DaoException from those calls, while getters, setters and
 * setFrom work with or without a session.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class SessionDetails implements SyncTable<SessionDetails> {
    /**
     * Builds the entity list for a synced table packet; an empty packet gives an empty list, and a
     * row that setFrom cannot convert stops the whole parse with its exception.
     */
    public static class TableParser extends DataTableParser<SessionDetails>
    {

        @Override
        public AbstractList<SessionDetails> getEntities(DataTable tablePacket) {
            final ArrayList<SessionDetails> sessions = new ArrayList<>();
            for (final ContentValues details: tablePacket.getData())
            {
                // Each row gets a fresh instance, so entities from one packet never share state
                // and none of them is attached to a DaoSession yet.
                sessions.add(new SessionDetails().setFrom(details));
            }
            return sessions;
        }
    }
    private static final long serialVersionUID = 1L;
    /**
     * Key of the parent job; getJobDetails loads by this value and compares it with
     * jobDetails__resolvedKey to decide whether its cached parent is stale.
     */
    private long JobID;
    private int SessionID;
    private String WorkReport;
    private String VisitDate;
    private String TimeOn1;
    private String TimeOff1;
    private String TimeOn2;
    private String TimeOff2;
    private String TravelTime1Actual;
    private String TravelTime2Actual;
    private Integer MileageActual;
    private Integer Status;
    private String ArrivalTimeTarget;
    private Integer ArrivalTimeTypeID;
    private String ArrivalTimeEstimated;
    private long EmployeeID;
    private String Employee;
    private String TravelTime;
    private Integer Mileage;
    private byte[] CustomerSignature;
    private String CustomerSignatureName;
    private Short CustomerNotPresent;
    private byte[] EngineerSignature;
    private Float PaymentCollected;
    private Integer PaymentMethod;
    private short FurtherWorkRequired;
    private String FurtherWorkDescription;
    private Integer LabourChargeID;
    private String RecordModified;
    private String AllocatedBy;
    private Long RecipientGroupID;
    private Float FlatCharge;
    private String EstimatedDuration;

    /**
     * Set only by __setDaoSession; it is transient, so Java serialization leaves it out and a
     * deserialized copy is detached until a session is attached again.
     */
    private transient SessionDetailsDao myDao;

    /**
     * Used by getJobDetails to reach the JobDetails DAO; null means the entity is detached.
     */
    private transient DaoSession daoSession;

    public SessionDetails() {
    }

    /**
     * Copies every column value as given, including the signature arrays by reference; the new
     * instance has no DaoSession and no cached JobDetails.
     */
    public SessionDetails(long JobID, int SessionID, String WorkReport, String VisitDate, String TimeOn1, String TimeOff1, String TimeOn2, String TimeOff2, String TravelTime1Actual, String TravelTime2Actual, Integer MileageActual, Integer Status, String ArrivalTimeTarget, Integer ArrivalTimeTypeID, String ArrivalTimeEstimated, long EmployeeID, String Employee, String TravelTime, Integer Mileage, byte[] CustomerSignature, String CustomerSignatureName, Short CustomerNotPresent, byte[] EngineerSignature, Float PaymentCollected, Integer PaymentMethod, short FurtherWorkRequired, String FurtherWorkDescription, Integer LabourChargeID, String RecordModified, String AllocatedBy, Long RecipientGroupID, Float FlatCharge, String EstimatedDuration) {
        this.JobID = JobID;
        this.SessionID = SessionID;
        this.WorkReport = WorkReport;
        this.VisitDate = VisitDate;
        this.TimeOn1 = TimeOn1;
        this.TimeOff1 = TimeOff1;
        this.TimeOn2 = TimeOn2;
        this.TimeOff2 = TimeOff2;
        this.TravelTime1Actual = TravelTime1Actual;
        this.TravelTime2Actual = TravelTime2Actual;
        this.MileageActual = MileageActual;
        this.Status = Status;
        this.ArrivalTimeTarget = ArrivalTimeTarget;
        this.ArrivalTimeTypeID = ArrivalTimeTypeID;
        this.ArrivalTimeEstimated = ArrivalTimeEstimated;
        this.EmployeeID = EmployeeID;
        this.Employee = Employee;
        this.TravelTime = TravelTime;
        this.Mileage = Mileage;
        this.CustomerSignature = CustomerSignature;
        this.CustomerSignatureName = CustomerSignatureName;
        this.CustomerNotPresent = CustomerNotPresent;
        this.EngineerSignature = EngineerSignature;
        this.PaymentCollected = PaymentCollected;
        this.PaymentMethod = PaymentMethod;
        this.FurtherWorkRequired = FurtherWorkRequired;
        this.FurtherWorkDescription = FurtherWorkDescription;
        this.LabourChargeID = LabourChargeID;
        this.RecordModified = RecordModified;
        this.AllocatedBy = AllocatedBy;
        this.RecipientGroupID = RecipientGroupID;
        this.FlatCharge = FlatCharge;
        this.EstimatedDuration = EstimatedDuration;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, after which delete, update and refresh throw instead
        // of using a stale DAO.
        myDao = daoSession != null ? daoSession.getSessionDetailsDao() : null;
    }

    public long getJobID() {
        return JobID;
    }

    /**
     * Changing JobID here does not clear jobDetails, but the next getJobDetails sees that the key
     * no longer matches jobDetails__resolvedKey and loads again.
     */
    public void setJobID(long JobID) {
        this.JobID = JobID;
    }

    public int getSessionID() {
        return SessionID;
    }

    public void setSessionID(int SessionID) {
        this.SessionID = SessionID;
    }

    public String getWorkReport() {
        return WorkReport;
    }

    public void setWorkReport(String WorkReport) {
        this.WorkReport = WorkReport;
    }

    public String getVisitDate() {
        return VisitDate;
    }

    public void setVisitDate(String VisitDate) {
        this.VisitDate = VisitDate;
    }

    public String getTimeOn1() {
        return TimeOn1;
    }

    public void setTimeOn1(String TimeOn1) {
        this.TimeOn1 = TimeOn1;
    }

    public String getTimeOff1() {
        return TimeOff1;
    }

    public void setTimeOff1(String TimeOff1) {
        this.TimeOff1 = TimeOff1;
    }

    public String getTimeOn2() {
        return TimeOn2;
    }

    public void setTimeOn2(String TimeOn2) {
        this.TimeOn2 = TimeOn2;
    }

    public String getTimeOff2() {
        return TimeOff2;
    }

    public void setTimeOff2(String TimeOff2) {
        this.TimeOff2 = TimeOff2;
    }

    public String getTravelTime1Actual() {
        return TravelTime1Actual;
    }

    public void setTravelTime1Actual(String TravelTime1Actual) {
        this.TravelTime1Actual = TravelTime1Actual;
    }

    public String getTravelTime2Actual() {
        return TravelTime2Actual;
    }

    public void setTravelTime2Actual(String TravelTime2Actual) {
        this.TravelTime2Actual = TravelTime2Actual;
    }

    public Integer getMileageActual() {
        return MileageActual;
    }

    public void setMileageActual(Integer MileageActual) {
        this.MileageActual = MileageActual;
    }

    public Integer getStatus() {
        return Status;
    }

    public void setStatus(Integer Status) {
        this.Status = Status;
    }

    public String getArrivalTimeTarget() {
        return ArrivalTimeTarget;
    }

    public void setArrivalTimeTarget(String ArrivalTimeTarget) {
        this.ArrivalTimeTarget = ArrivalTimeTarget;
    }

    public Integer getArrivalTimeTypeID() {
        return ArrivalTimeTypeID;
    }

    public void setArrivalTimeTypeID(Integer ArrivalTimeTypeID) {
        this.ArrivalTimeTypeID = ArrivalTimeTypeID;
    }

    public String getArrivalTimeEstimated() {
        return ArrivalTimeEstimated;
    }

    public void setArrivalTimeEstimated(String ArrivalTimeEstimated) {
        this.ArrivalTimeEstimated = ArrivalTimeEstimated;
    }

    public long getEmployeeID() {
        return EmployeeID;
    }

    public void setEmployeeID(long EmployeeID) {
        this.EmployeeID = EmployeeID;
    }

    public String getEmployee() {
        return Employee;
    }

    public void setEmployee(String Employee) {
        this.Employee = Employee;
    }

    public String getTravelTime() {
        return TravelTime;
    }

    public void setTravelTime(String TravelTime) {
        this.TravelTime = TravelTime;
    }

    public Integer getMileage() {
        return Mileage;
    }

    public void setMileage(Integer Mileage) {
        this.Mileage = Mileage;
    }

    public byte[] getCustomerSignature() {
        return CustomerSignature;
    }

    /**
     * The array is kept by reference, so later changes to the caller's array show up in this
     * entity.
     */
    public void setCustomerSignature(byte[] CustomerSignature) {
        this.CustomerSignature = CustomerSignature;
    }

    public String getCustomerSignatureName() {
        return CustomerSignatureName;
    }

    public void setCustomerSignatureName(String CustomerSignatureName) {
        this.CustomerSignatureName = CustomerSignatureName;
    }

    public Short getCustomerNotPresent() {
        return CustomerNotPresent;
    }

    public void setCustomerNotPresent(Short CustomerNotPresent) {
        this.CustomerNotPresent = CustomerNotPresent;
    }

    public byte[] getEngineerSignature() {
        return EngineerSignature;
    }

    public void setEngineerSignature(byte[] EngineerSignature) {
        this.EngineerSignature = EngineerSignature;
    }

    public Float getPaymentCollected() {
        return PaymentCollected;
    }

    public void setPaymentCollected(Float PaymentCollected) {
        this.PaymentCollected = PaymentCollected;
    }

    public Integer getPaymentMethod() {
        return PaymentMethod;
    }

    public void setPaymentMethod(Integer PaymentMethod) {
        this.PaymentMethod = PaymentMethod;
    }

    public short getFurtherWorkRequired() {
        return FurtherWorkRequired;
    }

    public void setFurtherWorkRequired(short FurtherWorkRequired) {
        this.FurtherWorkRequired = FurtherWorkRequired;
    }

    public String getFurtherWorkDescription() {
        return FurtherWorkDescription;
    }

    public void setFurtherWorkDescription(String FurtherWorkDescription) {
        this.FurtherWorkDescription = FurtherWorkDescription;
    }

    public Integer getLabourChargeID() {
        return LabourChargeID;
    }

    public void setLabourChargeID(Integer LabourChargeID) {
        this.LabourChargeID = LabourChargeID;
    }

    public String getRecordModified() {
        return RecordModified;
    }

    public void setRecordModified(String RecordModified) {
        this.RecordModified = RecordModified;
    }

    public String getAllocatedBy() {
        return AllocatedBy;
    }

    public void setAllocatedBy(String AllocatedBy) {
        this.AllocatedBy = AllocatedBy;
    }

    public Long getRecipientGroupID() {
        return RecipientGroupID;
    }

    public void setRecipientGroupID(Long RecipientGroupID) {
        this.RecipientGroupID = RecipientGroupID;
    }

    public Float getFlatCharge() {
        return FlatCharge;
    }

    public void setFlatCharge(Float FlatCharge) {
        this.FlatCharge = FlatCharge;
    }

    public String getEstimatedDuration() {
        return EstimatedDuration;
    }

    public void setEstimatedDuration(String EstimatedDuration) {
        this.EstimatedDuration = EstimatedDuration;
    }

    /**
     * JobID for which jobDetails was last loaded or set; null means nothing has been resolved yet.
     */
    private Long jobDetails__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public JobDetails getJobDetails() {
        long __key = this.JobID;
        // Loads when nothing is cached yet or the cached key differs, e.g. resolved for 7 but
        // JobID now 9; a matching key returns the cached parent with no database access and no
        // session check.
        if (jobDetails__resolvedKey == null || !jobDetails__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JobDetailsDao targetDao = daoSession.getJobDetailsDao();
            // The load runs outside the lock, so two threads can both load, but each one stores a
            // parent and key that belong together.
            JobDetails jobDetailsNew = targetDao.load(__key);
            // Parent and key are assigned together under the lock so another synchronized block
            // never sees one without the other.
            synchronized (this) {
                jobDetails = jobDetailsNew;
            	jobDetails__resolvedKey = __key;
            }
        }
        // If load found no row, the null result is cached against this key and returned until
        // JobID changes.
        return jobDetails;
    }

    private JobDetails jobDetails;

    public void setJobDetails(JobDetails jobDetails) {
        // JobID is a primitive and cannot hold null, so a null parent is rejected before any field
        // changes.
        if (jobDetails == null) {
            throw new DaoException("To-one property 'JobID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.jobDetails = jobDetails;
            // Takes the key from the parent, so JobID always follows the job that was set.
            JobID = jobDetails.getJobID();
            // Marks the parent as resolved for this key, so the next getJobDetails returns it
            // without a DaoSession or a database load.
            jobDetails__resolvedKey = JobID;
        }
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is null until __setDaoSession has run with a session, so entities built by
        // TableParser or a constructor end up here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    /**
     * Reads each column by its exact key name into the matching field and returns this, so the
     * call can be chained after the constructor. It does not touch the DAO session or the cached
     * JobDetails.
     */
    @Override
    public SessionDetails setFrom(ContentValues item) {
        // getAsLong yields null for a missing or unconvertible value, and unboxing that null into
        // the primitive field throws NullPointerException; SessionID, EmployeeID and
        // FurtherWorkRequired below fail the same way.
        this.JobID = item.getAsLong("JobID");
        this.SessionID = item.getAsInteger("SessionID");
        this.WorkReport = item.getAsString("WorkReport");
        this.VisitDate = item.getAsString("VisitDate");
        this.TimeOn1 = item.getAsString("TimeOn1");
        this.TimeOff1 = item.getAsString("TimeOff1");
        this.TimeOn2 = item.getAsString("TimeOn2");
        this.TimeOff2 = item.getAsString("TimeOff2");
        this.TravelTime1Actual = item.getAsString("TravelTime1Actual");
        this.TravelTime2Actual = item.getAsString("TravelTime2Actual");
        this.MileageActual = item.getAsInteger("MileageActual");
        this.Status = item.getAsInteger("Status");
        this.ArrivalTimeTarget = item.getAsString("ArrivalTimeTarget");
        this.ArrivalTimeTypeID = item.getAsInteger("ArrivalTimeTypeID");
        this.ArrivalTimeEstimated = item.getAsString("ArrivalTimeEstimated");
        // EmployeeID is primitive, so a row without it cannot be parsed, unlike nullable columns
        // such as RecipientGroupID, which simply stay null.
        this.EmployeeID = item.getAsLong("EmployeeID");
        this.Employee = item.getAsString("Employee");
        this.TravelTime = item.getAsString("TravelTime");
        this.Mileage = item.getAsInteger("Mileage");
        // Signature columns are read as byte arrays and stay null when absent.
        this.CustomerSignature = item.getAsByteArray("CustomerSignature");
        this.CustomerSignatureName = item.getAsString("CustomerSignatureName");
        this.CustomerNotPresent = item.getAsShort("CustomerNotPresent");
        this.EngineerSignature = item.getAsByteArray("EngineerSignature");
        this.PaymentCollected = item.getAsFloat("PaymentCollected");
        this.PaymentMethod = item.getAsInteger("PaymentMethod");
        // Unlike CustomerNotPresent, this short is primitive, so it must be present in every row.
        this.FurtherWorkRequired = item.getAsShort("FurtherWorkRequired");
        this.FurtherWorkDescription = item.getAsString("FurtherWorkDescription");
        this.LabourChargeID = item.getAsInteger("LabourChargeID");
        this.RecordModified = item.getAsString("RecordModified");
        this.AllocatedBy = item.getAsString("AllocatedBy");
        this.RecipientGroupID = item.getAsLong("RecipientGroupID");
        this.FlatCharge = item.getAsFloat("FlatCharge");
        this.EstimatedDuration = item.getAsString("EstimatedDuration");
        return this;
    }

}
