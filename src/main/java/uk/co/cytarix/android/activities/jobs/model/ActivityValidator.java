package uk.co.cytarix.android.activities.jobs.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

/**
 * This class is responsible for validating an ActivityTableBean before
 * allowing it to be used by a calling component.
 * 
 *
 */
public class ActivityValidator {

	private static final String TAG = "ActivityValidator"; 
	private boolean valid = true;
	private ArrayList<String> errorsEncountered;
	private String[] errorMessageSet;
	private ActivityTableBean bean;
	private ActivityTableBean dbBean;
	private LocalDate timesheetLastSubmittedDate;
	
	public ActivityValidator(ActivityTableBean bean) {
		this.bean = bean;
		// A bean with no ID is compared against itself, so the checks after submission see no
		// change for a new activity.
		if (bean.getActivityID() != null)
			dbBean = ActivityTableBean.getInstance(bean.getActivityID());
		else
			dbBean = bean;
		
		valid = true;
		Context context = ApplicationContext.getContext();
		Resources resources = context.getResources();
		// The checks below index this array at 0–7, 9, 13 and 14. The resource must keep its
		// entries in that order.
		errorMessageSet = resources.getStringArray(R.array.activityErrorMessages);
		
		// The last timesheet submission date is read once per validator, not on each validate
		// call.
		timesheetLastSubmittedDate = DateUtility.parseDate(SettingsTableManager.getLastSubmittedDate());
	}

	public boolean validate() {
		// The list and flag are reset so validate can run again. getError returns null until
		// validate has run once.
		errorsEncountered = new ArrayList<String>();
		valid = true;

		// finishLaterThanStart and checkSubmitDates run whatever the flag is. The other checks
		// return early once any check has failed, so moving calls changes which errors appear.
		this.finishLaterThanStart();
		this.startLaterThanLastSubmittedTimesheet();
		this.checkStartDateAfterSubmission();
		this.checkEndDateAfterSubmission();
		this.checkSubmitDates();
		this.checkTypeAfterSubmission();
		return valid;
	}

	public ArrayList<String> getError() {
		return errorsEncountered;
	}

	private void failed() {valid = false;}
	
	/**
	 * Validate that the end date is later than the start date.
	 */
	private void finishLaterThanStart() {
		LocalDateTime start = bean.getStartDate();
		LocalDateTime end = bean.getEndDate();
		// An end equal to the start fails.
		if (end.isAfter(start)) {
			return;
		} else {
			// finish must be later than start
			failed();
			errorsEncountered.add(errorMessageSet[0]);
			return;
		}
	}

	/**
	 * Validate that the start is later than the last submitted date
	 */
	private void startLaterThanLastSubmittedTimesheet() {
		LocalDate d;
		
		// Has valid flag been cleared? If so return as these checks would be redundant
		if (!valid)
			return;
	
		// If hours have already been submitted we can ignore this check
		if (hasBeenSubmitted())
			return;
		
		// Activity must start later than the lastSubmittedDate for the
		// current connection.
		d = bean.getStartDate().toLocalDate();
		// The start must be on a later day. Starting on the last submitted date itself fails.
		if (d.isAfter(timesheetLastSubmittedDate))
			return;
		else {
			failed();
			errorsEncountered.add(String.format(errorMessageSet[1], timesheetLastSubmittedDate.
					toString(DateUtility.DASH_DISPLAY_FORMAT)));
		}
	}

	private void checkStartDateAfterSubmission() {
		LocalDateTime start;
		LocalDateTime dbStart;
		
		// Has valid flag been cleared? If so return as these checks would be redundant
		if (!valid)
			return;
		
		// If we've not been submitted this check is not required
		if (!hasBeenSubmitted())
			return;
		
		Log.d(TAG, "Checking start date after activity has been submitted");
		start = bean.getStartDate();
		dbStart = dbBean.getStartDate();
		// The whole date-time is compared, so changing only the start time of a submitted activity
		// also fails.
		if (!start.equals(dbStart)) {
			// You cannot change the start date of submitted activities.
			failed();
			errorsEncountered.add(errorMessageSet[2]);
			return;
		}
	}
	
