/*
 * Edits one activity record on a form: a type spinner, buttons for the start and end date and
 * time, and notes with a phrase book. onCreate builds the widgets and gets the bean from one of
 * three places: the database by id, a prepared bean from the timesheet, or a new default. If saved
 * state exists, it restores the bean from there instead. prepareFormData then copies the bean into
 * the widgets. The date picker answers through onActivityResult and the time wheel answers through
 * its listener. Each writes the button text first, then copies the buttons into the bean so that
 * start never falls after end. formChanged drives the title asterisk and the back-press prompt,
 * and saving hands the bean to ActivityValidateStoreTasks.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.OI.calendarpicker.activity.MonthActivity;
import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.model.JobListSelector;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityFormMode;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityStatus;
import uk.co.cytarix.android.activities.jobs.tasks.ActivityValidateStoreTasks;
import uk.co.cytarix.android.activities.phrasebook.PhraseBookListener;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.comparators.CaseInsensitiveStringComparator;
import uk.co.cytarix.android.exceptions.UnknownActivityTypeException;
import uk.co.cytarix.android.tablebeans.lookups.ActivityTypesTableBean;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.wheels.TimeWheel;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * The class itself is the click, spinner and ActivityInterface listener, so the single instance
 * registered in onCreate receives every callback.
 */
public class OtherActivity extends MiderelActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, ActivityInterface {

    /**
     * Bundle key for the serialized bean in saved state; it must match the key read back in
     * onCreate.
     */
    public static final String EXTRA_ACTIVITY_TABLE_BEAN = "activityTableBean";
    /**
     * Intent extra with the stored activity's id; the default of -1 means no stored activity, so a
     * timesheet or new bean is used instead.
     */
    public static final String EXTRA_ACTIVITY_ID = "activityID";
    /**
     * Saved-state key for the caret position in the notes field.
     */
    public static final String EXTRA_TEXT_POSITION = "textPos";
    public static final String EXTRA_FORM_CHANGE_STATE = "formChangeState";
    /**
     * Key used both as an intent extra and as a saved-state key for the form mode, which sets the
     * title and which rows are visible.
     */
    public static final String EXTRA_ACTIVITY_MODE = "activityMode";
    /**
     * Intent extra holding a ready-made bean, used only when the screen opens from the timesheet
     * without an activity id.
     */
    public static final String DEFAULT_TIMESHEET_ACTIVITY = "timesheetActivity";
    private static final String EXTRA_NOTES_CHANGED = "notesChanged";
    private static final String EXTRA_CLICKED_BUTTON = "clickedButton";

    /**
     * Request code for the MonthActivity date picker; phrase book results come back under request
     * code 4 instead.
     */
    private static final int REQUEST_CODE_DATE_SELECTION = 1;
    static final int DATE_DIALOG_ID = 0;
    /**
     * Dialog id passed to showDialog; onCreateDialog builds a TimeWheel only for this id.
     */
    static final int TIMESELECTOR_ID = 4;

    private static final String TAG = OtherActivity.class.getSimpleName();
    /**
     * The record being edited. Date and time changes are written into it as soon as a picker
     * returns, and it is serialized whole on rotation.
     */
    private ActivityTableBean activityBean;
    /**
     * True once the user has altered anything; it adds the asterisk to the title and makes the
     * back button ask before leaving.
     */
    private boolean formChanged = false;


    private EditText activityNotes;
    private Button startDateButton;
    private Button endDateButton;
    private Button startTimeButton;
    private Button endTimeButton;

    private Spinner activityTypeSpinner;
    private ArrayAdapter<String> typesAdapter;
    private TextView title;
    private int activityId;
    /**
     * The date or time button that opened the last picker, so the picker result can be written
     * back to the right button. It is saved by view id so a result that arrives after recreation
     * still finds it.
     */
    private Button saveClickedButton;

