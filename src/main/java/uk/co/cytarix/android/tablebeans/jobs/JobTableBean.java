package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Address;
import android.net.Uri;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.SyncTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MaintenanceContract;
import uk.co.cytarix.android.tablebeans.lookups.JobFaultsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.data.SQL;
import uk.co.cytarix.android.utils.data.WHERE;

/**
 * Bean that contains the details of a job, it contains
 * linked items such as job type, fault type, service type etc.
 */
public class JobTableBean<J> extends SyncTableBean<JobTableBean> {

    /**
     * Holds the name of the static getJobBean method below. Renaming one requires renaming the
     * other.
     */
    public static final String GET_BEAN = "getJobBean";

    /**
     * Serial version for Serializable
     */
    private static final long serialVersionUID = 1L;

    //database constants
    public static final String TABLE = DBTable.JOBS.getTableName();
    /**
     * getInstance queries only these columns. Every column read by setFrom here and in JobSiteBean
     * must appear in this list.
     */
    public static final String[] COLUMNS = {"JobID", "SiteName", "ContactName", "ContactTel", "JobTypeID", "ToDo", "JobFaultID", "Reference", "MultiEquip",
            "SvcTypeID", "Directions", "RecordModified", "LastServiceDate", "EquipID", "Address1", "Address2", "Address3", "Address4", "PostCode",
            "CountryName", "SiteID", "CollectPayment", "CustomerTaxCodeID", "PaymentsCollected", "PriceListID", "OrderNoReq", "Logged", "Due",
            "StandardTravelTime", "StandardMileage", "InvSessionSummary", "Longitude", "Latitude", "LabourBudgetHours", "VatRegNo", "TaxExemptExpiryDate", "MaintContractID"
    };


    private Integer maintContractId;
    private Integer priceListId;
    private Integer jobID = null;
    //job site is a separate bean
    private Integer jobTypeID = null;

    private String toDo = null;
    private Integer jobFaultID = null;
    private String reference = null;
    private Boolean multiEquip = null;
    private Integer svcTypeID = null;
    private LocalDateTime recordModified = null;
    private LocalDate lastServiceDate = null;
    private Integer equipID = null;
    private Boolean collectPayment = null;
    private Float paymentsCollected = null;
    private Boolean orderNoReq = null;
    private LocalDateTime logged = null;
    private LocalDateTime due = null;
    private Boolean standardTravelTime = null;
    private Boolean standardMileage = null;
    private Boolean invSessionSummary = null;
    private BigDecimal labourBudgetHours = null;
    /**
     * The site is created eagerly and never reassigned, so it is never null. It reads and writes
     * its columns from the same row as the job.
     */
    private JobSiteBean site = new JobSiteBean();

    public JobTypeTableBean jobType = null;
    public JobFaultsTableBean jobFaults = null;
    public SvcTypeTableBean serviceType = null;
    public JobInfoTableBean jobInfo = null;

    public JobTableBean() {
    	super();
    }

    @Override
    public void setContentValues(ContentValues values) {
    	putValue("JobID", jobID, values);
    	site.setContentValues(values);
    	putValue("JobTypeID", jobTypeID, values);
    	putValue("ToDo", toDo, values);
    	putValue("JobFaultID", jobFaultID, values);
    	putValue("Reference", reference, values);
    	putValue("MultiEquip", multiEquip, values);
    	putValue("SvcTypeID", svcTypeID, values);
    	putValue("RecordModified", recordModified, values);
    	putValue("LastServiceDate", lastServiceDate, values);
    	putValue("EquipID", equipID, values);
    	putValue("CollectPayment", collectPayment, values);
    	putValue("PaymentsCollected", paymentsCollected, values);
    	putValue("OrderNoReq", orderNoReq, values);
    	putValue("Logged", logged, values);
    	putValue("Due", due, values);
    	putValue("StandardTravelTime", standardTravelTime, values);
    	putValue("StandardMileage", standardMileage, values);
    	putValue("InvSessionSummary", invSessionSummary, values);
    	putValue("LabourBudgetHours", labourBudgetHours, values);
        putValue("PriceListID", priceListId, values);
        putValue("MaintContractID", maintContractId, values);
    }

    /**
     * After the row is mapped, the linked lookups are resolved from the stored IDs. jobInfo is
     * keyed on jobID rather than a separate column.
     */
    public static JobTableBean getJobBean(Class<JobTableBean> JobBeanClass, Cursor cursor) {
    	JobTableBean result = AbstractDatabaseBean.getBean(JobBeanClass, cursor);
    	result.jobType = JobTypeTableBean.getInstance(result.jobTypeID);
    	result.jobFaults = JobFaultsTableBean.getInstance(result.jobFaultID);
    	result.jobInfo = JobInfoTableBean.getInstance(result.jobID);
    	result.serviceType = SvcTypeTableBean.getInstance(result.svcTypeID);
    	return result;
    }

