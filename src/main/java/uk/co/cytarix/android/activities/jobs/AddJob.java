/*
 * Collects the details of a new job on two tabs, checks them and sends them to the server in a
 * background task. One JobState object holds the job being built: site, equipment, contact, job
 * and service type, order number, due date and to-do text. TabManager creates one view controller
 * per tab, and each controller either copies its widgets into that state (setState, reached
 * through getCurrentFormState) or draws the state back into its widgets (resetView). The state is
 * read from the widgets before a tab change, pause, save, validation, going back or an equipment
 * search, and drawn again on resume and on each tab change. Results from the site, equipment, date
 * and phrase-book pickers come back through onActivityResult to the controller that owns them,
 * which edits the state directly.
 */
package uk.co.cytarix.android.activities.jobs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.OI.calendarpicker.activity.MonthActivity;
import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.EquipJobSvcTypeContext;
import uk.co.cytarix.android.activities.equipment.search.EquipmentBean;
import uk.co.cytarix.android.activities.equipment.search.EquipmentSearch;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.displaybeans.AddJobDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.JobListSelector;
import uk.co.cytarix.android.activities.phrasebook.PhraseBookListener;
import uk.co.cytarix.android.activities.site.SiteBean;
import uk.co.cytarix.android.activities.site.SiteContactBean;
import uk.co.cytarix.android.activities.site.SiteSearch;
import uk.co.cytarix.android.baseclasses.MiderelTabActivity;
import uk.co.cytarix.android.synchronization.jobs.MiderelJobActivityTransactions;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.usewebservice.utils.ClientVersionChecker;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.webmethods.JobAdd;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.android.views.InstantAutoCompleteTextView;
import uk.co.cytarix.android.wheels.TimeWheel;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Implements ValidatableTab so the tab host can call beforeChangeTab before switching. Implements
 * AppCompatCallback because the support toolbar comes from an AppCompatDelegate rather than from
 * an AppCompatActivity base class.
 */
public class AddJob extends MiderelTabActivity implements ValidatingTabHost.ValidatableTab, AppCompatCallback {

    /**
     * Used both as the log tag and as the key under which the form state is saved in the
     * instance-state bundle.
     */
    private static final String TAG = AddJob.class.getSimpleName();

    /**
     * Tab tags; they are also the keys of TabManager's controller map and are compared in
     * createTabContent.
     */
    protected static final String MAIN_TAB = "Details";
    protected static final String OTHER_TAB = "To Do";

    protected TabManager tabManager;
    protected JobState state;

    /**
     * Dialog id of the leave-without-saving prompt. The two ids below are derived from it:
     * JOB_CREATED is 9 and JOB_FAILURE is 11, so all three stay distinct from TIMESELECTOR_ID (4)
     * and the contact dialog id 800.
     */
    private static final int EXIT_OPTIONS = 10;
    private static final int JOB_CREATED = EXIT_OPTIONS - 1;
    private static final int JOB_FAILURE = EXIT_OPTIONS + 1;

    /**
     * Bundle key for the failure text that AddJobTask.after passes to showDialog and
     * onPrepareDialog copies into the failure dialog.
     */
    private static final String MESSAGE = "message";

    private static final int TIMESELECTOR_ID = 4;

    /**
     * Request code for the calendar picker started by editDate; onActivityResult routes it to the
     * main tab's controller.
     */
    private static final int REQUEST_CODE_DATE_SELECTION = 1;

    private ValidatingTabHost tabHost;

    /**
     * Snapshot of the bean taken on a fresh start; onBackPressed compares the live bean with it to
     * decide whether to ask before leaving.
     */
    private AddJobDisplayBean origBean;

    private Button saveClickedButton;

    /**
     * Error texts from a resource array; isValid reads indices 0 to 4, so the array needs at least
     * five entries.
     */
    private String[] messages;

    private Toolbar toolbar;

