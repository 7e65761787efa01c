/*
 * Maps rows of the Misc table to and from beans, and runs the queries, updates and pricing around
 * them. Static finders build WHERE strings from job, session and equipment ids and read rows
 * through getMisc(String). For each row, getMiscBean fills the bean and loads its MiscType.
 * Instance methods write back keyed on MiscID, either every column from getContentValues or a
 * partial ContentValues. Price is derived in setDerivedPrice from cost, job type, exclusions and
 * price list; setMiscType and setCostAndCalculatedPrice change cost and then rerun it, so jobID
 * and miscType must be set before pricing or VAT is asked for.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.enums.JobMiscStatus;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.financial.PriceListTableBean;
import uk.co.cytarix.android.financial.TaxCodeTableBean;
import uk.co.cytarix.android.tablebeans.SyncTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeMiscExclTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.MiscTypeTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 * Bean to hold Misc data.
 */
public class MiscTableBean<M> extends SyncTableBean<MiscTableBean> {
	private static final long serialVersionUID = 1L;
	private static final String TAG = MiscTableBean.class.getSimpleName();
	public final static String TABLE = DBTable.MISC.getTableName();   
    /**
     * Used by getEquipMiscCount; the list finders build their own deleted test with a numeric "<"
     * comparison instead.
     */
    public final static String NOT_DELETED_CLAUSE = "RecordState <> '" + RecordState.DELETED.getCode() + "'";
	public final static String[] COLUMNS = {
		"JobID", // 0
		"MiscID", // 1
		"SessionID", // 2
		"Description", // 3
		"EngineerPurchase", // 4
		"Cost", // 5
		"RecordState",// 6
		"SessionZero", // 7
		"RecordModified", // 8
		"JobEquipID", // 9
		"Price", // 10
		"CostOnly", // 11
		"MiscTypeID", // 12
		"Status" // 13
	}; 
	/**
	 * The %s slots are filled by String.format with the raw ids, so job 10 and session 2 give
	 * "JobID = 10 AND SessionID = 2".
	 */
	public final static String DEFAULT_WHERE = "JobID = %s AND SessionID = %s";
	public final static String WHERE_EQUIP_ITEM_ID = "JobID = %s AND SessionID = %s AND JobEquipID = %s ";

	public final static String GET_BEAN = "getMiscBean";

	private Integer jobID = null; 
	private Integer miscID = null; 
	private Integer sessionID = null; 
	private String description = null; 
	private Boolean engineerPurchase = Boolean.FALSE; 
	private BigDecimal cost = BigDecimal.ZERO; 
    private BigDecimal price = BigDecimal.ZERO;	
    private Boolean sessionZero = false; 
    private LocalDateTime recordModified = DateUtility.START_OF_TIME;
    private Integer jobEquipID = null; 
    private Boolean costOnly = false; 
    private Integer miscTypeID = null; 
    private JobMiscStatus status = JobMiscStatus.ENTRY;
	/**
	 * A new bean starts as ADDED; setFrom replaces it with the stored code and setContentValues
	 * writes its code back.
	 */
	private RecordState state = RecordState.ADDED;
	
	//associated data
	private MiscTypeTableBean miscType = null;

	public MiscTableBean(){
	}
	
	@Override
	public long insert() {
		DBManager  db =ApplicationContext.getContext().getDBManager();
		long result = db.insertItem(TABLE,getContentValues());
		// A result of -1 from insertItem is raised as MiderelRuntimeException carrying toString,
		// so callers get a row id or an exception, never -1.
		if (result == -1) {
			throw new MiderelRuntimeException("Misc insert failed " + toString());
		}
		return result;
	}

