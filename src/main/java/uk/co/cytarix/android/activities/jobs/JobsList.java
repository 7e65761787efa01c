/*
 * Shows the day's jobs and other activities in a list that can be filtered by all, today or a
 * chosen date, sorted, and refreshed by a fast sync. On each resume the saved sort, selector and
 * completed options are read from Preferences, and setSelector highlights the filter buttons,
 * saves the selector and starts a background database load into the adapter. A refresh or a new
 * job starts a fast sync, whose completion event arrives on the bus and re-applies the saved
 * selector. Tapping a row opens a context menu built and handled by that row's display bean. Child
 * screens report back through onActivityResult, which updates the selected row, the date filter or
 * navigation. The activity listens on the bus only between onResume and onPause.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.droidfu.concurrent.BetterAsyncTask;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.OI.calendarpicker.activity.MonthActivity;
import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.jobs.adapters.ActivityJobListAdapter;
import uk.co.cytarix.android.activities.jobs.displaybeans.ActivityDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobListDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.JobListSelector;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityController;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityFormMode;
import uk.co.cytarix.android.activities.jobs.tasks.GetJobsListDataDBTask;
import uk.co.cytarix.android.activities.jobs.tasks.SortJobActivityTask;
import uk.co.cytarix.android.activities.messages.Inbox;
import uk.co.cytarix.android.activities.messages.Outbox;
import uk.co.cytarix.android.activities.messages.MiderelMessageActivity;
import uk.co.cytarix.android.activities.stock.search.StockSearch;
import uk.co.cytarix.android.activities.stock.search.StockSearchParameters;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.enums.MessageType;
import uk.co.cytarix.android.navigation.AbstractNavigator;
import uk.co.cytarix.android.navigation.ConnectionListener;
import uk.co.cytarix.android.navigation.Navigator;
import uk.co.cytarix.android.synchronization.FastSyncAsyncTask;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.synchronization.events.FastSyncCompletedEvent;
import uk.co.cytarix.android.tablebeans.messages.OutboxMessageBean;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utilclasses.BackgroundTimeoutTaskWrapper;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.ForegroundTimeoutTaskWrapper;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Activity that lists all the customer activities or jobs to be undertaken.
 * Options are provided for refreshing the displayed list, sorting by various
 * criteria and creating new activities and jobs
 *
 */
public class JobsList extends MiderelListActivity {

    private static final String TAG = "JobsList";

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; together with
     * NEW_MESSAGE below they must all stay distinct, and NEW_MESSAGE takes the value 6 left free
     * here.
     */
    private static final int NEW_ACTIVITY = 1;
    private static final int NEW_JOB = 2;
    public static final int EDIT_ACTIVITY = 3;
    public static final int EDIT_JOB = 4;
    private static final int REQUEST_CODE_DATE_SELECTION = 5;
    public static final int START_TRAVEL = 7;
    public static final int JOB_COMPLETE = 8;

    public static final String EXTRA_DEFAULT_CRITERIA = "extraJobsDefaultCriteria";

    private static final int NEW_MESSAGE = 6;

    private ActivityJobListAdapter jobActivityListAdapter;

    private AlertDialog alert;

    private TextView title;

    private Toolbar titleToolbar;

    /**
     * Index of the chosen sort category: it preselects the sort dialog, is the parameter of the
     * list load, and is reloaded from Preferences on each resume.
     */
    private int currentSort;

    /**
     * The activity that DeleteActivityTask deletes; the task reads it in the background and sets
     * it to null when it finishes, whether or not the delete worked.
     */
    public  ActivityTableBean  currentActivityBean;
    /**
     * Row last opened through the context menu or returned by a child screen; onResume scrolls to
     * it and highlights it again.
     */
    public  JobListDisplayBean jobListItem;
    /**
     * Mirrors the checked state of the completed menu item; it is toggled there, stored in
     * Preferences and reloaded on resume.
     */
    private boolean completed = true;

    private Button all, today, dayPicker, previous, next;