    /**
     * Returns null when no row matches. The cursor is closed on every path, and only after
     * getJobBean has finished reading it.
     */
    public static JobTableBean getInstance(int jobID) throws SQLException
    {
        Cursor rs = null;
        try {
            DBManager dbManager = ApplicationContext.getContext().getDBManager();
            rs = dbManager.getItem(TABLE, "JobID", COLUMNS, jobID);
            if (rs.moveToFirst()) {
	            return getJobBean(JobTableBean.class, rs);
            }
        } finally {
        	LangUtils.closeQuietly(rs);
        }
        return null;
    }

    @Override
    public void setFrom(ContentValues values)
    {
        jobID = getInteger("JobID", values, true);
        site.setFrom(values);
        jobTypeID = getInteger("JobTypeID", values, true);
        toDo = getString("ToDo", values, false);
        jobFaultID = getInteger("JobFaultID", values, false);
        reference = getString("Reference", values, false);
        multiEquip = getBoolean("MultiEquip", values);
        svcTypeID = getInteger("SvcTypeID", values, false);
        recordModified = getDateTime("RecordModified", values, false);
        lastServiceDate = getDate("LastServiceDate", values, false);
        equipID = getInteger("EquipID", values, false);
        collectPayment = getBoolean("CollectPayment", values);
        paymentsCollected = getFloat("PaymentsCollected", values, true);
        orderNoReq = getBoolean("OrderNoReq", values);
        logged = getDateTime("Logged", values, false);
        due = getDateTime("Due", values, false);
        standardTravelTime = getBoolean("StandardTravelTime", values);
        standardMileage = getBoolean("StandardMileage", values);
        invSessionSummary = getBoolean("InvSessionSummary", values);
        labourBudgetHours = getBigDecimal("LabourBudgetHours", values, false);
        priceListId = getInteger("PriceListID", values, false);
        maintContractId = getInteger("MaintContractID", values, false);
    }

    public void update() {
        // Updates the row keyed on jobID and rewrites every column, including the site ones.
        ApplicationContext.getContext().getDBManager().updateItem(TABLE, "JobID", jobID, getContentValues());
    }

    /**
     * Gets the job ID of the job
     * @return the job ID
     */
	public Integer getJobID() {
		return jobID;
	}

	/**
	 * Gets the site name
	 * @return the site name of the item
	 */
	public String getSiteName() {
		return site.siteName;
	}

	/**
	 * Gets the contact name
	 * @return the contact name
	 */
	public String getContactName() {
		return site.contactName;
	}

	public String getContactTel() {
		return site.contactTel;
	}

	/**
	 * Gets the job type ID
	 * @return the job type ID
	 */
	public Integer getJobTypeID() {
		return jobTypeID;
	}

	/**
	 * Get the job type
	 * @return the job type
	 */
	public JobTypeTableBean getJobType() {
		return jobType;
	}

	/**
	 * Gets the todo for the job
	 * @return the todo for the job
	 */
	public String getToDo() {
		return toDo;
	}

	/**
	 * Gets the job fault type ID
	 * @return the job fault ID
	 */
	public Integer getJobFaultID() {
		return jobFaultID;
	}

	/**
	 * Gets the job fault type if a job fault ID is present.
	 * @return the job fault type
	 */
	public JobFaultsTableBean getJobFaults() {
		return jobFaults;
	}

	/**
	 * Gets the reference field of the job
	 * @return the job reference field
	 */
	public String getReference() {
		return reference;
	}

	/**
	 * Gets the multi-equip flag
	 * @return the multi-equip flag
	 */
	public boolean isJobMultiEquip() {
		// Reads the flag from jobInfo, not from the multiEquip column, so jobInfo must have been
		// loaded (as getJobBean does).
		return jobInfo.isMultiEquip();
	}

	/**
	 * Gets the service type ID
	 * @return the service type ID
	 */
	public Integer getSvcTypeID() {
		return svcTypeID;
	}

    /**
     * Gets the directions field of the record
     * @return the directions
     */
    public String getDirections() {
        return site.directions;
    }

	/**
	 * Last modified, used for synching
	 * @return the last date modified of the record
	 */
	public LocalDateTime getRecordModified() {
		return recordModified;
	}

    /**
     * Sets the record modified datetime
     * @param recordModified the new record modified datetime
     */
	public void setRecordModified(LocalDateTime recordModified) {
		this.recordModified = recordModified;
	}