	/**
	 * Call to retrieve an instance of this Bean from the class table.
	 * @param id
	 * @return 
	 */
	public static MiscTableBean getInstance(Integer id) {
		Cursor cursor = null;
		// If no row has this MiscID, this default bean is returned rather than null, with every
		// field at its initial value.
		MiscTableBean result = new MiscTableBean();
		try {
			DBManager  db =ApplicationContext.getContext().getDBManager();
			cursor = db.getItem(TABLE,"MiscID", COLUMNS, id);
			if (cursor.moveToFirst()) {
				result = getMiscBean(MiscTableBean.class, cursor);
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		return result;
	}

    /**
     * Return a MiscTableBean with associated data
     *
     * @param beanType
     * @param cursor
     * @return
     */
    public static MiscTableBean getMiscBean(Class<MiscTableBean> beanType, Cursor cursor) {
        MiscTableBean result = AbstractDatabaseBean.getBean(beanType, cursor);

        //get some extra data
        if (result.miscTypeID != null) {
			// The type is fetched by a separate lookup for each bean; when MiscTypeID is null,
			// miscType stays null, so pricing and VAT code that reads it needs MiscTypeID set.
			result.miscType = MiscTypeTableBean.getInstance(result.miscTypeID);
			}

        return result;
    }

	/**
	 * Call to update the class table for this Bean instance.
	 */
	public void update() {
		// Writes all columns, MiscID included, to the row whose MiscID matches this bean.
		update(getContentValues());
	}
	
	public void update(ContentValues cv) {
		// Only the columns present in cv are changed, which lets delete and setSessionToZero
		// update a single column.
		ApplicationContext.getContext().getDBManager().updateItem(TABLE, "MiscID", miscID, cv);
	}

	
	/**
	 * Call to delete the this bean from the class table.
	 */
	public void delete() {
		Log.d(TAG, "Deleting Misc - id = " + miscID);
		DBManager  db = ApplicationContext.getContext().getDBManager();
        // Rows with a null or negative MiscID are removed outright; any other row is kept and only
        // its RecordState is set to DELETED, while the bean's own state field is left unchanged.
        if (isLocalDataOnly()) {
			db.deleteItem(TABLE, "MiscID", miscID);
        } else{
            ContentValues cv = new ContentValues();
            cv.put("RecordState", RecordState.DELETED.getCode());
            update(cv);
        }
	}

    public boolean isLocalDataOnly() {
        // Null counts as -1, so a bean with no id is local; for example -3 gives true and 42 gives
        // false.
        return ObjectUtils.defaultIfNull(miscID, -1) < 0;
    }
	public boolean isSessionZero(){
		return this.sessionZero;
	}
	
	public void setSessionToZero(){
        sessionID = 0;
		setSessionZero(true);
        // Only SessionID is written here; the sessionZero flag changes in memory only and reaches
        // the table on a later full update or insert.
        ContentValues cv = new ContentValues();
        cv.put("SessionID",sessionID);
        update(cv);
	}

    public static DBTransaction getUnassignTransaction(int jobId, int sessionZeroId, int equipmentId){
        // The SQL comes from a string resource, and its three parameters are passed in the order
        // job, session-zero id, equipment id; the returned transaction is not run here, so the
        // caller must execute it.
        String updSql = ApplicationContext.getContext().getResources().getString(R.string.updateUnassignMiscMulti);
        String[] params = LangUtils.getAsStringArray( jobId,sessionZeroId,equipmentId);
        DBTransactionUnit txn = new UpdateTransaction(updSql, params, null);
        return txn;
    }

    public static List<MiscTableBean> getMisc(String where) {
        DBManager db = ApplicationContext.getContext().getDBManager();
        Cursor cursor = null;
        List<MiscTableBean> result = new ArrayList<>();
        try {
            // No WHERE arguments, ordering or limit are passed, so the where string must already
            // hold every value.
            cursor = db.getItems(TABLE, COLUMNS, where, null, null, null, null, null);
            // An empty cursor yields an empty list; each row also triggers a MiscType lookup in
            // getMiscBean, and the cursor is closed in finally even if one of those fails.
            if (cursor.moveToFirst()) {
                do {
                    result.add(getMiscBean(MiscTableBean.class, cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            LangUtils.closeQuietly(cursor);
        }
        Log.d(TAG, "Found " + result.size() + " misc");
        return result;
    }

    public static List<MiscTableBean> getMisc(int jobId, int sessionID) {
		// Equipment id 0 selects only the non-deleted items with no equipment linked, not every
		// item in the session.
		return getAvailableMisc(jobId, sessionID, 0);
    }

	public static long getEquipMiscCount(int jobId, int sessionId, int jobEquipmentId){
		String where = String.format(WHERE_EQUIP_ITEM_ID,jobId, sessionId, jobEquipmentId);
		where = where + " AND " + NOT_DELETED_CLAUSE;
		long result = getCount(TABLE,where, null);
		return result;
	}

    /**
     *  Returns a list of misc items that are assignable to either an equipment item, of have no equipment allocated
     *  when passed an the id 0.
     * @param jobId
     * @param sessionId
     * @param equipItemId - pass either the id of the equipment item, or 0 for misc items that have no equipment.
     * @return List containing the misc items.
     */
	public static List<MiscTableBean> getAvailableMisc(int jobId, int sessionId, int equipItemId){
        // Excludes DELETED and any state whose code is higher, which relies on the code being
        // numeric.
        String notDeleted = " AND RecordState < " + RecordState.DELETED.getCode() + " ";

        String unassignedOnly = " AND JobEquipID";
        // 0 is the marker for no equipment: 0 gives " AND JobEquipID IS NULL", while 7 gives " AND
        // JobEquipID = 7".
        if (equipItemId == 0){
            unassignedOnly += " IS NULL";
        } else{
            unassignedOnly += " = " + equipItemId;
        }
        // For job 10, session 2 and equipment 0 this gives "JobID = 10 AND SessionID = 2 AND
        // JobEquipID IS NULL AND RecordState < " followed by the DELETED code.
        String where = String.format(DEFAULT_WHERE,jobId, sessionId) + unassignedOnly + notDeleted;
		List<MiscTableBean> result = getMisc(where);
        Log.d(TAG, result.size() + " misc items retrieved");
		return result;
	}

	public static List<MiscTableBean> getAllEquipMisc(int jobId, int sessionId){
		// Same filter as getAvailableMisc, except that every item linked to any equipment is
		// returned and none without equipment.
		String notDeleted = " AND RecordState < " + RecordState.DELETED.getCode() + " ";

		String unassignedOnly = " AND JobEquipID";
		// Non-null => Retrieve all Misc that are linked to equipment
		unassignedOnly += " IS NOT NULL";
		String where = String.format(DEFAULT_WHERE,jobId, sessionId) + unassignedOnly + notDeleted;
		List<MiscTableBean> result = getMisc(where);
		Log.d(TAG, result.size() + " misc items retrieved");
		return result;
	}

	

	

	@Override
	public void setContentValues(ContentValues cv) {
		 putValue("JobID", this.jobID, cv); 
		 putValue("MiscID", this.miscID, cv); 
		 putValue("SessionID", this.sessionID, cv); 
		 putValue("Description", this.description, cv); 
		 putValue("EngineerPurchase", this.engineerPurchase, cv); 
		 putValue("Cost", this.cost, cv);
		 putValue("Price", this.price, cv);
		 // RecordState and Status are stored as integer codes; setFrom maps them back through
		 // RecordState.getRecordState and JobMiscStatus.getStatus.
		 putValue("RecordState", Integer.valueOf(this.state.getCode()), cv);
		 putValue("SessionZero", this.sessionZero, cv); 
		 putValue("RecordModified", this.recordModified, cv); 
		 putValue("JobEquipID", this.jobEquipID, cv); 
		 putValue("CostOnly", this.costOnly, cv); 
		 putValue("MiscTypeID", this.miscTypeID, cv); 
        putValue("Status", Integer.valueOf(status.getCode()), cv);
	}

	@Override
	public void setFrom(ContentValues cv) {
		jobID = getInteger("JobID", cv, true); 
		miscID = getInteger("MiscID", cv, true); 
		sessionID = getInteger("SessionID", cv, true); 
		description = getString("Description", cv, true); 
		engineerPurchase = getBoolean("EngineerPurchase", cv); 
		// A missing Cost or Price becomes zero, so a bean read here never hands null to
		// getVatValue or setDerivedPrice.
		cost = ObjectUtils.defaultIfNull(getBigDecimal("Cost", cv, false),BigDecimal.ZERO);
		price = ObjectUtils.defaultIfNull(getBigDecimal("Price", cv, false),BigDecimal.ZERO);
		state = RecordState.getRecordState(getInteger("RecordState", cv, true));
		sessionZero = getBoolean("SessionZero", cv); 
		recordModified = getDateTime("RecordModified", cv, true); 
		jobEquipID = getInteger("JobEquipID", cv, false); 
		costOnly = getBoolean("CostOnly", cv); 
		miscTypeID = getInteger("MiscTypeID", cv, true); 
        status = JobMiscStatus.getStatus(getInteger("Status", cv, true));


	}

    /**
     * Set the specified values from the result of a further misc query.
     * @param cv
     */
    public void setFromFurtherMisc(ContentValues cv) {
        // Only these five fields are replaced; cost, price, state, type and the rest keep their
        // current values.
        miscID = getInteger("MiscID", cv, true);
        jobID = getInteger("JobID", cv, true);
        sessionID = getInteger("SessionID", cv, false);
        description = getString("Description", cv, false);
        jobEquipID = getInteger("JobEquipID", cv, false);
    }

    public BigDecimal getVatValue() {
        // The price is multiplied by the rate and rounded to two places with banker's rounding;
        // for a price of 0.625 and a rate of 0.2, the product 0.125 becomes 0.12, not 0.13.
        BigDecimal result = this.getPrice().multiply(getVatRate());
        return result.setScale(2, RoundingMode.HALF_EVEN);
    }

    private BigDecimal getVatRate(){
        // Reads the session's visit date, the job's tax code for that date and the misc type's
        // product tax code, so jobID, sessionID and miscType must all be set and their rows
        // present.
        LocalDate invoiceDate = SessionInfoTableBean.getInstance(this.jobID, this.sessionID).getVisitDate(); // Use the session date
        int customerTaxId = JobTableBean.getInstance(this.jobID).getTaxCodeIdToUse(invoiceDate);
        return TaxCodeTableBean.getVatRate(customerTaxId, this.getMiscType().getProductTaxCodeID(), invoiceDate);
    }


    public Integer getJobID() {
		return jobID;
	}

	public void setJobID(Integer jobID) {
		this.jobID = jobID;
	}

	public Integer getMiscID() {
		return miscID;
	}

	public void setMiscID(Integer miscID) {
		this.miscID = miscID;
	}

    /**
     *
     * @return The associated MiscType bean.
     */
	public MiscTypeTableBean getMiscType(){
		return miscType;
	}

    /**
     * Set the associated MiscType bean.
     * @param miscTypeId
     * @param jobTypeId - optional job type id (used to determine correct price) Specify null to use the job type of this object's job
     */
	public void setMiscType(Integer miscTypeId, Integer jobTypeId){
		this.miscTypeID = miscTypeId;
		// Cost is copied from the type and the price re-derived straight away, so both follow the
		// newly chosen type; a null jobTypeId prices against the job's own type.
		this.miscType = MiscTypeTableBean.getInstance(miscTypeId);
		setCost(miscType.getCost());
        setDerivedPrice(jobTypeId);
	}

	public void setMiscType(Integer miscTypeId){
		setMiscType(miscTypeId,null);
	}

	/**
	 * Set the cost for this item. The price is updated with the calculated value.
	 * @param cost
	 */
	public void setCostAndCalculatedPrice(BigDecimal cost){
		this.setCost(cost);
		// Passing null derives the price from the job's current job type.
		setDerivedPrice(null);
	}

	public Integer getSessionID() {
		return sessionID;
	}

	public void setSessionID(Integer sessionID) {
		this.sessionID = sessionID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getEngineerPurchase() {
		return engineerPurchase;
	}

	public void setEngineerPurchase(Boolean engineerPurchase) {
		this.engineerPurchase = engineerPurchase;
	}

	public BigDecimal getCost() {
		return cost;
	}

    // Private so that the price is always derived again after the cost changes.
	private void setCost(BigDecimal cost) {
		this.cost = cost;
	}
	
	public BigDecimal getPrice() {
		return price;
	}
	
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
	
	/**
	 * Chooses the price. Cost-only items get zero. Otherwise the price stays zero unless the job
	 * type is both invoice and misc, or is recharge misc, and has no exclusion row for this misc
	 * type. In that case it is the cost for cost-misc job types, the misc type's own price when
	 * the job has no price list, or else the price list's misc price.
	 */
	public void setDerivedPrice(Integer newJobTypeID) {
		BigDecimal calcPrice = BigDecimal.ZERO;
		if (costOnly){
			setPrice(calcPrice);
			} else {
				JobTableBean job = JobTableBean.getInstance(this.jobID);
				// A null argument takes the type from the loaded job's info; otherwise the given
				// job type is looked up and used.
				JobTypeTableBean jobType = (newJobTypeID == null) ? job.jobInfo.getJobType() : JobTypeTableBean.getInstance(newJobTypeID);

				if ((jobType.isInvoice() && jobType.isMisc()) || jobType.isRechargeMisc()){
					// An exclusion row for this job type and misc type keeps the price at zero.
					JobTypeMiscExclTableBean miscex = JobTypeMiscExclTableBean.getInstance(jobType.getJobTypeID(), this.miscType.getMiscTypeID());
					if (miscex == null){
						if (jobType.isCostMisc()){
							// Cost-misc job types charge the item at its cost and ignore any price
							// list.
							calcPrice = cost;
							} else {
								Integer priceListID = job.getPriceListId();
								// For example, an invoice misc job type with no exclusion, not
								// cost-misc, on a job without a price list takes the price set on
								// the misc type.
								if (priceListID == null){
									calcPrice = this.miscType.getPrice();
									} else  {
										calcPrice = PriceListTableBean.getInstance(priceListID).getMiscPrice(this);
									}
							}
						}
				}
			// The chosen value is written even when it stayed zero, so any earlier price is
			// replaced.
			setPrice(calcPrice);
			}
	}
	
	public Boolean isCostOnly() {
		return costOnly;
	}

	public RecordState getRecordState() {
		return state;
	}
	
	public void setRecordState(RecordState state){
		this.state = state;
	}

	public Boolean getSessionZero(){return this.sessionZero;}

	public void setSessionZero(Boolean sessionZero) {
		this.sessionZero = sessionZero;
	}

	public LocalDateTime getRecordModified(){return this.recordModified;}

	public void setRecordModified(LocalDateTime recordModified) {
		this.recordModified = recordModified;
	}

	public Integer getJobEquipID(){return this.jobEquipID;}

	public void setJobEquipID(Integer jobEquipID) {
		this.jobEquipID = jobEquipID;
	}

    public JobMiscStatus getStatus() {
        return status;
    }

    @Override
	public String toString() {
		// Used in the insert failure message; miscTypeID and status are not included.
		return 	 "jobID = " + jobID  
				+ ", miscID = " + miscID  
				+ ", sessionID = " + sessionID  
				+ ", description = " + description  
				+ ", engineerPurchase = " + engineerPurchase  
				+ ", cost = " + cost  
				+ ", price = " + price
				+ ", costOnly = " + costOnly  
				+ ", recordState = " + state  
				+ ", sessionZero = " + sessionZero  
				+ ", recordModified = " + recordModified  
				+ ", jobEquipID = " + jobEquipID; 
	}
	
}
