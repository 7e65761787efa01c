/*
 * Row bean for the sessions table that holds one visit's employee, status, arrival times, charges
 * and allocation data on top of the abstract session columns. getSessionsBean pairs each loaded
 * row with its SessionInfoTableBean. Rows can be loaded singly by job and session id, as a job's
 * completed sessions in visit order, or as the current employee's completed sessions on a
 * timesheet date. Each of those paths goes through getSessionsBean, so infoBean is filled in.
 * End-time, travel-range and comparison logic read infoBean and status together, so they need a
 * bean loaded that way. The class also checks mandatory fields after sync and decides whether the
 * arrive and start-travel actions are allowed.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.model.ArrivalTimeType;
import uk.co.cytarix.android.activities.jobs.model.EmployeeController;
import uk.co.cytarix.android.activities.jobs.model.EmployeeStatus;
import uk.co.cytarix.android.activities.jobs.model.SessionStatus;
import uk.co.cytarix.android.exceptions.JobActivityException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.settings.EmployeeTableBean;
import uk.co.cytarix.android.tablebeans.settings.SettingsTableBean;
import uk.co.cytarix.android.utilclasses.DateRangeJobBreakdown;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class SessionsTableBean<S> extends AbstractSessionTableBean<SessionsTableBean> {

	
	private static final long serialVersionUID = 1L;
	
	private static final String TAG = SessionsTableBean.class.getSimpleName();

	public static final String TABLE = DBTable.SESSIONS.getTableName();
	public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_COLUMNS, 
			new String[] {
		"EmployeeID", 
		"Employee", 
		"Status",
		"ArrivalTimeEstimated",
		"ArrivalTimeTarget",
		"ArrivalTimeTypeID",
		"EstimatedDuration",
		"RecordModified",
		"AllocatedBy",
		"RecipientGroupID",
		"FlatCharge",
		"LabourChargeID"
	});

	/**
	 * Format template, not a bound query: the first %s takes the employee id and the second takes
	 * a comma-separated list of status codes.
	 */
	private static final String COUNT_BY_STATUS = 
		"select COUNT(*) FROM " + TABLE + " where " +
		"EmployeeID" + " = %s  and " + 
		"Status" + " in (%s)";
	
	/**
	 * Selection with two placeholders, job id then session id. It matches the job's sessions at
	 * DETAILSREQ or beyond, plus the given session whatever its status.
	 */
	public static final String JOB_COMPLETE_SESSIONS = 
		"JobID" + " = ? AND (" + "Status" + " >= " + SessionStatus.DETAILSREQ.getCode() +
		" OR " + "SessionID" + " = ? )";
	
	/**
	 * Holds the name of the getSessionsBean factory method as a string.
	 */
	public static final String GET_BEAN = "getSessionsBean";
	
	/**
	 * Not a table column; only getSessionsBean sets it, so a bean built any other way has it null.
	 */
	private SessionInfoTableBean infoBean;
	private Integer employeeId;
	private String employee;
	private SessionStatus status;
	private LocalDateTime arrivalTimeEstimated;
	private LocalTime arrivalTimeTarget;
	private ArrivalTimeType arrivalTimeType;
	
	private String estimatedDuration;
	private String recordModified;
	private String allocatedBy;
	private Integer recipientGroupId;
	private BigDecimal flatCharge;
	private Integer labourChargeId;

	
	@Override
	public void setContentValues(ContentValues contentValues) {
		super.setContentValues(contentValues);
		putValue("EmployeeID", employeeId, contentValues);
		putValue("Employee", employee, contentValues);
		// status and arrivalTimeType are dereferenced for their codes, so both must be set before
		// values are written.
		putValue("Status", status.getCode(), contentValues);
		putValue("ArrivalTimeEstimated", arrivalTimeEstimated, contentValues);
		putValue("ArrivalTimeTarget", arrivalTimeTarget, contentValues);
		putValue("ArrivalTimeTypeID", arrivalTimeType.code, contentValues);
		putValue("EstimatedDuration", estimatedDuration, contentValues);
		putValue("RecordModified", recordModified, contentValues);
		putValue("AllocatedBy", allocatedBy, contentValues);
		putValue("RecipientGroupID", recipientGroupId, contentValues);
		putValue("FlatCharge", flatCharge, contentValues);
		putValue("LabourChargeID", labourChargeId, contentValues);
	}

	@Override
	public void setFrom(ContentValues src) {
		super.setFrom(src);
		employeeId = getInteger("EmployeeID", src, true);
		employee = getString("Employee", src, false);
		status = SessionStatus.getSessionStatus(
					getInteger("Status", src, true));
		arrivalTimeEstimated = getDateTime("ArrivalTimeEstimated", src, false);
		arrivalTimeTarget = getTime("ArrivalTimeTarget", src, false);
		arrivalTimeType = ArrivalTimeType.getArrivalType(
							getInteger("ArrivalTimeTypeID", src, true));
		estimatedDuration = getString("EstimatedDuration", src, false);
		recordModified = getString("RecordModified", src, false);
		allocatedBy = getString("AllocatedBy", src, false);
		recipientGroupId = getInteger("RecipientGroupID", src, false);
		// A missing FlatCharge becomes zero, so after setFrom the getter returns a number and the
		// FlatCharge check in onSyncComplete passes.
		flatCharge = ObjectUtils.defaultIfNull(getBigDecimal("FlatCharge", src, false), 
								BigDecimal.ZERO);
		labourChargeId = getInteger("LabourChargeID", src, false);
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public String getEmployee() {
		return employee;
	}

	public SessionStatus getStatus() {
		return status;
	}

	public LocalDateTime getArrivalTimeEstimated() {
		return arrivalTimeEstimated;
	}

	public LocalTime getArrivalTimeTarget() {
		return arrivalTimeTarget;
	}

	public String getEstimatedDuration() {
		return estimatedDuration;
	}

	public String getRecordModified() {
		return recordModified;
	}
	
	public String getAllocatedBy() {
		return allocatedBy;
	}

	public Integer getRecipientGroupId() {
		return recipientGroupId;
	}
	
	public BigDecimal getFlatCharge() {
		return flatCharge;
	}

	public Integer getLabourChargeId() {
		return labourChargeId;
	}

	public void setStatus(SessionStatus status) {
		this.status = status;
		
	}

	public void setArrivalTimeEstimated(LocalDateTime startTimeOn) {
		this.arrivalTimeEstimated = startTimeOn;
		
	}

	public void setArrivalTimeTarget(LocalTime time) {
		this.arrivalTimeTarget = time;
		
	}

	public ArrivalTimeType getArrivalTimeType() {
		return arrivalTimeType;
	}
	
	public SessionInfoTableBean getSessionInfo() {
		return infoBean;
	}

	public SessionStatus getSessionStatus() {
		return status;
	}
	
	/**
	 * Returns the travel-adjusted end of this session when it is past DETAILSREQ and its visit
	 * date equals effectiveDate. Otherwise it returns latestEndDate, or the current time when that
	 * is null. For example, timeOff2 absent, timeOff1 at 14:30 and travel back of 0:45 give 15:15.
	 */
	public LocalTime getMostRecentEndTime(LocalDate effectiveDate, LocalTime latestEndDate) {
		
		// DAY_START acts as the nothing-found marker that is tested further down.
		LocalTime endTime = DateUtility.DAY_START;
	
		// Completed session whose visit date matches the effective date
		if (infoBean.timeOff1 != null &&
			status.getCode() > SessionStatus.DETAILSREQ.getCode() &&
			visitDate.equals(effectiveDate)) {
			
			// If the travel time yields null, DAY_START is used, which adds nothing in the hour
			// and minute sums below.
			LocalTime travel = ObjectUtils.firstNonNull(DateUtility.parseTime(infoBean.travelTime2Actual),
														DateUtility.DAY_START);
			
			// The second time-off wins when present; timeOff1 is already known to be non-null, so
			// the result is never null.
			LocalDateTime firstNonNullTime = ObjectUtils.firstNonNull(infoBean.timeOff2,infoBean.timeOff1);
			
			// Only the hours and minutes of travel are added, and Joda LocalTime wraps past
			// midnight.
			endTime = firstNonNullTime.toLocalTime()
				.plusHours(travel.getHourOfDay())
				.plusMinutes(travel.getMinuteOfHour());
		}
		
		// Any result equal to DAY_START falls back, whether no session matched or the sum landed
		// exactly on it.
		if (DateUtility.DAY_START.equals(endTime)) {
			endTime = latestEndDate != null ? latestEndDate : LocalTime.now();
		}
		return endTime;
	}
	
	/**
	 * Builds the bean from the cursor's current row, then runs a separate query for the info bean
	 * keyed by that row's job and session ids.
	 */
	public static SessionsTableBean getSessionsBean(Class<SessionsTableBean> clazz, Cursor cursor) {
		
		SessionsTableBean b = TableBean.getBean(clazz, cursor);
		SessionInfoTableBean infobean = SessionInfoTableBean.getInstance(b.jobId, b.sessionId);
		b.infoBean = infobean;
		return b;
		
	}


	/**
	 * Returns null when no row matches, and only the first row is used. The finally block closes
	 * the cursor on the early return as well.
	 */
	public static SessionsTableBean getInstance(int jobId, int sessionId) {
		Cursor cursor = null;
		SessionsTableBean b = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			String where = "JobID" + " = ? AND " + "SessionID" + " = ?";
			String parm[] = {String.valueOf(jobId),String.valueOf(sessionId)};
			cursor = db.getItems(TABLE, COLUMNS, where, parm, null, null, null, null);
			if (!cursor.moveToFirst())
				return null;
			b = SessionsTableBean.getSessionsBean(SessionsTableBean.class, cursor);
		} finally {
			LangUtils.closeQuietly(cursor);		
		}
		return b;
	}

	public static List<SessionsTableBean> getConsolidatedSessions(
			int jobid, int sessionid) {
		Cursor cursor = null;
		List<SessionsTableBean> result = new ArrayList<SessionsTableBean>();
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			
			String parm[] = {String.valueOf(jobid),String.valueOf(sessionid)};
			// StringUtils.join with no separator yields VisitDate,TimeOn1, so results are ordered
			// by visit date then first start time. No match gives an empty list, not null.
			cursor = db.getItems(TABLE, COLUMNS, JOB_COMPLETE_SESSIONS, parm, null, null, StringUtils.join("VisitDate", ",", "TimeOn1"), null);
			if (!cursor.moveToFirst())
				return result;
			do {
				result.add(SessionsTableBean.getSessionsBean(SessionsTableBean.class, cursor));
			} while (cursor.moveToNext());
		} finally {
			LangUtils.closeQuietly(cursor);		
		}
		return result;
	}
	

	/**
	 * Writes every value from this bean over the row keyed by its job and session ids. Any failure
	 * is wrapped in JobActivityException.
	 */
	public void update(DBManager db) throws JobActivityException {
		String where = "JobID" + " = ? AND " + "SessionID" + " = ?";
		String parm[] = {String.valueOf(jobId),String.valueOf(sessionId)};
		try {
			db.update(TABLE, getContentValues(), where, parm);
		} catch (Exception e) {
			throw new JobActivityException("Problem updating Session", e);
		}
		
	}

	/**
	 * Builds the count SQL but does not run it. For employee 7 and two statuses with codes 1 and 2
	 * it yields EmployeeID = 7 and Status in (1,2); an empty set leaves the list empty.
	 */
	public static String getCountByStatus(int employeeId,
			EnumSet<SessionStatus> states) {
		
		StringBuilder b = new StringBuilder();
		for (SessionStatus s : states) {
			if (b.length() > 0)
				b.append(',');
			b.append(s.getCode());
		}
		return String.format(COUNT_BY_STATUS, employeeId, b.toString());
	}

	
	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.jobs.AbstractSessionTableBean#onSyncComplete()
	 */
	@Override
	public void onSyncComplete() throws MiderelSyncDataException {
		// The parent's checks run first. Then each mandatory field is checked in turn, and the
		// first failure's message is rethrown as MiderelSyncDataException.
		super.onSyncComplete();
		try {
			
			Validate.notNull(labourChargeId, "Mandatory value missing - %s", "LabourChargeID");
			Validate.notNull(flatCharge, "Mandatory value missing - %s", "FlatCharge");
			Validate.notEmpty(allocatedBy, "Mandatory value missing - %s", "AllocatedBy");
			Validate.notEmpty(recordModified, "Mandatory value missing - %s", "RecordModified");
			Validate.notEmpty(employee, "Mandatory value missing - %s", "Employee");
			Validate.notNull(employeeId, "Mandatory value missing - %s", "EmployeeID");
			Validate.notNull(status, "Mandatory value missing - %s", "Status");
		} catch (Exception e) {
			throw new MiderelSyncDataException(e.getMessage());
		}
	}
	
	
	/**
	 * From ALLOC, arrival needs the employee not currently en route and the employee controller's
	 * approval. From ENROUTE it is always allowed, and any other status returns false.
	 */
	public boolean okToArrived() {
		boolean result = false;
		switch (status) {
		case ALLOC:
			EmployeeController ec = new EmployeeController();
			result =  !EmployeeStatus.ENROUTE.equals(ec.getCurrentStatus()) ? ec.okToArrived() : false;
			break;
		case ENROUTE:
			result = true;
			break;
		}
		return result;
		
	}
	
	/**
	 * Travel can start only from ALLOC, and then only if the employee controller allows it.
	 */
	public boolean okToStartTravel() {
		boolean result = false;
		if (SessionStatus.ALLOC.equals(status)) {
			EmployeeController ec = new EmployeeController();
			result =  ec.okToStartTravel();
		}
		return result;
	}
	
	public boolean isComplete() {
		return status.isComplete();
	}

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.jobs.AbstractSessionTableBean#getSessionRangesWithTravel()
	 */
	@Override
	public List<DateRangeJobBreakdown> getSessionRangesWithTravel() {
		// The info bean must supply at least one range. Only the last range gets permission to
		// change travel, and only when the completed-visit setting allows it and the status is
		// exactly DETAILSREQ.
		List<DateRangeJobBreakdown> dates = infoBean.getSessionRangesWithTravel();
		DateRangeJobBreakdown b = dates
			.get(dates.size()-1);
		
		b.allowTravelChange(SettingsTableManager.isCompletedVisitChangeAllowed() && 
								SessionStatus.DETAILSREQ.equals(status));
		return dates;
	}
	
	public static ArrayList<SessionsTableBean> getSessionsForTimeSheet(LocalDate timesheetDate){
		ArrayList<SessionsTableBean> sessionList = new ArrayList<SessionsTableBean>();

		// The employee id comes from settings and must parse as an integer. A missing employee
		// record aborts with MiderelRuntimeException.
		SettingsTableBean empid = SettingsTableBean.getInstance("EmployeeID");
		EmployeeTableBean mEmployee = EmployeeTableBean.getInstance(Integer.parseInt(empid.getValue()));
		if (mEmployee == null)
		{
			throw new MiderelRuntimeException("Unable to find Employee Record in Database!",
					"No employee record found for id " +  empid.getValue());
		}

		Cursor c = null;
		// Aliasing keeps the plain names JobID and SessionID in the cursor, which the loop below
		// looks up by name.
		String columns = StringUtils.join("SI.","JobID",
				" AS ","JobID",
				",", "SI.","SessionID",
				" AS ","SessionID");

		String tables = StringUtils.join(SessionInfoTableBean.TABLE, " SI INNER JOIN ",
				TABLE, " S ",
				" ON ", " (SI.", "JobID",
				" = ",  " S.", "JobID",
				"   AND SI.", "SessionID",
				" = ",  " S.", "SessionID",
				")");
		Log.d(TAG, "tables = " + tables);
		// The date and employee id are written into the SQL as quoted literals, and no bind
		// arguments are passed. date() on both sides compares only the day part of VisitDate.
		String whereClause = StringUtils.join(" date(SI.","VisitDate",
				") = date(",  
				"'", timesheetDate,"')");

		whereClause += StringUtils.join(" AND S.","Status",
				" >= '", Integer.toString(SessionStatus.DETAILSREQ.getCode()), "' ");

		whereClause += StringUtils.join(" AND S.","EmployeeID",
				" = '", Integer.toString(mEmployee.getEmployeeID()), "' ");

		
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			Log.d(TAG, StringUtils.join("Select ",columns," From ",tables,"Where ",whereClause));
			c = db.execSQLForResult(StringUtils.join("Select ",columns," From ",tables,"Where ",whereClause),null);

			// Each matching pair is reloaded in full through getInstance, which costs one sessions
			// query plus one info query per row.
			while (c.moveToNext()) {
				int jobID = c.getInt(c.getColumnIndexOrThrow("JobID"));
				int sessionID = c.getInt(c.getColumnIndexOrThrow("SessionID"));
				SessionsTableBean sesbean = getInstance(jobID, sessionID);
				sessionList.add(sesbean);
			}
		} catch (java.lang.Exception se) {
			throw new MiderelRuntimeException("unexpected SQL EXception", se);
		}
		finally {
			LangUtils.closeQuietly(c);
		}
		return sessionList;
	}

	@Override
	protected AbstractSessionTableBean getComparable() {
		return infoBean;
	}
	

}