	/**
	 * Gets the last date the job was serviced
	 * @return the last service date
	 */
	public LocalDate getLastServiceDate() {
		return lastServiceDate;
	}

	public LocalDateTime getDueDate() {
		// Falls back to the logged time when no due time is set. If both are null, it returns
		// null.
		return ObjectUtils.defaultIfNull(due,logged);
	}

	public Integer getMaintenanceContractId() {
		return maintContractId;
	}

	public boolean hasMaintenanceContract() {
		return maintContractId!=null;
	}

	/**
	 * Can the job be completed
	 * @param session the current session
	 * @return whether the job can be completed or not
	 */
	public JobFinish canJobBeCompleted(SessionsTableBean session) {
		// Check order matters: a completed session always gives NO, before any follow-up or count
		// check.
		if(session.isComplete()) {
			return JobFinish.NO;
		}
		if(session.getSessionInfo().getFollowUpVisit()) {
			return JobFinish.YES;
		}
		DBManager dbManager = ApplicationContext.getContext().getDBManager();
		// With more than one incomplete session on this job, finishing this session leaves the job
		// open, so completion is allowed.
		long count = dbManager.getRowCount(SessionsTableBean.TABLE, WHERE.SessionIncomplete.clause, LangUtils.getAsStringArray(jobID));
		if(count>1) {
			return JobFinish.YES;
		} else if(multiEquip) {
			if(JobEquipTableBean.getOutstandingEquipment(jobID).size()>0) {
				return JobFinish.YES;
			}
			Cursor rst = dbManager.execSQLForResult(SQL.GetUnallocatedParts.createSQL(), LangUtils.getAsStringArray(jobID));
			try {
				if(rst.getCount()>0) {
					// ASK is returned only for multi-equip jobs that have no outstanding equipment but
					// do have unallocated parts.
					return JobFinish.ASK;
				}
			} finally {
				LangUtils.closeQuietly(rst);
			}
		}
		return JobFinish.YES;
	}

	/**
	 * Checks run in a fixed order, and the first failing rule decides the result. All
	 * date-dependent checks use getDueDate().
	 */
	public AddEquipmentValidation canAddEquipment(EquipTableBean equip) {
		List<JobTypeTableBean> supportedJobTypes = equip.getSupportedJobTypes(getDueDate());
		if(supportedJobTypes.isEmpty()) {
			return AddEquipmentValidation.EQUIP_STATUS_NOT_ALLOWED;
		}
		if(isJobMultiEquip() && !supportedJobTypes.contains(jobType)) {
			return AddEquipmentValidation.JOB_TYPE_NOT_SUPPORTED;
		}
		if(!equip.maintenanceContractApplies(getDueDate())) {
			return AddEquipmentValidation.ALLOWED;
		}
		Integer equipMaintContractId = equip.getMaintenanceContract().getMaintenanceContractId();
		// ObjectUtils.equals treats two null IDs as equal, so neither side having a contract is
		// allowed.
		if(ObjectUtils.equals(equipMaintContractId,maintContractId)) {
			return AddEquipmentValidation.ALLOWED;
		}
		if(maintContractId!=null) {
			return AddEquipmentValidation.DIFFERENT_MAINTENANCE_CONTRACT;
		}
		// A single-equipment job may take equipment on a different contract once the job itself
		// has none.
		if(!isJobMultiEquip()) {
			return AddEquipmentValidation.ALLOWED;
		}
		//Check all the equipment on the job for differences
		List<JobEquipTableBean> items = JobEquipTableBean.getEquipment(jobID);
		if(items.size()==0) {
			return AddEquipmentValidation.ALLOWED;
		}
		// Only the first item with a contract decides the result. Items without a contract are
		// skipped. If no item has a contract, MAINTENANCE_CONTRACT_EQUIPMENT_NOT_ALLOWED is
		// returned.
		for(JobEquipTableBean jobEquip:items) {
			MaintenanceContract contract = jobEquip.getEquipment().getMaintenanceContract();
			if(contract.getMaintenanceContractId()==null) {
				continue;
			}
			if(!equipMaintContractId.equals(contract.getMaintenanceContractId())) {
				return AddEquipmentValidation.DIFFERENT_MAINTENANCE_CONTRACT;
			}
			return AddEquipmentValidation.ALLOWED;
		}
		return AddEquipmentValidation.MAINTENANCE_CONTRACT_EQUIPMENT_NOT_ALLOWED;
	}

	/**
	 * Stored Equip ID value
	 * @return the equipment ID or null if not in use
	 */
	public Integer getEquipID() {
		return equipID;
	}

	/**
	 * Gets the site number
	 * @return the site number
	 */
	public Integer getSiteID() {
		return site.siteID;
	}