    /**
     * Day used by the DATE selector; next and previous move it by one day, and
     * retrieveSavedMenuOptions resets it from the saved selector.
     */
    private LocalDate datePicked;

    /**
     * Null until retrieveSavedMenuOptions first runs in onResume; setSelector and saveSelector
     * both dereference it.
     */
    private JobListSelector selectorUsed;

    private LinearLayout filterBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate Called");
        setContentView(R.layout.jobslist);

        titleToolbar = findViewById(R.id.titletoolbar);
        setSupportActionBar(titleToolbar);

        title = findViewById(R.id.screentitle);
        title.setText(R.string.jobs);

        // A context menu is registered for the list, and onListItemClick opens it on a normal tap.
        registerForContextMenu(getListView());

        filterBar = findViewById(R.id.jobslistfilter);

        all = filterBar.findViewById(R.id.allbutton);
        all.setOnClickListener(selectorListener);
        today = filterBar.findViewById(R.id.todaybutton);
        today.setOnClickListener(selectorListener);
        previous = filterBar.findViewById(R.id.previousbutton);
        previous.setOnClickListener(selectorListener);
        dayPicker = filterBar.findViewById(R.id.calendarbutton);
        dayPicker.setOnClickListener(selectorListener);
        next = filterBar.findViewById(R.id.nextbutton);
        next.setOnClickListener(selectorListener);


