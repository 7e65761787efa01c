/*
 * Lets the user accept a job by picking an estimated arrival date and time for the session. The
 * date button opens a month calendar picker for a result, and the time button opens a TimeWheel
 * dialog. Both write into the single eta value, mark the form changed and update their button
 * label. onStart fills eta from the session's stored data unless the user has already edited it.
 * OK copies eta into the session bean before the superclass validates and saves, while cancel
 * finishes with RESULT_CANCELED.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.OI.calendarpicker.activity.MonthActivity;
import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.wheels.TimeWheel;

public class AcceptJob extends SessionStateActivity implements View.OnClickListener {

    private static final String TAG = AcceptJob.class.getSimpleName();
    /**
     * Target time selector id
     */
    private static final int TIMESELECTOR_ID = 4;
    /**
     * Request code for the calendar picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_DATE_SELECTION = 1;

    private Button cancel;
    private Button etaDateButton;
    private Button etaTimeButton;
    private Button OK;
    private TextView title;
    /**
     * The date or time button clicked last; its label is parsed back into eta before a picker
     * opens.
     */
    private Button saveClickedButton;
    /**
     * Holds both the date and the time shown on the two buttons; pickers replace only the fields
     * they set.
     */
    LocalDateTime eta;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.acceptjob);
        title = (TextView) findViewById(R.id.screentitle);
        setFormTitle();

        //hide the date text
        TextView dateText = (TextView) findViewById(R.id.dateText);
        dateText.setVisibility(View.GONE);

        //set onClick listeners for the date and time buttons
        etaDateButton = (Button) findViewById(R.id.dateButton);
        etaTimeButton = (Button) findViewById(R.id.timeButton);
        etaDateButton.setOnClickListener(this);
        etaTimeButton.setOnClickListener(this);

        //Set listeners for the cancel and accept buttons
        cancel = (Button) findViewById(R.id.cancelButton);
        cancel.setOnClickListener(this);
        OK = (Button) findViewById(R.id.OKButton);
        OK.setOnClickListener(this);

        // Starts at the current moment; onStart may then replace its date and time with values
        // from the session.
        eta = LocalDateTime.now();
    }

    @Override
    protected void onStart() {
        super.onStart();


        //initialise date
        LocalDateTime estimatedArrival = sessionBean.getArrivalTimeEstimated();
        // The date comes from the stored estimate's date, else the session's visit date, else
        // today.
        LocalDate etaDate =
                ObjectUtils.firstNonNull((estimatedArrival != null ? estimatedArrival
                                .toLocalDate() : sessionBean.getVisitDate()),
                        LocalDate.now());

        //if the user hasn't changed it, the date isn't in the past and doesn't match the stored estimate, refresh it
        if (!isFormChanged() && !etaDate.isBefore(eta.toLocalDate()) && ObjectUtils.notEqual(etaDate.toLocalDateTime(LocalTime.MIDNIGHT), sessionBean.getArrivalTimeEstimated())) {

            //initialise time
            LocalTime etaTime = ObjectUtils.firstNonNull((sessionBean.getArrivalTimeTarget()),
                    LocalTime.now());
            // The date fields are replaced first, then the time fields.
            eta = eta.withFields(etaDate).withFields(etaTime);
        }

        //set current field values
        etaDateButton.setText(eta.toString(DateUtility.DAY_DISPLAY_FORMAT));
        etaTimeButton.setText(eta.toString(DateUtility.SIMPLE_TIME_FORMAT));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case TIMESELECTOR_ID:
            return new TimeWheel(this, id, mTimeSetListener, getString(R.string.arrivalTime));
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle b) {
        switch (id) {
        case TIMESELECTOR_ID:
            // The wheel is set to the time stored under "T" by the time button's click handler.
            LocalTime time = (LocalTime) b.getSerializable("T");
            ((TimeWheel) dialog).setTime(time);
        }
    }

    /**
     * Listener for proposed ETA
     */
    private uk.co.cytarix.android.wheels.TimeWheel.OnTimeSetListener mTimeSetListener = new TimeWheel.OnTimeSetListener() {
        public void onTimeSet(TimeWheel view,
                              LocalTime timeSelected) {
            Log.d(TAG, "Time:" + timeSelected);
            // Only the time fields are replaced; the chosen date stays.
            eta = eta.withFields(timeSelected);
            // The time button is the only one that opens the wheel.
            etaTimeButton.setText(DateUtility.getDisplayFormat(timeSelected));
            // set as dirty
            setFormChanged(true);
            setFormTitle();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
        case REQUEST_CODE_DATE_SELECTION:
            // Cancelling or backing out of the picker leaves eta and the button untouched.
            if (resultCode != Activity.RESULT_OK) {
                Log.i(TAG, "==> result " + resultCode + " from subactivity!  Ignoring...");
                return;
            }
            String isoDate = data.getStringExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME);

            // The picker returns the date as a string extra; only eta's date fields are replaced,
            // so the chosen time stays.
            eta = eta.withFields(DateUtility.parseDate(isoDate));
            // Writes to the date button, the only one that starts the calendar.
            etaDateButton.setText(eta.toString(DateUtility.DAY_DISPLAY_FORMAT));
            // set flag as dirty
            setFormChanged(true);
            setFormTitle();
            break;
        }
    }

    private void setFormTitle() {
        // The acceptJob string takes one argument: "*" while the form is marked changed, ""
        // otherwise.
        title.setText(getString(R.string.acceptJob, this.isFormChanged() ? "*" : ""));
    }

    @Override
    public void onClick(View v) {
        if (v == cancel) {
            Log.d(TAG, "finish via cancel");
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        if (v == OK) {
            Log.d(TAG, "finish via OK");
            performValidationAndSave(ActivityMode.ACCEPT);
        }

        if (v == etaDateButton) {
            saveClickedButton = (Button) v;
            // eta is first synced with the date on the label, so the calendar opens on the date
            // the user sees.
            eta = eta.withFields(DateUtility.parseDate(saveClickedButton.getText().toString()));

            // display month calendar
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setClass(this, MonthActivity.class);
            i.setType(CalendarPickerConstants.CalendarDatePicker.CONTENT_TYPE_DATETIME);
            i.putExtra("title", getString(R.string.selectETA));
            // The initial date is passed as epoch milliseconds; Joda's toDate converts eta using
            // the default time zone.
            i.putExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_EPOCH, eta.toDate().getTime());
            this.startActivityForResult(i, REQUEST_CODE_DATE_SELECTION);
        }

        if (v == etaTimeButton) {
            saveClickedButton = (Button) v;
            Bundle b = new Bundle();
            // eta's time is synced with the label before it is handed to the wheel through the
            // bundle.
            eta = eta.withFields(DateUtility.parseTime(saveClickedButton.getText().toString()));
            b.putSerializable("T", eta.toLocalTime());
            showDialog(TIMESELECTOR_ID, b);
        }
    }

    @Override
    protected String getInstanceIdentifier() {
        return TAG;
    }

    @Override
    protected boolean performValidationAndSave(ActivityMode sender) {
        // The chosen eta is written to the session bean before the superclass validates and saves
        // it.
        sessionBean.setArrivalTimeEstimated(eta);
        return super.performValidationAndSave(sender);
    }

    @Override
    protected SessionStateActivity.StateData getCurrentFormState() {
        return null;
    }
}
