/*
 * Runs a job screen where the user cancels travel: they set an estimated arrival date and time and
 * a message to the controller, then press OK or cancel. The form lives in a serializable
 * CancelTravelStateData kept in the inherited state field. onStart seeds it from the session's
 * estimated arrival, onResume pushes it into the widgets, and onPause and each picker launch
 * rebuild it from the widgets. The calendar picker activity and the time wheel dialog each write
 * their choice into state and into the matching button caption. On OK the ETA read from the
 * widgets is copied into sessionBean before the superclass validation and save run.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormatter;

import uk.co.cytarix.android.OI.calendarpicker.activity.MonthActivity;
import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.phrasebook.PhraseBookListener;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.wheels.TimeWheel;

public class CancelTravel extends SessionStateActivity implements View.OnClickListener {
    /**
     * Logging tag for this class
     */
    private static final String TAG = CancelTravel.class.getSimpleName();
    /**
     * Request code for the calendar month picker; it must stay distinct from the literal 2 that
     * onActivityResult treats as the phrase-book result.
     */
    private static final int REQUEST_CODE_DATE_SELECTION = 1;

    private TextView title;
    private Button etaDateButton;
    private Button etaTimeButton;
    private EditText controllerMessage;
    private Button OK;
    private Button cancel;

    /**
     * Snapshot of the form, restored in onCreate from the Bundle entry keyed by TAG; etaDate
     * carries both the ETA's date and its time of day.
     */
    public static class CancelTravelStateData implements StateData {
        private static final long serialVersionUID = 4295812293287782069L;
        public String message;
        public int textPosition = 0;
        public LocalDateTime etaDate;
    }


    private PhraseBookListener phraseBook;
    private static final int TIMESELECTOR_ID = 4;
    public static final String EXTRA_JOB_ID = "jobID";
    private static DateTimeFormatter DATE_FORMATTER = DateUtility.DAY_DISPLAY_FORMAT;
    private Button saveClickedButton;//used to keepstate of which button was clicked for processing when returnning from subscreens

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.canceltravel);
        this.title = (TextView) findViewById(R.id.screentitle);
        setFormTitle();

        View eta = findViewById(R.id.etaDate);
        // Hides the time label, so the shared date/time row shows only the "ETA:" caption before
        // its two buttons.
        eta.findViewById(R.id.timeText).setVisibility(View.GONE);
        ((TextView) eta.findViewById(R.id.dateText)).setText(R.string.etaColon);

        etaDateButton = (Button) eta.findViewById(R.id.dateButton); // title of button becomes
        etaTimeButton = (Button) eta.findViewById(R.id.timeButton); // date of passed in date and
        // time

        etaDateButton.setOnClickListener(this);
        etaTimeButton.setOnClickListener(this);

        controllerMessage = (EditText) findViewById(R.id.controllermessage);

        controllerMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires for any text change, including the programmatic setText in resetView,
                // which is why resetView saves and restores the changed flag around it.
                setFormChanged(true);
                setFormTitle();
            }

        });

        // The value 2 matches the request-code branch in onActivityResult that passes results back
        // to this listener.
        phraseBook = new PhraseBookListener(this, controllerMessage, 2);

        //listeners for buttons
        cancel = (Button) findViewById(R.id.cancelButton);
        cancel.setOnClickListener(this);
        OK = (Button) findViewById(R.id.OKButton);
        OK.setOnClickListener(this);

        // A restored state stops onStart from replacing it with defaults.
        if (savedInstanceState != null) {
            state = (CancelTravelStateData) savedInstanceState.getSerializable(TAG);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (state == null) {
            CancelTravelStateData myData = new CancelTravelStateData();
            // With no estimated arrival recorded, the ETA falls back to today's date at the target
            // arrival time, so a target of 14:30 gives today at 14:30.
            myData.etaDate = ObjectUtils.firstNonNull(sessionBean.getArrivalTimeEstimated(), LocalDate.now().toLocalDateTime(sessionBean.getArrivalTimeTarget()));
            state = myData;
        }
    }

    @Override
    protected void onPause() {
        // Reads the widgets back before pausing, so typed text and picked values survive into
        // state.
        state = getCurrentFormState();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetView();
    }


    private void resetView() {
        CancelTravelStateData myData = (CancelTravelStateData) state;
        // setText triggers the TextWatcher and would mark the form changed; restoring the earlier
        // flag keeps a plain redisplay from adding the asterisk.
        boolean wasChanged = isFormChanged();
        controllerMessage.setText(myData.message);
        setFormChanged(wasChanged);
        setFormTitle();
        // textPosition must lie within the restored message; getCurrentFormState clamps a negative
        // selection start to 0.
        controllerMessage.setSelection(myData.textPosition);
        etaDateButton.setText(myData.etaDate.toLocalDate().toString(DATE_FORMATTER));
        etaTimeButton.setText(DateUtility.getDisplayFormat(myData.etaDate.toLocalTime()));
    }

    //--- dialog methods

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIMESELECTOR_ID:
                return new TimeWheel(this, id, mTimeSetListener, getString(R.string.eta));
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle b) {

        // Dialogs from showDialog are reused, so the time shown is refreshed on each display from
        // the bundle that onClick built.
        if (id == TIMESELECTOR_ID) {
            LocalTime time = (LocalTime) b.getSerializable("displayTime");
            TimeWheel timeWheel = (TimeWheel) dialog;
            timeWheel.setTime(time);
        }
    }

    private TimeWheel.OnTimeSetListener mTimeSetListener = new TimeWheel.OnTimeSetListener() {
        //returning from time selecter
        @Override
        public void onTimeSet(TimeWheel view, LocalTime selectedTime) {
            // The time button's caption is updated along with state because getCurrentFormState
            // reads captions, not state.
            etaTimeButton.setText(DateUtility.getDisplayFormat(selectedTime));
            ((CancelTravelStateData) state).etaDate = ((CancelTravelStateData) state).etaDate.withFields(selectedTime);
            setFormChanged(true);
            setFormTitle();
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //system menu selected
        return phraseBook.onContextItemSelected(item);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers results before onResume, so values written to state here are shown by
        // resetView when the screen resumes.
        switch (requestCode) {
            case 2:
                phraseBook.phraseBookResult(requestCode, resultCode, data);
                // The message and cursor are copied only when the phrase book reports a change.
                if (phraseBook.isTextChanged()) {
                    ((CancelTravelStateData) state).message = phraseBook.getPhraseString();
                    ((CancelTravelStateData) state).textPosition = phraseBook.getPhraseCursorPosition();
                }
                break;
            case REQUEST_CODE_DATE_SELECTION:
                // test that we returned ok
                if (resultCode != RESULT_OK) {
                    Log.i(TAG, "==> result " + resultCode + " from subactivity!  Ignoring...");
                    return;
                }
                String isoDate = data.getStringExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME);
                LocalDate calDate = DateUtility.parseDate(isoDate);
                ((CancelTravelStateData) state).etaDate = ((CancelTravelStateData) state).etaDate.withFields(calDate);
                this.etaDateButton.setText(calDate.toString(DATE_FORMATTER));
                setFormChanged(true);
                setFormTitle();
                break;
        }
        // Runs after the phrase-book branch and any unmatched request code, so even an unchanged
        // phrase-book return marks the form changed.
        setFormChanged(true);
        setFormTitle();
    }

    private void setFormTitle() {
        // The title string receives "*" while the form has unsaved changes and an empty string
        // otherwise.
        this.title.setText(this.getString(R.string.cancelTravelJob, super.isFormChanged() ? "*" : ""));
    }

    //listeners for buttons
    public void onClick(View v) {
        // These are separate checks, but a view equals at most one button, so only one branch
        // runs.
        if (v == this.cancel) {
            Log.d(TAG, "finish via cancel");
            setResult(RESULT_CANCELED);
            finish();
        }

        if (v == this.OK) {
            Log.d(TAG, "finish via OK");
            performValidationAndSave(ActivityMode.CANCEL_TRAVEL);
        }
        if (v == etaDateButton) {
            this.saveClickedButton = (Button) v;
            // Takes a snapshot before leaving the screen so unsaved edits are not lost.
            state = getCurrentFormState();
            LocalDate eta = ((CancelTravelStateData) state).etaDate.toLocalDate();

            Intent i = new Intent(Intent.ACTION_PICK);
            i.setClass(this, MonthActivity.class);
            i.setType(CalendarPickerConstants.CalendarDatePicker.CONTENT_TYPE_DATETIME);
            i.putExtra("title", getString(R.string.selectETA));
            // The picker receives epoch milliseconds for the start of the ETA day in the default
            // time zone.
            i.putExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_EPOCH, eta.toDate().getTime());
            this.startActivityForResult(i, REQUEST_CODE_DATE_SELECTION);
        }

        if (v == etaTimeButton) {
            this.saveClickedButton = (Button) v;
            state = getCurrentFormState();

            // The bundle carries the current ETA time to onPrepareDialog, which loads it into the
            // wheel.
            Bundle b = new Bundle();
            b.putSerializable("displayTime", ((CancelTravelStateData) state).etaDate.toLocalTime());
            showDialog(TIMESELECTOR_ID, b); //shows etaTime
        }
    }

    /**
     * Override to update sessionBean with latest state from state object
     */
    @Override
    protected boolean performValidationAndSave(ActivityMode mode) {
        // Re-reads the widgets so the session receives exactly the ETA that is displayed.
        state = getCurrentFormState();
        sessionBean.setArrivalTimeEstimated(((CancelTravelStateData) state).etaDate);
        return super.performValidationAndSave(mode);
    }

    protected StateData getCurrentFormState() {
        CancelTravelStateData data = new CancelTravelStateData();
        // now() only provides a base: the parsed date replaces every date field and the parsed
        // time replaces every time field. The result therefore depends on the button captions
        // being readable by parseDate and parseTime in the format they were written.
        data.etaDate = new LocalDateTime().withFields(DateUtility.parseDate(etaDateButton.getText().toString()))
                .withFields(DateUtility.parseTime(etaTimeButton.getText().toString()));
        data.message = controllerMessage.getText().toString();
        // getSelectionStart can be negative when there is no selection, hence the clamp.
        data.textPosition = Math.max(0, controllerMessage.getSelectionStart());
        return data;
    }

    @Override
    protected String getInstanceIdentifier() {
        // Matches the Bundle key that onCreate uses to restore state.
        return TAG;
    }
}
