/*
 * Drives a labour-entry screen for one job visit: two on/off time pairs, travel periods to and
 * from site, and mileage, each shown on a button that opens an edit dialog. On resume the state
 * object is either kept from the saved bundle or built from the job's session info, then pushed
 * into the views by configureViewsWithData. Clicks go through showTimeEdit, showPeriodEdit or
 * showMilesWidget, which pack a starting value into a Bundle and call showDialog with the button's
 * dialog id; onCreateDialog builds the wheel and onPrepareDialog seeds it from that Bundle. Edits
 * write back to the buttons, shift later dates and recompute the worked totals, and onPause copies
 * the views back into the state object. Date changes go through a separate calendar activity whose
 * result lands on the button whose id was recorded when it was clicked.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import uk.co.cytarix.android.OI.calendarpicker.activity.MonthActivity;
import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.TimeType;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.SessionTimesChecker;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.views.DateTimeButton;
import uk.co.cytarix.android.wheels.MultiDigitWheel;
import uk.co.cytarix.android.wheels.PeriodWheel;
import uk.co.cytarix.android.wheels.TimeWheel;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Screen activity whose inherited state field holds a JobLabourStateData between pause and resume;
 * getCurrentFormState refreshes it from the views.
 */
public class JobLabour extends TabAwareSessionStateActivity {

	/**
	 * Serializable snapshot of the form, stored in state and read back from the bundle in
	 * onCreate. The on/off values are full date-times, so a session that crosses midnight keeps
	 * separate dates. mileage may be null, which the screen shows as 0.
	 */
	public static class JobLabourStateData implements SessionStateActivity.StateData {

		private static final long serialVersionUID = 1L;

		public JobTableBean job;
		/**
		 * Fallback date for the four time buttons; a stored time dated 1900 or earlier is moved
		 * onto this date in configureViewsWithData.
		 */
		public LocalDate visitDate;
		public LocalDateTime timeOn1;
		public LocalDateTime timeOff1;
		public LocalDateTime timeOn2;
		public LocalDateTime timeOff2;

		public Period periodTo;
		public Period periodFrom;
		public Integer mileage;

	}

	private static final String DATE = "date";
	private static final String TAG = JobLabour.class.getSimpleName();
	/**
	 * Zero period rendered in the display format; used when session info has no travel time and
	 * when a travel button's text is blank.
	 */
	private static final String PERIOD_ZERO = Period.ZERO
			.toString(DateUtility.PERIOD_FORMAT);

	// Bundle keys for passing parameters to the edit dialogs
	private static final String TIME = "time";
	private static final String PERIOD = "period";
	private static final String TRAVELLED = "travelled";
	private static final String SELECTED_VIEW_ID = "selectedViewId";

	/**
	 * Dialog ids for showDialog. The travel and on/off buttons carry their id as the view tag, so
	 * showTimeEdit and showPeriodEdit pass v.getTag() straight to showDialog; mileage uses its id
	 * directly.
	 */
	private static final int MILES_TRAVELLED = -1;
	private static final int TIME_FROM = -3;
	private static final int TIME_TO = -2;
	/**
	 * Request code for the calendar picker started by showDateEdit and matched in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_DATE_SELECTION = 1;

	private static final int ON_TIME_1 = -4;
	private static final int ON_TIME_2 = -5;
	private static final int OFF_TIME_1 = -6;
	private static final int OFF_TIME_2 = -7;

	private Context context;

	// Form Views
	private TextView headerTitle;
	private TextView working1;
	private TextView working2;
	private TextView workingTotal;
	private Button milesTravelled;
	private Button timeFrom;
	private Button timeTo;
	private Toolbar toolbar;

	private DateTimeButton onTime1;
	private DateTimeButton offTime1;
	private DateTimeButton onTime2;
	private DateTimeButton offTime2;

	private Button clear;

	private int dateDialogViewTagSelected;
	/**
	 * Id of the on/off button last clicked; showTimeEdit picks its default from it and
	 * onActivityResult writes the picked date to it, so it is put in the bundle to survive
	 * recreation while the picker is open.
	 */
	private int dateDialogViewIdSelected;