	/**
	 * Gets the job site
	 * @return the job site
	 */
	public JobSiteBean getJobSite() {
		return site;
	}

	/**
	 * Gets the address 1 field
	 * @return the address 1 field
	 */
	public String getAddress1()
	{
		return site.getAddress1();
	}

	/**
	 * Gets the address 2 field
	 * @return the address 2 field
	 */
	public String getAddress2()
	{
		return site.getAddress2();
	}

	/**
	 * Gets the address 3 field
	 * @return the address 3 field
	 */
	public String getAddress3()
	{
		return site.getAddress3();
	}

	/**
	 * Gets the address 4 field
	 * @return the address 4 field
	 */
	public String getAddress4()
	{
		return site.getAddress4();
	}

	public String getPostcode()
	{
		return site.getPostCode();
	}

	/**
	 * Gets the address in a formatted form
	 * @return the site address in a string, separated by \n
	 */
	public String getFormattedAddress()
	{
		return site.getFormattedAddress();
	}

	public Address getAddress() {
		return site.getAddress();
	}

	/**
	 * Gets the collect payment flag
	 * @return true if payment is to be collected
	 */
	public boolean isCollectPayment() {
		// The Boolean columns are unboxed in these getters, so a null value throws
		// NullPointerException.
		return collectPayment;
	}

	/**
	 * Gets the customer tax code ID for this Job
	 * @return Customer tax code ID for this Job
	 */
	public Integer getCustomerTaxCodeID() {
		return site.customerTaxCodeID;
	}

	public Integer getTaxCodeIdToUse(LocalDate visitDate) {
		return site.getTaxCodeIdToUse(visitDate);
	}

	/**
	 * Gets the price list ID
	 * @return the price list ID
	 */
	public Integer getPriceListId() {
		return priceListId;
	}

	/**
	 * Gets the payments collected
	 * @return the payments collected
	 */
	public Float getPaymentsCollected() {
		return paymentsCollected;
	}

	/**
	 * Gets the orderNoReq field value
	 * @return true if an order no is required
	 */
	public boolean isOrderNoReq() {
		// True only when the flag is set and the job type from jobInfo is an invoice type.
		return orderNoReq && jobInfo.getJobType().isInvoice();
	}

	/**
	 * The specified date the job was logged
	 * @return the date and time the job was logged
	 */
	public LocalDateTime getLogged() {
		return logged;
	}

	/**
	 * Gets the standardTravelTime field value
	 * @return true if a standardTravelTime is used
	 */
	public boolean isStandardTravelTime() {
		return standardTravelTime;
	}

	/**
	 * Gets the standardMileage field value
	 * @return true if a standardMileage is used
	 */
	public boolean isStandardMileage() {
		return standardMileage;
	}

	/**
	 * Gets the inv session summary field value
	 * @return true if an inv session summary is used
	 */
	public boolean isInvSessionSummary() {
		return invSessionSummary;
	}

    /**
     * Gets the longitude
     * @return the longitude
     */
    public Float getLongitude() {
        return site.longitude;
    }

    /**
     * Gets the latitude
     * @return the latitude
     */
    public Float getLatitude() {
        return site.latitude;
    }

    /**
     * Gets the labour budget hours
     * @return the labour budget hours
     */
    public BigDecimal getLabourBudgetHours() {
    	return labourBudgetHours;
    }

    public String getVatRegNo() {
        return site.vatRegNo;
    }

    public LocalDate getTaxExemptExpiryDate() {
        return site.taxExemptExpiryDate;
    }

    /**
     * Returns an android geo uri for the job site location
     * @return the location uri
     */
    public Uri getLocationUri() {
    	return site.getLocationUri();
    }

    /**
     * Result of canJobBeCompleted. ASK signals that unallocated parts remain.
     */
    public enum JobFinish {
    	NO,
    	YES,
    	ASK;
    }

    /**
     * Each result carries a string resource ID, returned by message().
     */
    public enum AddEquipmentValidation {
    	ALLOWED(R.string.invalidMessage),
    	JOB_TYPE_NOT_SUPPORTED(R.string.cannotAddEquipmentUnsupportedJobType),
    	DIFFERENT_MAINTENANCE_CONTRACT(R.string.cannotAddEquipmentOnDifferentMaintenanceContract),
    	MAINTENANCE_CONTRACT_EQUIPMENT_NOT_ALLOWED(R.string.cannotAddEquipmentOnMaintenanceContract),
    	EQUIP_STATUS_NOT_ALLOWED(R.string.cannotAddEquipmentNoJobTypes);

    	private int messageId;

    	private AddEquipmentValidation(int messageId) {
    		this.messageId = messageId;
    	}

    	public int message() {
    		return messageId;
    	}
    }

}