        // The adapter starts empty and is filled later by the background load that setSelector
        // starts.
        ArrayList<JobListDisplayBean> joblistBeanList = new ArrayList<>();
        setOtherActivityListAdapter(new ActivityJobListAdapter(this, R.layout.defaultjoblistitem, joblistBeanList));
        this.setListAdapter(getOtherActivityListAdapter());
        Log.d(TAG, "On Create completed");
        // Long-click is turned off; a normal click opens the context menu.
        getListView().setLongClickable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "On Resume preparing job list, this = " + hashCode());
        // This must run before setSelector, because on the first resume selectorUsed and
        // datePicked are still null; its boolean result is not used here.
        retrieveSavedMenuOptions();
        // Setting the selector also reloads the list, so the list is queried again on every
        // resume.
        setSelector(selectorUsed);

        // If adapter is empty or a synchronization flag is set, clear the flags.
        if (getOtherActivityListAdapter().getCount() == 0 || SyncStatus.ACTIVITIES.hasSyncEventOccurred() || SyncStatus.JOBS
            .hasSyncEventOccurred()) {
            Log.d(TAG, "On Resume - preparing job list, this = " + hashCode());
            // The list was just reloaded by setSelector, so any pending sync flags are cleared.
            SyncStatus.ACTIVITIES.clearSyncEventStatus();
            SyncStatus.JOBS.clearSyncEventStatus();
            Log.d(TAG, "Sync flag cleared");

        }
        // Registration lets onFastSyncCompleted receive sync events; onPause unregisters, so
        // events are only handled while the screen is in front.
        Garage.getBus().register(this);
        // Restores the highlight on the row that was last chosen or that a child screen sent back.
        if(jobListItem != null) {
            setSelectionInAdapter(jobListItem);
            jobListItem.setSelected(true);
            jobActivityListAdapter.notifyDataSetInvalidated();
        }

    }


    /**
     * Resets all five filter buttons to grey and the calendar label to its default, then paints
     * the chosen selector green. For example, DATE turns previous, next and calendar green and
     * shows datePicked on the calendar button, so datePicked must not be null. It then saves the
     * selector and reloads the list.
     */
    private void setSelector(JobListSelector selector){
        Log.d(TAG, " selector used = " + selector.name());

        selectorUsed = selector;

        Resources res = getResources();
        all.setBackgroundDrawable(res.getDrawable(R.drawable.grey_button_shape));
        today.setBackgroundDrawable(res.getDrawable(R.drawable.grey_button_shape));
        next.setBackgroundDrawable(res.getDrawable(R.drawable.grey_button_shape));
        previous.setBackgroundDrawable(res.getDrawable(R.drawable.grey_button_shape));
        dayPicker.setBackgroundDrawable(res.getDrawable(R.drawable.grey_button_shape));
        dayPicker.setText(R.string.calendar);

        switch (selector) {
        case ALL:
            all.setBackgroundDrawable(res.getDrawable(R.drawable.green_button_shape));
            break;
        case TODAY:
            today.setBackgroundDrawable(res.getDrawable(R.drawable.green_button_shape));
            dayPicker.setText(LocalDate.now().toString(DateUtility.SHORT_DAY_DASH_DISPLAY_FORMAT));
            break;
        case DATE:
            next.setBackgroundDrawable(res.getDrawable(R.drawable.green_button_shape));
            previous.setBackgroundDrawable(res.getDrawable(R.drawable.green_button_shape));
            dayPicker.setBackgroundDrawable(res.getDrawable(R.drawable.green_button_shape));
            dayPicker.setText(datePicked.toString(DateUtility.SHORT_DAY_DASH_DISPLAY_FORMAT));
            break;
        default:
            break;
        }

        saveSelector();  // save whichever selector has been pressed
        prepareJobsAndActivitiesList();    // re prepare the list
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause called - this = " + hashCode());
        saveSelector();  // save whichever selector has been pressed
        Garage.getBus().unregister(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop called");
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy called");
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Clears the highlight on the previous row before a new row is picked.
        if(jobListItem != null) {
            jobListItem.setSelected(false);
            jobActivityListAdapter.notifyDataSetInvalidated();
        }
        // Long-click is off, so the tap itself opens the menu; onCreateContextMenu then records
        // which row was tapped.
        v.showContextMenu();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The tapped row becomes jobListItem and is highlighted; its bean supplies the menu header
        // and items.
        jobListItem = jobActivityListAdapter.getItem(info.position);
        jobListItem.setSelected(true);
        jobActivityListAdapter.notifyDataSetInvalidated();
        menu.setHeaderIcon(null);
        menu.setHeaderTitle(jobListItem.getMenuHeader(this));
        jobListItem.onCreateContextMenu(menu, inflater);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        // The bean at the chosen position handles the item, and its return value is the handled
        // flag.
        JobListDisplayBean listItem = jobActivityListAdapter.getItem(info.position);
        return listItem.handleSelection(this, item);
    }

    /**
     * Listener for the delete confirmation dialog: only the positive button starts
     * DeleteActivityTask, which deletes currentActivityBean.
     */
    public DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                new DeleteActivityTask(JobsList.this).execute();
            }
        }
    };

    private void prepareJobsAndActivitiesList() {
        // Turns off the adapter's automatic redraw so that changes made while loading do not each
        // refresh the list; DeleteActivityTask turns it back on after a removal.
        getOtherActivityListAdapter().setNotifyOnChange(false);
        GetJobsListDataDBTask getJobsTask = new GetJobsListDataDBTask(this);
        BackgroundTimeoutTaskWrapper<Integer, Void, ArrayList<JobListDisplayBean>> tasker = new BackgroundTimeoutTaskWrapper<Integer, Void, ArrayList<JobListDisplayBean>>(this, getJobsTask,
                900
                , false, 20000);
        // The current sort index is the only parameter passed to the load task.
        tasker.doTask(Integer.valueOf(currentSort));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.jobslistmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(TAG, "PREPARING OPTIONS MENU");
        super.onPrepareOptionsMenu(menu);
        // The new job item is hidden when the settings do not allow jobs to be created.
        if (!SettingsTableManager.canCreateJobs()) {
            menu.findItem(R.id.newJob).setVisible(false);
        }
        // The check mark follows completed, which retrieveSavedMenuOptions loaded from
        // Preferences.
        menu.findItem(R.id.jobmenucompleted).setChecked(completed);
        // The run test option is always hidden and disabled
        MenuItem test = menu.findItem(R.id.runTest);
        test.setVisible(false);
        test.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
        case R.id.joblistmenurefresh:
            FastSyncAsyncTask sync = new FastSyncAsyncTask(this);
            sync.useCustomDialog(901);
            sync.execute();
            // started an async process that broadcast onSynchComplete -
            // displays
            // the list.
            return true;
        case R.id.joblistmenusortby:
            // The dialog is kept in a field so that its click listener can cancel it after a sort
            // is chosen.
            alert = sortBy();
            alert.show();
            return true;
        case R.id.newmessage:
            i = new Intent(this, MiderelMessageActivity.class);
            try {
                i.putExtra("Message", new OutboxMessageBean(MessageType.ORIGINAL, null));
            } catch (IOException ex) {
            }
            startActivityForResult(i, NEW_MESSAGE);
            return true;
        case R.id.newJob:
            i = new Intent(this, AddJob.class);
            i.putExtra("dateSelector", selectorUsed);
            startActivityForResult(i, NEW_JOB);
            return true;
        case R.id.newActivity:
            i = new Intent(this, OtherActivity.class);
            i.putExtra("activityMode", OtherActivityFormMode.NEW);
            i.putExtra("activityID",-1);
            i.putExtra("dateSelector", selectorUsed);
            startActivityForResult(i, NEW_ACTIVITY);
            return true;
        case R.id.jobmenucompleted:
            // isChecked still holds the state before the tap, so the value is inverted: a checked
            // item sets completed to false and unchecks.
            if (item.isChecked()) {
                completed = false;
            } else {
                completed = true;
            }
            Preferences.setJoblistCompletedOption(completed);
            item.setChecked(completed);
            // The list is reloaded so that the new completed option takes effect.
            prepareJobsAndActivitiesList();
            return true;
        case R.id.jobmenustock:
            i = new Intent(this, StockSearch.class);
            i.putExtra("mode", false);
            i.putExtra("PM", StockSearchParameters.PartMode.ALL);
            startActivity(i);
            return true;
        case R.id.jobmenuinbox:
            startActivity(new Intent(this, Inbox.class));
            return true;
        case R.id.jobmenuoutbox:
            startActivity(new Intent(this, Outbox.class));
            return true;
        case R.id.runTest:
            ApplicationContext.performTest();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "Processing on Activity result");
        // Only OK results are processed; a cancelled child screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case NEW_ACTIVITY:

                ActivityTableBean newBean = (ActivityTableBean)data.getSerializableExtra("Activity");
                // The new activity is kept as jobListItem but not added to the adapter; onResume,
                // which follows this result, reloads the list and selects it.
                jobListItem = new ActivityDisplayBean(newBean,false);
                Log.d(TAG,"New activity add"+ "\n\n "  + newBean.toString() + "\n\n");
                break;
            case NEW_JOB:
                Log.d(TAG, "New job added.  Resynchronising...");
                // The list is emptied and redrawn so that stale rows are not shown while the sync
                // runs.
                getOtherActivityListAdapter().clear();
                getOtherActivityListAdapter().notifyDataSetChanged();
                FastSyncAsyncTask sync = new FastSyncAsyncTask(this);
                sync.useCustomDialog(900);
                sync.execute();
                // started an async process that broadcast onSynchComplete - displays
                break;
            case EDIT_JOB:
                 // The edited job replaces jobListItem so that onResume reselects it.
                 jobListItem = (JobDisplayBean)data.getSerializableExtra("job");
                 break;
             //Returned after code element of Date selection activity returns
            case REQUEST_CODE_DATE_SELECTION:
                String isoDate = data.getStringExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME);
                Log.d(TAG,"Date returned = " + isoDate);
                // The ISO date from the picker must be stored before setSelector(DATE), which
                // formats datePicked.
                datePicked = DateUtility.parseDate(isoDate);
                 setSelector(JobListSelector.DATE);
                 break;
             case START_TRAVEL:
                 jobListItem = (JobDisplayBean)data.getSerializableExtra("job");
                 boolean navigateRequested = data.getBooleanExtra("startTravelNavigation", false);
                 // Navigation happens only on request. A navigator that is already started waits
                 // for its connection and then shows the job's address; otherwise the navigator is
                 // only started.
                 if (navigateRequested) {
                     final Navigator mapper = AbstractNavigator.getNavigator(this);
                     if (mapper.isStarted()) {
                         mapper.onConnected(new ConnectionListener() {

                             @Override
                             public void isConnected() {
                               mapper.showOnMap(((JobDisplayBean) jobListItem).getAddress());
                             }

                         });
                     } else {
                         mapper.start();
                     }
                 }
                 break;
             case JOB_COMPLETE:
                 // When a restart is requested, the completion screen is opened again with the
                 // same job and request code, so this case repeats until restart comes back false.
                 boolean restartRequired = data.getBooleanExtra("restart",false);
                 if (restartRequired){
                     Intent intent = new Intent();
                     intent.putExtra("job", jobListItem);
                     intent.setClass(this, JobCompleteScreen.class);
                     startActivityForResult(intent, JOB_COMPLETE);
                 }
                 break;
            }
        }
    }


    private void setSelectionInAdapter(JobListDisplayBean displayBean){
        // The list scrolls to whatever position the adapter's getPosition gives for this bean.
        setSelection(jobActivityListAdapter.getPosition(displayBean));
    }

    // Display a dialog giving a choice for sorts
    private AlertDialog sortBy() {
        // This task is used here only for its category labels; currentSort preselects the matching
        // entry.
        SortJobActivityTask sortTask = new SortJobActivityTask(this);
        AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(this);
        builder.setTitle(getString(R.string.sortBy));
        builder.setSingleChoiceItems(sortTask.getSortCategories(), currentSort, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedSort) {
                // The choice is stored in the field and in Preferences before sorting, so the next
                // resume and load use it too.
                currentSort = selectedSort;
                Preferences.setJoblistSortSequence(currentSort);
                doSort(selectedSort);
                alert.cancel();
            }
        });
        return builder.create();
    }

    // sort the list
    private void doSort(int sortType) {
        // Unlike the list load, the sort runs through the foreground wrapper.
        SortJobActivityTask sortTask = new SortJobActivityTask(this);
        ForegroundTimeoutTaskWrapper<Integer, Void, Void> timedSorter = new ForegroundTimeoutTaskWrapper<Integer, Void, Void>(this, sortTask,
                900, false, 3500);
        timedSorter.doTask(Integer.valueOf(sortType));
    }

    // The displayed list of jobs and activities
    public void setOtherActivityListAdapter(ActivityJobListAdapter otherActivityListAdapter) {
        this.jobActivityListAdapter = otherActivityListAdapter;
    }

    // The displayed list of jobs and activities
    public ActivityJobListAdapter getOtherActivityListAdapter() {
        return jobActivityListAdapter;
    }

    /**
     * Replaces the screen title with the count formatted by the jobCount string.
     */
    public void setTitleCount(int count) {
        title.setText(getString(R.string.jobCount, count));
    }

    /**
     * ALL and TODAY are saved by name, and DATE as the picked date at midnight in the internal
     * date format; retrieveSavedMenuOptions reads this string back through
     * JobListSelector.getSelector.
     */
    private void saveSelector() {
        switch (selectorUsed) {
        case ALL:
        case TODAY:
            Preferences.setJoblistSelector(selectorUsed.name());
            break;
        case DATE:
            Preferences.setJoblistSelector(datePicked.toLocalDateTime(LocalTime.MIDNIGHT).toString(DateUtility.INTERNAL_DATE_FORMAT));
        default:
            break;
        }
    }

    /**
     * Returns true if the saved sort or selector differs from the current one, or if no selector
     * is set yet. In every case it then loads the completed option, sort, selector and selector
     * date from Preferences.
     */
    private boolean retrieveSavedMenuOptions() {
        Log.d(TAG, "GETTING MENU OPTIONS");
        boolean result;
        if(currentSort == Preferences.getJoblistSortSequence() && selectorUsed != null && selectorUsed.equals(JobListSelector.getSelector(Preferences.getJoblistSelector()))){
            result = false;
        }else {
            result = true;
        }
        completed = Preferences.getJoblistCompletedOption();
        currentSort = Preferences.getJoblistSortSequence();
        selectorUsed = JobListSelector.getSelector(Preferences.getJoblistSelector());
        // The selector restored from Preferences gives the date, so a saved DATE filter comes back
        // on the same day.
        datePicked = selectorUsed.getSelectorDate();
        return result;
    }

    @Subscribe
    public void onFastSyncCompleted(FastSyncCompletedEvent event) {
        // setSelector changes views, so the work is passed to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Displays the prepared list of jobs and activities.
                Log.d(TAG, "Fast sync complete broadcast received - preparing job list");
                // The selector is read back from Preferences, and setSelector reloads the list
                // with the synced data.
                setSelector(JobListSelector.getSelector(Preferences.getJoblistSelector()));
                // Clear the sync flags
                SyncStatus.ACTIVITIES.clearSyncEventStatus();
                SyncStatus.JOBS.clearSyncEventStatus();
            }
        });
    }

    /**
     * All and today reset datePicked to today, so later next or previous taps start from today.
     * Next and previous move one day and switch to DATE; from the 10th, next gives the 11th. The
     * calendar opens a month picker whose result is handled in onActivityResult.
     */
    View.OnClickListener selectorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case R.id.allbutton:
                datePicked = LocalDate.now();
                setSelector(JobListSelector.ALL);
                break;
            case R.id.todaybutton:
                datePicked = LocalDate.now();
                setSelector(JobListSelector.TODAY);
                break;
            case R.id.nextbutton:
                datePicked = datePicked.plusDays(1);
                setSelector(JobListSelector.DATE);
                break;
            case R.id.previousbutton:
                datePicked = datePicked.minusDays(1);
                setSelector(JobListSelector.DATE);
                break;
            case R.id.calendarbutton:
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setClass(JobsList.this, MonthActivity.class);
                i.setType(CalendarPickerConstants.CalendarDatePicker.CONTENT_TYPE_DATETIME);
                i.putExtra("title", JobsList.this.getString(R.string.jobsList));
                // The picker starts at datePicked, passed as epoch milliseconds for the start of
                // that day in the default time zone.
                i.putExtra(CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_EPOCH, datePicked.toDate().getTime());
                JobsList.this.startActivityForResult(i, REQUEST_CODE_DATE_SELECTION);
                break;
            default:
                datePicked = LocalDate.now();
                setSelector(JobListSelector.ALL);
                break;
            }
        }
    };

    /**
     * Deletes currentActivityBean off the UI thread, then on success removes the selected row from
     * the list, or on failure shows the controller's messages.
     */
    private class DeleteActivityTask extends BetterAsyncTask<String, Void, Void> {

        private OtherActivityController controller;
        private boolean deleteWorked=false;

        public DeleteActivityTask(Context context) {
            super(context);
        }

        @Override
        protected Void doCheckedInBackground(Context context, String... params) throws Exception {
            controller = new OtherActivityController();
            // The result is stored in a field because the background step returns nothing; after()
            // reads it.
            deleteWorked =  controller.deleteActivity(currentActivityBean);
            return null;
        }

        @Override
        protected void after(Context context, Void result) {
            Log.d(TAG,"After activity deletion");
            // The bean is cleared before the result is checked, so a failed delete also needs a
            // new selection to retry.
            currentActivityBean = null;
            if (deleteWorked) {
                Log.d(TAG,"After activity deletion");
                // The row removed is jobListItem, so it must still be the row chosen for this
                // activity through the context menu.
                jobListItem.setSelected(false);
                jobActivityListAdapter.remove(jobListItem);
                jobListItem = null;
                // Turns automatic redraw back on after prepareJobsAndActivitiesList turned it off,
                // then redraws the list.
                jobActivityListAdapter.setNotifyOnChange(true);
                jobActivityListAdapter.notifyDataSetChanged();
            }
            else {
                Dialogs.showMessageWithOK(context, controller.getMessagesAsString(), R.string.cannotDelete, false);
             }

         }
        @Override
        protected void handleError(Context context, Exception e) {
            // Exceptions from the background delete are passed to the activity's exception
            // reporter.
            JobsList.this.getExceptionReporter().reportException(e);
        }
    }
}