    /**
     * Notes are copied into the bean at save time only when this is true, so untouched notes are
     * never overwritten with the field text.
     */
    private boolean notesChanged = false;

    private Context context;
    /**
     * Row holding the start-now checkbox; it stays visible only for a NEW form that did not come
     * from the timesheet.
     */
    private TableRow immediateRow;
    private Button cancel;
    private Button OK;

    /*
     * Phrase Book
     */
    private PhraseBookListener phraseBook;
    /**
     * Caret position in the notes field: restored on resume, updated after a phrase is inserted,
     * and kept across rotation.
     */
    private int textLocation = 0;


    /**
     * Remembered by using OnSaveInstanceState
     */
    private OtherActivityFormMode formMode;

    /**
     * Date parsed from the clicked date button; it is sent to the picker as its starting day.
     */
    LocalDate displayDate = LocalDate.now();
    /**
     * Seconds and millis are zeroed because the buttons show only hours and minutes.
     */
    LocalTime displayTime = LocalTime.now().withSecondOfMinute( 0 )
            .withMillisOfSecond( 0 );
    /**
     * Attached only between onResume and onPause. The notes text set in onCreate therefore does
     * not count as a user edit.
     */
    private TextWatcher notesWatcher;
    /**
     * Callback from the TimeWheel dialog. It updates the button text first, because
     * setActivityBeanTime parses the button text rather than the selected time.
     */
    private TimeWheel.OnTimeSetListener mTimeSetListener =
            new TimeWheel.OnTimeSetListener(){

                @Override
                public void onTimeSet( TimeWheel view, LocalTime selectedTime ){
                    saveClickedButton.setText( DateUtility.getDisplayFormat( selectedTime ) );

                    setActivityBeanTime( saveClickedButton );
                }
            };

    @Override
    protected void onResume(){
        super.onResume();
        activityNotes.addTextChangedListener( notesWatcher );
        activityNotes.setSelection( textLocation );
        // Rewrites the buttons from the bean, so on each return to the foreground they show the
        // bean's current values.
        resetView();
    }

    /**
     * Formats the bean's start and end LocalDateTime into the four buttons, showing the date part
     * and the time part separately.
     */
    private void resetView(){
        startDateButton.setText( activityBean.getStartDate()
                .toString( DateUtility.DAY_DISPLAY_FORMAT ) );
        startTimeButton.setText( activityBean.getStartDate()
                .toString( DateUtility.SIMPLE_TIME_FORMAT ) );
        endDateButton.setText( activityBean.getEndDate()
                .toString( DateUtility.DAY_DISPLAY_FORMAT ) );
        endTimeButton.setText( activityBean.getEndDate()
                .toString( DateUtility.SIMPLE_TIME_FORMAT ) );
    }

    @Override
    protected void onPause(){
        // Detaching here keeps the watcher live only while the screen is in the foreground.
        activityNotes.removeTextChangedListener( notesWatcher );
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ){
        // Writes every value that the saved-state branch of onCreate reads back; keys and types
        // must match on both sides.
        super.onSaveInstanceState( outState );
        Log.d( TAG, "about to save instance state" );
        outState.putBoolean( EXTRA_FORM_CHANGE_STATE, formChanged );
        outState.putSerializable( EXTRA_ACTIVITY_TABLE_BEAN, activityBean );
        outState.putSerializable( EXTRA_ACTIVITY_MODE, formMode );
        outState.putInt( EXTRA_TEXT_POSITION, textLocation );
        outState.putBoolean( EXTRA_NOTES_CHANGED, notesChanged );
        // These literal keys are the same names used for the intent extras in prepareActivityBean.
        outState.putBoolean( "FROM_TIMESHEET", isFromTimesheet );
        outState.putSerializable( "TIMESHEET_DAY", timesheetDay );
        // A View cannot go into a Bundle, so the clicked button is stored by id. NO_ID means no
        // picker has been opened yet.
        outState.putInt( EXTRA_CLICKED_BUTTON,
                saveClickedButton != null ? saveClickedButton.getId() : View.NO_ID );

    }

