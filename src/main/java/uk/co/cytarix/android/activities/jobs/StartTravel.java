/*
 * Edits the start of a job's travel: departure date and time, estimated arrival (ETA), starting
 * mileage, and whether to start navigation. All of these live in one serializable
 * StartTravelStateData, held both in myState and in the inherited state. onCreate restores it,
 * onStart builds defaults if nothing was restored, and onResume copies it into the widgets. Date
 * buttons open an external calendar picker, while the time and mileage buttons open wheel dialogs;
 * saveClickedButton records which button asked so the result updates the right field. Departure is
 * kept no later than ETA, and ok hands the state to performValidationAndSave.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Arrays;

import org.apache.commons.lang3.BooleanUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.db.JobsHelperMethods;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.wheels.MultiDigitWheel;
import uk.co.cytarix.android.wheels.TimeWheel;

public class StartTravel extends SessionStateActivity implements
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = StartTravel.class.getSimpleName();
	/**
	 * Request code for the calendar picker; MILEAGE and TIMESELECTOR_ID below are dialog ids
	 * shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int REQUEST_CODE_DATE_SELECTION = 1;
	private static final int MILEAGE = 2;
	private static final int TIMESELECTOR_ID = 4;
	/**
	 * Bundle key for saveClickedButton's index in dateTimeButtons(), or -1 when there is none.
	 */
	private static final String CLICKED_BUTTON = "clickedButton";

	private CheckBox doNavigate;
	private StartTravelStateData myState;
	private TextView title;
	private Button depDateButton, etaDateButton, depTimeButton, etaTimeButton,
			mileageButton;
	private CheckBox allowUpdateETA;
	private View arrivalDate, etaCheckBoxRow;
	/**
	 * Button whose picker is open; the picker results compare against it to decide whether
	 * departure or ETA changes, and write their text onto it.
	 */
	private Button saveClickedButton;

	public static class StartTravelStateData implements StateData {

		private static final long serialVersionUID = -5010390790453920314L;
		public LocalDateTime departureDate;
		public LocalDateTime etaDate;
		public Integer startMileage;
		public boolean startNavigation = false;
		public boolean allowUpdateEta = false;

	}

	/**
	 * Also the key under which onCreate reads the saved StartTravelStateData.
	 */
	protected String getInstanceIdentifier() {
		return TAG;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starttravel);

		title = (TextView) findViewById(R.id.screentitle);
		setFormTitle();
		View departureDate = findViewById(R.id.departure);
		depDateButton = (Button) departureDate.findViewById(R.id.dateButton);
		depTimeButton = (Button) departureDate.findViewById(R.id.timeButton);

		etaCheckBoxRow = findViewById(R.id.etaUpdateRow);
		allowUpdateETA = (CheckBox) findViewById(R.id.etaUpdate);
		arrivalDate = findViewById(R.id.eta);
		etaDateButton = (Button) arrivalDate.findViewById(R.id.dateButton);
		etaTimeButton = (Button) arrivalDate.findViewById(R.id.timeButton);

		mileageButton = (Button) findViewById(R.id.mileageButton);
		doNavigate = (CheckBox) findViewById(R.id.doNavigate);

		// The buttons must already be looked up here, because dateTimeButtons() builds its array
		// from those fields.
		if (savedInstanceState != null) {
			myState = (StartTravelStateData) savedInstanceState
					.getSerializable(TAG);
			state = myState;
			int clicked = savedInstanceState.getInt(CLICKED_BUTTON, -1);
			// A stored -1, or a missing key, leaves saveClickedButton null.
			if (clicked >= 0) {
				saveClickedButton = dateTimeButtons()[clicked];
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// indexOf gives -1 for a null button; the ETA time button gives 3.
		outState.putInt(CLICKED_BUTTON,
				Arrays.asList(dateTimeButtons()).indexOf(saveClickedButton));
	}

	/**
	 * This order fixes the indices saved under CLICKED_BUTTON; reordering it would restore the
	 * wrong button after recreation.
	 */
	private Button[] dateTimeButtons() {
		return new Button[] { depDateButton, etaDateButton, depTimeButton,
				etaTimeButton };
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detached while paused and attached again in onResume.
		doNavigate.setOnCheckedChangeListener(null);
		allowUpdateETA.setOnCheckedChangeListener(null);
	}

	@Override
	protected void onResume() {

		super.onResume();
		doNavigate.setOnCheckedChangeListener(this);
		allowUpdateETA.setOnCheckedChangeListener(this);
		// myState is already set here, because onCreate and onStart run before onResume.
		resetView();// populate the view from bean etc
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Defaults are built only when nothing was restored, so a recreated screen keeps the
		// user's edits.
		if (myState == null) {
			myState = new StartTravelStateData();

			myState.departureDate = LocalDateTime.now();
			if (SettingsTableManager.isUseTimesheets()) {
				// Select the next time in the sequence of
				// sessions on this date.
				LocalTime endTime = JobsHelperMethods
						.getLatestSessionOrActivity(myState.departureDate
								.toLocalDate());
				// withFields overwrites only the fields carried by the value sessionBean returns
				// for the latest session or activity on that date.
				myState.departureDate = myState.departureDate
						.withFields(sessionBean.getMostRecentEndTime(
								myState.departureDate.toLocalDate(), endTime));
			}
			myState.allowUpdateEta = SettingsTableManager.allowUpdateEta();
			myState.etaDate = LocalDateTime.now();
			LocalDateTime eta = sessionBean.getArrivalTimeEstimated();
			// The ETA is now, or the session's estimate if that is later, so the default ETA is
			// not earlier than the moment it was set.
			if (eta != null && eta.isAfter(myState.etaDate)) {
				myState.etaDate = eta;
			}
			myState.startMileage = SettingsTableManager.getStartMileage();
			state = myState;
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle bundle) {
		Dialog dialog;
		switch (id) {
		case MILEAGE:
			// Six digits allow readings up to 999999; the callback stores the reading in the state
			// and shows it on the button.
			dialog = new MultiDigitWheel(this, 6/* digits */,
					new MultiDigitWheel.OnDigitsSetListener() {

						public void onDigitsSet(final MultiDigitWheel view,
								final Long digits) {
							Log.d(TAG, "new reading is :" + digits);
							myState.startMileage = digits.intValue();
							mileageButton.setText(digits.toString());
						}

					}, getString(R.string.startingMileage));
			break;
		case TIMESELECTOR_ID:
			// Android creates a managed dialog once per id, so onPrepareDialog sets its time and
			// title each time it is shown.
			dialog = new TimeWheel(this, id, mTimeSetListener, "");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog,
			final Bundle b) {
		switch (id) {
		case MILEAGE:
			// Reads the value that showMileage put in the bundle.
			Long mileage = b.getLong("mileage");
			((MultiDigitWheel) dialog).setCurrentValue(mileage);
			break;
		case TIMESELECTOR_ID:
			// setTime puts displayTime and title in the bundle.
			LocalTime displayTime = (LocalTime) b.getSerializable("displayTime");
			((TimeWheel) dialog).setTime(displayTime);
			dialog.setTitle(b.getString("title"));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (REQUEST_CODE_DATE_SELECTION == requestCode) {
			if (resultCode != RESULT_OK) {
				Log.i(TAG, "==> result " + resultCode
						+ " from subactivity!  Ignoring...");
				// no need to process. can only have been 'cancelled'
				return;
			}
			// The picker returns an ISO date string, and only its date is applied, so the time of
			// day stays.
			final String isoDate = data
					.getStringExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME);
			LocalDate newDate = DateUtility.parseDate(isoDate);
			saveClickedButton.setText(newDate
					.toString(DateUtility.DAY_DISPLAY_FORMAT));
			// Keeps departure no later than ETA: moving departure to the 12th while ETA is on the
			// 10th sets ETA to the new departure, date and time.
			if (depDateButton == saveClickedButton) {
				// change the actual departure date value and push ahead the
				// eta time too
				myState.departureDate = myState.departureDate
						.withFields(newDate);
				if (myState.departureDate.isAfter(myState.etaDate)) {
					myState.etaDate = myState.departureDate;
				}
			} else if (etaDateButton == saveClickedButton) {
				// Mirror case: an ETA moved before departure drags departure back to it.
				myState.etaDate = myState.etaDate.withFields(newDate);
				if (myState.etaDate.isBefore(myState.departureDate)) {
					myState.departureDate = myState.etaDate;
				}
			}
			// Marks the form changed and redraws the title so it shows the asterisk.
			setFormChanged(true);
			setFormTitle();
		}
	}

	/**
	 * Shared by the time wheel; it replaces the time of whichever time button opened it and keeps
	 * that value's date.
	 */
	private final TimeWheel.OnTimeSetListener mTimeSetListener = new TimeWheel.OnTimeSetListener() {
		public void onTimeSet(final TimeWheel view,
				final LocalTime selectedTime) {
			Log.d(TAG, "Time:" + selectedTime);
			saveClickedButton
					.setText(DateUtility.getDisplayFormat(selectedTime));
			if (saveClickedButton == depTimeButton) {
				// change the actual departure date value and push ahead the
				// eta time too
				myState.departureDate = myState.departureDate
						.withFields(selectedTime);
				// For example, departure set to 15:00 while ETA is 14:00 on the same day makes ETA
				// 15:00 and refreshes its button.
				if (myState.departureDate.isAfter(myState.etaDate)) {
					myState.etaDate = myState.departureDate;
					etaTimeButton.setText(myState.etaDate
							.toString(DateUtility.SIMPLE_TIME_FORMAT));
				}
			} else if (saveClickedButton == etaTimeButton) {
				myState.etaDate = myState.etaDate.withFields(selectedTime);
				if (myState.etaDate.isBefore(myState.departureDate)) {
					// An ETA set earlier than departure moves departure back to it.
					myState.departureDate = myState.etaDate;
					depTimeButton.setText(myState.departureDate
							.toString(DateUtility.SIMPLE_TIME_FORMAT));

				}
			}
			setFormChanged(true);
			setFormTitle();
		}
	};

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.doNavigate:
			myState.startNavigation = isChecked;
			setFormChanged(true);
			break;
		case R.id.etaUpdate:
			myState.allowUpdateEta = isChecked;
			// When the ETA may update itself, the manual arrival row is hidden.
			arrivalDate.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			setFormChanged(true);
			break;
		default:
			break;
		}
	}

	private void resetView() {
		depDateButton.setText(myState.departureDate
				.toString(DateUtility.DAY_DISPLAY_FORMAT));
		depTimeButton.setText(myState.departureDate
				.toString(DateUtility.SIMPLE_TIME_FORMAT));
		etaDateButton.setText(myState.etaDate
				.toString(DateUtility.DAY_DISPLAY_FORMAT));
		etaTimeButton.setText(myState.etaDate
				.toString(DateUtility.SIMPLE_TIME_FORMAT));
		mileageButton.setText(Integer.toString(myState.startMileage));
		doNavigate.setChecked(myState.startNavigation);
		// The row holding the checkbox shows only when the setting enables ETA updates.
		etaCheckBoxRow.setVisibility(SettingsTableManager.allowUpdateEta() ? View.VISIBLE
				: View.GONE);
		allowUpdateETA.setChecked(myState.allowUpdateEta);

	}

	public void setTime(final View button) {
		saveClickedButton = (Button) button;
		Bundle b = new Bundle();
		// The wheel opens on the time now shown on the clicked button.
		b.putSerializable("displayTime",
				DateUtility.parseTime(saveClickedButton.getText().toString()));
		// The title is the arrival-time string only for the ETA button and the departure-time
		// string otherwise.
		b.putString(
				"title",
				BooleanUtils.toString(button.equals(etaTimeButton),
						getString(R.string.arrivalTime),
						getString(R.string.departureTime)));
		showDialog(TIMESELECTOR_ID, b);
	}

	/**
	 * Set the date part
	 * 
	 * @param button
	 */
	public void setDate(final View button) {
		saveClickedButton = (Button) button;
		// The picker title depends on whether the ETA date button was clicked.
		final String selectTitle = getString(saveClickedButton == etaDateButton ? R.string.selectETA
				: R.string.selectDepartureDate);
		final Intent i = new Intent(Intent.ACTION_PICK);
		i.setType(CalendarPickerConstants.CalendarDatePicker.CONTENT_TYPE_DATETIME);
		i.putExtra("title", selectTitle);
		// The picker's initial date comes from the button text; Joda's toDate gives midnight of
		// that day in the default time zone.
		final LocalDate displaydate = DateUtility.parseDate(saveClickedButton
				.getText().toString());
		// epoch value is passed in milliseconds
		i.putExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_EPOCH, (displaydate.toDate()
				.getTime()));
		startActivityForResult(i, REQUEST_CODE_DATE_SELECTION);
	}

	public void showMileage(final View button) {
		Bundle b = new Bundle();
		// The wheel opens on the mileage now shown on the button.
		b.putLong("mileage", Long.parseLong(mileageButton.getText().toString()));
		showDialog(MILEAGE, b);
	}

	public void cancel(final View button) {
		Log.d(TAG, "finish via cancel");
		// Ends the screen without saving anything.
		setResult(RESULT_CANCELED);
		finish();

	}

	public void ok(final View button) {
		// Saves in START_TRAVEL mode; on success the result intent gets startTravelNavigation only
		// when navigation was checked.
		performValidationAndSave(ActivityMode.START_TRAVEL,
				new SaveCompletionHandler() {

					@Override
					public void saveOk(final Intent i) {
						if (((StartTravelStateData) state).startNavigation) {
							i.putExtra("startTravelNavigation", true);
						}
						setResult(RESULT_OK, i);
						finish();
					}
				});
	}

	private void setFormTitle() {
		// Adds "*" to the title while there are unsaved changes.
		this.title.setText(getString(R.string.startTravelJob,
				(isFormChanged() ? "*" : "")));

	}

	@Override
	protected StateData getCurrentFormState() {
		// onCreate and onStart point the inherited state at myState.
		return state;
	}

}
