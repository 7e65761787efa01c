/*
 * Stands in the timesheet for a time slot with no activity, holding a fresh ActivityTableBean that
 * carries only the slot's start, end and empty notes. Its type name is a localised unused label,
 * and it adds nothing to the timesheet totals. createAnActivity turns the held bean into an
 * entered activity of the default type and returns it.
 */
package uk.co.cytarix.android.activities.jobs.displaybeans;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.adapters.TimesheetListAdapter;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityStatus;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

/**
 * Display bean for an activity in the timesheet that has not had an activity entered into it yet.
 */
public class EmptyActivityDisplayBean extends TimesheetListDisplayBean
{
	private static final long serialVersionUID = 1L;
	private ActivityTableBean activityBean;
	/**
	 * Resolved once when the class loads, so the application context must already be available
	 * before this class is first used.
	 */
	private static final String UNUSED = ApplicationContext.getContext().getString(R.string.unused);
	private String activityTypeName;
	public EmptyActivityDisplayBean(final LocalDateTime startDate, final LocalDateTime endDate)
	{
		super();
		activityBean = new ActivityTableBean();
		activityBean.setStartDate(startDate);
		activityBean.setEndDate(endDate);
		activityBean.setNotes("");
		setActivityTypeName(UNUSED);
		setSortDate(startDate);
		setEndDate(endDate);
	}

	/**
	 * An empty slot adds no time to the totals.
	 */
	@Override
	public void adjustSummary(final TimesheetListAdapter.TimesheetTotals totals)
	{
		//do nothing
	}


	/**
	 * Create a new activity from this activity slot.
	 * 
	 * @return
	 * 		the newly created activity
	 */
	public ActivityTableBean createAnActivity()
	{
		// Fills in the held bean itself rather than a copy, so afterwards the returned activity
		// and getActivityTableBean are the same object; submitted times are copied from the slot
		// times and the modified stamp comes from the current local time.
		final int defaultTypeId = SettingsTableManager.getActivityTypeID();
		final ActivityTableBean activity =  getActivityTableBean();
		activity.setSubmitStartDate(activity.getStartDate());
		activity.setSubmitEndDate(activity.getEndDate());
		activity.setActivityTypeID(defaultTypeId);
		activity.setActivityStatus(OtherActivityStatus.ENTERED);
		activity.setRecordModified(DateUtility.getInternalDate(LocalDateTime.now()));
		activityBean = activity;
		return activity;
	}

	public LocalDateTime getStartDate()
	{
		return activityBean.getStartDate();
	}

	@Override
	public LocalDateTime getEndDate()
	{
		return activityBean.getEndDate();
	}

	public String getNotes()
	{
		return activityBean.getNotes();
	}
	
	public OtherActivityStatus getStatus()
	{
		return activityBean.getStatus();
	}

	public String getActivityTypeName()
	{
		return activityTypeName;
	}

	public void setActivityTypeName(final String activityTypeName)
	{
		this.activityTypeName = activityTypeName;
	}
	public ActivityTableBean getActivityTableBean()
	{
		return activityBean;
	}

	public void setActivityTableBean(final ActivityTableBean bean)
	{
		this.activityBean = bean;
	}

}