    /**
     * Only the time-of-day fields of the due date change; the date is kept.
     */
    private final TimeWheel.OnTimeSetListener mTimeSetListener =
            new TimeWheel.OnTimeSetListener() {
                // Writes the picked time into both the button and the bean.
                // MainViewController.setState later rebuilds the due date from the button text, so
                // the two have to stay in step.
                public void onTimeSet(final TimeWheel view,
                                      final LocalTime selectedTime) {
                    tabManager.getMainHandler().dueTimeButton.setText(DateUtility
                            .getDisplayFormat(selectedTime));
                    // withFields with a LocalTime replaces the hour, minute, second and
                    // millisecond together. For example, a due date of 5 March 09:00 with 14:30
                    // picked becomes 5 March 14:30.
                    state.bean.dueDate = state.bean.dueDate.withFields(selectedTime);
                }
            };
    /**
     * Created in onCreate with this activity as its callback; it supplies the content view and the
     * support action bar.
     */
    public AppCompatDelegate delegate;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The delegate is created after super.onCreate, and the layout is set through it, so the
        // toolbar and tab host lookups below find their views.
        super.onCreate(savedInstanceState);
        delegate = AppCompatDelegate.create(this, this);
        delegate.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.validating_tab_content);

        toolbar = (Toolbar) findViewById(R.id.titletoolbar);
        delegate.setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.screentitle)).setText(R.string.createNewJob);

        // We will use our own tabhost to manage this!
        tabHost = getTabHost();

        // TabManager's constructor registers itself on the tabHost field, so tabHost must be
        // assigned before this call.
        tabManager = new TabManager(this);
        // Both tabs share the same content factory; TabManager.createTabContent picks the
        // controller by the tab tag.
        tabHost.addTab(tabHost.newTabSpec(MAIN_TAB).setIndicator(createIndicator(this, R.string.details))
                .setContent(tabManager));
        tabHost.addTab(tabHost.newTabSpec(OTHER_TAB).setIndicator(createIndicator(this, R.string.toDo))
                .setContent(tabManager));

        // Move the tab content to the top of its parent
        final FrameLayout tabContent = tabHost.getTabContentView();
        final ViewGroup parent = (ViewGroup) tabContent.getParent();
        parent.removeView(tabContent);
        parent.addView(tabContent, 0);

        // Loaded once here and indexed by isValid.
        messages = getResources().getStringArray(R.array.addJobErrors);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // getCurrentFormState first copies any unsaved widget edits into the state, so a recreated
        // activity gets back what was on screen.
        outState.putSerializable(TAG, getCurrentFormState());
    }

    @Override
    protected void onRestoreInstanceState(final Bundle inState) {
        super.onRestoreInstanceState(inState);
        if (inState != null) {
            // A restored, non-null state makes onStart skip building a fresh one.
            state = (JobState) inState.getSerializable(TAG);
        }
    }

    @Override
    protected void onStart() {
        // Builds the starting state only when nothing was restored. Example: if the "dateSelector"
        // extra names a specific date three days ahead, the job is due that day at the current
        // time; a specific date in the past, or no specific date, gives today at the current time.
        super.onStart();
        /*
         * We only do this when things have been reset, so it is only run on a
         * fresh creation!
		 */
        if (state == null) {
            JobState myState = new JobState();
            myState.bean = new AddJobDisplayBean();
            // The caller must supply this extra; the code dereferences the selector without a null
            // check.
            JobListSelector selector = (JobListSelector) getIntent().getSerializableExtra("dateSelector");
            LocalDate dueDate = LocalDate.now();
            if (selector.isDateSpecific() && selector.getSelectorDate().isAfter(dueDate)) {
                dueDate = selector.getSelectorDate();
            }
            myState.bean.dueDate = dueDate.toLocalDateTime(LocalTime.now());
            // Restored by nothing in this activity; the tab host itself decides the shown tab.
            myState.currentPage = MAIN_TAB;

            state = myState;
            // Kept as a separate object so later edits to state.bean can be detected by the equals
            // check in onBackPressed.
            origBean = (AddJobDisplayBean) ObjectUtils.clone(myState.bean);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws the state into every tab created so far. Because onActivityResult runs before
        // onResume, picker results already written into the state are shown here.
        tabManager.resetViews(state);
    }

    @Override
    protected void onPause() {
        // Reads the widgets before super.onPause, while they still hold the user's input.
        state = getCurrentFormState();
        super.onPause();
    }

    /**
     * The three action-mode callbacks are required by AppCompatCallback. None of them does
     * anything, and the last returns null so the delegate starts the action mode itself.
     */
    @Override
    public void onSupportActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {

    }

    @Nullable
    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback callback) {
        return null;
    }

    /**
     * Utility method to create dialogs when needed
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Each managed dialog is built once per id here. Any content that changes between showings
        // is filled in by onPrepareDialog.
        switch (id) {
            case EXIT_OPTIONS:
                return getExitDialog();
            // A single TimeWheel serves every showing; editTime's bundle supplies its time and
            // title each time it is shown.
            case TIMESELECTOR_ID:
                return new TimeWheel(this, id, mTimeSetListener,
                        getResources().getString(R.string.dueTime));
            // Id 800 is the contact picker shown by chooseContact; it is built by the main tab's
            // controller because that controller owns the contact adapter.
            case 800:
                return tabManager.getMainHandler().getContactDialog();
            case JOB_FAILURE:
                return getFailureDialog();
            case JOB_CREATED:
                return getCompletionDialog();
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Utility method to prepare dialogs as needed
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog,
                                   final Bundle b) {
        // Runs before every showing of a managed dialog. The bundle is the one passed to
        // showDialog: editTime fills it for the time wheel and AddJobTask.after fills it for the
        // failure dialog. chooseContact passes no bundle, which is safe because the 800 branch
        // does not read it.
        switch (id) {
            case TIMESELECTOR_ID:
                LocalTime displayTime = (LocalTime) b.getSerializable("displayTime");
                ((TimeWheel) dialog).setTime(displayTime);
                dialog.setTitle(b.getString("title"));
                break;
            case JOB_FAILURE:
                ((AlertDialog) dialog).setMessage(b.getString(MESSAGE));
                break;
            case 800:
                tabManager.getMainHandler().resetContactDialog(dialog);
                break;
            default:
                /* nothing needed */
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Only menu items in group 970 belong to the to-do tab's phrase book; any other item
        // returns false so normal handling carries on.
        if (item.getGroupId() != 970) {
            return false;
        } else {
            return tabManager.getOtherHandler().onContextItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        // A cancelled result returns early, so super.onActivityResult is not called for it either.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Request code 94 comes from siteSearch, 89 from equipSearch and
        // REQUEST_CODE_DATE_SELECTION from editDate; all three go to the details controller. Code
        // 2 is the one OtherViewController gives its PhraseBookListener. The controllers only
        // change the state, and onResume redraws the widgets afterwards.
        switch (requestCode) {
            case 89:
            case 94:
                tabManager.getMainHandler().handleActivityResult(requestCode, resultCode, data);
                break;
            case (2):
                tabManager.getOtherHandler().handleActivityResult(requestCode, resultCode, data);
                break;
            case REQUEST_CODE_DATE_SELECTION:
                tabManager.getMainHandler().handleActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addjobmenu, menu);
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the create item is handled; anything else returns false.
        switch (item.getItemId()) {
            case R.id.create:
                // Reads the form, validates it and, if it passes, sends the job in the background.
                validateAndCreate();
                return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co
     * .cytarix.android.activities.jobs.ValidatingTabHost.ValidatableTab
     * #beforeChangeTab(int)
     */
    @Override
    public void beforeChangeTab(final int index) {
        // Saves the current tab's widgets before switching, so the next tab's resetView, run from
        // TabManager.onTabChanged, sees up-to-date values.
        state = getCurrentFormState();
        getTabHost().changeTab(index);
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cytarix.android.activities.jobs.ValidatingTabHost.
     * ValidatableTab#getTabHost()
     */
    @Override
    public ValidatingTabHost getTabHost() {
        // Assumes the layout's tab host is a ValidatingTabHost; with any other TabHost this cast
        // throws ClassCastException.
        return (ValidatingTabHost) super.getTabHost();
    }

    /*
     * (non-Javadoc)
     *
     * @see uk.co.cytarix.android.activities.jobs.ValidatingTabHost.
     * ValidatableTab#onTabChanged()
     */
    @Override
    public void onTabChanged() {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The form is read first, so edits not yet copied into the state count as changes. Leaving
        // without a prompt depends on AddJobDisplayBean.equals reporting an untouched form as
        // equal to origBean.
        state = getCurrentFormState();
        if (state.bean.equals(origBean)) {
            super.onBackPressed();
        } else {
            showDialog(EXIT_OPTIONS);
        }
    }

    /**
     * Yes closes the activity with RESULT_CANCELED; No just closes the prompt and keeps the form.
     * Setting cancelable to false means the back key cannot dismiss it.
     */
    private Dialog getExitDialog() {
        return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.newJob)
                .setMessage(R.string.reallyCancel).setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Shown after the server accepts the job. OK hands RESULT_OK back to the caller and closes the
     * screen.
     */
    private Dialog getCompletionDialog() {
        return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.newJobCreated)
                .setMessage(R.string.toBeDownloaded).setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).create();
    }

    /**
     * Created with an empty message; onPrepareDialog sets the real text each time it is shown. OK
     * only closes the dialog, so the user can correct the form and try again.
     */
    private Dialog getFailureDialog() {
        return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.problemCreatingJob)
                .setMessage("").setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                }).create();
    }

    private void validateAndCreate() {
        // The state is refreshed before checking, so isValid judges what is on screen.
        state = getCurrentFormState();
        if (isValid()) {
            createJob();
        }
    }

    private void createJob() {
        // A new task is made for each send because an AsyncTask can be executed only once.
        new AddJobTask(this).execute(state.bean);
    }

    /**
     * @return true if all is well
     */
    private boolean isValid() {
        // The checks run in order and stop at the first failure, which shows messages[0] to
        // messages[4] in turn. The warranty case is handled differently: it asks for confirmation
        // and returns false itself.
        if (state.bean.site.isNew()) {
            Dialogs.showMessageWithOK(this, messages[0], R.string.cannotCreateJob, false);
            return false;
        }
        if (state.bean.site.isOrderNoRequiredBeforeJob() && StringUtils.isEmpty(state.bean.orderNo)) {
            Dialogs.showMessageWithOK(this, messages[1], R.string.cannotCreateJob, false);
            return false;
        }
        LocalDateTime now = LocalDateTime.now();
        // Allows six minutes of slack for time spent filling the form. Example: at 10:00 a due
        // time of 09:54 passes, but 09:53 is before 09:54 and is rejected.
        if (state.bean.dueDate.isBefore(now.minusMinutes(6))) {
            Dialogs.showMessageWithOK(this, messages[2], R.string.cannotCreateJob, false);
            return false;
        }
        // A job type that needs equipment cannot go ahead with a new, unchosen equipment bean.
        if (state.bean.jobType.isEquipValue() && state.bean.equipment.isNew()) {
            Dialogs.showMessageWithOK(this, messages[3], R.string.cannotCreateJob, false);
            return false;
        }
        // now is reused as the upper limit one month ahead. Joda clamps the day, so 31 January
        // 10:00 becomes 28 or 29 February 10:00, and a due date after that is rejected.
        now = now.plusMonths(1);
        if (state.bean.dueDate.isAfter(now)) {
            Dialogs.showMessageWithOK(this, messages[4], R.string.cannotCreateJob, false);
            return false;
        }
        // Applies only when an equipment code is set, the equipment is under warranty and the job
        // type id is not the configured warranty type. jobType comes from the spinner selection
        // read in setState.
        if (StringUtils.isNotEmpty(state.bean.equipment.getEquip()) &&
                state.bean.equipment.isWarranty() && state.bean.jobType.getJobTypeID().intValue() !=
                SettingsTableManager.getWarrantyJobTypeId()) {
            Dialogs.newOkCancelDialog(this, R.string.equipmentUnderWarranty, R.string.equipmentUnderWarrantyMessage,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel leaves the form as it is; OK sends the job without running
                            // these checks again.
                            switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    createJob();
                                    break;
                                default:
                            }
                        }
                    }).show();
            // Returns false so validateAndCreate does not send as well; sending now waits for the
            // user's choice.
            return false;
        }
        return true;
    }

    /**
     * Return an instance of JobState containing the current screen's data.
     *
     * @return the state data
     */
    public JobState getCurrentFormState() {
        // Every controller writes into the same JobState object, which is then returned, so
        // callers that assign the result back to state keep the same instance.
        return tabManager.getCurrentFormState(state);
    }

    /**
     * The chosen site comes back with request code 94 and is handled by
     * MainViewController.siteSelected.
     */
    public void siteSearch(final View view) {
        Intent intent = new Intent(this, SiteSearch.class);
        startActivityForResult(intent, 94);
    }

    public void equipSearch(final View view) {
        // Refreshed so that the current site and job type are the ones passed to the search.
        state = getCurrentFormState();
        Intent intent = new Intent(this, EquipmentSearch.class);
        intent.putExtra("SiteID", state.bean.site.getCustomerId());
        intent.putExtra("siteName", state.bean.site.getName());
        intent.putExtra("serviceType", state.bean.jobType.isService());
        // The result comes back with request code 89. It carries either a picked bean or only the
        // id of newly added equipment.
        startActivityForResult(intent, 89);
    }

    public void editDate(final View view) {
        saveClickedButton = (Button) view;
        // Opens the calendar picker at the current due date, passed as epoch milliseconds. toDate
        // interprets the local date-time in the default time zone.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setClass(this, MonthActivity.class);
        i.setType(CalendarPickerConstants.CalendarDatePicker.CONTENT_TYPE_DATETIME);
        i.putExtra("title", getString(R.string.selectDueDate));
        i.putExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_EPOCH,
                state.bean.dueDate.toDate().getTime());
        startActivityForResult(i, REQUEST_CODE_DATE_SELECTION);
    }

    public void editTime(final View view) {
        saveClickedButton = (Button) view;
        Bundle b = new Bundle();
        // onPrepareDialog reads these two values to set the wheel's time and title.
        b.putSerializable("displayTime", state.bean.dueDate.toLocalTime());
        b.putString("title", getString(R.string.dueTime));
        showDialog(TIMESELECTOR_ID, b);
    }

    public void chooseContact(final View view) {
        // Dialog 800 is built by MainViewController.getContactDialog and refreshed by
        // resetContactDialog before each showing.
        showDialog(800);
    }

    /**
     * ACTION_CALL needs the call-phone permission; the lint check is suppressed, and any exception
     * from starting the call, such as a SecurityException, is caught and logged. Example: a field
     * holding only spaces trims to nothing, giving "tel:" of length 4, so the toast is shown
     * instead.
     */
    @SuppressLint("MissingPermission")
    public void makeCall(final View view) {
        try {
            String number = "tel:" + tabManager.getMainHandler().phone.getText().toString().trim();
            // Anything beyond the "tel:" prefix counts as a number
            if (number.length() > 4) {
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(number)));
            } else {
                Toast.makeText(this, R.string.noPhoneNumber, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to make call", e);
        }
    }


    /**
     * Holds the whole screen's data and is written into the saved-instance bundle, so every field
     * it holds has to be serializable. isServiceJob answers from the job type and needs jobType to
     * be set.
     */
    public static class JobState implements SessionStateActivity.StateData, EquipJobSvcTypeContext {

        private static final long serialVersionUID = 1L;

        public AddJobDisplayBean bean;
        /**
         * Set to the details tab on a fresh start; no other code shown here reads it back.
         */
        public String currentPage;

        /**
         * Cursor position in the to-do field. OtherViewController stores it in setState and puts
         * it back in resetView.
         */
        public int textPosition = 0;

        @Override
        public boolean isServiceJob() {
            return bean.jobType.isService();
        }
    }


    /**
     * A static nested class, so it holds no hidden reference to the activity; it reaches the
     * screen only through the context that BetterAsyncTask passes in. Flow: before shows a
     * progress dialog, doCheckedInBackground sends the job, and then after shows the outcome or
     * handleError reports an exception.
     */
    public static class AddJobTask extends BetterAsyncTask<AddJobDisplayBean, Void, MiderelWebResponse> {

        private WebServerAvailability serverStatus;
        private ProgressDialog progress;

        public AddJobTask(Activity context) {
            super(context);
        }

        @Override
        protected MiderelWebResponse doCheckedInBackground(final Context context,
                                                           final AddJobDisplayBean... params) throws Exception {
            // Runs before anything is sent. An exception thrown here or later in this method ends
            // up in handleError instead of after.
            ClientVersionChecker.check();
            // Equipment added on the way, not yet known to the server, is sent first so the job can name it.
            if (!params[0].equipment.isNew() && Integer.valueOf(0).equals(params[0].equipment.getServerEquipId())) {
                new MiderelJobActivityTransactions().processActivityTransactions(ApplicationContext.getContext().getDBManager());
            }
            // Only the first parameter is used; createJob always passes exactly one bean.
            return JobAdd.newJob(params[0]);
        }

        protected void before(Context context) {
            super.before(context);
            // Cancelling the progress dialog, for example with the back key, also cancels the task
            // with interruption allowed, and onCancelled then dismisses it.
            progress = PlainProgressDialog.showWithMessage(context, R.string.sendingData);
            progress.setCancelable(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                    cancel(true);
                }
            });
        }

        protected void after(final Context context,
                             final MiderelWebResponse webResponse) {
            progress.dismiss();
            // The defaults mean a server that was not reached cleanly counts as a failure with no
            // server message.
            boolean addJobResult = false;
            String failMsg = "";
            if (webResponse.serverStatus.isServerClean()) {
                addJobResult = webResponse.getBooleanProperty("JobAddResult");
                failMsg = webResponse.getStringProperty("FailureMessage");
            }
            // The dialogs are the activity's managed dialogs, so context has to be the AddJob
            // activity that started the task. Example: a clean response with JobAddResult false
            // and an empty FailureMessage shows the serverContactedNoResponse text.
            if (addJobResult) {
                ((Activity) context).showDialog(JOB_CREATED);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(MESSAGE, StringUtils.isEmpty(failMsg) ? context
                        .getString(R.string.serverContactedNoResponse) : failMsg);
                ((Activity) context).showDialog(JOB_FAILURE, bundle);
            }
        }

        @Override
        protected void onCancelled() {
            // Dismisses the progress dialog opened in before, since a cancelled task does not
            // reach after.
            progress.dismiss();
            super.onCancelled();
            Log.d(TAG, "Task Cancelled!");
        }

        @Override
        protected void handleError(final Context context, final Exception exception) {
            // Only a toast is shown; the form stays open with its data so the user can retry.
            progress.cancel();
            Toast.makeText(context, R.string.serverErrorTellAdmin, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Controls the to-do tab: a single text field with a phrase book attached. Every edit is
     * copied into the shared state as it is typed.
     */
    static class OtherViewController extends ViewController {

        private PhraseBookListener phraseBook;
        private EditText toDo;

        private final AddJob context;

        public OtherViewController(final AddJob c, final int layoutId) {
            super(c, layoutId);
            this.context = c;
        }

        @Override
        public void setUp(final SessionStateActivity.StateData state) {
            // onTabChanged calls setUp on every switch, so this guard makes sure the view lookups
            // and listeners are set up only once.
            if (setUpCompleted) {
                return;
            }
            final Activity viewContext = getContext();
            // Looking up through the activity works only after this tab's layout has been created
            // by TabManager.createTabContent.
            toDo = (EditText) viewContext.findViewById(R.id.todo);

            // Request code 2 must match the case that AddJob.onActivityResult routes to this
            // controller.
            phraseBook = new PhraseBookListener(viewContext, toDo, 2);

            toDo.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(
                        final CharSequence s, final int start, final int before,
                        final int count) {
                }

                public void beforeTextChanged(final CharSequence s,
                                              final int start, final int count, final int after) {
                }

                public void afterTextChanged(final Editable s) {
                    // Writes into the activity's current state, which is the object that
                    // getCurrentFormState later fills in and returns.
                    context.state.bean.toDo = s.toString();
                }
            });
            setUpCompleted = true;
        }

        @Override
        public void resetView(final SessionStateActivity.StateData state) {
            if (state == null) {
                return;
            }
            JobState myState = (JobState) state;
            toDo.setText(myState.bean.toDo);
            // The saved position must lie within the restored text, or EditText.setSelection
            // throws.
            toDo.setSelection(myState.textPosition);
        }

        @Override
        public void setState(final SessionStateActivity.StateData state) {
            JobState data = (JobState) state;
            data.bean.toDo = toDo.getText().toString();
            int textPos = toDo.getSelectionStart();
            // getSelectionStart gives -1 when the field has no selection, and that is stored as 0.
            data.textPosition = textPos == -1 ? 0 : textPos;
        }

        @Override
        public void handleActivityResult(final int requestCode,
                                         final int resultCode, final Intent data) {
            switch (requestCode) {
                case (2):
                    phraseBook.phraseBookResult(requestCode, resultCode, data);
                    // The state is updated only when the phrase book reports a change; onResume
                    // then draws the new text and cursor into the field.
                    if (phraseBook.isTextChanged()) {
                        context.state.bean.toDo = phraseBook.getPhraseString();
                        context.state.textPosition = phraseBook.getPhraseCursorPosition();
                    }
                    break;
                default:
                    super.handleActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Called by AddJob for context-menu items in group 970.
         */
        public boolean onContextItemSelected(final MenuItem item) {
            return phraseBook.onContextItemSelected(item);
        }
    }

    /**
     * Controls the details tab: site and address, contact with phone and call button, equipment,
     * job type and service type spinners, order number, and due date and time buttons. Site,
     * equipment and contact beans travel between the widgets and the state through view tags and
     * the contact adapter. Picking a job type narrows the service types offered.
     */
    static class MainViewController extends ViewController {

        private final AddJob context;

        private TextView contactLabel;
        private TextView phoneLabel;
        private TextView svcSpinnerLabel;
        private Button dueDateButton;
        private Button dueTimeButton;
        private Button site;
        private TextView address;
        private InstantAutoCompleteTextView contactName;
        private EditText phone;
        private Button equip;
        private TextView orderNo;
        private Spinner svcSpinner;
        private Spinner typeSpinner;
        private ImageButton contactButton;
        private ImageButton callButton;

        private AddJobSupport.ContactListAdapter contactAdapter;
        private AddJobSupport.JobTypeAdapter jobTypeAdapter;
        private AddJobSupport.ServiceTypeAdapter svcTypeAdapter;

        public MainViewController(final AddJob context, final int layoutId) {
            super(context, layoutId);
            this.context = context;
        }

        @Override
        public void setUp(final SessionStateActivity.StateData state) {

            if (setUpCompleted) {
                return;
            }

            final Activity viewContext = getContext();

            site = (Button) viewContext.findViewById(R.id.site);
            address = (TextView) viewContext.findViewById(R.id.siteaddress);
            phone = (EditText) viewContext.findViewById(R.id.phone);
            // The call button is enabled only while the phone field holds any text. The watcher
            // uses callButton, which is looked up further down; that is fine because no text
            // change happens before setUp finishes.
            phone.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(
                        final CharSequence s, final int start, final int before,
                        final int count) {
                }

                @Override
                public void beforeTextChanged(
                        final CharSequence s, final int start, final int count,
                        final int after) {
                }

                @Override
                public void afterTextChanged(
                        final Editable s) {
                    callButton.setClickable(s.length()>0);
                    callButton.setEnabled(s.length()>0);
                }
            });
            phoneLabel = (TextView) viewContext.findViewById(R.id.phoneLabel);
            contactLabel = (TextView) viewContext.findViewById(R.id.contactLabel);

            typeSpinner = (Spinner) viewContext.findViewById(R.id.typespinner);
            // Tints the spinner background black, with SRC_ATOP drawing the colour over the
            // drawable's own pixels.
            typeSpinner.getBackground().setColorFilter(context.getResources().getColor(R.color.black),
                    PorterDuff.Mode.SRC_ATOP);
            jobTypeAdapter = new AddJobSupport.JobTypeAdapter(getContext());
            typeSpinner.setAdapter(jobTypeAdapter);
            // Selecting a job type filters the service types to it. When the filter finishes and
            // the type is a service job, the service type becomes the job type's default, or the
            // equipment's default if that is null, and the service spinner moves to it.
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    final JobTypeTableBean jobType = (JobTypeTableBean) parent
                            .getItemAtPosition(pos);

                    svcTypeAdapter.getFilter()
                            .filter(jobType, new Filter.FilterListener() {
                                @Override
                                public void onFilterComplete(int count) {
                                    if (jobType.isService()) {
                                        context.state.bean.svcType = (SvcTypeTableBean) ObjectUtils
                                                .defaultIfNull(jobType.defaultSvcType,
                                                        context.state.bean.equipment.getDefaultSvcType());
                                        svcSpinner
                                                .setSelection(svcTypeAdapter
                                                        .getPosition(context.state.bean.svcType));
                                    }
                                }
                            });
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            svcSpinnerLabel = (TextView) viewContext.findViewById(R.id.svctypespinnerlabel);
            svcSpinner = (Spinner) viewContext.findViewById(R.id.servicetypespinner);
            svcSpinner.getBackground().setColorFilter(context.getResources().getColor(R.color.black),
                    PorterDuff.Mode.SRC_ATOP);
            final TableRow svcSpinnerRow = (TableRow) viewContext.findViewById(R.id.servicetypespinnerrow);
            // After each filter the service row is shown and enabled only when at least one
            // service type is left; with zero it is hidden with GONE.
            svcTypeAdapter = new AddJobSupport.ServiceTypeAdapter(getContext(), new AddJobSupport.ServiceTypeListener() {
                @Override
                public void serviceTypeCount(int count) {
                    svcSpinnerRow.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    svcSpinnerLabel.setEnabled(count > 0);
                    svcSpinner.setEnabled(count > 0);
                }
            });
            svcSpinner.setAdapter(svcTypeAdapter);
            svcSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    // The value is discarded; setState reads the service spinner's selection
                    // directly.
                    parent.getItemAtPosition(pos);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            contactName = (InstantAutoCompleteTextView) viewContext.findViewById(R.id.contact_edit);
            contactName.setThreshold(0);
            contactAdapter = new AddJobSupport.ContactListAdapter(
                    getContext());
            contactName.setAdapter(contactAdapter);
            contactName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A contact picked from the suggestions goes straight into the state and fills
                    // the name, the tag and the phone field. The call button follows whether the
                    // contact has a phone number.
                    SiteContactBean contact = (SiteContactBean) parent.getItemAtPosition(position);
                    context.state.bean.contact = contact;
                    contactName.setTag(contact);
                    contactName.setText(contact.getName());
                    phone.setText(contact.getPhone());
                    callButton.setEnabled(StringUtils.isNotEmpty(contact.getPhone()));
                    callButton.setClickable(StringUtils.isNotEmpty(contact.getPhone()));
                }
            });

            contactButton = (ImageButton) viewContext.findViewById(R.id.contact);
            callButton = (ImageButton) viewContext.findViewById(R.id.callButton);
            equip = (Button) viewContext.findViewById(R.id.equip);
            dueDateButton = (Button) viewContext.findViewById(R.id.dateButton);
            dueTimeButton = (Button) viewContext.findViewById(R.id.timeButton);
            orderNo = (TextView) viewContext.findViewById(R.id.orderno);

            // Placeholder text only; resetView overwrites both buttons from the state's due date.
            LocalDateTime date = LocalDateTime.now();
            dueDateButton.setText(DateUtility.getDisplayFormat(date.toLocalDate()));
            dueTimeButton.setText(DateUtility.getDisplayFormat(date.toLocalTime()));

            setUpCompleted = true;
        }

        @Override
        public void resetView(final SessionStateActivity.StateData state) {
            if (state == null) {
                return;
            }
            final JobState data = (JobState) state;
            // setState reads the site back from this tag, so the tag has to hold the bean and not
            // just its name.
            site.setTag(data.bean.site);
            site.setText(data.bean.site.getName());
            address.setText(data.bean.site.getMultilineAddress());

            // The contact adapter is rebuilt from the current site's contacts on every reset.
            contactAdapter = new AddJobSupport.ContactListAdapter(this.context,contactName,data.bean.site.contacts);
            contactName.setText(data.bean.contact.getName());
            contactName.setListSelection(contactAdapter.getPosition(data.bean.contact));
            phone.setText(data.bean.contact.telephone);

            equip.setTag(data.bean.equipment);
            equip.setText(data.bean.equipment.getEquip());

            // With no job-type list on the equipment, the full default list is used and the stored
            // job type is selected, or the configured default when none is stored. Otherwise the
            // list is narrowed to the equipment's job types.
            List<JobTypeTableBean> jobTypes = data.bean.equipment.jobTypes;
            if (jobTypes == null) {
                jobTypeAdapter.getFilter().defaultFilter(
                        new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                if(data.bean.jobType !=null){
                                    typeSpinner.setSelection(jobTypeAdapter.getPosition(data.bean.jobType));
                                }
                                else{
                                    // The default is also written into origBean, because setState
                                    // will read it back from the spinner; this lets an untouched
                                    // form still equal origBean in onBackPressed.
                                    JobTypeTableBean defaultJobType = JobTypeTableBean.getInstance(SettingsTableManager.getDefaultJobTypeID());
                                    typeSpinner.setSelection(jobTypeAdapter.getPosition(defaultJobType));
                                    ((AddJob)getContext()).origBean.jobType = defaultJobType;
                                }
                            }
                        });
            } else {
                jobTypeAdapter.getFilter().filter(data.bean.equipment.jobTypes,
                        new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int count) {
                                typeSpinner.setSelection(jobTypeAdapter.getPosition(data.bean.jobType));
                            }
                        });
            }
            // Selects straight away; the filter callbacks, which finish asynchronously, select
            // again once the list has been narrowed.
            typeSpinner.setSelection(jobTypeAdapter.getPosition(data.bean.jobType));

            // Equipment that carries service types narrows the list to them first; the job-type
            // filter below then selects the stored service type.
            List<SvcTypeTableBean> svcTypes = data.bean.equipment.svcTypes;
            if (svcTypes != null) {
                svcTypeAdapter.getFilter().filter(svcTypes);
            }

            if (data.bean.jobType != null) {
                    svcTypeAdapter.getFilter().filter(data.bean.jobType,
                            new Filter.FilterListener() {
                                @Override
                                public void onFilterComplete(int count) {
                                    svcSpinner.setSelection(
                                            svcTypeAdapter.getPosition(data.bean.svcType));
                                }
                            });
            }

            // The date and time are shown in formats that setState parses back with
            // DateUtility.parseDate and parseTime, so display and parsing must agree.
            dueDateButton.setText(data.bean.dueDate.toLocalDate().toString(DateUtility.DAY_DISPLAY_FORMAT));
            dueTimeButton.setText(DateUtility.getDisplayFormat(data.bean.dueDate.toLocalTime()));
            orderNo.setText(data.bean.orderNo);

            // Contact fields stay disabled until a real site is chosen. The picker button also
            // needs more than one contact to choose from.
            contactName.setEnabled(!data.bean.site.isNew());
            contactButton.setEnabled(contactName.isEnabled() && contactAdapter.getCount()>1); //Don't choose if there is nowt to choose...
            contactLabel.setEnabled(contactName.isEnabled());
            phone.setEnabled(contactName.isEnabled());
            phoneLabel.setEnabled(contactName.isEnabled());
            callButton.setEnabled(StringUtils.isNotEmpty(data.bean.contact.telephone));
            callButton.setClickable(StringUtils.isNotEmpty(data.bean.contact.telephone));

        }

        @Override
        public void setState(final SessionStateActivity.StateData state) {
            // Rebuilds the bean from the widgets. Example: buttons showing a chosen day and 14:30
            // give that day at 14:30. Because the due date is taken from the button text, values
            // written into the state by onTimeSet or the date picker survive only once the buttons
            // show them, which resetView does on resume.
            JobState data = (JobState) state;
            data.bean.site = (SiteBean) site.getTag();
            data.bean.equipment = (EquipmentBean) equip.getTag();

            String name = contactName.getText().toString();
            // Relies on getItem returning a bean even for a name that is not in the list; such a
            // bean reports itself as new.
            SiteContactBean contact = contactAdapter.getItem(name);
            if(contact.isNew()){
                // A typed new name is split on whitespace, so "first last" becomes the two parts
                // "first" and "last".
                contact.setName(StringUtils.split(name));
            }
            contact.telephone = phone.getText().toString();
            data.bean.contact = contact;
            data.bean.jobType = (JobTypeTableBean) typeSpinner.getSelectedItem();
            data.bean.svcType = (SvcTypeTableBean) svcSpinner.getSelectedItem();
            data.bean.orderNo = orderNo.getText().toString();
            // Starts from the current date-time and replaces its date fields, then its time
            // fields, with the parsed button values.
            data.bean.dueDate = (new LocalDateTime())
                    .withFields(DateUtility.parseDate(dueDateButton.getText()
                            .toString())).withFields(DateUtility.parseTime(dueTimeButton.getText()
                            .toString()));
        }

        /**
         * A single-choice list backed by the contact adapter, with the first row checked at
         * creation. Picking a row copies that contact into the state and the fields. Both picking
         * and cancelling set the adapter back to mode 1, while resetContactDialog puts it in mode
         * 2 for each showing.
         */
        private Dialog getContactDialog() {
            final AddJob jobContext = context;
            return MiderelAlertDialogBuilder.getBuilder(jobContext)
                    .setSingleChoiceItems(
                            contactAdapter,
                            0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int item) {
                                    jobContext.state.bean.contact = contactAdapter.getItem(item);
                                    contactName.setText(jobContext.state.bean.contact.getName());
                                    phone.setText(jobContext.state.bean.contact.getPhone());
                                    callButton.setEnabled(StringUtils.isNotEmpty(jobContext.state.bean.contact.telephone));
                                    callButton.setClickable(StringUtils.isNotEmpty(jobContext.state.bean.contact.telephone));
                                    contactAdapter.setMode(1);
                                    dialog.dismiss();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            contactAdapter.setMode(1);
                            dialog.dismiss();
                        }
                    }).create();
        }

        /**
         * Runs before each showing: it switches the adapter to mode 2 and clears its filter. When
         * filtering finishes it checks and scrolls to the row for the name currently typed.
         */
        private void resetContactDialog(final Dialog dialog) {
            final ListView list = ((AlertDialog) dialog).getListView();
            contactAdapter
                    .setMode(2);
            contactAdapter.getFilter().filter("",
                    new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            SiteContactBean bean = contactAdapter.getItem(contactName.getText().toString());
                            int pos = contactAdapter.getPosition(bean);
                            list.setSelection(pos);
                            list.setItemChecked(pos, true);
                        }
                    });
            // Rebinds the list to the adapter, which may have been replaced since the dialog was
            // first built.
            list.setAdapter(contactAdapter);
        }

        @Override
        public void handleActivityResult(final int requestCode,
                                         final int resultCode, final Intent data) {
            switch (requestCode) {
                case REQUEST_CODE_DATE_SELECTION:
                    // Only the date is taken from the picker; the time of day is kept. Example: a
                    // due time of 3 March 14:30 with 5 March picked becomes 5 March 14:30.
                    String isoDate = data.getStringExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME);
                    LocalDateTime newDate = DateUtility.parseDateTime(isoDate).withFields(context.state.bean.dueDate.toLocalTime());
                    context.state.bean.dueDate=newDate;
                    break;
                case 89:
                    // A pick comes back as "Equip"; equipment added from the search only as its "EquipID".
                    EquipmentBean foundEquipment = data.hasExtra("Equip") ? (EquipmentBean) data.getSerializableExtra("Equip") :
                            EquipmentBean.added(EquipTableBean.getInstance(data.getIntExtra("EquipID", 0)), context.state.bean.site, context.state.bean.jobType.getJobTypeID());
                    equipmentSelected(foundEquipment);
                    break;
                case 94:
                    // The site search returns the chosen site as a serializable "Site" extra.
                    SiteBean foundSite = (SiteBean) data.getSerializableExtra("Site");
                    siteSelected(foundSite);
                    break;
                default:
                    break;
            }
        }

        /**
         * Replaces the site, contacts, contact, job type and service type in the state from the
         * chosen equipment. The equipment id must be positive or validState throws
         * IllegalStateException. equipBean.contacts must be non-null and sortable.
         */
        private void equipmentSelected(EquipmentBean equipBean) {
            Validate.validState(equipBean.getEquipId().intValue() > 0);
            Log.d(TAG, "Equipment selected");
            Log.d(TAG, "Equipment :" + equipBean);
            Log.d(TAG, "Contacts :" + equipBean.contacts);
            Collections.sort(equipBean.contacts);
            contactAdapter=new AddJobSupport.ContactListAdapter(
                    context, contactName,equipBean.contacts);
            context.state.bean.equipment = equipBean;
            // The site is rebuilt from the equipment, so site and equipment always agree after an
            // equipment pick.
            context.state.bean.site = new SiteBean(equipBean);
            context.state.bean.site.contacts = equipBean.contacts;
            SiteContactBean equipContact = context.state.bean.site
                    .getEquipmentContact();
            // Example: when the site's equipment contact is new and the sorted list has three
            // contacts, the first of them is used instead. With an empty list the new contact is
            // kept.
            if(equipContact.isNew() && equipBean.contacts.size()>0){
                equipContact = contactAdapter.getItem(0);
            }
            phone.setText(equipContact.getPhone());
            context.state.bean.contact = equipContact;
            // Equipment under warranty gets the configured warranty job type, which also keeps the
            // warranty prompt in isValid from firing; otherwise the equipment's default is used.
            // That default must be non-null, because isService is called on it.
            JobTypeTableBean defaultJobType = equipBean
                    .isWarranty() ? JobTypeTableBean
                    .getInstance(SettingsTableManager
                            .getWarrantyJobTypeId())
                    : equipBean.getDefaultJobType();
            Log.d(TAG, "Default Job Type :" + defaultJobType);
            Log.d(TAG, "Default Svc Type :" + equipBean.getDefaultSvcType());
            context.state.bean.jobType = defaultJobType;
            if (defaultJobType.isService()) {
                context.state.bean.svcType = (SvcTypeTableBean) ObjectUtils
                        .defaultIfNull(
                                defaultJobType.defaultSvcType,
                                equipBean.getDefaultSvcType());
            } else {
                // Non-service job types carry no service type.
                context.state.bean.svcType = null;
            }
        }

        /**
         * Replaces the site and contacts in the state and picks a contact in the same way as
         * equipmentSelected. Equipment from another site is then dropped.
         */
        private void siteSelected(final SiteBean siteBean) {
            Log.d(TAG, "Site selected");
            Log.d(TAG, "Site :" + siteBean);
            context.state.bean.site = siteBean;
            Log.d(TAG, "Contacts :" + siteBean.contacts);
            Collections.sort(siteBean.contacts);
            contactAdapter=new AddJobSupport.ContactListAdapter(
                    context, contactName,siteBean.contacts);
            SiteContactBean equipContact = siteBean
                    .getEquipmentContact();
            if(equipContact.isNew() && siteBean.contacts.size()>0){
                equipContact = contactAdapter.getItem(0);
            }
            phone.setText(equipContact.getPhone());
            context.state.bean.contact = equipContact;
            Integer siteId = context.state.bean.equipment.getSiteId();
            // Compares the site's customer id with the equipment's site id. With no equipment
            // chosen the site id is null and the equipment, job type and service type are kept; a
            // mismatch clears all three.
            if (siteId != null && !siteBean.getCustomerId().equals(siteId)) {
                context.state.bean.equipment = new EquipmentBean();
                context.state.bean.jobType = null;
                context.state.bean.svcType = null;
            }
        }
    }

    /**
     * Acts as the content factory and the change listener for both tabs. Controllers are created
     * when their tab's content is first created and stored by tab tag, so getMainHandler and
     * getOtherHandler return null until then.
     */
    private static class TabManager implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {

        private final HashMap<String, ViewController> viewControllers = new HashMap<String, ViewController>();

        private final AddJob context;

        public TabManager(final AddJob context) {
            this.context = context;
            // Relies on AddJob.tabHost having been set before this constructor runs.
            context.tabHost.setOnTabChangedListener(this);
        }

        public OtherViewController getOtherHandler() {
            return (OtherViewController) viewControllers.get(OTHER_TAB);
        }

        public MainViewController getMainHandler() {
            return (MainViewController) viewControllers.get(MAIN_TAB);
        }

        @Override
        public View createTabContent(final String tag) {

            // A tag that is neither tab gets no controller and a null view.
            View v = null;
            if (MAIN_TAB.equals(tag)) {
                viewControllers.put(MAIN_TAB, new MainViewController(context, R.layout.newjob_main));
                v = viewControllers.get(MAIN_TAB).getView();
            } else if (OTHER_TAB.equals(tag)) {
                viewControllers.put(OTHER_TAB, new OtherViewController(context, R.layout.newjob_other));
                v = viewControllers.get(OTHER_TAB).getView();
            }
            return v;
        }

        public void setUp(final String tabTag, final SessionStateActivity.StateData state) {
            // The tag must already have a controller, otherwise the get returns null and the call
            // throws.
            viewControllers.get(tabTag).setUp(state);
        }

        /*
         * (non-Javadoc)
         *
         * @see
         * android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String
         * )
         */
        @Override
        public void onTabChanged(final String tabId) {
            // setUp is guarded inside each controller, so only the first visit wires up the tab;
            // every visit redraws it from the shared state.
            setUp(tabId, context.state);
            viewControllers.get(tabId).resetView(context.state);
        }

        public JobState getCurrentFormState(final JobState state) {
            // Each created controller writes its own fields into the same state object. The
            // HashMap order does not matter because the two controllers set different fields.
            for (ViewController controller : viewControllers.values()) {
                controller.setState(state);
            }
            return state;
        }

        /**
         * Only tabs whose content already exists are redrawn; a tab created later is drawn when it
         * is first shown.
         */
        public void resetViews(final SessionStateActivity.StateData state) {
            for (ViewController controller : viewControllers.values()) {
                controller.resetView(state);
            }
        }
    }
}