	/**
	 * True until the first configureViewsWithData on this instance; the on/off buttons are filled
	 * from state only then, so later resumes keep what the views already show.
	 */
	private boolean setupOnce = true;

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delegate.setContentView(R.layout.joblabour);
		setupViews();
		// On recreation the state is read back under TAG, the same key getInstanceIdentifier
		// returns, together with the selected button id.
		if (savedInstanceState != null) {
			super.state = (JobLabourStateData) savedInstanceState
					.getSerializable(TAG);
			dateDialogViewIdSelected = savedInstanceState.getInt(SELECTED_VIEW_ID);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_VIEW_ID, dateDialogViewIdSelected);
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onPause() {
		// Copies the views into state before the superclass pauses, so the next onResume finds a
		// non-null state and does not rebuild it from session info.
		state = getCurrentFormState();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Kept for SessionTimesChecker, which the dialog listeners create after this point.
		context = this;
		JobLabourStateData st = (JobLabourStateData) super.state;
		// Defaults come from session info only when no state exists yet. A blank travel time
		// becomes a zero period; otherwise it is parsed as a time of day and re-rendered with
		// INTERNAL_TIME_FORMAT so parsePeriod can read it as a duration.
		if (st == null) {
			// If there is no saved state to restore, load values from the Job's sessionInfo table
			// and populate the state object with defaults.
			SessionInfoTableBean si = sessionBean.getSessionInfo();
			String timeTo = StringUtils.isBlank(si.getTravelTime1Actual()) ? PERIOD_ZERO :
					DateUtility.parseTime(si.getTravelTime1Actual()).toString(
							DateUtility.INTERNAL_TIME_FORMAT);
			String timeFrom = StringUtils.isBlank(si.getTravelTime2Actual()) ? PERIOD_ZERO :
					DateUtility.parseTime(si.getTravelTime2Actual()).toString(
							DateUtility.INTERNAL_TIME_FORMAT);
			JobLabourStateData newState = new JobLabourStateData();
			newState.visitDate = si.getVisitDate();
			newState.timeOn1 = si.getTimeOn1();
			newState.timeOn2 = si.getTimeOn2();
			newState.timeOff1 = si.getTimeOff1();
			newState.timeOff2 = si.getTimeOff2();
			newState.periodTo = DateUtility.parsePeriod(timeTo);
			newState.periodFrom = DateUtility.parsePeriod(timeFrom);
			newState.mileage = si.getMileageActual();
			state = newState;
		}

		headerTitle.setText(getString(R.string.jobLabour, jobBean.getJobID()));
		configureViewsWithData();
	}

	@Override
	protected Class<? extends Activity> getEffectiveActivity() {
		return JobCompleteScreen.class;
	}

	/**
	 * Must run before configureViews, which attaches listeners to these fields, and before
	 * onResume fills them; each time and travel button gets its dialog id as its tag here.
	 */
	private void setupViews() {

		headerTitle = (TextView) findViewById(R.id.screentitle);
		toolbar = (Toolbar) findViewById(R.id.titletoolbar);
		delegate.setSupportActionBar(toolbar);

		milesTravelled = (Button) findViewById(R.id.milesTravelled);

		timeFrom = (Button) findViewById(R.id.timeFrom);
		timeFrom.setTag(TIME_FROM);

		timeTo = (Button) findViewById(R.id.timeTo);
		timeTo.setTag(TIME_TO);

		offTime1 = (DateTimeButton) findViewById(R.id.offTime1);
		offTime1.setTag(OFF_TIME_1);

		offTime2 = (DateTimeButton) findViewById(R.id.offTime2);
		offTime2.setTag(OFF_TIME_2);

		onTime1 = (DateTimeButton) findViewById(R.id.onTime1);
		onTime1.setTag(ON_TIME_1);

		onTime2 = (DateTimeButton) findViewById(R.id.onTime2);
		onTime2.setTag(ON_TIME_2);

		working1 = (TextView) findViewById(R.id.working1);
		working2 = (TextView) findViewById(R.id.working2);
		workingTotal = (TextView) findViewById(R.id.workingTotal);

		clear = (Button) findViewById(R.id.clear);

		configureViews();
	}

