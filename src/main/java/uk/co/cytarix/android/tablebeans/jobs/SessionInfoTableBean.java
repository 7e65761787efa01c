/*
 * Maps one session-info row, keyed by job and session ids, to and from ContentValues. The columns
 * it adds to the abstract session columns hold signatures, further-work and follow-up flags,
 * payment, location, ETA flag and last store id. Static lookups and the insert and update methods
 * read and write the table through the application's DBManager, and the meter and attachment
 * methods pass this bean's job and session ids on to the session meter and attachment beans. The
 * inner validator reads the bean's fields and settings to build error and warning results. Its
 * costly search for overlapping sessions, which joins this table with the sessions table, runs
 * only after every other error check passes.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.attachments.SessionAttachmentBean;
import uk.co.cytarix.android.activities.jobs.model.SessionStatus;
import uk.co.cytarix.android.crypto.FileVaultManager;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.exceptions.JobActivityException;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;
import uk.co.cytarix.android.tablebeans.settings.EmployeeTableBean;
import uk.co.cytarix.android.tablebeans.settings.SettingsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.Validatable;
import uk.co.cytarix.android.utilclasses.ValidationOutcome;
import uk.co.cytarix.android.utilclasses.ValidationResult;
import uk.co.cytarix.android.utilclasses.Validator;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class SessionInfoTableBean extends AbstractSessionTableBean implements MeterContext<SessionMetersTableBean>, SignatureContext, Validatable<SessionInfoTableBean> {

	private static final long serialVersionUID = 1L;

	private static final String TAG = SessionInfoTableBean.class.getSimpleName();

	public static final String TABLE = DBTable.SESSION_INFO.getTableName();
	/**
	 * The abstract columns come first, followed by this table's columns. getInstance selects
	 * exactly these names, so each must match a key used in setContentValues and setFrom.
	 */
	public static final String[] COLUMNS = (String[]) ArrayUtils.addAll(ABSTRACT_COLUMNS, 
			new String[] {
			"CustomerSignatureName",
			"CustomerSignature",
			"CustomerNotPresent",
			"EngineerSignature",
			"FurtherWorkRequired",
			"FurtherWorkDescription",
			"FollowUpVisit",
			"PaymentCollected",
			"PaymentMethod",
			"Longitude",
			"Latitude",
			"UpdateETA",
			"LastSelectedStoreID"
	});

	/**
	 * A one-byte zero array that marks "no signature". setContentValues writes null for any array
	 * equal to it, and the signature setters store it in place of an empty array.
	 */
	private static final byte[] CLEAR_ARRAY = new byte[] {0};

	private String customerSignatureName;
	/**
	 * Starts with the same content as CLEAR_ARRAY, so a new bean saved before any signature is set
	 * writes null to both signature columns.
	 */
	private byte[] customerSignature = new byte[] {0};
	private byte[] engineerSignature = new byte[] {0};
	private String furtherWorkDescription;
	private Integer paymentMethod;
	private Float latitude, longitude;
	private Integer lastSelectedStoreID;
	/**
	 * The flags start as false, but setFrom replaces them with whatever getBoolean reads.
	 */
	private Boolean furtherWorkRequired = false, followUpVisit = false, customerNotPresent = false, updateETA = false;
	/**
	 * Defaults to zero so a new bean always has an amount; setFrom also maps a null column back to
	 * BigDecimal.ZERO.
	 */
	private BigDecimal paymentCollected = new BigDecimal("0.0");

	@Override
	public void setContentValues(ContentValues contentValues) {
		// The abstract columns are written first, and this bean's columns are added to the same
		// ContentValues.
		super.setContentValues(contentValues);
		putValue("CustomerSignatureName", customerSignatureName, contentValues);
		// Arrays.equals compares content, not identity, so any array holding a single 0 byte
		// counts as cleared. For example, new byte[]{0} is stored as null, while {0,0} is stored
		// as it is.
		putValue("CustomerSignature", Arrays.equals(customerSignature, CLEAR_ARRAY) ? null: customerSignature, contentValues);
		putValue("EngineerSignature", Arrays.equals(engineerSignature, CLEAR_ARRAY) ? null : engineerSignature, contentValues);
		putValue("CustomerNotPresent", customerNotPresent, contentValues);
		putValue("FurtherWorkRequired", furtherWorkRequired, contentValues);
		putValue("FurtherWorkDescription", furtherWorkDescription, contentValues);
		putValue("FollowUpVisit", followUpVisit, contentValues);
		putValue("PaymentCollected", paymentCollected, contentValues);
		putValue("PaymentMethod", paymentMethod, contentValues);
		putValue("Longitude", longitude, contentValues);
		putValue("Latitude", latitude, contentValues);
		putValue("UpdateETA", updateETA, contentValues);
		putValue("LastSelectedStoreID", lastSelectedStoreID, contentValues);
	}

	@Override
	public void setFrom(ContentValues contentValues) {
		super.setFrom(contentValues);
		customerSignatureName = getString("CustomerSignatureName", contentValues, false);
		// Signature bytes read back are assigned as they are, without the CLEAR_ARRAY mapping that
		// the setters apply.
		customerSignature = getByteArray("CustomerSignature", contentValues, false);
		engineerSignature = getByteArray("EngineerSignature", contentValues, false);
		furtherWorkRequired = getBoolean("FurtherWorkRequired", contentValues);
		furtherWorkDescription = getString("FurtherWorkDescription", contentValues, false);
		followUpVisit = getBoolean("FollowUpVisit", contentValues);
		customerNotPresent = getBoolean("CustomerNotPresent", contentValues);
		// A null PaymentCollected column becomes BigDecimal.ZERO, so getPaymentCollected does not
		// return null after a load.
		paymentCollected = ObjectUtils.defaultIfNull(getBigDecimal("PaymentCollected", contentValues, false), BigDecimal.ZERO);
		paymentMethod = getInteger("PaymentMethod", contentValues, false);
		longitude = getFloat("Longitude", contentValues, false);
		latitude = getFloat("Latitude", contentValues, false);
		updateETA = getBoolean("UpdateETA", contentValues);
		lastSelectedStoreID = getInteger("LastSelectedStoreID", contentValues, false);
	}

	@Override
	public String getCustomerSignatureName() {
		return customerSignatureName;
	}

	@Override
	public byte[] getCustomerSignature() {
		return customerSignature;
	}

	@Override
	public byte[] getEngineerSignature() {
		return engineerSignature;
	}

	@Override
	public Boolean getCustomerNotPresent() {
		return customerNotPresent;
	}
	public Boolean getFurtherWorkRequired() {
		return furtherWorkRequired;
	}
	public String getFurtherWorkDescription() {
		return furtherWorkDescription;
	}
	public Boolean getFollowUpVisit() {
		return followUpVisit;
	}
	public BigDecimal getPaymentCollected() {
		return paymentCollected;
	}
	public Integer getPaymentMethod() {
		return paymentMethod;
	}
	public Float getLongitude() {
		return longitude;
	}
	public Float getLatitude() {
		return latitude;
	}

	public Boolean getUpdateETA() {
		return updateETA;
	}

	public void setCustomerSignatureName(String customerSignatureName)
	{
		this.customerSignatureName = customerSignatureName;
	}

	public void setCustomerSignature(byte[] signature)
	{
		// The default only guards the length check. An empty array is replaced by CLEAR_ARRAY, and
		// any other argument, including null, is stored as passed. The reference is kept without
		// copying it.
		this.customerSignature = ((byte[]) ObjectUtils.defaultIfNull(signature, CLEAR_ARRAY)).length == 0 ? CLEAR_ARRAY : signature;
	}

	public void setEngineerSignature(byte[] signature)
	{
		this.engineerSignature = ((byte[]) ObjectUtils.defaultIfNull(signature, CLEAR_ARRAY)).length == 0 ? CLEAR_ARRAY : signature;
	}

	public void setCustomerNotPresent(Boolean customerNotPresent)
	{
		this.customerNotPresent = customerNotPresent;
	}
	public void setFurtherWorkRequired(Boolean furtherWorkRequired)
	{
		this.furtherWorkRequired = furtherWorkRequired;
	}
	public void setFurtherWorkDescription(String furtherWorkDescription)
	{
		this.furtherWorkDescription = furtherWorkDescription;
	}
	public void setFollowUpVisit(Boolean followUpVisit)
	{
		this.followUpVisit = followUpVisit;
	}

	public void setPaymentCollected(BigDecimal paymentCollected)
	{
		this.paymentCollected = paymentCollected;
	}

	public void setPaymentMethod(Integer paymentMethod)
	{
		this.paymentMethod = paymentMethod;
	}
	public void setLongitude(Float longitude)
	{
		this.longitude = longitude;
	}
	public void setLatitude(Float latitude)
	{
		this.latitude = latitude;
	}

	public void setUpdateETA(Boolean updateETA)
	{
		this.updateETA = updateETA;
	}
	
	public Integer getLastSelectedStoreID(){
		return lastSelectedStoreID;
	}
	
	public void setLastSelectedStoreID(Integer Id){
		this.lastSelectedStoreID = Id;
	}

	@Override
	public CharSequence getListTitle() {
		// join with no separator simply concatenates the parts; for jobId 42 the title is "Job 42
		// - Meter Readings".
		return StringUtils.join(new String[] { "Job ",Integer.toString(jobId),  " - Meter Readings" });
	}

	@Override
	public List<SessionMetersTableBean> getMeters() {
		// Each meter operation delegates to a static SessionMetersTableBean method using this
		// bean's jobId and sessionId, so the meters always belong to this session.
		return SessionMetersTableBean.getSessionMeters(jobId, sessionId);
	}

	@Override
	public SessionMetersTableBean newMeter(String title) {
		// Builds a meter bean bound to this session and returns it without inserting it; saving it
		// is left to the caller.
		SessionMetersTableBean smtb = new SessionMetersTableBean();
		smtb.setJobID(jobId);
		smtb.setSessionID(sessionId);
		smtb.setMeterName(title);
		return smtb;
	}

	@Override
	public SessionMetersTableBean getPrimaryMeter() {
		return SessionMetersTableBean.getPrimaryMeter(jobId, sessionId);
	}

	@Override
	public Collection<SessionMetersTableBean> getMetersWithoutReadings() {
		return SessionMetersTableBean.getMetersWithoutReadings(jobId, sessionId);
	}

	@Override
	public void resetMeters() {
		SessionMetersTableBean.resetData(jobId, sessionId);		
	}

	@Override
	public boolean isNewSale() {
		// Always false for a session-info context.
		return false;
	}

	@Override
	public boolean isMeterEditable() {
		// Reloads the session row on every call, so the answer follows the current stored status:
		// meters stay editable only while that status is not complete.
		return BooleanUtils.negate(SessionsTableBean.getInstance(jobId, sessionId).getSessionStatus().isComplete());
	}

	/**
	 * Returns whether the information for this session has no pending job transactions.
	 * 
	 * @return true if there are no job transactions waiting for this session; false otherwise.
	 */
	public boolean isUpToDate() {
		final DBManager db = ApplicationContext.getContext().getDBManager();
		// Values are supplied in the same order as the conditions, jobId then sessionId.
		final String[] whereValues = LangUtils.getAsStringArray(jobId, sessionId);
		return (db.getRowCount(JobTransactionsBean.TABLE, WHERE.and(WHERE.JobId, WHERE.SessionId), whereValues) == 0);	
	}

	/**
	 * Returns the first row matching both ids, or null when none exists.
	 */
	public static SessionInfoTableBean getInstance(final int jobID, final int sessionID) {
		Cursor c = null;
		try {
			final DBManager db = ApplicationContext.getContext().getDBManager();
			String[] args = new String[] { String.valueOf(jobID), String.valueOf(sessionID) };
			c = db.getItems(TABLE, COLUMNS, 
					"JobID = ? AND SessionID = ?", args, null, null, null, null);
			// moveToFirst returns false on an empty cursor, which leads to the null return.
			if (c.moveToFirst()) {
				return getBean(SessionInfoTableBean.class, c);
			}
			return null;
		} finally {
			// c stays null if getItems throws, and the cursor is closed even when getBean throws.
			if (c != null) {
				c.close();
			}
		}
	}
	
	@Override
	public long insert(final DBManager db) throws MiderelDatabaseException{
		// A negative row id from insertItem is treated as failure and turned into a checked
		// exception.
		long result = db.insertItem(TABLE, getContentValues());
		if (result < 0) {
		    throw new MiderelDatabaseException("Problem inserting new Session Info");
		}
		return result;
	}

	/**
	 * Rewrites every column of the row matching this bean's two ids. The count of updated rows is
	 * not checked, so updating a row that does not exist raises no error.
	 */
	public void update(final DBManager db) throws JobActivityException{
		String where = "JobID = ? AND SessionID = ?";
		String[] whereValues = new String[] { String.valueOf(jobId), String.valueOf(sessionId) };
		try {
			db.update(TABLE, getContentValues(), where, whereValues);
		} catch (Exception e) {
			// Any failure, including runtime exceptions, is rethrown as JobActivityException with
			// the original exception as its cause.
			throw new JobActivityException("Problem updating Session Info", e);
		}
	}

	public List<SessionAttachmentBean> getAttachments() {
		return SessionAttachmentBean.getSessionAttachments(jobId, sessionId);
	}

	public void addAttachment(final File attachmentFile) throws IOException, MiderelDatabaseException {
		Log.d(TAG, "Attachment to be added has file size of " + attachmentFile.length());
		// The candidate is built from the job id, the session id and the file name. It is compared
		// with existing attachments before anything is stored, so a duplicate returns early and
		// nothing is written.
		final SessionAttachmentBean attachmentBean = SessionAttachmentBean.getAttachment(jobId, sessionId, attachmentFile.getName());
		for (SessionAttachmentBean attachment: getAttachments()) {
			if (attachment.equals(attachmentBean)) {
				Log.d(TAG, "file is already attached to this session");
				return;
			}
		}
		Log.d(TAG, "AttachmentBean created");
		// The file is stored through the vault before the row is inserted. A zero-length stored
		// copy aborts with a runtime exception, so no attachment row is created for it.
		final File storedFile = FileVaultManager.getInstance().storeFile(attachmentFile, attachmentBean);
		if (storedFile.length() == 0) {
			throw new MiderelRuntimeException("Attachment with zero length detected");
		}
		// The recorded size is the length of the stored copy, not of the source file.
		attachmentBean.setFileSize(storedFile.length());
		attachmentBean.insert();
	}
	
	/**
	 * Returns an empty list when the given bean has no visit range or no overlap is found.
	 * Otherwise it holds exactly one entry, the first overlapping session found, because the loop
	 * returns as soon as it adds a match.
	 */
	public static ArrayList<SessionInfoTableBean> getOverlappingSessions(SessionInfoTableBean infoBean) {
		
		ArrayList<SessionInfoTableBean> result = new ArrayList<SessionInfoTableBean>();
		Interval infoDateRange = infoBean.getVisitDateRange();
		if (infoDateRange == null){
			return result;
		}
		
		// The employee id is read from settings and parsed with Integer.parseInt, so a non-numeric
		// value throws NumberFormatException. A missing employee record stops the search with a
		// runtime exception.
		SettingsTableBean empid = SettingsTableBean.getInstance("EmployeeID");
		EmployeeTableBean mEmployee = EmployeeTableBean.getInstance(Integer.parseInt(empid.getValue()));
		if (mEmployee == null) {
			
				throw new MiderelRuntimeException("Unable to find Employee Record in Database!");
			
		}

		Cursor c = null;
		
		// The columns are aliased back to JobID and SessionID so getColumnIndexOrThrow can find
		// them after the join.
		String columns = StringUtils.join(new String[] { "SI.", "JobID", " AS ", "JobID", 
													",", "SI.",  "SessionID", " AS ", "SessionID" });
									
		// Each info row is paired with its session row on both keys, which gives the WHERE clause
		// access to the session's Status and EmployeeID.
		String tables = StringUtils.join(new String[] { TABLE, " SI INNER JOIN ", SessionsTableBean.TABLE, " S ", " ON ",
										" (SI.", "JobID", " = ", " S.", "JobID",
										"   AND SI.", "SessionID", " = ", " S.", "SessionID",")" });
		
		Log.d(TAG, "tables = " + tables);

		String whereClause = "";
		
		// Opens a parenthesised date test that matches rows with the same visit date at midnight.
		// Each of the four branches below closes it.
		whereClause =whereClause + StringUtils.join(new String[] { " (SI.", "VisitDate", " = ", "'", 
													infoBean.getVisitDate().toLocalDateTime(LocalTime.MIDNIGHT).toString(DateUtility.INTERNAL_DATE_FORMAT), "'" });
		
		// Only the first matching branch runs, so at most one extra date is added: the later date
		// of the first pair of times that crosses midnight. For example, time on 22:00 on day D
		// and time off 02:00 on day D+1 give "VisitDate = D OR VisitDate = D+1".
		if ( infoBean.getTimeOff1() != null && infoBean.getTimeOn1() != null && infoBean.getTimeOff1().toLocalDate().isAfter(infoBean.getTimeOn1().toLocalDate())) {
			 whereClause =whereClause + StringUtils.join(new String[] { " OR SI.", "VisitDate", " = ", "'", 
					 										infoBean.getTimeOff1().withFields(LocalTime.MIDNIGHT).toString(DateUtility.INTERNAL_DATE_FORMAT), "')" });		
		}
		else if ( infoBean.getTimeOn2() != null  && infoBean.getTimeOff1() != null && infoBean.getTimeOn2().toLocalDate().isAfter(infoBean.getTimeOff1().toLocalDate())){
			 whereClause =whereClause + StringUtils.join(new String[] { " OR SI.", "VisitDate", " = ", "'", 
					 										infoBean.getTimeOn2().withFields(LocalTime.MIDNIGHT).toString(DateUtility.INTERNAL_DATE_FORMAT), "')" });				
		} else if ( infoBean.getTimeOff2() != null  && infoBean.getTimeOn2() != null && infoBean.getTimeOff2().toLocalDate().isAfter(infoBean.getTimeOn2().toLocalDate())){
			 whereClause =whereClause + StringUtils.join(new String[] { " OR SI.", "VisitDate", " = ", "'", 
												infoBean.getTimeOff2().withFields(LocalTime.MIDNIGHT).toString(DateUtility.INTERNAL_DATE_FORMAT), "')" });				
			
		} else {
			 whereClause =whereClause + ")";		
		}

		 // Excludes the bean's own row from the candidates.
		 whereClause =whereClause + StringUtils.join(new String[] { " AND NOT (SI.", "JobID", " = ", "'", Integer.toString(infoBean.jobId), "' AND " });
		 whereClause =whereClause + StringUtils.join(new String[] { "          SI.", "SessionID", " = ", "'", Integer.toString(infoBean.sessionId), "') " });
		 // Keeps only sessions whose status code is at least DETAILSREQ's code and that belong to
		 // the employee stored in settings.
		 whereClause =whereClause + StringUtils.join(new String[] { " AND S.", "Status", " >= ", "'", Integer.toString(SessionStatus.DETAILSREQ.getCode()), "' " });
		 whereClause =whereClause + StringUtils.join(new String[] { " AND S.", "EmployeeID", " = ", "'", Integer.toString(mEmployee.getEmployeeID()), "' " });
			
		try {
			
			final DBManager db = ApplicationContext.getContext().getDBManager();
			
			Log.d(TAG, StringUtils.join(new String[] { "Select ", columns, " From ", tables, "Where ", whereClause}));
			
			c = db.execSQLForResult(StringUtils.join(new String[] { "Select ", columns, " From ", tables, "Where ", whereClause}),null);

		    // The SQL only narrows candidates by visit date. Each one is reloaded in full and
		    // tested with Joda's Interval.overlaps, which treats intervals that only touch as not
		    // overlapping: a visit ending at 10:00 does not clash with one starting at 10:00.
		    while (c.moveToNext()) {

		    		int jobId = c.getInt(c.getColumnIndexOrThrow("JobID"));
		    		int sessionId = c.getInt(c.getColumnIndexOrThrow("SessionID"));

		    		SessionInfoTableBean sessionInfoBean = SessionInfoTableBean.getInstance(jobId, sessionId);
		    		
		    		Interval visitRange = sessionInfoBean.getVisitDateRange();
		    		if (visitRange != null ) {
			    		if (visitRange.overlaps(infoDateRange)){
			    			result.add(sessionInfoBean);
			    			return result;
			    		}
	    			}
		    	 }
		}
		catch (Exception se) {
			// Any failure in the query or the loop is wrapped in a runtime exception. The finally
			// block closes the cursor on every path, including the early return.
			throw new MiderelRuntimeException("Unexpected exception : " , se);
		} finally {
			LangUtils.closeQuietly(c);
		}
        		
		return result;
	}

	/**
	 * @return The result of performing error validation of the work site information of this job.
	 */
	public ValidationResult validateAllErrors() {
		// A new validator is created for each call because it keeps the job it loads in a field.
		SessionInfoValidator validator = new SessionInfoValidator();
		return validator.errorValidation();
	}

	/**
	 * @return The result of performing warning validation of the work site information of this job.
	 */
	public ValidationResult validateAllWarnings() {
		SessionInfoValidator validator = new SessionInfoValidator();
		return validator.warningValidation();
	}

	@Override
	protected AbstractSessionTableBean getComparable() {
		// Returns itself as the value used for comparison.
		return this;
	}

	@Override
	public void accept(Validator<SessionInfoTableBean> validator) {
		// Hands itself to the validator so the validator's own rules run against this bean.
		validator.validate(this);
	}

	public boolean isOvernightVisit() {
		// Each LocalDateTime is converted to a DateTime before the static check, and a null time
		// is passed on as null.
		return isOvernightVisit(this.getTimeOn1() != null ? this.getTimeOn1().toDateTime() : null, this.getTimeOff1() != null ? this.getTimeOff1().toDateTime() : null,
								this.getTimeOn2() != null ? this.getTimeOn2().toDateTime() : null, this.getTimeOff2() != null ? this.getTimeOff2().toDateTime() : null);

	}
	public static boolean isOvernightVisit( DateTime timeOn1, DateTime timeOff1, final DateTime timeOn2,final DateTime timeOff2) {
		// Every test starts from timeOn1's date, so a null timeOn1 gives false. The visit is
		// overnight when any later time falls on a later date. For example, time on 22:00 on day D
		// with time off 01:00 on day D+1 is overnight, and so is a second session starting on day
		// D+1.
		return ((timeOn1!=null&&timeOff1!=null)&& timeOn1.toLocalDate().isBefore(timeOff1.toLocalDate())) 			 ||
			   ((timeOn2!=null&&timeOn1!=null)&& timeOn1.toLocalDate().isBefore(timeOn2.toLocalDate())) 		 ||
				((timeOff2!=null&&timeOn1!=null)&&timeOn1.toLocalDate().isBefore(timeOff2.toLocalDate()));
	}
	
	/**
	 * NB. This is NOT a Singleton. Do not create a static instance and use.
	 */
	public class SessionInfoValidator {
	    /**
	     * Set at the start of errorValidation and warningValidation and read by the checks that
	     * follow, so those checks must run after it is loaded.
	     */
	    private JobTableBean jobBean;
	    
	    /**
	     * @return All the error validation messages to be issued on a site info form.
	     */
	    public ValidationResult errorValidation() {
	    	// The field checks run in a fixed order and add all their messages to one result.
	    	ValidationResult result = new ValidationResult();
	    	jobBean =  JobTableBean.getInstance(jobId);
	    	validateReport(result);
	    	validateFurtherWork(result);
	    	validateCollectPayment(result);
	    	validateVisitDate(result);
	    	validateTimesSet(result);
	    	validateSerialNums(result);
	    	// The overlap search queries the database, so it is skipped once any earlier check has
	    	// already produced an error.
	    	if (result.isError()) {
	    		return result;
	    	}
	    	
	    	validateOverlappingSessions(result);
	    	return result;
	    }
	    
	    /**
	     * @return The warning validation outcome for a site info form.
	     */
	    public ValidationResult warningValidation() {
	    	ValidationResult result = new ValidationResult();
	    	// Loads the job again for the warning checks, which then add warnings only.
	    	jobBean =  JobTableBean.getInstance(SessionInfoTableBean.this.jobId);
	    	
	    	validateSiteNotes(result);
	    	checkVisitDate(result);
	    	checkMeterReadings(result);
	    	checkEquipmentStatus(result);
	    	checkPartStatus(result);
	    	return result;
	    }
	    
	    private void validateSiteNotes(final ValidationResult result) {
	    	// Warns only when site notes may be modified and the warning is enabled.
	    	// ObjectUtils.compare returns 0 when both values are null or equal, so unchanged site
	    	// notes trigger the warning.
	    	if (SettingsTableManager.canModifySiteNotes()
	    			&& SettingsTableManager.giveSiteNoteWarning()
	    			&& ObjectUtils.compare(jobBean.getDirections(), jobBean.jobInfo.getSiteNotes()) == 0) {
	    		result.addToResult(new ValidationOutcome(FormValidationStatus.WARNINGS, 
	    				ApplicationContext.getContext().getString(R.string.siteNotesMustBeModified)));
	    	}
	    }

		private void validateReport(final ValidationResult result) {
	    	// isBlank treats null, empty and whitespace-only reports alike.
	    	if (StringUtils.isBlank(getWorkReport())) {
	    		result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
	    				ApplicationContext.getContext().getString(R.string.dashReportText)));
	    	}
	    }

		private void validateFurtherWork(final ValidationResult result) {
	    	// The description is tested first; the further-work flag is read only when the
	    	// description is blank.
	    	if (StringUtils.isBlank(getFurtherWorkDescription()) &&  getFurtherWorkRequired()) {
	    		result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
	    				ApplicationContext.getContext().getString(R.string.dashfurtherWorkDescription)));
	    	}
	    }

		private void validateCollectPayment(final ValidationResult result) {
	    	// Jobs that do not collect payment are left without a payment check.
	    	if (!jobBean.isCollectPayment()) {
	    		return;
	    	}
	    	
	    	// TODO validate payment
		}

		private void validateVisitDate(final ValidationResult result) {
	    	// The last submitted date is parsed on every call, but it is compared only when
	    	// timesheets are in use. In that case a visit date before it is an error, and the
	    	// message shows the date in dash display format.
	    	final LocalDate lastSubmitted = DateUtility.parseDate(SettingsTableManager.getLastSubmittedDate());
	    	if ( SettingsTableManager.isUseTimesheets() && visitDate.isBefore(lastSubmitted)) {
	    		result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
	    				ApplicationContext.getContext().getString(R.string.dashVisitDateAfterLastTimesheet, lastSubmitted.toString(DateUtility.DASH_DISPLAY_FORMAT))));
	    	}

	    	// ObjectUtils.max skips null arguments. For example, time on 09:00 and time off 17:00
	    	// with no second session give 17:00; with no times set at all it returns null.
	    	final LocalDateTime latestVisitDate = (LocalDateTime)ObjectUtils.max(getTimeOn1(), getTimeOff1(), getTimeOn2(), getTimeOff2());
	    	if (latestVisitDate == null) {
	    		result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
	    				ApplicationContext.getContext().getString(R.string.dashTimeOnOff)));
	    	}
	    	// Only dates are compared, so a time later today still passes.
	    	if (latestVisitDate != null && (latestVisitDate.toLocalDate().isAfter(LocalDate.now()))) {
	    		result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
	    				ApplicationContext.getContext().getString(R.string.dashVisitDateInFuture)));
	    	}
	}

		private void validateTimesSet(final ValidationResult result) {
			final boolean times2Valid;
			
			// The second pair is valid when both times are empty, or when both are set and differ.
			// A single time, or two equal times such as on 14:00 and off 14:00, is invalid.
			if (  (getTimeOn2() == null && getTimeOff2() == null) || 
				  (getTimeOn2() != null && getTimeOff2() != null && !getTimeOn2().equals(getTimeOff2())))
			
				times2Valid = true;
			else
				times2Valid = false;
			
			// Both first-session times are required. validateTimeValues runs only after this
			// passes, so pair one is always set inside it.
			if (timeOn1 == null || timeOff1 == null || times2Valid != true) {
	    		result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
	    				ApplicationContext.getContext().getString(R.string.dashTimeOnOff)));
			} else {
				validateTimeValues(result);
	    	}
	    	
	    }
		private void validateTimeValues(final ValidationResult result) {
	    	final LocalDateTime now = LocalDateTime.now();
	    	LocalDateTime session1Start = null;
	    	LocalDateTime session1End = null;
	    	LocalDateTime session2Start = null;
	    	LocalDateTime session2End = null;

	    	// Validate all set times are consistent
	    	if (timeOn1 != null ) { 
	    		session1Start = timeOn1;
	    	}
	    	if (timeOff1 != null) {
				session1End = timeOff1;
	    	}
	    	if (timeOn2 != null) {
	    		session2Start = timeOn2;
	    	}
	    	if (timeOff2 != null) {
	    		session2End = timeOff2;
	    	}
	    	
	    	// Pair one is reported with a different message depending on whether visit time off is
	    	// filled in automatically.
	    	if (session1Start != null &&
	    		session1End != null &&
	    		session1Start.isAfter(session1End)) {
	    		// Time off is before time on 
	    		if (SettingsTableManager.autoSetVisitTimeOff()) {
	    			result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
	    					ApplicationContext.getContext().getString(R.string.dashTimeOffBeforeTimeOnAutoFill)));
	    		}
	    		else {
	    			result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
	    					ApplicationContext.getContext().getString(R.string.dashTimeOffBeforeTimeOn)));
	    		}
	    	}
        	// The second session may not start before the first ends. isAfter is strict, so
        	// starting exactly when the first ends is accepted.
        	if (session2Start != null &&
        		session1End != null &&
        		session1End.isAfter(session2Start)) {
        		// Time on is before the previous Time off  
        		result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
        				ApplicationContext.getContext().getString(R.string.dashTimeOnBeforePreviousOff)));
        	}

	    	if (session2Start != null &&
	    		session2End != null &&
	    		session2Start.isAfter(session2End)) {
	    		// Time off is before time on 
	    		if (SettingsTableManager.autoSetVisitTimeOff()) {
	    			result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
	    					ApplicationContext.getContext().getString(R.string.dashTimeOffBeforeTimeOnAutoFill)));
	    		}
	    		else {
	    			result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
	    					ApplicationContext.getContext().getString(R.string.dashTimeOffBeforeTimeOn)));
	    		}
	    	}
	
	    	// We can't check anything else if the travel time is null - otherwise we'll get a NullPointerException.
	    	if (travelTime2Actual == null) {
	    		return;
	    	}
	    	
	    	// Validate visit times do not overrun the number of minutes available
	    	final DateTime lastDayOfVisit;
	    	// The last day of the visit is the day of the latest time off, second pair first, and
	    	// the visit date when neither is set.
	    	if (timeOff2 != null) {
	    		lastDayOfVisit = timeOff2.withFields(DateUtility.DAY_START).toDateTime();
	    	} else if (timeOff1 != null) {
	    		lastDayOfVisit = timeOff1.withFields(DateUtility.DAY_START).toDateTime();
	    	} else {
	    		lastDayOfVisit = visitDate.toDateTime(DateUtility.DAY_START);
	    	}
	    	// The travel time string is parsed as a time of day and used below as a length of time
	    	// from midnight; "01:30" becomes a period of one hour thirty minutes.
	    	final LocalTime travelTimeAway = DateUtility.parseTime(travelTime2Actual);
	    	final DateTime start1 = (timeOn1 != null? timeOn1.toDateTime() : null);
	    	final DateTime end1 = (timeOff1 != null? timeOff1.toDateTime() : null);
	    	final DateTime start2 = (timeOn2 != null? timeOn2.toDateTime() : null);
	    	final DateTime end2 = (timeOff2 != null? timeOff2.toDateTime() : null);
	    	
	    	// withFields keeps the date and sets only the time fields, so dayEnd falls on the last
	    	// day of the visit. For an overnight visit it is pushed forward by 23 hours 59
	    	// minutes.
	    	DateTime dayEnd = lastDayOfVisit.withFields(DateUtility.DAY_END);
	    	
	    	if(isOvernightVisit()) {
	    		dayEnd = lastDayOfVisit.withFields(DateUtility.DAY_END).plusHours(23)
	    				.plusMinutes(59);
			}
	    	
			// The latest of all times and the start of the last day, plus the travel time, must
			// not pass dayEnd. For example, a time off of 22:30 with travel of 02:00 reaches 00:30
			// on the next day, which is past dayEnd unless the visit is overnight.
			final DateTime latestEnd = (DateTime)ObjectUtils.max(start1, end1, start2, end2, lastDayOfVisit);
	    	if (dayEnd.isBefore(latestEnd.plus(new Period(LocalTime.MIDNIGHT, travelTimeAway)))) {
	    		result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
	    				ApplicationContext.getContext().getString(R.string.dashTimeOffAndTravelAutoFill)));
	    	}
		}

	    private void validateOverlappingSessions(final ValidationResult result) {
	    	// Runs only when timesheets are used, and reports the first overlapping session's job
	    	// id and its start and end in simple time format.
	    	if (SettingsTableManager.isUseTimesheets()) {
				Log.d(TAG,"Checking overlapping sessions");
				ArrayList<SessionInfoTableBean> overlaps = SessionInfoTableBean.getOverlappingSessions(SessionInfoTableBean.this);
				
				if(overlaps.size()>0)		
				{
					SessionInfoTableBean overlap = overlaps.get(0);
					Interval visit = overlap.getVisitDateRange();
					result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS,
						ApplicationContext.getContext().getString(R.string.dashVisitOverlaps,
						overlap.getJobID(),
						visit.getStart().toString(DateUtility.SIMPLE_TIME_FORMAT),
						visit.getEnd().toString(DateUtility.SIMPLE_TIME_FORMAT))));
				}
	    	}
		}

		private void validateSerialNums(final ValidationResult result) {
	        // Applies only to multi-equipment jobs. For each done part that carries serial
	        // numbers, the quantity must equal the number of assigned serial numbers, and for Sx
	        // parts also the number of assigned Sx serial numbers.
	        if (jobBean.isJobMultiEquip()) {
	        	final List<JobEquipPartTableBean> jobEquipParts = JobEquipPartTableBean.getEquipmentPartsForDone(jobId, sessionId);
	        	for (JobEquipPartTableBean jobEquipPart : jobEquipParts) {
	        		if (jobEquipPart.part.isSerialNoItem()) {
	        			if (jobEquipPart.getQty().intValue() != SerialNosTableBean.getAssignedSerialNumbers(jobEquipPart.getJobEquipID(),jobEquipPart.getPartID()).size()) {
	        				result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, 
	        						ApplicationContext.getContext().getString(R.string.dashEquipQtyDiffers, jobEquipPart.getEquip(), jobEquipPart.part.getDescription())));
	        			}
	        			if (jobEquipPart.part.isSx() && jobEquipPart.getQty().intValue() != SxSerialNosTableBean.getAssignedSerialNumbers(jobEquipPart.getJobEquipID(),jobEquipPart.getPartID()).size()) {
	        				result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS,
	        						ApplicationContext.getContext().getString(R.string.dashEquipSxQtyDiffers, jobEquipPart.getEquip(), jobEquipPart.part.getDescription())));
	        			}
	        		}
	        	}
	        }
	    }
	    
	    private void checkVisitDate(final ValidationResult result) {
	    	// Skipped when no time is set, as max returns null when all four are null.
	    	final LocalDateTime latestVisitDate = (LocalDateTime)ObjectUtils.max(getTimeOn1(), getTimeOff1(), getTimeOn2(), getTimeOff2());
	    	// Warns when the latest time set does not fall on today's date.
	    	if (latestVisitDate != null && !latestVisitDate.toLocalDate().equals(LocalDate.now()))	{
	    		result.addToResult(new ValidationOutcome(FormValidationStatus.WARNINGS, 
	    				ApplicationContext.getContext().getString(R.string.visitDateNotToday)));
	    	}
	    }

	    private void checkMeterReadings(final ValidationResult result) {
	    	// Runs when either meter billing or the no-reading prompt is switched on, and warns if
	    	// any meter of this session lacks a reading.
	    	if ((SettingsTableManager.isMeterBilling() || SettingsTableManager.isPromptNoMeterRead()) 
	    			&& SessionMetersTableBean.getMetersWithoutReadings(jobId,sessionId).size() > 0) {
	    		result.addToResult(new ValidationOutcome(FormValidationStatus.WARNINGS, 
	    				ApplicationContext.getContext().getString(R.string.metersWithoutReadings)));
	    	}
	    }

		private void checkEquipmentStatus(final ValidationResult result) {
	    	// Reloads the job instead of using jobBean, and picks the plural message from the
	    	// count of outstanding equipment.
	    	if (JobTableBean.getInstance(getJobID()).isJobMultiEquip()) {
				final ArrayList<JobEquipTableBean> jobEquipment = JobEquipTableBean.getOutstandingEquipment( getJobID());
				if (jobEquipment.size() > 0)
				{
					final String osEquipMsg = ApplicationContext.getContext().getResources()
							.getQuantityString(R.plurals.equipmentOutstanding, jobEquipment.size(), Integer.valueOf(jobEquipment.size()));
	    			result.addToResult(new ValidationOutcome(FormValidationStatus.WARNINGS, osEquipMsg));
				}
	    	}
		}
		
		private void checkPartStatus(final ValidationResult result) {
			// TODO Check for any outstanding parts and warn the user. 
		}
	}		
}
