/*
 * Records a job's arrival on site: arrival date and time, travelling time and mileage, all held in
 * one ArriveOnSiteStateData object in the inherited state field, which every picker callback edits
 * directly. onStart builds defaults from the stored departure time and start mileage, onResume
 * paints the buttons from that state, and the pickers write changes back into it. The pickers are
 * a calendar activity plus managed dialogs that onPrepareDialog fills from a Bundle. Travelling
 * time is derived from departure and arrival until the user sets it by hand, and arrival mileage
 * and miles travelled fill each other in from the start mileage. After a successful save, any
 * outstanding pre-visit inspections are offered before the screen closes.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;

import uk.co.cytarix.android.OI.calendarpicker.activity.MonthActivity;
import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.tablebeans.lookups.InspectTemplateTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.wheels.MultiDigitWheel;
import uk.co.cytarix.android.wheels.PeriodWheel;
import uk.co.cytarix.android.wheels.TimeWheel;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

public class ArriveOnSite extends SessionStateActivity
{

	public static final String EXTRA_JOB_ID = "jobID";

	private static final String TAG = ArriveOnSite.class.getSimpleName();

	/**
	 * Request code for the calendar picker; the result comes back through onActivityResult.
	 */
	private static final int REQUEST_CODE_DATE_SELECTION = 1;

	/**
	 * Dialog ids passed to showDialog and switched on in both onCreateDialog and onPrepareDialog.
	 */
	private static final int MILEAGE = 2;

	private static final int MILES_TRAVELLED = 3;

	private static final int TIMESELECTOR_ID = 4;

	private static final int DURATION_SELECTOR_ID = 5;

	private static final int INSPECT_OS_DIALOG = 10;

	private TextView title;

	private Button arrivalDateButton;

	private Button arrivalTimeButton;

	private Button travellingTimeButton;

	private Button arrivalMileage;

	private Button milesTravelled;

	/**
	 * Rebuilt in every onStart for the current session and job, and used after a save to check for
	 * and run pre-visit inspections.
	 */
	private InspectionSupport inspectSupport;


	/**
	 * Time picker callback: withFields replaces only the time of arrivalDateTime and keeps its
	 * date, then travel time is recomputed, which does nothing once the user has set it by hand.
	 */
	private TimeWheel.OnTimeSetListener mTimeSetListener = new TimeWheel.OnTimeSetListener()
	{
		@Override
		public void onTimeSet( final TimeWheel view, final LocalTime selectedTime )
		{
			Log.d(ArriveOnSite.TAG, "Time:" + selectedTime);
			arrivalTimeButton.setText(DateUtility.getDisplayFormat(selectedTime));

			final ArriveOnSiteStateData data = (ArriveOnSiteStateData) state;
			data.arrivalDateTime = data.arrivalDateTime.withFields(selectedTime);
			calculateTravellingTime();
			setFormChanged(true);
			setFormTitle();
		}
	};

	/**
	 * Duration picker callback: setting travelTimeSet stops calculateTravellingTime from
	 * overwriting the user's value on later date or time changes.
	 */
	private PeriodWheel.OnPeriodSetListener mPeriodSetListener = new PeriodWheel.OnPeriodSetListener()
	{
		@Override
		public void onPeriodSet( final PeriodWheel view, final Period selectedPeriod )
		{
			Log.d(ArriveOnSite.TAG, "Period:" + selectedPeriod);
			travellingTimeButton.setText(selectedPeriod.toString(DateUtility.PERIOD_FORMAT));
			final ArriveOnSiteStateData data = (ArriveOnSiteStateData) state;
			data.travelTimeSet = true;
			data.travelTime = selectedPeriod;
			setFormChanged(true);
			setFormTitle();
		}
	};

	/**
	 * Set once the user enters that value directly, so updateMileage no longer derives it from the
	 * other field. These flags are not in the serialized state, so they start false again whenever
	 * the activity is recreated.
	 */
	private boolean arrivalMileageSet = false;

	private boolean milesTravelledSet = false;

	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		Log.d(ArriveOnSite.TAG, "Arrived On Site");
		setContentView(R.layout.sitearrival);

		title = (TextView) findViewById(R.id.screentitle);
		setFormTitle();

		final View arrivalDate = findViewById(R.id.arrival);
		arrivalDateButton = (Button) arrivalDate.findViewById(R.id.dateButton);
		arrivalTimeButton = (Button) arrivalDate.findViewById(R.id.timeButton);

		travellingTimeButton = (Button) findViewById(R.id.durationButton);
		arrivalMileage = (Button) findViewById(R.id.mileageButton);
		milesTravelled = (Button) findViewById(R.id.travelledButton);

		// Restores the state saved under this screen's identifier; on a fresh start state stays
		// null and onStart builds the defaults.
		if ( savedInstanceState != null ) {
			state = (ArriveOnSiteStateData) savedInstanceState.getSerializable(ArriveOnSite.TAG);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Defaults apply only when nothing was restored: departure comes from the stored setting
		// if there is one, arrival is now truncated to the minute, miles travelled is zero and
		// arrival mileage equals the start mileage.
		if ( state == null ) {
			final ArriveOnSiteStateData myData = new ArriveOnSiteStateData();
			myData.inspectionSupportTriggered = false;
			final String departureTime = SettingsTableManager.getDepartureTime();
			if ( StringUtils.isNotEmpty(departureTime) ) {
				myData.departureDateTime = DateUtility.parseDateTime(departureTime);
			}
			myData.arrivalDateTime = LocalDateTime.now().withSecondOfMinute(0).withMillisOfSecond(0);
			setFormChanged(true);
			myData.milesTravelled = 0;
			myData.arrivalMileage = SettingsTableManager.getStartMileage();
			state = myData;
		}
		
		this.inspectSupport = new InspectionSupport(this, InspectTemplateTableBean.InspectTemplateType.PRE_VISIT, jobDisplayBean.getSessionID(), jobDisplayBean.getJobID() );

	}

	@Override
	protected void onPause()
	{
		// getCurrentFormState hands back this same object, since every edit is written straight
		// into state.
		state = this.getCurrentFormState();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The flag is set when the user accepted the inspections dialog, so coming back here after
		// pre-visit processing closes the screen with RESULT_OK and the job.
		if ( ((ArriveOnSiteStateData)state).inspectionSupportTriggered ) {
			setResult(Activity.RESULT_OK, new Intent().putExtra("job", jobDisplayBean));
			finish();
		}
		resetView();
	}

	/**
	 * Repaints every field from state on each resume, so values written by onActivityResult, which
	 * runs before onResume, are shown.
	 */
	private void resetView()
	{
		final ArriveOnSiteStateData myData = (ArriveOnSiteStateData) state;
		arrivalDateButton.setText(myData.arrivalDateTime.toString(DateUtility.DAY_DISPLAY_FORMAT));
		arrivalTimeButton.setText(myData.arrivalDateTime.toString(DateUtility.SIMPLE_TIME_FORMAT));
		arrivalMileage.setText(Integer.toString(myData.arrivalMileage.intValue()));
		milesTravelled.setText(Integer.toString(myData.milesTravelled.intValue()));
		calculateTravellingTime();
	}

	@Override
	protected Dialog onCreateDialog( final int id, final Bundle b )
	{
		// Each managed dialog is built once per id; onPrepareDialog refills its value before every
		// showing.
		switch ( id ) {
			default:
				return super.onCreateDialog(id);

			case MILEAGE:
				return new MultiDigitWheel(this, 6, new MultiDigitWheel.OnDigitsSetListener()
				{
					@Override
					public void onDigitsSet( final MultiDigitWheel view, final Long digits )
					{
						Log.d(ArriveOnSite.TAG, "new reading is :" + digits);

						// Marking the reading as entered by hand stops a later miles-travelled
						// entry from overwriting it.
						arrivalMileageSet = true;
						arrivalMileage.setText(digits.toString());
						((ArriveOnSiteStateData)state).arrivalMileage = digits.intValue();
						// Only the arrival reading is passed, so updateMileage derives miles
						// travelled from it.
						updateMileage(digits, null);
						setFormChanged(true);
						setFormTitle();
					}
				}, getString(R.string.arrivalMileage));

			case MILES_TRAVELLED:
				return new MultiDigitWheel(this, 3, new MultiDigitWheel.OnDigitsSetListener()
				{
					@Override
					public void onDigitsSet( final MultiDigitWheel view, final Long digits )
					{
						Log.d(ArriveOnSite.TAG, "new reading is :" + digits);

						milesTravelledSet = true;
						milesTravelled.setText(digits.toString());
						((ArriveOnSiteStateData)state).milesTravelled = digits.intValue();
						updateMileage(null, digits);
						setFormChanged(true);
						setFormTitle();

					}
				}, getString(R.string.milesTravelled));

			case TIMESELECTOR_ID:
				return new TimeWheel(this, id, mTimeSetListener, "");

			case DURATION_SELECTOR_ID:
				return new PeriodWheel(this, id, mPeriodSetListener, "");

			// Shown after a successful save when pre-visit inspections remain. The negative button
			// closes with the job and no inspection; the positive one flags the state and starts
			// pre-visit processing, and onResume then closes the screen.
			case INSPECT_OS_DIALOG:
				return Dialogs.newOkCancelDialog(this, getString(R.string.inspections), getString(R.string.mandatoryInspections), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick( final DialogInterface dialog, final int which )
					{
						switch (which)
						{
							case AlertDialog.BUTTON_NEGATIVE:
								setResult(Activity.RESULT_OK, new Intent().putExtra("job", jobDisplayBean));
								finish();
								break;

							case AlertDialog.BUTTON_POSITIVE:
								((ArriveOnSiteStateData)state).inspectionSupportTriggered = true;
								inspectSupport.processPreVisit(jobDisplayBean.getSessionID(), sessionBean.isComplete());
								break;
						}
					}

				});
		}
	}

	/**
	 * Fills in whichever field the user has not entered, using the stored start mileage, and
	 * derives nothing when that start is zero or less. Example: with a start of 12000, an arrival
	 * of 12045 gives 45 miles travelled and an arrival below 12000 clamps to 0; with 45 travelled,
	 * arrival becomes 12045.
	 */
	protected void updateMileage( final Long arrival, final Long travelled )
	{
		final ArriveOnSiteStateData data = (ArriveOnSiteStateData) state;
		final long startMileage = SettingsTableManager.getStartMileage();

		// Once miles travelled was entered by hand, an arrival reading falls to the else branch,
		// where travelled is null, so nothing changes.
		if ( arrival != null && !milesTravelledSet ) {
			if ( startMileage > 0 ) {
				data.milesTravelled = Long.valueOf(Math.max(arrival.longValue() - startMileage, 0)).intValue();
				milesTravelled.setText(Integer.toString(data.milesTravelled.intValue()));
			}
		}
		else {
			if ( travelled != null ) {
				if ( !arrivalMileageSet ) {
					if ( startMileage > 0 ) {
						data.arrivalMileage = Long.valueOf(travelled.longValue() + startMileage).intValue();
						arrivalMileage.setText(Integer.toString(data.arrivalMileage.intValue()));
					}
				}
			}
		}
	}

	@Override
	protected void onPrepareDialog( final int id, final Dialog dialog, final Bundle b )
	{
		switch ( id ) {
			case MILEAGE:
			case MILES_TRAVELLED:
				// Both wheels start from the number that setArrivalMileage or setMilesTravelled
				// parsed from the button text.
				final Long mileage = b.getLong("mileage");
				((MultiDigitWheel) dialog).setCurrentValue(mileage);
				break;

			case TIMESELECTOR_ID:
				final LocalTime t = (LocalTime) b.getSerializable("displayTime");
				((TimeWheel) dialog).setTime(t);
				dialog.setTitle(b.getString("title"));
				break;

			case DURATION_SELECTOR_ID:
				final Period p = (Period) b.getSerializable("period");
				((PeriodWheel) dialog).setPeriod(p);
				dialog.setTitle(b.getString("title"));
				break;

			// INSPECT_OS_DIALOG is shown without a Bundle and lands here, so b is not read for it.
			default:
				// don't need to do anything
				break;
		}
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
	{
		// A cancelled calendar pick leaves the date as it was.
		if ( resultCode == Activity.RESULT_CANCELED ) {
			return;
		}

		final ArriveOnSiteStateData stateData = (ArriveOnSiteStateData) state;
		switch ( requestCode ) {
			case REQUEST_CODE_DATE_SELECTION:
				final String isoDate = data
						.getStringExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME);
				// Only the date fields are replaced, so the chosen arrival time is kept.
				stateData.arrivalDateTime = stateData.arrivalDateTime
						.withFields(DateUtility.parseDate(isoDate));
				arrivalDateButton.setText(stateData.arrivalDateTime.toString(DateUtility.DAY_DISPLAY_FORMAT));
				calculateTravellingTime();
				setFormChanged(true);
				setFormTitle();
				break;
		}
	}

	/**
	 * Travel time runs from departure to arrival, counted from midnight of the arrival day if
	 * departure fell on an earlier day. Example: 08:15 to 09:40 on the same day gives 1h25m, while
	 * 17:00 the day before to 09:40 gives 9h40m. With no stored departure it is zero.
	 */
	private void calculateTravellingTime()
	{
		final ArriveOnSiteStateData data = (ArriveOnSiteStateData) state;
		// A duration set by hand is kept, and the button text is left unchanged.
		if ( data.travelTimeSet ) {
			return;
		}
		if ( data.departureDateTime != null ) {
			final LocalDateTime travelStart;
			if ( data.departureDateTime.toLocalDate().isBefore(data.arrivalDateTime.toLocalDate()) ) {
				travelStart = data.arrivalDateTime.withFields(LocalTime.MIDNIGHT);
			}
			else {
				travelStart = data.departureDateTime;
			}
			final Period travelTime = new Period(travelStart, data.arrivalDateTime);
			data.travelTime = travelTime;
		}
		else {
			data.travelTime = Period.ZERO;
		}
		travellingTimeButton.setText(data.travelTime.toString(DateUtility.PERIOD_FORMAT));
	}

	private void setFormTitle()
	{
		// The title's format argument is an asterisk while the form has unsaved changes, and empty
		// otherwise.
		title.setText(getString(R.string.arrived, isFormChanged() ? "*" : ""));
	}

	/**
	 * OK save the data
	 * 
	 * @param button
	 */
	public void ok( final View button )
	{
		performValidationAndSave(ActivityMode.ARRIVED);
	}

	/**
	 * Set the arrival date
	 * 
	 * @param button
	 */
	public void setDate( final View button )
	{

		// User has chosen to set new date
		final LocalDate newDate = DateUtility.parseDate(((Button) button).getText().toString());

		// The calendar opens on the date shown on the button, passed as epoch milliseconds.
		final Intent i = new Intent("android.intent.action.PICK");
		i.setClass(this, MonthActivity.class);
		i.setType(CalendarPickerConstants.CalendarDatePicker.CONTENT_TYPE_DATETIME);
		i.putExtra("title", getString(R.string.selectArrival));
		i.putExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_EPOCH, newDate
				.toDate().getTime());
		startActivityForResult(i, REQUEST_CODE_DATE_SELECTION);
	}

	public void setTime( final View button )
	{
		final Bundle b = new Bundle();
		// The time wheel opens on the time parsed from the button text; onPrepareDialog applies it
		// along with the title.
		b.putSerializable("displayTime", DateUtility.parseTime(((Button) button).getText().toString()));
		b.putString("title", getString(R.string.arrivalTime));
		showDialog(TIMESELECTOR_ID, b);
	}

	public void setDuration( final View button )
	{
		final Bundle b = new Bundle();
		b.putSerializable("period", DateUtility.parsePeriod(((Button) button).getText().toString()));
		b.putString("title", getString(R.string.travellingTime));
		showDialog(DURATION_SELECTOR_ID, b);
	}

	public void setArrivalMileage( final View view )
	{
		final Bundle b = new Bundle();
		// The wheel starts from the number on the button, which resetView and updateMileage keep
		// in step with state.
		b.putLong("mileage", Long.parseLong(arrivalMileage.getText().toString()));
		showDialog(MILEAGE, b);
	}

	public void setMilesTravelled( final View view )
	{
		final Bundle b = new Bundle();
		b.putLong("mileage", Long.parseLong(milesTravelled.getText().toString()));
		showDialog(MILES_TRAVELLED, b);
	}

	/**
	 * Cancel Back to the jobs screen
	 * 
	 * @param button
	 */
	public void cancel( final View button )
	{
		Log.d(ArriveOnSite.TAG, "finish via cancel");
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected boolean performValidationAndSave( final ActivityMode mode )
	{
		// On a successful save, pre-visit inspections still to do for this session raise a dialog
		// first; otherwise the save's result intent goes back to the caller.
		return super.performValidationAndSave(mode, new SaveCompletionHandler()
		{
			@Override
			public void saveOk( final Intent i )
			{
				if ( inspectSupport.preVisitInspectionsToProcess(jobDisplayBean.getSessionID()) ) {
					// trigger warning dialog
					showDialog(INSPECT_OS_DIALOG);
				}
				else {
					setResult(Activity.RESULT_OK, i);
					finish();
				}
			}
		});
	}

	@Override
	protected StateData getCurrentFormState()
	{
		return state;
	}

	@Override
	protected String getInstanceIdentifier()
	{
		return ArriveOnSite.TAG;
	}

	/**
	 * State data for arrive on site
	 */
	public static class ArriveOnSiteStateData implements StateData
	{

		private static final long serialVersionUID = 311995893428925374L;

		/**
		 * Read once from the stored settings in onStart; when it is null, travel time is zero.
		 */
		public LocalDateTime departureDateTime;

		public LocalDateTime arrivalDateTime;

		/**
		 * Derived by calculateTravellingTime unless travelTimeSet is true.
		 */
		public Period travelTime;

		public Integer arrivalMileage;

		public Integer milesTravelled;

		public boolean inspectionSupportTriggered = false;

		public boolean travelTimeSet = false;

		@Override
		public String toString()
		{
			// Null fields are skipped, and the two flags are not printed.
			final StringBuilder builder = new StringBuilder();
			builder.append("ArriveOnSiteStateData [");
			if ( departureDateTime != null ) {
				builder.append("departureDate=");
				builder.append(departureDateTime);
				builder.append(", ");
			}
			if ( arrivalDateTime != null ) {
				builder.append("arrivalDate=");
				builder.append(arrivalDateTime);
				builder.append(", ");
			}
			if ( travelTime != null ) {
				builder.append("travelTime=");
				builder.append(travelTime);
				builder.append(", ");
			}
			if ( arrivalMileage != null ) {
				builder.append("arrivalMileage=");
				builder.append(arrivalMileage);
				builder.append(", ");
			}
			if ( milesTravelled != null ) {
				builder.append("milesTravelled=");
				builder.append(milesTravelled);
			}
			builder.append("]");
			return builder.toString();
		}

	}

}