	private void configureViews() {
		// Long-press handler shared by the four on/off buttons: after a yes/no confirmation it
		// blanks only the pressed button's time, keeping its date, then recomputes the totals.
		View.OnLongClickListener timeClear = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				MiderelAlertDialogBuilder.getBuilder(JobLabour.this).setCancelable(false)
						.setMessage(getResources().getQuantityString(R.plurals.clearTimes, 1))
						.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								((DateTimeButton) v).setTimeText("");
								setFormChanged(true);
								recalcWorkTimes();
							}

						}).show();
				return true;
			}
		};


        // Records the clicked button's id before showTimeEdit runs, because showTimeEdit chooses
        // its default from dateDialogViewIdSelected rather than from its own argument.
        View.OnClickListener onDateTimeButtonClickedListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DateTimeButton btn = (DateTimeButton) v;
                dateDialogViewIdSelected = v.getId();
                dateDialogViewTagSelected = (Integer) v.getTag();
                showTimeEdit(btn, btn.getDate());
            }
        };
        onTime1.setViewOnClickListener(onDateTimeButtonClickedListener);
        onTime2.setViewOnClickListener(onDateTimeButtonClickedListener);
        offTime1.setViewOnClickListener(onDateTimeButtonClickedListener);
        offTime2.setViewOnClickListener(onDateTimeButtonClickedListener);

        onTime1.setOnLongClickListener(timeClear);
        onTime2.setOnLongClickListener(timeClear);
        offTime1.setOnLongClickListener(timeClear);
        offTime2.setOnLongClickListener(timeClear);

        // Clears all four times after confirmation; clearWorkTimes also resets their dates to the
        // visit date.
        clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MiderelAlertDialogBuilder.getBuilder(JobLabour.this).setCancelable(false)
						.setMessage(getResources().getQuantityString(R.plurals.clearTimes, 4))
						.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						clearWorkTimes();
					}

				}).show();
			}
		});
    }

	private JobLabourStateData getState() {
		return (JobLabourStateData) state;
	}

	/**
	 * Pushes state into the views. The on/off buttons are set only on the first call, while travel
	 * periods, mileage, totals and the enabled flags are refreshed on every resume.
	 */
	private void configureViewsWithData() {

		JobLabourStateData st = (JobLabourStateData) state;
		if (setupOnce) {

			// Every button starts on the visit date, so a button with no stored time still shows a
			// date.
			setupInitialDatesForTimes(getState().visitDate);
			if (st.timeOn1 != null) {
				// A year of 1900 or earlier marks a time with no real date: withFields keeps the
				// hour and minute and takes the visit date's year, month and day, so a 1900 value
				// at 09:15 becomes 09:15 on the visit date.
				if (st.timeOn1.getYear() <= 1900)
					st.timeOn1 = st.timeOn1.withFields(st.visitDate);
				onTime1.setDateText(st.timeOn1.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
			}
			onTime1.setTimeText((st.timeOn1 == null) ? "" : st.timeOn1
					.toString(DateUtility.SIMPLE_TIME_FORMAT));
			if (st.timeOn2 != null) {
				if (st.timeOn2.getYear() <= 1900)
					st.timeOn2 = st.timeOn2.withFields(st.visitDate);
				onTime2.setDateText(st.timeOn2.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
			}
			onTime2.setTimeText((st.timeOn2 == null) ? "" : st.timeOn2
					.toString(DateUtility.SIMPLE_TIME_FORMAT));
			if (st.timeOff1 != null) {
				if (st.timeOff1.getYear() <= 1900)
					st.timeOff1 = st.timeOff1.withFields(st.visitDate);
				offTime1.setDateText(st.timeOff1.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
			}
			offTime1.setTimeText((st.timeOff1 == null) ? "" : st.timeOff1
					.toString(DateUtility.SIMPLE_TIME_FORMAT));
			if (st.timeOff2 != null) {
				if (st.timeOff2.getYear() <= 1900)
					st.timeOff2 = st.timeOff2.withFields(st.visitDate);
				offTime2.setDateText(st.timeOff2.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
			}
			offTime2.setTimeText((st.timeOff2 == null) ? "" : st.timeOff2
					.toString(DateUtility.SIMPLE_TIME_FORMAT));
			setupOnce = false;
		}

		timeTo.setText(st.periodTo.toPeriod().toString(DateUtility.PERIOD_FORMAT));
		timeFrom
				.setText(st.periodFrom.toPeriod().toString(DateUtility.PERIOD_FORMAT));
		// A null mileage is shown as 0, which keeps the text parseable for showMilesWidget.
		milesTravelled.setText(ObjectUtils.defaultIfNull(st.mileage, 0).toString());

		recalcWorkTimes();

		// When isComplete() reports true, every edit control is disabled so the stored values can
		// only be viewed.
		if (isComplete()) {
			onTime1.setEnabled(false);
			onTime2.setEnabled(false);
			offTime1.setEnabled(false);
			offTime2.setEnabled(false);
			timeTo.setEnabled(false);
			timeFrom.setEnabled(false);
			milesTravelled.setEnabled(false);
			findViewById(R.id.clear).setEnabled(false);
		}

	}

	/**
	 * Resets only the date part of the four buttons; their times are untouched.
	 */
	private void setupInitialDatesForTimes(LocalDate ld) {
		onTime1.setDateText(ld.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
		onTime2.setDateText(ld.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
		offTime1.setDateText(ld.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
		offTime2.setDateText(ld.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
	}

	/**
	 * Builds the travel wheel for one button; on set it writes the formatted period to the button,
	 * marks the form changed and runs the session checks for that direction against the current
	 * contents of every button.
	 */
	private Dialog getPeriodWheel(final Button button, final int dialogId,
			final String title) {
		return new PeriodWheel(this, dialogId,
				new PeriodWheel.OnPeriodSetListener() {

					@Override
					public void onPeriodSet(PeriodWheel view, Period interval) {
						setFormChanged(true);
						button.setText(interval.toString(DateUtility.PERIOD_FORMAT));

						SessionTimesChecker stc = new SessionTimesChecker(context,
								getState().visitDate,
								onTime1.getDateTime(),
								offTime1.getDateTime(),
								onTime2.getDateTime(),
								offTime2.getDateTime(),
								timeTo.getText(),
								timeFrom.getText()
								);
						switch (button.getId()) {
							case R.id.timeFrom:
								stc.timeChecks(TimeType.TRAVEL_FROM);
								break;
							case R.id.timeTo:
								stc.timeChecks(TimeType.TRAVEL_TO);
								break;
						}
					}
				}, title);
	}

	/**
	 * Works out each session's length from the date-times shown on the buttons; a session missing
	 * either end counts as zero. Because dates are included, on 22:00 and off 06:30 the next day
	 * gives 8 hours 30 minutes. The total is normalized, so sessions of 5:45 and 3:30 sum to 8h75m
	 * and display as 9:15.
	 */
	private void recalcWorkTimes() {

		Period p1 = Period.ZERO;
		Period p2 = Period.ZERO;

        LocalDateTime on1 = onTime1.getLocalDateTime();
        LocalDateTime off1 = offTime1.getLocalDateTime();
        LocalDateTime on2 = onTime2.getLocalDateTime();
        LocalDateTime off2 = offTime2.getLocalDateTime();

		
		if (on1 != null && off1 != null)
			p1 = new Period(on1, off1, PeriodType.yearMonthDayTime());
		working1.setText(p1.toString(DateUtility.LABOUR_PERIOD_FORMAT));

		if (on2 != null && off2 != null)
			p2 = new Period(on2, off2);
		working2.setText(p2.toString(DateUtility.LABOUR_PERIOD_FORMAT));

		workingTotal
				.setText(p1.plus(p2).normalizedStandard(PeriodType.yearMonthDayTime())
						.toString(DateUtility.LABOUR_PERIOD_FORMAT));
	}

	/**
	 * Blanks the times before resetting the dates, then marks the form changed and recomputes,
	 * which leaves every total at zero.
	 */
	private void clearWorkTimes() {
		onTime1.setTimeText("");
		offTime1.setTimeText("");
		onTime2.setTimeText("");
		offTime2.setTimeText("");
		setupInitialDatesForTimes(getState().visitDate);
		setFormChanged(true);
		recalcWorkTimes();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Called once per dialog id; the wheels built here are later reset by onPrepareDialog each
		// time they are shown, and unmatched ids go to the superclass.
		switch (id) {
		case OFF_TIME_1:
		case ON_TIME_1:
		case OFF_TIME_2:
		case ON_TIME_2:
			DateTimeButton button = null;
			String title = null;

			// Picks the button and a title carrying the session number 1 or 2.
			switch (id) {
			case ON_TIME_1:
				button = onTime1;
				title = getString(R.string.onTime, 1);
				break;
			case ON_TIME_2:
				button = onTime2;
				title = getString(R.string.onTime, 2);
				break;
			case OFF_TIME_1:
				button = offTime1;
				title = getString(R.string.offTime, 1);
				break;
			case OFF_TIME_2:
				button = offTime2;
				title = getString(R.string.offTime, 2);
				break;
			}
			final DateTimeButton finalButton = button;
			return new TimeWheel(this, id, new TimeWheel.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimeWheel view, LocalTime t) {
					// ldt gives a 15-minute grace: off times, and on times when the auto setting
					// is off, only draw a warning once they are more than 15 minutes ahead of now.
					final LocalDateTime current = LocalDateTime.now();
					final LocalDateTime ldt = current.plusMinutes(15);

					switch (finalButton.getId()) {
					case R.id.offTime1:
					case R.id.offTime2:
                        // The chosen time is joined to the date currently shown on the button, so
                        // a session entered across midnight uses the date set for that button.
                        LocalDateTime selectedDateTime = DateUtility.parseDate(finalButton.getFormattedDateText()).toLocalDateTime(t);
                        // A warning only; the time is still applied below.
                        if (ldt.isBefore(selectedDateTime)) {
							Dialogs.showMessageWithOK(JobLabour.this, getString(R.string.selectedTimeInFuture), "",
									false);
						}
						setFormChanged(true);
						finalButton.setTimeText(DateUtility.getDisplayFormat(t));
						updateOtherTimeButtons(selectedDateTime, finalButton);
						recalcWorkTimes();
						break;
					case R.id.onTime1:
					case R.id.onTime2:
                        LocalDateTime onDateTime = DateUtility.parseDate(finalButton.getFormattedDateText()).toLocalDateTime(t);
                        // With the auto setting on, an on time later than now is refused: the
                        // break leaves the switch before the button is updated, although the
                        // session checks after the switch still run.
                        if (SettingsTableManager.autoSetVisitTimeOff()) {
                            if (current.isBefore(onDateTime)) {
                                Dialogs.showMessageWithOK(JobLabour.this,
                                        getString(R.string.selectedTimeInFutureNotPermitted), "", false);
								break;
							}
						} else {
							if (ldt.isBefore(onDateTime)) {
								Dialogs.showMessageWithOK(JobLabour.this, getString(R.string.selectedTimeInFuture),
										"", false);
							}
						}
						setFormChanged(true);
						finalButton.setTimeText(DateUtility.getDisplayFormat(t));
						// Runs after the button text is set, so later buttons are compared against
						// the new value.
						updateOtherTimeButtons(onDateTime, finalButton);
						recalcWorkTimes();
						break;
					}

					// Perform time checks for on/off buttons
					SessionTimesChecker stc = new SessionTimesChecker(context,
							getState().visitDate,
							onTime1.getDateTime(),
							offTime1.getDateTime(),
							onTime2.getDateTime(),
							offTime2.getDateTime(),
							timeTo.getText(),
							timeFrom.getText()
							);
					switch (finalButton.getId()) {
						case R.id.onTime1:
							stc.timeChecks(TimeType.ON1);
							break;
						case R.id.onTime2:
							stc.timeChecks(TimeType.ON2);
							break;
						case R.id.offTime1:
							stc.timeChecks(TimeType.OFF1);
							break;
						case R.id.offTime2:
							stc.timeChecks(TimeType.OFF2);
							break;
					}

				}
			}, title, new TimeWheel.OnChangeDateWidget() {
				@Override
				public void onChangeDateWidgetSelected() {
					showDateEdit(finalButton);
				}
			});
		// Both travel directions share the period wheel and differ only in the target button and
		// title.
		case TIME_FROM:
		case TIME_TO:
			String ff;
			Button periodButton;
			if (id == TIME_FROM) {
				periodButton = timeFrom;
				ff = getString(R.string.fromSite);
			} else {
				periodButton = timeTo;
				ff = getString(R.string.toSite);
			}
			return getPeriodWheel(periodButton, id, ff);

		// A value above 500 only triggers a warning; the number is still written to the button.
		case MILES_TRAVELLED:
			return new MultiDigitWheel(this, 3,
					new MultiDigitWheel.OnDigitsSetListener() {
						@Override
						public void onDigitsSet(MultiDigitWheel view, Long number) {
							Log.d(TAG, "new mileage is :" + number);
							if (number > 500) {
								Dialogs.showMessageWithOK(JobLabour.this, getString(R.string.warningMileage, number),"",false);
							}							
							milesTravelled.setText(number.toString());
							setFormChanged(true);
						}
					}, getString(R.string.milesTravelled));

		}
		return super.onCreateDialog(id, args);
	}

	/**
	 * Android calls this before every display of a managed dialog, so each wheel opens on the
	 * value packed by showTimeEdit, showPeriodEdit or showMilesWidget rather than the last one
	 * chosen; args must be non-null for these ids.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

		switch (id) {
		case OFF_TIME_1:
		case ON_TIME_1:
		case OFF_TIME_2:
		case ON_TIME_2:
			LocalTime time = (LocalTime) args.getSerializable(TIME);
			((TimeWheel) dialog).setTime(time);
			break;
		case TIME_FROM:
		case TIME_TO:
			Period period = (Period) args.getSerializable(PERIOD);
			((PeriodWheel) dialog).setPeriod(period);
			break;
		case MILES_TRAVELLED:
			Long miles = args.getLong(TRAVELLED);
			((MultiDigitWheel) dialog).setCurrentValue(miles);
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "restarting JobLabour...");
	}

    @Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {

		// Only the calendar result is handled; any result other than OK, such as backing out of
		// the picker, leaves the date unchanged.
		if (requestCode == REQUEST_CODE_DATE_SELECTION) {
			if (responseCode != Activity.RESULT_OK) {
				Log.i(TAG, "==> result " + responseCode + " from subactivity!  Ignoring...");
				return;
			}

			String isoDate = data.getStringExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME);
            LocalDate date = DateUtility.parseDate(isoDate);
            // The target is the button recorded on click. Only its date text changes here; the
            // totals follow because onResume runs after this and configureViewsWithData calls
            // recalcWorkTimes.
            DateTimeButton but = (DateTimeButton) findViewById(dateDialogViewIdSelected);
			but.setDateText(date.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
			setFormChanged(true);
		}

	}

	/**
	 * Keeps the dates in the order on1, off1, on2, off2 after an edit; only dates move, never
	 * times. First, later buttons that still have no time take the edited date, so setting on1 on
	 * day D with off1 blank puts off1, and any blank on2 and off2, on day D.
	 */
	private void updateOtherTimeButtons(LocalDateTime selectedDateTime, DateTimeButton finalButton) {

        // Update the dates of the later on/off buttons that have no time yet
        // to the date of the time just selected.
        if (finalButton.getId() == R.id.onTime1 && TextUtils.isEmpty(offTime1.getFormattedTimeText())) {
            // no off time, so default it to on date
            offTime1.setDateText(selectedDateTime.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
			if (TextUtils.isEmpty(onTime2.getFormattedTimeText())) {
                onTime2.setDateText(selectedDateTime.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
			}
			if (TextUtils.isEmpty(offTime2.getFormattedTimeText())) {
                offTime2.setDateText(selectedDateTime.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
			}
		} else if (finalButton.getId() == R.id.offTime1 && TextUtils.isEmpty(onTime2.getFormattedTimeText())) {
            onTime2.setDateText(selectedDateTime.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
			if (TextUtils.isEmpty(offTime2.getFormattedTimeText())) {
                offTime2.setDateText(selectedDateTime.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
			}
		} else if (finalButton.getId() == R.id.onTime2 && TextUtils.isEmpty(offTime2.getFormattedTimeText())) {
            offTime2.setDateText(selectedDateTime.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT));
		}

		// This second pass ignores whether times are set: a later button dated before the edited
		// one is pulled up to its date, so editing on1 to day D+1 moves an off1 on day D to D+1.
		// Editing off2 changes nothing.
		switch (finalButton.getId()) {
        case R.id.offTime1:
			// previous off time has been updated
			// so move later dates that are earlier up to it
			if (!TextUtils.isEmpty(offTime1.getFormattedDateText())) {
				if (offTime1.getDate().isAfter(onTime2.getDate())) {
                    onTime2.setDateText(offTime1.getFormattedDateText());
				}
				if (offTime1.getDate().isAfter(offTime2.getDate())) {
                    offTime2.setDateText(offTime1.getFormattedDateText());
				}
			}
			break;
		case R.id.onTime1:
			if (!TextUtils.isEmpty(onTime1.getFormattedDateText())) {
				if (onTime1.getDate().isAfter(offTime1.getDate()))
                    offTime1.setDateText(onTime1.getFormattedDateText());
				if (onTime1.getDate().isAfter(onTime2.getDate()))
                    onTime2.setDateText(onTime1.getFormattedDateText());
				if (onTime1.getDate().isAfter(offTime2.getDate()))
                    offTime2.setDateText(onTime1.getFormattedDateText());
			}
			break;
		case R.id.onTime2:
			// on time 2 has been updated
			// so move the second off date up to it if it is earlier
			if (!TextUtils.isEmpty(onTime2.getFormattedDateText())) {
				if (onTime2.getDate().isAfter(offTime2.getDate()))
                    offTime2.setDateText(onTime2.getFormattedDateText());
			}

			break;
		}
	}
	

	/**
	 * The button text holds digits written by configureViewsWithData or the mileage wheel, which
	 * is what Long.parseLong needs.
	 */
	public void showMilesWidget(View v) {
		Bundle args = new Bundle();
		args.putLong(TRAVELLED, Long.parseLong(milesTravelled.getText().toString()));
		showDialog(MILES_TRAVELLED, args);
	}

	/**
	 * A blank date falls back to today. The picker receives the date as epoch milliseconds of its
	 * local midnight, and its answer arrives in onActivityResult.
	 */
	public void showDateEdit(View v) {
		DateTimeButton button = (DateTimeButton) v;
		String datestr = StringUtils.defaultIfBlank(button.getFormattedDateText(),
				LocalDate.now().toString(DateUtility.DAY_DISPLAY_FORMAT));
		LocalDate date = DateUtility.parseDate(datestr);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setClass(this, MonthActivity.class);
		intent.setType(CalendarPickerConstants.CalendarDatePicker.CONTENT_TYPE_DATETIME);
		intent.putExtra("title", getString(R.string.visitDate));
		intent.putExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_EPOCH, date
				.toDate().getTime());
		startActivityForResult(intent, REQUEST_CODE_DATE_SELECTION);
	}

	/**
	 * Builds the starting time for the on/off wheel from the button recorded in
	 * dateDialogViewIdSelected, then opens the dialog named by v's tag.
	 */
	public void showTimeEdit(View v, LocalDate d) {
		Bundle args = new Bundle();
		LocalTime timeDefault = null;
		LocalTime timeOn1 = null;
		LocalTime timeOff1 = null;
		LocalTime timeOn2 = null;
		LocalTime timeOff2 = null;
		LocalTime now = LocalTime.now();

		timeOn1 = DateUtility.parseTime(onTime1.getFormattedTimeText());
		timeOn2 = DateUtility.parseTime(onTime2.getFormattedTimeText());
		timeOff1 = DateUtility.parseTime(offTime1.getFormattedTimeText());
		timeOff2 = DateUtility.parseTime(offTime2.getFormattedTimeText());

		switch (dateDialogViewIdSelected) {
		case R.id.onTime1:
			// on1 opens at its own time, or at the current time if it has none.
			timeDefault = ObjectUtils.defaultIfNull(timeOn1, now);
			break;
		case R.id.offTime1:
			// With no off time, the wheel opens at on1 when on1 is later in the day than now,
			// otherwise at now; at 10:00, an on1 of 09:00 gives 10:00 and an on1 of 11:00 gives
			// 11:00.
			if (timeOff1 != null) {
				timeDefault = timeOff1;
			} else {
				timeDefault = ObjectUtils.defaultIfNull(timeOn1, now.minusHours(1)).isBefore(now) ? now
						: timeOn1;
			}
			break;
		case R.id.onTime2:
			// on2 opens at its own time, else off1, else on1, else now, so a second session starts
			// where the first left off.
			timeDefault = ObjectUtils.firstNonNull(timeOn2, timeOff1, timeOn1, now);
			break;
		case R.id.offTime2:
			if (timeOff2 != null) {
				timeDefault = timeOff2;
			} else {
				timeDefault = ObjectUtils.defaultIfNull(timeOn2, now.minusHours(1)).isBefore(now) ? now
						: timeOn2;
			}
			break;
		}
		args.putSerializable(TIME, timeDefault);
		args.putSerializable(DATE, d);
		showDialog((Integer) v.getTag(), args);
	}

	/**
	 * A blank travel button is treated as a zero period so parsePeriod always gets text in the
	 * display format.
	 */
	public void showPeriodEdit(View v) {
		Bundle args = new Bundle();
		String modified = PERIOD_ZERO;
		switch (v.getId()) {
		case R.id.timeTo:
			modified = StringUtils.defaultIfBlank(timeTo.getText().toString(), PERIOD_ZERO);
			break;
		case R.id.timeFrom:
			modified = StringUtils.defaultIfBlank(timeFrom.getText().toString(), PERIOD_ZERO);
			break;
		}
		args.putSerializable(PERIOD, DateUtility.parsePeriod(modified));
		showDialog((Integer) v.getTag(), args);
	}

	/**
	 * Updates and returns the existing state object rather than a new one, so state must already
	 * be set, as onResume ensures before the first onPause. visitDate is kept as it was.
	 */
	@Override
	protected StateData getCurrentFormState() {
		JobLabourStateData newState = (JobLabourStateData) state;
		newState.job = jobBean;
		newState.timeOn1 = (onTime1.getDateTime()!=null) ? onTime1.getDateTime().toLocalDateTime() : null;
		newState.timeOff1 = (offTime1.getDateTime()!=null) ? offTime1.getDateTime().toLocalDateTime() : null;
		newState.timeOn2 = (onTime2.getDateTime()!=null) ? onTime2.getDateTime().toLocalDateTime() : null;
		newState.timeOff2 = (offTime2.getDateTime()!=null) ? offTime2.getDateTime().toLocalDateTime() : null;
		newState.periodTo = DateUtility.parsePeriod(timeTo.getText().toString());
		newState.periodFrom = DateUtility.parsePeriod(timeFrom.getText().toString());
		// NumberUtils.toInt yields 0 for text that is not a number.
		newState.mileage = NumberUtils.toInt(milesTravelled.getText().toString());
		return newState;
	}

	@Override
	protected String getInstanceIdentifier() {
		return TAG;
	}

    @Override
    public ActivityMode getActivityMode() {
        return ActivityMode.JOB_LABOUR;
    }
}
