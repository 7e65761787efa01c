/*
 * Reads rows of the session-list database view into beans holding job, session, employee, status,
 * visit dates, equipment and an embedded site. getBeans builds a WHERE clause and its argument
 * list side by side for one employee, optionally narrowing to one day and hiding sessions whose
 * status has reached the details-required code, then maps each cursor row with getBean. setFrom
 * and setContentValues convert between a ContentValues row and the fields, passing the site
 * columns to the JobSiteBean.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBView;
import uk.co.cytarix.android.activities.jobs.model.JobListSelector;
import uk.co.cytarix.android.activities.jobs.model.SessionStatus;
import uk.co.cytarix.android.tablebeans.ViewBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class SessionListViewBean extends ViewBean {

	private static final long	serialVersionUID	= 1L;
	public static final String TABLE = DBView.SESSION_LIST.viewName; 

	/**
	 * Column names
	 */
	public static final String[] COLUMNS = {"JobID", "SessionID", "Status",
		"EmployeeID", "PlannedVisitDate", "ActualVisitDate", "ArrivalTimeEstimated", "ArrivalTimeTarget",
		"SiteID", "SiteName", "PostCode", "Address1", "Address2", "Address3", "Address4", "CountryName",
		"Latitude", "Longitude", "JobGroup", "EquipID", "Equip", "JobTypeName",
		"MultiEquip", "WorkReport"};

	/**
	 * Instance variables
	 */
	private Integer sessionId;
	private Integer jobId;
	private String jobGroup;
	private Integer employeeId;
	private String workReport;
	private Integer equipId;
	private String equip;
	private String jobTypeName;
	private Boolean isMultiEquip;
	private SessionStatus status;
	private LocalDateTime plannedVisitDate;
	private LocalDateTime actualVisitDate;
	private LocalDateTime arrivalTimeEstimated;
	private LocalDateTime arrivalTimeTarget;
	/**
	 * Created up front so setFrom and setContentValues can hand site columns to it without a null
	 * check.
	 */
	private JobSiteBean site = new JobSiteBean();
	
	/**
	 * Statics
	 */
	private static Integer DETAIL_REQ = SessionStatus.DETAILSREQ.getCode(); 

	/**
	 * @see uk.co.cytarix.android.tablebeans.ViewBean#setContentValues(android.content.ContentValues)
	 */
	@Override
	public void setContentValues(ContentValues values) {
		putValue("JobID", jobId, values);
		putValue("SessionID", sessionId, values);
		putValue("EmployeeID", employeeId, values);
		site.setContentValues(values);
		putValue("WorkReport", workReport, values);
		putValue("Status", status, values);
		putValue("JobGroup", jobGroup, values);
		putValue("EquipID", equipId, values);
		putValue("Equip", equip, values);
		putValue("PlannedVisitDate", plannedVisitDate, values);
		putValue("ActualVisitDate", actualVisitDate, values);
		putValue("ArrivalTimeEstimated", arrivalTimeEstimated, values);
		putValue("ArrivalTimeTarget", arrivalTimeTarget, values);
		putValue("JobTypeName", jobTypeName, values);
		putValue("MultiEquip", isMultiEquip, values);
	}

	/**
	 * @see uk.co.cytarix.android.tablebeans.ViewBean#setFrom(android.content.ContentValues)
	 */
	@Override
	public void setFrom(ContentValues values) {
		jobId = getInteger("JobID", values, true);
		sessionId = getInteger("SessionID", values, true);
		employeeId = getInteger("EmployeeID", values, true);
		site.setFrom(values);
		workReport = getString("WorkReport", values, false);
		// Status is read as a required code and turned into a SessionStatus.
		status = SessionStatus.getSessionStatus(getInteger("Status", values, true));
		jobGroup = getString("JobGroup", values, true);
		jobTypeName = getString("JobTypeName", values, true);
		equipId = getInteger("EquipID", values, false);
		equip = getString("Equip", values, false);
		plannedVisitDate = getDateTime("PlannedVisitDate", values, false);
		actualVisitDate = getDateTime("ActualVisitDate", values, false);
		arrivalTimeEstimated = getDateTime("ArrivalTimeEstimated", values, false);
		arrivalTimeTarget = getDateTime("ArrivalTimeTarget", values, false);
		// Unlike the other readers here, getBoolean takes no required flag.
		isMultiEquip = getBoolean("MultiEquip", values);
	}
	
	// Use actual visit date if marked out or in, otherwise use planned date
	// Completed jobs are only shown if showCompleted is set
	/**
	 * Gets either all requested, or all for a specific date
	 * 
	 * @param employeeId
	 * @param selector
	 * @param useETA
	 * @param showCompleted
	 * @return the matching sessions
	 */
	public static List<SessionListViewBean> getBeans(Integer employeeId, JobListSelector selector,
			boolean useETA, boolean showCompleted) {
		Cursor cursor = null;
		ArrayList<SessionListViewBean> result = new ArrayList<SessionListViewBean>();
		
		ArrayList<String> parms = new ArrayList<String>();
		// The argument list grows in step with the ? placeholders appended to where, so positions
		// stay aligned.
		parms.add(employeeId.toString());
		StringBuilder where = new StringBuilder("EmployeeID").append(" = ?");

		if (selector.isDateSpecific()) {
			// The selector date at midnight is formatted with the internal date format; SQL date()
			// on both sides compares only the day part.
			String date = selector.getSelectorDate()
					.toLocalDateTime(LocalTime.MIDNIGHT)
					.toString(DateUtility.INTERNAL_DATE_FORMAT);
			where.append(" AND ((")
					.append("Status").append(" >= ").append(DETAIL_REQ)
					.append(" AND date(").append("ActualVisitDate").append(") = date(?))");
			// Fills the placeholder in the actual-visit-date test.
			parms.add(date);
			// With useETA, a lower-status session matches when its planned date is the day and it
			// has no estimated arrival, or when its estimated arrival falls on the day; two more
			// arguments fill those placeholders, so the arguments become employee id then the same
			// date three times.
			if (useETA) {
				where.append(" OR (").append("Status").append(" < ").append(DETAIL_REQ)
						.append(" AND ((date(").append("PlannedVisitDate").append(") = date(?)")
						.append(" AND ").append("ArrivalTimeEstimated").append(" IS NULL) OR ")
						.append("date(").append("ArrivalTimeEstimated").append(") = date(?) ")
						.append("))")
						.append(")");
				parms.add(date);
				parms.add(date);
			} else {
				where.append(" OR (").append("Status").append(" < ").append(DETAIL_REQ)
						.append(" AND date(").append("PlannedVisitDate").append(") = date(?) ")
						.append("))");
				// Without ETA the lower-status test uses the planned date only, so the arguments
				// are employee id then the date twice.
				parms.add(date);
			}
		}

		// Appended after the date block so it is ANDed with the whole expression, dropping
		// statuses at or above DETAIL_REQ.
		if (!showCompleted) {
			where.append(" AND ").append("Status").append(" < ").append(DETAIL_REQ);
		}

		// Sized to the list so toArray fills this array instead of allocating another.
		String[] whereArgs = new String [parms.size()];

		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			cursor = db.getItems(TABLE, COLUMNS, where.toString(),
					parms.toArray(whereArgs), null, null, null, null);
			// Each row is mapped in order; no rows gives an empty list, and the cursor is closed
			// in finally.
			if (cursor.moveToFirst()) {
				do {
					result.add(getBean(SessionListViewBean.class, cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		
		return result;
	}
	

	/**
	 * @return the jobId
	 */
	public Integer getJobId() {
		return jobId;
	}


	/**
	 * @return the sessionId
	 */
	public Integer getSessionId() {
		return sessionId;
	}

	/**
	 * @return the site
	 */
	public JobSiteBean getSite() {
		return site;
	}

	/**
	 * @return the work report
	 */
	public String getWorkReport() {
		return workReport;
	}
	
	public String getJobTypeGroup() {
		return jobGroup;
	}
	
	public String getJobTypeName() {
		return jobTypeName;
	}
	

	/**
	 * @return the isMultiEquip
	 */
	public boolean isMultiEquip() {
		return isMultiEquip;
	}

	
	/**
	 * @return the equip
	 */
	public String getEquip() {
		return equip;
	}

	/**
	 * @return the equipId
	 */
	public Integer getEquipId() {
		return equipId;
	}
}