    @Override
    protected Dialog onCreateDialog( int id ){

        if( id != TIMESELECTOR_ID ){
            return super.onCreateDialog( id );
        }

        return new TimeWheel( this, id, mTimeSetListener, "" );
    }

    @Override
    protected void onPrepareDialog( int id, Dialog dialog, Bundle b ){

        if( id == TIMESELECTOR_ID ){
            // The bundle is the one built by editTime and passed through showDialog; it carries
            // the button's current time and the matching title.
            LocalTime time = (LocalTime)b.getSerializable( "displayTime" );
            ( (TimeWheel)dialog ).setTime( time );
            dialog.setTitle( b.getCharSequence( "title" ) );
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        context = this;
        setContentView( R.layout.otheractivity );

        // Set values for the activity type spinner
        activityTypeSpinner = (Spinner)findViewById( R.id.activityType );

        // The one-element array only tells toArray the element type; a list longer than one
        // element gets a new array.
        String[] typeArray = { "" };
        List<String> typeList = ActivityTypesTableBean
                .getActivityTypeNames();
        CaseInsensitiveStringComparator sorter = new CaseInsensitiveStringComparator();
        // Sorting only affects the display order, because prepareFormData looks up the spinner
        // position by name.
        Collections.sort( typeList, sorter );
        typeArray = typeList.toArray( typeArray );

        // Create an ArrayAdapter using the string array and a default
        // spinner layout
        typesAdapter = new ArrayAdapter<>( this,
                android.R.layout.simple_spinner_item, typeArray );
        // Specify the layout to use when the list of choices appears
        typesAdapter
                .setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

        // Any edit to the notes sets notesChanged and flags the form; only afterTextChanged does
        // work.
        notesWatcher = new TextWatcher(){

            @Override
            public void onTextChanged( CharSequence s, int start, int before,
                    int count ){

            }

            @Override
            public void afterTextChanged( Editable s ){
                notesChanged = true;
                OtherActivity.this.setFormChanged( true );

            }

            @Override
            public void beforeTextChanged( CharSequence s, int start,
                    int count, int after ){
            }
        };

        activityTypeSpinner.setAdapter( typesAdapter );
        activityNotes = (EditText)findViewById( R.id.activityNotes );
        // The 4 passed here matches the request code handled by case 4 in onActivityResult.
        phraseBook = new PhraseBookListener( OtherActivity.this,
                activityNotes, 4 );

        title = (TextView)findViewById( R.id.screentitle );

        startDateButton = (Button)findViewById( R.id.dateButtonStart );
        startTimeButton = (Button)findViewById( R.id.timeButtonStart );
        endDateButton = (Button)findViewById( R.id.dateButtonEnd );
        endTimeButton = (Button)findViewById( R.id.timeButtonEnd );
        immediateRow = (TableRow)findViewById( R.id.immediateStart );
        // The checkbox's state is passed to processActivity on save.
        startNow = (CheckBox)immediateRow.findViewById( R.id.startNow );

        cancel = (Button)findViewById( R.id.cancelButton );
        OK = (Button)findViewById( R.id.OKButton );

        // Registered before prepareFormData sets the selection. onItemSelected compares ids, so
        // that initial selection does not mark the form changed.
        activityTypeSpinner.setOnItemSelectedListener( this );
        cancel.setOnClickListener( this );
        OK.setOnClickListener( this );

        boolean gotFocus = activityTypeSpinner.requestFocus();
        Log.d( TAG, "Spinner got focus " + gotFocus );

        // Load the activity from the intent, or restore it from saved state
        if( savedInstanceState == null ){
            prepareActivityBean();
        } else {
            Log.d( TAG, "Using savedInstanceState" );
            formChanged = savedInstanceState
                    .getBoolean( EXTRA_FORM_CHANGE_STATE );
            activityBean = (ActivityTableBean)savedInstanceState
                    .getSerializable( EXTRA_ACTIVITY_TABLE_BEAN );
            formMode = (OtherActivityFormMode)savedInstanceState
                    .getSerializable( EXTRA_ACTIVITY_MODE );
            textLocation = savedInstanceState.getInt( EXTRA_TEXT_POSITION );
            notesChanged = savedInstanceState.getBoolean( EXTRA_NOTES_CHANGED );
            isFromTimesheet = savedInstanceState.getBoolean( "FROM_TIMESHEET" );
            timesheetDay = (LocalDate)savedInstanceState
                    .getSerializable( "TIMESHEET_DAY" );
            // Defaults to NO_ID when the key is missing, leaving saveClickedButton null.
            int clickedId = savedInstanceState.getInt( EXTRA_CLICKED_BUTTON, View.NO_ID );
            if( clickedId != View.NO_ID ){
                // Rebinds to the new button instance, because the old view object died with the
                // previous activity.
                saveClickedButton = (Button)findViewById( clickedId );
            }
        }

        // Runs in both branches, so the widgets always come from activityBean, whether it was
        // loaded or restored.
        prepareFormData();
    }

    @Override
    public boolean onContextItemSelected( MenuItem item ){
        // Context-menu choices all belong to the phrase book attached to the notes field.
        return phraseBook.onContextItemSelected( item );
    }

    /**
     * The title is chosen by identity: any button other than the start-date button gets the
     * end-date title. The picker answers in onActivityResult under REQUEST_CODE_DATE_SELECTION.
     */
    public void editDate( View v ){
        saveClickedButton = (Button)v;
        String selectTitle = v == startDateButton
                ? getString( R.string.selectActivityStartDate )
                : getString( R.string.selectActivityEndDate );
        // The picker opens on whatever date the button currently shows, not on the bean's date.
        this.displayDate = DateUtility
                .parseDate( saveClickedButton.getText().toString() );
        Intent i = new Intent( Intent.ACTION_PICK );
        i.setClass( this, MonthActivity.class );
        i.setType( CalendarPickerConstants.CalendarDatePicker.CONTENT_TYPE_DATETIME );
        i.putExtra( "title", selectTitle );
        i.putExtra( CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_EPOCH,
                this.displayDate.toDate().getTime() );
        startActivityForResult( i, REQUEST_CODE_DATE_SELECTION );
    }

    /**
     * Records the clicked button and parses its text into displayTime. The title is chosen by
     * identity with the start-time button. The chosen time arrives in mTimeSetListener.
     */
    public void editTime( View v ){
        saveClickedButton = (Button)v;
        Bundle b = new Bundle();
        this.displayTime = DateUtility
                .parseTime( saveClickedButton.getText().toString() );
        b.putSerializable( "displayTime", this.displayTime );
        b.putCharSequence( "title",
                v == startTimeButton ? getString( R.string.startTime )
                        : getString( R.string.endTime ) );
        showDialog( TIMESELECTOR_ID, b );

    }

    @Override
    public void onClick( View v ){

        // The two checks are independent ifs, but a view can match only one button.
        if( v == cancel ){
            Log.d( TAG, "finish via cancel" );
            // OK does not finish the screen here; what follows a save is left to
            // ActivityValidateStoreTasks.
            setResult( RESULT_CANCELED );
            this.finish();
        }

        if( v == OK ){
            performValidationAndSave();
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode,
            Intent data ){

        // A cancel from either the date picker or the phrase book is dropped before dispatch, so
        // the phrase book never sees one.
        if( resultCode == RESULT_CANCELED ){
            Log.v( TAG, "==> result " + resultCode
                    + " from subactivity!  Ignoring..." );
            return;
        }

        switch( requestCode ) {
            case REQUEST_CODE_DATE_SELECTION:
                String isoDate = data
                        .getStringExtra( CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME );
                // The picker returns an ISO date string. It is reformatted for the button before
                // setActivityBeanDate, because that method parses the button text.
                this.displayDate = DateUtility.parseDate( isoDate );

                saveClickedButton.setText(
                        this.displayDate.toString( DateUtility.DAY_DISPLAY_FORMAT ) );
                setActivityBeanDate( saveClickedButton );
            break;

            // Phrase book result
            case 4:
                phraseBook.phraseBookResult( requestCode, resultCode, data );
                if( phraseBook.isTextChanged() ){
                    textLocation = phraseBook.getPhraseCursorPosition();
                    notesChanged = true;
                    setFormChanged( true );
                }

            break;
        }

    }

    @Override
    public void onItemSelected( AdapterView<?> parent, View view, int pos,
            long id ){
        // save the selected activity
        int selectedId;
        String activityName = (String)parent.getItemAtPosition( pos );
        Log.d( TAG, activityName );
        try {
            selectedId = ActivityTypesTableBean
                    .getActivityTypeId( activityName );
            if( selectedId != activityBean.getActivityTypeID() ){
                activityBean.setActivityTypeID( selectedId );
                setFormChanged( true );
            }
        } catch( UnknownActivityTypeException e ) {
            getExceptionReporter().reportException( e );
        }

    }

    @Override
    public void onNothingSelected( AdapterView<?> arg0 ){
    }

    /**
     * When true, the start date button is disabled and a later end date no longer pulls the start
     * date back.
     */
    private boolean isFromTimesheet;
    /**
     * Day passed to activityBean.submit at save time; it is read from the intent only when
     * isFromTimesheet is set.
     */
    private LocalDate timesheetDay;
    private CheckBox startNow;

    /**
     * Load the activity bean either from the database, from the timesheet or
     * as a new default activity.
     */
    private void prepareActivityBean(){

        Intent activation = this.getIntent();
        // The sources are checked in order: a non-negative id loads from the database, otherwise a
        // timesheet launch uses the bean passed in, otherwise a new bean is built.
        activityId = activation
                .getIntExtra( EXTRA_ACTIVITY_ID, -1 );
        formMode = (OtherActivityFormMode)activation
                .getSerializableExtra( EXTRA_ACTIVITY_MODE );
        isFromTimesheet = activation.getBooleanExtra(
                "FROM_TIMESHEET", false );
        if( isFromTimesheet ){
            timesheetDay = (LocalDate)activation
                    .getSerializableExtra( "TIMESHEET_DAY" );
        }

        if( activityId >= 0 ){
            activityBean = ActivityTableBean.getInstance( activityId );
        } else if( isFromTimesheet ){
            activityBean = (ActivityTableBean)activation
                    .getSerializableExtra( DEFAULT_TIMESHEET_ACTIVITY );
            // A timesheet bean is always reset to ENTERED, whatever status it arrived with.
            activityBean.setActivityStatus( OtherActivityStatus.ENTERED );
        } else {
            // New activity: default type, starting and ending now on the due date
            int defaultActivityTypeID = SettingsTableManager.getActivityTypeID();
            Log.d( TAG, "default activity type id = " + defaultActivityTypeID );

            LocalDate dueDate = LocalDate.now();

            // The due date only moves forward. A date-specific selector two days after today gives
            // that later day, while a selector date in the past leaves today.
            JobListSelector selector = (JobListSelector)getIntent()
                    .getSerializableExtra( "dateSelector" );
            if( selector.isDateSpecific() ){
                if( selector.getSelectorDate().isAfter( dueDate ) ){
                    dueDate = selector.getSelectorDate();
                }
            }
            // The due date is combined with the current time truncated to the minute, and start
            // and end are set equal, giving a zero-length activity.
            LocalDateTime now = dueDate.toLocalDateTime( (LocalTime.now())
                    .withSecondOfMinute( 0 ).withMillisOfSecond( 0 ) );
            activityBean = new ActivityTableBean();
            activityBean.setActivityTypeID( defaultActivityTypeID );
            activityBean.setStartDate( now );
            activityBean.setEndDate( now );
            activityBean.setActivityStatus( OtherActivityStatus.ENTERED );
        }
    }

    /**
     * Sets the title and mode-dependent fields first, then fills the spinner, notes and four
     * buttons from the bean.
     */
    private void prepareFormData(){

        setFormTitle();
        setFieldsForMode();

        // Setting the spinner to the task type
        String activityTypeName = ActivityTypesTableBean
                .getActivityTypeName( activityBean.getActivityTypeID() );
        // The position is found by name in the sorted adapter, so the spinner's order never has to
        // match the type ids.
        int pos = typesAdapter.getPosition( activityTypeName );
        activityTypeSpinner.setSelection( pos );

        // This runs during onCreate, before onResume attaches notesWatcher, so filling the notes
        // does not flag the form.
        activityNotes.setText( activityBean.getNotes() );
        // Clamped to the text length. For example, a saved position of 50 in 20 characters of
        // notes becomes 20.
        activityNotes.setSelection( Math.min( textLocation, activityNotes.length() ) );

        startDateButton.setText(
                activityBean.getStartDate().toString( DateUtility.DAY_DISPLAY_FORMAT ) );
        startTimeButton.setText( activityBean.getStartDate()
                .toString( DateUtility.SIMPLE_TIME_FORMAT ) );
        endDateButton.setText(
                activityBean.getEndDate().toString( DateUtility.DAY_DISPLAY_FORMAT ) );
        endTimeButton.setText( activityBean.getEndDate()
                .toString( DateUtility.SIMPLE_TIME_FORMAT ) );
    }

    private void setFieldsForMode(){

        // Need to reset fields dependent on mode.
        if( this.formMode != OtherActivityFormMode.NEW ){
            // The start-now row only makes sense while creating an activity, so every other mode
            // hides it.
            immediateRow.setVisibility( View.GONE );
        }

        if( this.formMode == OtherActivityFormMode.FINISH
                || this.formMode == OtherActivityFormMode.START
                || this.formMode == OtherActivityFormMode.EDIT ){
        }

        // A timesheet entry belongs to one fixed day, so the start date cannot be changed and the
        // start-now row is hidden.
        if( isFromTimesheet ){

            immediateRow.setVisibility( View.GONE );
            startDateButton.setEnabled( false );
        }
    }

    /**
     * Each change of the flag also refreshes the title, so the asterisk always matches
     * formChanged.
     */
    private void setFormChanged( boolean b ){
        formChanged = b;
        setFormTitle();
    }

    private void setFormTitle(){
        if( formChanged ){
            // The title is the mode's text, with " *" appended once there are unsaved changes.
            title.setText( formMode.toString() + " *" );
        } else {
            title.setText( formMode.toString() );
        }
    }

    /**
     * Called after the picker has written the button, and does nothing if the picked date equals
     * the bean's. Suppose start and end both show day 5 and the user picks day 7 for the start.
     * The bean's start becomes day 7 at the start-button time, the end button is pushed to day 7,
     * and the bean's end is rebuilt from the end buttons.
     */
    private void setActivityBeanDate( Button b ){

        if( b == startDateButton
                && dateChanged( b.getText().toString(),
                        activityBean.getStartDate().toLocalDate() ) ){
            activityBean.setStartDate( createInternalDateFromButtonText(
                    b.getText(), startTimeButton.getText() ) );
            // The end side is rebuilt from its buttons only when checkAndResetOtherDate actually
            // moved the end button.
            if( checkAndResetOtherDate( b, endDateButton, true ) ){
                activityBean.setEndDate( createInternalDateFromButtonText(
                        endDateButton.getText(), endTimeButton.getText() ) );
            }
            setFormChanged( true );
        }

        if( b == endDateButton ){
            Log.v( TAG, "End button new value = " + b.getText().toString() );
            if( dateChanged( b.getText().toString(),
                    activityBean.getEndDate().toLocalDate() ) ){
                activityBean.setEndDate( createInternalDateFromButtonText(
                        b.getText(), endTimeButton.getText() ) );
                // From the timesheet the start date is locked, so an end date before it is stored
                // without moving the start.
                if( !isFromTimesheet ){
                    // Can only enter tasks on the same day if from timesheet
                    if( checkAndResetOtherDate( b, startDateButton, false ) ){
                        activityBean.setStartDate(
                                createInternalDateFromButtonText(
                                        startDateButton.getText(),
                                        startTimeButton.getText() ) );
                    }
                }
                setFormChanged( true );
            }
        }
    }

    /**
     * Parses both buttons. With useDateButton true, dateButton is the start and a later start
     * pushes the other button forward. With it false, dateButton is the end and a start after it
     * is pulled back. The copied text comes from dateButton, and a true result tells the caller to
     * rebuild the bean from the buttons.
     */
    private static boolean checkAndResetOtherDate( Button dateButton,
            Button otherDateButton, boolean useDateButton ){
        // If startDate is after end date then set the end date to the
        // start date
        // If endDate is before startDate set startDate to endDate
        boolean result = false;
        LocalDate d1 = DateUtility.parseDate( dateButton.getText().toString() );
        LocalDate d2 = DateUtility
                .parseDate( otherDateButton.getText().toString() );
        if( useDateButton ){
            if( d1.isAfter( d2 ) ){
                result = true;
                otherDateButton.setText( dateButton.getText() );
            }
        } else {
            if( d2.isAfter( d1 ) ){
                result = true;
                otherDateButton.setText( dateButton.getText() );

            }
        }
        return result;
    }

    /**
     * Compares only the calendar day, so picking the same day again leaves the bean and the
     * changed flag alone.
     */
    private static boolean dateChanged( String buttonDate,
            LocalDate activityDate ){
        return !DateUtility.parseDate( buttonDate ).equals( activityDate );
    }

    /**
     * The same pattern as setActivityBeanDate, applied to times: the bean side is rebuilt from the
     * button texts, and the other time button is aligned when needed.
     */
    private void setActivityBeanTime( Button b ){
        if( b == startTimeButton
                && timeChanged( b.getText().toString(),
                        activityBean.getStartDate() ) ){
            activityBean.setStartDate( createInternalDateFromButtonText(
                    startDateButton.getText(), b.getText() ) );
            if( checkAndResetOtherTime( b, endTimeButton, true ) ){
                activityBean.setEndDate( createInternalDateFromButtonText(
                        endDateButton.getText(), endTimeButton.getText() ) );
            }
            setFormChanged( true );
        }

        if( b == endTimeButton
                && timeChanged( b.getText().toString(),
                        activityBean.getEndDate() ) ){
            activityBean.setEndDate( createInternalDateFromButtonText(
                    endDateButton.getText(), b.getText() ) );
            if( checkAndResetOtherTime( b, startTimeButton, false ) ){
                activityBean.setStartDate( createInternalDateFromButtonText(
                        startDateButton.getText(), startTimeButton.getText() ) );
            }
            setFormChanged( true );
        }
    }

    /**
     * Applies only when both date buttons show the same day; across days any time order is valid.
     * It cannot be static because it reads the date buttons. Example on one day: start 14:00
     * against end 13:00 copies 14:00 onto the end button and returns true.
     */
    private boolean checkAndResetOtherTime( Button timeButton,
            Button otherTimeButton, boolean useTimeButton ){
        // If startTime is after end time set the end time to the
        // start time
        // If endTime is before startTime set startTime to endTime
        boolean result = false;
        LocalDate d1 = DateUtility
                .parseDate( startDateButton.getText().toString() );
        LocalDate d2 = DateUtility
                .parseDate( endDateButton.getText().toString() );
        if( !d1.equals( d2 ) ){
            return false;
        }

        LocalTime t1 = DateUtility.parseTime( timeButton.getText().toString() );
        LocalTime t2 = DateUtility
                .parseTime( otherTimeButton.getText().toString() );
        if( useTimeButton ){
            if( t1.isAfter( t2 ) ){
                result = true;
                otherTimeButton.setText( timeButton.getText() );
            }
        } else {
            if( t2.isAfter( t1 ) ){
                result = true;
                otherTimeButton.setText( timeButton.getText() );
            }
        }
        return result;
    }

    /**
     * Compares only the time of day with the bean's stored date-time.
     */
    private static boolean timeChanged( String buttonTime,
            LocalDateTime activityDate ){
        return !DateUtility.parseTime( buttonTime )
                .isEqual( activityDate.toLocalTime() );
    }

    /*
     * Validate and store the activity, starting it immediately if requested.
     */
    protected void performValidationAndSave(){

        // Notes go into the bean only if edited, so an untouched notes field never replaces the
        // stored text.
        if( notesChanged ){
            activityBean.setNotes( activityNotes.getText().toString() );
        }

        // A timesheet entry is submitted for its day before being passed on for validation.
        if( isFromTimesheet ){
            activityBean.submit( timesheetDay );
        }

        ActivityValidateStoreTasks validateStore = new ActivityValidateStoreTasks(
                this, formMode, true );
        // The start-now checkbox is read even when its row is hidden.
        validateStore.processActivity( activityBean, startNow.isChecked() );

    }

    /**
     * Starts from the current LocalDateTime, then overwrites the date fields and then all the time
     * fields, including seconds and millis. Nothing of the current instant is left, so the result
     * depends only on the two texts.
     */
    private static LocalDateTime createInternalDateFromButtonText(
            CharSequence date, CharSequence time ){
        return new LocalDateTime().withFields( DateUtility.parseDate( date.toString() ) )
                .withFields( DateUtility.parseTime( time.toString() ) );
    }

    @Override
    public void onBackPressed(){
        Log.d( TAG, "Handling back button" );
        if( formChanged ){
            // are you sure you don't want to save
            AlertDialog.Builder builder = MiderelAlertDialogBuilder
                    .getBuilder( context );
            builder.setTitle( R.string.saveChanges );
            builder.setCancelable( false ).setPositiveButton(
                    R.string.yes, new DialogInterface.OnClickListener(){

                        public void onClick( DialogInterface dialog,
                                int which ){
                            // The dialog is dismissed before saving so it is not left attached if
                            // the save finishes the activity.
                            dialog.dismiss();

                            // Save the activity to the device.

                            OtherActivity.this.performValidationAndSave();
                        }
                    } );
            builder.setNeutralButton( R.string.no,
                    new DialogInterface.OnClickListener(){

                        public void onClick( DialogInterface dialog,
                                int which ){
                            // Abandon the changes
                            OtherActivity.this.finish();
                        }

                    } );
            builder.setNegativeButton( getString( R.string.cancel ),
                    new DialogInterface.OnClickListener(){

                        public void onClick( DialogInterface dialog, int which ){
                            // cancel the dialog
                            dialog.dismiss();
                        }
                    } );
            builder.create().show();
        } else {
            Log.d( TAG, "Back with no changes handled here" );
            // With nothing changed, the caller is told plainly that nothing happened.
            setResult( RESULT_CANCELED );
            this.finish();
        }
    }

    @Override
    public void reportException( Exception ex ){
        // Sends the exception down the same reporting path that onItemSelected uses for unknown
        // activity types.
        getExceptionReporter().reportException( ex );
    }
}
