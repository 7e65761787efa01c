/*
 * Presents one activity record as a timesheet list row, holding the ActivityTableBean and copying
 * selected fields from it. Installing the bean sets the row's type name and its time range from
 * the record. The type name is looked up by type ID, and the range comes from the bean's submit
 * dates. Totals receive the row's span as activity time.
 */
package uk.co.cytarix.android.activities.jobs.displaybeans;

import org.joda.time.Period;

import uk.co.cytarix.android.activities.jobs.adapters.TimesheetListAdapter;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityStatus;
import uk.co.cytarix.android.tablebeans.lookups.ActivityTypesTableBean;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;

public class TimesheetActivityDisplayBean extends TimesheetListDisplayBean {

	private static final long serialVersionUID = 1L;

	private ActivityTableBean activityBean;
	private String activityTypeName;
	
	public TimesheetActivityDisplayBean(ActivityTableBean bean) {
		
		setActivityTableBean(bean);
	}
	
	public int getLineID() {
		return activityBean.getLineID();
	}
	
	public int getActivityID() {
		return activityBean.getActivityID();
	}
	
	public int getActivityTypeID() {
		return activityBean.getActivityTypeID();
	}
	
	public String getNotes() {
		return activityBean.getNotes();
	}
	
	public OtherActivityStatus getStatus() {
		return activityBean.getStatus();
	}

	public String getActivityTypeName() {
		return activityTypeName;
	}

	public void setActivityTypeName(String activityTypeName) {
		this.activityTypeName = activityTypeName;
	}

	public ActivityTableBean getActivityTableBean() {
		return activityBean;
	}

	/**
	 * Replacing the bean refreshes every derived field. The list range comes from submit start and
	 * submit end, not from the activity's own start and end dates.
	 */
	public void setActivityTableBean(ActivityTableBean bean) {
		activityBean = bean;
		this.setActivityTypeName(ActivityTypesTableBean.getActivityTypeName(activityBean.getActivityTypeID()));
		this.setSortDate(activityBean.getSubmitStartDate());
		this.setEndDate(activityBean.getSubmitEndDate());
	}

	@Override
	public void adjustSummary(TimesheetListAdapter.TimesheetTotals totals) {
		// The row adds the span from submit start to submit end. For example, 09:00 to 11:30 adds
		// 2 hours 30 minutes to the activity total.
		totals.addActivityPeriod(new Period(getStartTime(), getEndTime()));
	}
}