	/**
	 * Validate that if the activity has been submitted that the end date has not been set to
	 * a date on or before the last submitted date.  
	 */
	private void checkEndDateAfterSubmission() {
		LocalDateTime end, dbEnd;
		LocalDate last;
		
		// Has valid flag been cleared? If so return as these checks would be redundant
		if (!valid)
			return;
		
		// If we've not been submitted this check is not required
		if (!hasBeenSubmitted())
			return;
		
		// Note that the end date may have been altered in the UI
		// However if it's the same as in the DB that suggests that the only
		// change has been to the end time, not the date - which is allowable
		end = bean.getEndDate();
		dbEnd = dbBean.getEndDate();
		if (end.equals(dbEnd)) 
			return;

		Log.d(TAG, "Checking end date after activity has been submitted");		
		last = bean.getLastSubmittedDate();
		// When the stored end falls on the last submitted date, any change to the end is rejected.
		if (dbEnd.toLocalDate().equals(last)) {
			// Last submitted end date can only be moved forwards one day at a time
			failed();
			errorsEncountered.add(errorMessageSet[14]);
			return;
		}
		
		// The new end date must be strictly later than the last submitted date. For example, with
		// a last submitted date of the 10th, an end on the 10th fails and an end on the 11th
		// passes.
		if (!end.toLocalDate().isAfter(last)) {
			// you cannot move the finish of submitted activities before the most recently submitted hours.
			failed();
			errorsEncountered.add(String.format(errorMessageSet[3],
					last.toString(DateUtility.DASH_DISPLAY_FORMAT)));
		}
	}
	
	private void checkTypeAfterSubmission() {
		// Has valid flag been cleared? If so return as these checks would be redundant
		if (!valid)
			return;
		
		// If we've not been submitted this check is not required
		if (!hasBeenSubmitted())
			return;
		
		Log.d(TAG, "Checking type not changed after activity has been submitted");
		if (bean.getActivityTypeID() != dbBean.getActivityTypeID()) {
			failed();
			errorsEncountered.add(errorMessageSet[13]);
		}
		
	}
	
	private void checkSubmitDates() {
		Log.d(TAG, "Checking submit dates");
		LocalDateTime start = bean.getSubmitStartDate();
		LocalDateTime end = bean.getSubmitEndDate();
		LocalDateTime last;

		// No check needed if both unset
		if ((start == null) && (end == null))
			return;

		if ((start == null) || (end == null)) {
			failed();
			errorsEncountered.add(errorMessageSet[4]);
			return;
		}

		if (start.isAfter(end)) {
			failed();
			errorsEncountered.add(errorMessageSet[5]);
			return;
		}

		// Only whole days are counted. Mon 09:00 to Wed 08:59 is one day and passes; Mon 09:00 to
		// Wed 09:00 is two days and fails.
		if (Days.daysBetween(start, end).isGreaterThan(Days.ONE)) {
			failed();
			errorsEncountered.add(errorMessageSet[6]);
			return;
		}

		// The submit range must lie between 00:00:00.001 on the activity's start day and
		// 23:59:59.999 on its end day.
		if (!inRange(start, end)) {
			failed();
			errorsEncountered.add(errorMessageSet[7]);
			return;
		}
		
		
		// If the activity has been submitted we also need to check the submit
		// period is AFTER the last submitted date.
		if (hasBeenSubmitted()) {
			// The comparison is against midnight at the start of the last submitted date. With a
			// last date of the 10th, an end at 10th 00:00 fails but 10th 00:01 passes.
			last = bean.getLastSubmittedDate().toLocalDateTime(LocalTime.MIDNIGHT);
			if (!end.isAfter(last)) {
				failed();
				errorsEncountered.add(errorMessageSet[9]);
				return;
			}
		}

		Log.d(TAG, "CheckSubmitDates - present and OK");
		return;
	}
	
	private boolean hasBeenSubmitted() {
		// A last submitted date on or before the START_OF_TIME date counts as never submitted.
		return (bean.getLastSubmittedDate().isAfter(DateUtility.START_OF_TIME.toLocalDate()));
	}
	private boolean inRange(LocalDateTime submitStart, LocalDateTime submitEnd) {
		LocalDateTime activityStart = bean.getStartDate().
				withTime(0, 0, 0, 1);
		LocalDateTime activityEnd = bean.getEndDate().
				withTime(23, 59, 59, 999);
		
		Log.d(TAG, "In range - submit range = " + submitStart.toString() + " - " + submitEnd.toString() +
				" activity period = " + activityStart.toString() + " - " + activityEnd.toString());
		return 	((submitStart.isBefore(activityStart) == false)
				&& (activityEnd.isBefore(submitEnd) == false) && (
						submitEnd.isBefore(submitStart) == false));
	}

}
