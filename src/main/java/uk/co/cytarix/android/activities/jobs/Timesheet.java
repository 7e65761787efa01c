/*
 * Shows one day's timesheet, always the day after the last submitted date, as a list of jobs,
 * other activities and empty slots, with totals and a working-day balance underneath.
 * prepareTimesheet loads the list on a background task and is run again on resume, after a child
 * screen returns OK, after a fast-sync broadcast and after each delete, gap-fill or time edit. The
 * item the user picked and the bean being changed live in a serializable TimesheetState, so dialog
 * listeners and restarts can reach them. Submitting checks the rules in submitTimesheet, which
 * reads isFullyOccupied as last set by displaySummaryData, then SubmitTimesheetTask runs a fast
 * sync, posts the day's jobs and activities, and on success moves the last-submitted date on to
 * this day.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.adapters.TimesheetListAdapter;
import uk.co.cytarix.android.activities.jobs.db.JobsHelperMethods;
import uk.co.cytarix.android.activities.jobs.displaybeans.EmptyActivityDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.TimesheetActivityDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.TimesheetJobDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.TimesheetListDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityController;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityFormMode;
import uk.co.cytarix.android.activities.jobs.model.WorkingDay;
import uk.co.cytarix.android.activities.jobs.tasks.ActivityValidateStoreTasks;
import uk.co.cytarix.android.activities.jobs.tasks.GetTimesheetDataDBTask;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.exceptions.TimesheetSubmitException;
import uk.co.cytarix.android.synchronization.FastSync;
import uk.co.cytarix.android.synchronization.MiderelSyncResult;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.synchronization.jobs.SyncActivitiesDB;
import uk.co.cytarix.android.synchronization.timesheet.MiderelTimesheetJobsWSMessage;
import uk.co.cytarix.android.synchronization.timesheet.TimesheetActivityResultBean;
import uk.co.cytarix.android.synchronization.timesheet.TimesheetJobResultBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utilclasses.BackgroundTimeoutTaskWrapper;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.Validatable;
import uk.co.cytarix.android.utilclasses.ValidationOutcome;
import uk.co.cytarix.android.utilclasses.ValidationResult;
import uk.co.cytarix.android.utilclasses.Validator;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.android.utils.webmethods.TimesheetSubmit;
import uk.co.cytarix.android.wheels.PeriodWheel;
import uk.co.cytarix.android.wheels.TimeWheel;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

/**
 * Also serves as the ActivityInterface for the tasks it starts, passing their exceptions to the
 * screen's exception reporter through reportException.
 */
public class Timesheet extends MiderelListActivity implements ActivityInterface {
	private static final String TAG = Timesheet.class.getSimpleName();

	/**
	 * Intent extra keys sent to OtherActivity; TIMESHEET_DAY carries theDay and TIMESHEET_RAISED
	 * is always true when this screen launches it.
	 */
	public static final String TIMESHEET_DAY = "TIMESHEET_DAY";
	public static final String TIMESHEET_RAISED = "FROM_TIMESHEET";

	/**
	 * Dialog ids for showDialog, onCreateDialog and onPrepareDialog; each must stay distinct
	 * because Android caches one dialog per id.
	 */
	static final int START_TIMESELECTOR_ID = 3;
	static final int END_TIMESELECTOR_ID = 4;

	static final int TRAVEL_FROM_TIMESELECTOR_ID = 5;
	static final int DELETE_ACTIVITY = 6;
	static final int SUBMIT = 7;
	static final int OK_MESSAGE = 8;
	static final int OK_MESSAGE_EXIT = 9;

	static final int TASK_WORKING = 11;
	static final int WARNING_SUBMIT = 12;

	/**
	 * Request codes for startActivityForResult; onActivityResult refreshes the list for both.
	 */
	private static final int NEW_ACTIVITY = 1;
	private static final int EDIT_ACTIVITY = 2;

	/**
	 * String resource shown by the TASK_WORKING progress dialog that the background tasks open in
	 * before().
	 */
	private int progressMsg = R.string.jobsListDialogMessage;
	/**
	 * Error texts from R.array.timesheetErrors, indexed 0 to 6 by the travel validator and
	 * submitTimesheet, so the array order must match those indexes.
	 */
	private String[] messages;
	/**
	 * Null until onCreate restores it or onStart creates it; listeners and menu handlers assume it
	 * is set.
	 */
	private TimesheetState state = null;
	private WorkingDay workingDay;

	/**
	 * Set only in displaySummaryData; while false, submitTimesheet refuses with messages[2].
	 */
	boolean isFullyOccupied = false;
	/**
	 * Read once when the activity object is built, so a changed setting takes effect only for a
	 * new instance.
	 */
	private boolean isFlexiTime = SettingsTableManager.isFlexiTime();

	/**
	 * One shared span in the header grey, created when the class loads; getTotalSpannable uses it
	 * to hide a leading zero.
	 */
	private static final ForegroundColorSpan INVISIBLE_FOREGROUND = new ForegroundColorSpan(
	        ApplicationContext.getContext().getResources().getColor(R.color.std_miderel_header_grey));

	private TimesheetListAdapter timesheetListAdapter;
	private TextView jobTotal;
	private TextView travelTotal;
	private TextView activityTotal;
	private TextView dayTotal;
	private TextView timeLeft;
	private TextView timeOver;
	private TextView title;
	private Toolbar toolbar;

	/**
	 * The day being shown; fixed in onCreate and passed to the adapter, the data task, child
	 * screens and the submit task.
	 */
	private LocalDate theDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The day after the stored last-submitted date, so after a successful submit the next
		// launch shows the following day.
		theDay = DateUtility.parseDate(SettingsTableManager.getLastSubmittedDate()).plusDays(1);

		setContentView(R.layout.timesheetlist);

		toolbar = (Toolbar) findViewById(R.id.titletoolbar);
		setSupportActionBar(toolbar);
		title = (TextView) findViewById(R.id.screentitle);
		title.setText(getString(R.string.timesheetTitle, theDay.toString(DateUtility.FULL_DAY_DISPLAY_FORMAT)));

		jobTotal = (TextView) findViewById(R.id.jobTotal);
		travelTotal = (TextView) findViewById(R.id.travelTotal);
		activityTotal = (TextView) findViewById(R.id.activityTotal);
		dayTotal = (TextView) findViewById(R.id.dayTotal);
		timeLeft = (TextView) findViewById(R.id.timeLeft);
		timeOver = (TextView) findViewById(R.id.timeOver);

		// Long click is switched off below, so the context menu opens only through showContextMenu
		// in onListItemClick.
		registerForContextMenu(getListView());

		// Restores the selected item and edited beans so dialog listeners still have them after a
		// restart.
		if (savedInstanceState != null) {
			state = (TimesheetState) savedInstanceState.getSerializable(TAG);
		}
		messages = getResources().getStringArray(R.array.timesheetErrors);

		getListView().setLongClickable(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new adapter is built on every start, so list contents come only from the next
		// prepareTimesheet run in onResume.
		setTimesheetListAdapter(new TimesheetListAdapter(this, R.layout.defaultjoblistitem, theDay));
		setListAdapter(getTimesheetListAdapter());

		getListView().setDividerHeight(0);

		getTimesheetListAdapter().setNotifyOnChange(true);
		workingDay = WorkingDay.getWorkingDay(theDay);

		// Keeps a restored state; creates an empty one only on a fresh start.
		if (state == null) {
			state = new TimesheetState();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume; the receiver is registered here and unregistered in onPause so
		// it only fires while the screen is in front.
		prepareTimesheet();
		// Clears the activities and jobs sync flags because this reload already reflects their
		// data.
		SyncStatus.ACTIVITIES.clearSyncEventStatus();
		SyncStatus.JOBS.clearSyncEventStatus();
		Log.d(TAG, "Sync flags cleared");
		registerReceiver(fastSyncReceiver, new IntentFilter("uk.co.cytarix.android.synchronization.FAST_SYNC_COMPLETED"));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(fastSyncReceiver);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Saves the selection and beans under TAG, the same key onCreate reads.
		outState.putSerializable(TAG, state);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// An empty slot opens a new activity prefilled from that slot; any other row opens its
		// context menu.
		state.jobListItem = timesheetListAdapter.getItem(position);

		if (state.jobListItem instanceof EmptyActivityDisplayBean) {
			ActivityTableBean activityBean = ((EmptyActivityDisplayBean) state.jobListItem).createAnActivity();
			newActivity(activityBean);
		} else {
			// display context menu
			v.showContextMenu();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The context menu is built for whichever row was pressed: activities get edit, delete and
		// time items, jobs get travel and details items.
		state.listItem = timesheetListAdapter.getItem(info.position);

		Log.d(TAG, "position = " + info.position + " " + state.listItem.toString());

		if (state.listItem instanceof TimesheetActivityDisplayBean) {
			inflater.inflate(R.menu.timesheetactivitycontextmenu, menu);
			menu.setHeaderTitle(((TimesheetActivityDisplayBean) state.listItem).getActivityTypeName());
		}
		if (state.listItem instanceof TimesheetJobDisplayBean) {
			inflater.inflate(R.menu.timesheetjobcontextmenu, menu);
			menu.setHeaderTitle(getString(R.string.jobMenuTitle, ((TimesheetJobDisplayBean) state.listItem).getJobID()));
			// Travel-from-site is offered only when the job's session times allow the end travel
			// to be changed.
			if (!((TimesheetJobDisplayBean) state.listItem).sessionTimes.canChangeEndTravel()) {
				menu.removeItem(R.id.jobTravelTime);
			}
		}

	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Reads the row again from the menu's position and stores it in jobListItem, which the
		// time and period listeners use later.
		state.jobListItem = timesheetListAdapter.getItem(info.position);
		if (state.jobListItem instanceof TimesheetActivityDisplayBean) {
			Log.d(TAG, "id " + ((TimesheetActivityDisplayBean) state.jobListItem).getActivityID());
			Log.d(TAG, "current state = " + ((TimesheetActivityDisplayBean) state.jobListItem).getStatus());

			Intent intent = new Intent();

			switch (item.getItemId()) {
			case R.id.activityEditItem:
				intent.setClass(this, OtherActivity.class);
				intent.putExtra("activityID", ((TimesheetActivityDisplayBean) state.jobListItem).getActivityID());
				intent.putExtra("activityMode", OtherActivityFormMode.EDIT);
				intent.putExtra(TIMESHEET_RAISED, true);
				intent.putExtra(TIMESHEET_DAY, theDay);
				startActivityForResult(intent, EDIT_ACTIVITY);
				return true;
			// Checks okToDelete before asking for confirmation; on refusal shows the controller's
			// messages. currentActivityBean is kept in state for deleteListener.
			case R.id.activityDeleteItem:
				state.currentActivityBean = ((TimesheetActivityDisplayBean) state.jobListItem).getActivityTableBean();
				OtherActivityController controller = new OtherActivityController();
				if (controller.okToDelete(state.currentActivityBean))
					showDialog(DELETE_ACTIVITY);
				else
					showDialog(OK_MESSAGE, getMessageBundle(controller.getMessagesAsString(), getString(R.string.cannotDelete)));
				return true;
			// Passes the activity's current start time in a bundle under TIME; onPrepareDialog
			// reads it to preset the wheel.
			case R.id.activityStartTime:
				Bundle bs = new Bundle();
				bs.putSerializable(TIME, ((TimesheetActivityDisplayBean) state.jobListItem).getStartTime());
				showDialog(START_TIMESELECTOR_ID, bs);
				return true;
			case R.id.activityEndTime:
				Bundle be = new Bundle();
				be.putSerializable(TIME, ((TimesheetActivityDisplayBean) state.jobListItem).getEndTime());
				showDialog(END_TIMESELECTOR_ID, be);
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		} else if (state.jobListItem instanceof TimesheetJobDisplayBean) {
			Intent intent = new Intent();

			switch (item.getItemId()) {
			// The stored travel time is parsed as a time of day and its hours and minutes become a
			// Period, so a value read as 1:30 gives 1 hour 30 minutes; a blank value gives
			// Period.ZERO.
			case R.id.jobTravelTime:
				Bundle bs = new Bundle();
				String travelPeriod = ((TimesheetJobDisplayBean) state.jobListItem).getInfoTableBean().getTravelTime2Actual();
				Period awayPeriod;
				if (StringUtils.isNotBlank(travelPeriod)) {
					LocalTime periodTime = DateUtility.parseTime(travelPeriod);
					awayPeriod = new Period().withHours(periodTime.getHourOfDay()).withMinutes(periodTime.getMinuteOfHour());
				} else {
					awayPeriod = Period.ZERO;
				}
				bs.putSerializable(PERIOD, awayPeriod);
				showDialog(TRAVEL_FROM_TIMESELECTOR_ID, bs);
				return true;
			case R.id.jobViewDetails:
				// Loads the job's session by job and session id and opens the job completion
				// screen for it.
				SessionsTableBean sessionBean = SessionsTableBean.getInstance(((TimesheetJobDisplayBean) state.jobListItem).getJobID(),
				        ((TimesheetJobDisplayBean) state.jobListItem).getSessionID());
				JobDisplayBean jobDisplayBean = new JobDisplayBean(sessionBean);
				intent.putExtra("job", jobDisplayBean);
				intent.setClass(this, JobCompleteScreen.class);
				startActivity(intent);
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		// Called once per id; the same dialog is reused and onPrepareDialog fills in its values
		// each time it is shown.
		switch (id) {
		case START_TIMESELECTOR_ID:
			return new TimeWheel(this, id, startTimeListener, getString(R.string.activityStartTime));
		case END_TIMESELECTOR_ID:
			return new TimeWheel(this, id, endTimeListener, getString(R.string.activityEndTime));
		case TRAVEL_FROM_TIMESELECTOR_ID:
			return new PeriodWheel(this, id, awayPeriodListener, getString(R.string.fromSite));
		case DELETE_ACTIVITY:
			return Dialogs.newOkCancelDialog(this, getString(R.string.deleteActivity), getString(R.string.areYouSure), deleteListener);
		case SUBMIT:
			return Dialogs.newOkCancelDialog(this, getString(R.string.submitTimesheet), getString(R.string.areYouSure), submitListener);

		case WARNING_SUBMIT:
			// TITLE is passed only as a placeholder message; onPrepareDialog replaces message and
			// title from the bundle.
			return Dialogs.newYesNoDialog(this, getString(R.string.submitTimesheet), TITLE, initiateSubmitListener);

		case OK_MESSAGE:
			return Dialogs.newMessageWithOK(this, "", TITLE, false);
		case OK_MESSAGE_EXIT:
			return Dialogs.newMessageWithOK(this, "", TITLE, true);

		case TASK_WORKING:
			return Dialogs.getPlainProgressDialog(this, progressMsg);

		default:
			return super.onCreateDialog(id);
		}

	}

	@SuppressWarnings("incomplete-switch")
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
		// These ids are always shown with an args bundle; SUBMIT and DELETE_ACTIVITY are shown
		// without one and fall outside the switch.
		switch (id) {
		case START_TIMESELECTOR_ID:
		case END_TIMESELECTOR_ID:
			// The bundle holds a LocalDateTime; only its time of day is set on the wheel.
			LocalDateTime time = (LocalDateTime) args.getSerializable(TIME);
			((TimeWheel) dialog).setTime(time.toLocalTime());
			break;
		case TRAVEL_FROM_TIMESELECTOR_ID:
			((PeriodWheel) dialog).setPeriod((Period) args.getSerializable(PERIOD));
			break;
		case OK_MESSAGE:
		case OK_MESSAGE_EXIT:
			((AlertDialog) dialog).setMessage(args.getString(MESSAGE));
			dialog.setTitle(args.getString(TITLE));
			return;
		case WARNING_SUBMIT:
			((AlertDialog) dialog).setMessage(args.getString(MESSAGE));
			dialog.setTitle(args.getString(TITLE));
			break;
		}
	}

	private void prepareTimesheet() {

		// Runs GetTimesheetDataDBTask for theDay through the timeout wrapper; the list and totals
		// are filled when that task finishes.
		GetTimesheetDataDBTask getTimesheetDataTask = new GetTimesheetDataDBTask(this);
		BackgroundTimeoutTaskWrapper<LocalDate, Void, ArrayList<TimesheetListDisplayBean>> tasker = new BackgroundTimeoutTaskWrapper<>(
		        this, getTimesheetDataTask, 900, false, 20000L);
		tasker.doTask(theDay);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		getMenuInflater().inflate(R.menu.timesheetmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case R.id.newActivity:
			// new activity
			ActivityTableBean activityBean;
			// A new activity fills the first empty slot when one exists; otherwise it spans the
			// whole working day with the default activity type.
			if (timesheetListAdapter.containsSlack()) {
				activityBean = timesheetListAdapter.getSlack().createAnActivity();
			} else {
				// no slack - create an activity
				activityBean = new ActivityTableBean();
				activityBean.setActivityTypeID(SettingsTableManager.getActivityTypeID());
				activityBean.setStartDate(theDay.toLocalDateTime(workingDay.getStart()));
				activityBean.setEndDate(theDay.toLocalDateTime(workingDay.getEnd()));
			}

			// Clears the submit dates so the new activity starts without them.
			activityBean.setSubmitStartDate(null);
			activityBean.setSubmitEndDate(null);
			newActivity(activityBean);
			return true;
		case R.id.submitTimesheet:
			showDialog(SUBMIT);
			return true;
		case R.id.fillGaps:
			// The task's own dialog is off because it shows TASK_WORKING itself in before().
			CreateGapActivitiesTask gapfill = new CreateGapActivitiesTask(this);
			gapfill.disableDialog();
			gapfill.execute();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Opens OtherActivity in NEW mode; activityID -1 goes with NEW mode, and the prefilled bean
	 * travels as "timesheetActivity".
	 */
	private void newActivity(final ActivityTableBean activity) {
		Intent i = new Intent(this, OtherActivity.class);
		i.putExtra("activityMode", OtherActivityFormMode.NEW);
		i.putExtra("activityID", -1);
		i.putExtra(TIMESHEET_RAISED, true);
		i.putExtra("timesheetActivity", activity);
		i.putExtra(TIMESHEET_DAY, theDay);
		startActivityForResult(i, NEW_ACTIVITY);

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled or failed child screen leaves the list as it is; only RESULT_OK triggers a
		// reload.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case NEW_ACTIVITY:
		case EDIT_ACTIVITY:
			prepareTimesheet();
			break;
		default:
			break;
		}
	}

	/**
	 * Refreshes the list when a fast sync ends, clearing the same sync flags as onResume first.
	 */
	private final BroadcastReceiver fastSyncReceiver = new BroadcastReceiver() {
		// refresh the timesheet as soon as a fast sync is complete
		@Override
		public void onReceive(final Context ctx, final Intent intent) {
			String mAction = intent.getAction();
			Log.d(TAG, "Received broadcast - action = " + mAction);

			if (mAction.equals("uk.co.cytarix.android.synchronization.FAST_SYNC_COMPLETED")) {
				Log.d(TAG, "Fast sync complete broadcast received - preparing timesheet");
				SyncStatus.ACTIVITIES.clearSyncEventStatus();
				SyncStatus.JOBS.clearSyncEventStatus();
				prepareTimesheet();
			}
		}
	};

	/**
	 * Bundle keys shared by getMessageBundle, onContextItemSelected and onPrepareDialog.
	 */
	private final static String TITLE = "TITLE";
	private final static String MESSAGE = "MESSAGE";
	private final static String TIME = "time";
	private final static String PERIOD = "period";

	/**
	 * Static so it does not hold the outer activity; the context passed in is always a Timesheet
	 * and is cast back in after() and handleError().
	 */
	private static class DeleteActivityTask extends BetterAsyncTask<ActivityTableBean, Void, Boolean> {

		private OtherActivityController controller;

		public DeleteActivityTask(final Timesheet context) {
			super(context);
			this.disableDialog();
			this.controller = new OtherActivityController();
		}

		@Override
		protected void before(final Context context) {
			((Activity) context).showDialog(TASK_WORKING);
		}

		@Override
		protected Boolean doCheckedInBackground(final Context context, final ActivityTableBean... bean) throws Exception {
			// The controller keeps its messages, which after() shows when the delete returns
			// false.
			return this.controller.deleteActivity(bean[0]);

		}

		@Override
		protected void after(final Context context, final Boolean deleted) {
			Timesheet timesheet = (Timesheet) context;
			timesheet.dismissDialog(TASK_WORKING);

			// A failed delete shows why; the list is reloaded in both cases.
			if (deleted)
				Log.d(TAG, "After activity deletion");
			else
				timesheet.showDialog(OK_MESSAGE,
				        getMessageBundle(this.controller.getMessagesAsString(), context.getString(R.string.cannotDelete)));
			timesheet.prepareTimesheet();
		}

		/**
		 * On an exception the error is reported and the list is not reloaded.
		 */
		@Override
		protected void handleError(final Context context, final Exception e) {
			Timesheet timesheet = (Timesheet) context;
			timesheet.dismissDialog(TASK_WORKING);
			timesheet.getExceptionReporter().reportException(e);
		}
	}

	/**
	 * Creates activities for the gaps in the current list, using the adapter of the activity that
	 * started it.
	 */
	private static class CreateGapActivitiesTask extends BetterAsyncTask<Void, Void, Boolean> {

		private OtherActivityController controller;

		public CreateGapActivitiesTask(final Context context) {
			super(context);
			this.disableDialog();
			this.controller = new OtherActivityController();
		}

		@Override
		protected void before(final Context context) {
			((Activity) context).showDialog(TASK_WORKING);
		}

		@Override
		protected Boolean doCheckedInBackground(final Context context, final Void... nothing) throws Exception {
			TimesheetListAdapter adapter = ((Timesheet) context).getTimesheetListAdapter();
			// A false result means the controller recorded at least one message; after() shows the
			// first.
			return adapter.fillGaps(this.controller);
		}

		@Override
		protected void after(final Context context, final Boolean storeResult) {
			Timesheet timesheet = (Timesheet) context;
			timesheet.dismissDialog(TASK_WORKING);

			if (!storeResult) {
				String errorMessage = this.controller.getMessages().get(0);
				timesheet.showDialog(OK_MESSAGE, getMessageBundle(errorMessage, context.getString(R.string.fillGaps)));
			}

			timesheet.prepareTimesheet();

		}

		@Override
		protected void handleError(final Context context, final Exception e) {
			Timesheet timesheet = (Timesheet) context;
			timesheet.dismissDialog(TASK_WORKING);
			timesheet.getExceptionReporter().reportException(e);
		}
	}

	/**
	 * Returns a list of messages for the user; an empty list means the day was accepted and stored
	 * as submitted.
	 */
	private static class SubmitTimesheetTask extends BetterAsyncTask<LocalDate, Void, ArrayList<String>> {

		public SubmitTimesheetTask(final Timesheet context) {
			super(context);
			this.disableDialog();
		}

		@Override
		protected void before(final Context context) {
			((Activity) context).showDialog(TASK_WORKING);
		}

		@Override
		protected ArrayList<String> doCheckedInBackground(final Context context, final LocalDate... theDate) throws Exception {

			ArrayList<String> result = new ArrayList<>();

			// A fast sync already running stops the submit with a retry message, before any
			// network call.
			if (SyncStatus.FASTSYNC.isInProgress()) {
				result.add(context.getString(R.string.syncInProgressRetry));
				return result;
			} else {

				// The submit date is theDay at midnight; it selects the jobs and activities to
				// send and becomes the new last-submitted date.
				LocalDateTime date = theDate[0].toLocalDateTime(LocalTime.MIDNIGHT);

				// A fast sync runs first so local and server data agree; if it fails nothing is
				// submitted.
				FastSync sync = new FastSync(context);
				MiderelSyncResult syncResult = sync.doSync();
				if (syncResult.didSyncSucceed()) {
					Log.d(TAG, "Fast Sync from Timesheet Submit completed ok");

					String jobs = MiderelTimesheetJobsWSMessage.getTimesheetJobs(date);
					String activities = MiderelTimesheetJobsWSMessage.getTimesheetActivities(date);

					Log.d(TAG, StringUtils.join(new String[] { "preparing to submit TS-", " submit date:",
					        date.toString(DateUtility.ZULU_DATE_FORMAT), " Jobs: ", jobs, " Activities:", activities }));

					MiderelWebResponse response = TimesheetSubmit.submit(date, jobs, activities);

					// A clean server status still needs TimesheetSubmitResult true; false means
					// the server rejected some records and sent per-record messages.
					if (response.serverStatus.isServerClean()) {
						boolean resultOk = response.getBooleanProperty("TimesheetSubmitResult");

						if (resultOk) {
							// On success each activity the server returns is marked as submitted
							// for this date before old activities are purged.
							if (response.hasDataTable("ActivityResults")) {
								processActivities(date, response.getDataTable("ActivityResults").loadBeans(
								        TimesheetActivityResultBean.class));
							}

							// delete all activities no longer relevant from DB
							new SyncActivitiesDB(ApplicationContext.getContext().getDBManager()).purgeOldActivities();

							// Moves the last-submitted date to this day, so onCreate will open the
							// next day from now on.
							SettingsTableManager.setLastSubmittedDate(date.withFields(LocalTime.MIDNIGHT).toString(
							        DateUtility.ZULU_DATE_FORMAT));
							Log.d(TAG, "Activity results processed");
						} else {

							// one or more of the posted records was rejected by
							// the server
							// get task results
							result.addAll(collectSubmittedEntries(response));
						}
					} else {
						// Separates a server that did not answer in time from other server
						// failures.
						if (response.serverStatus.timeoutOccurred()) {
							result.add(context.getString(R.string.serverContactedNoResponse));
						} else {
							result.add(context.getString(R.string.cannotSubmit));
						}
					}
				} else {
					// A sync that could not run gets the retry message; any other sync failure
					// passes on the sync's own message.
					if (syncResult.syncCouldNotRun()) {
						result.add(context.getString(R.string.syncInProgressRetry));
					} else {
						result.add(syncResult.getResultMessage());
					}
				}

			}
			return result;
		}

		/**
		 * Collects the server's rejection messages, all activity results first and then all job
		 * results; missing tables add nothing.
		 */
		private static ArrayList<String> collectSubmittedEntries(final MiderelWebResponse dt) {
			ArrayList<String> resultList = new ArrayList<>();
			TimesheetActivityResultBean activityResultTableBean;

			if (dt.hasDataTable("ActivityResults")) {
				for (Iterator<TimesheetActivityResultBean> iterator = dt.getDataTable("ActivityResults").loadBeans(
				        TimesheetActivityResultBean.class).iterator(); iterator.hasNext();) {
					activityResultTableBean = iterator.next();
					resultList.add(activityResultTableBean.resultMessage);
				}
			}

			if (dt.hasDataTable("JobResults")) {
				TimesheetJobResultBean jobResultTableBean;
				for (Iterator<TimesheetJobResultBean> iterator = dt.getDataTable("JobResults").loadBeans(
				        TimesheetJobResultBean.class).iterator(); iterator.hasNext();) {
					jobResultTableBean = iterator.next();
					resultList.add(jobResultTableBean.resultMessage);
				}
			}

			return resultList;
		}

		/**
		 * Reloads each returned activity by id, records the submit date on it and writes it back;
		 * an update failure stops the loop with the exception.
		 */
		private static void processActivities(final LocalDateTime date, final List<TimesheetActivityResultBean> results)
		        throws TimesheetSubmitException {
			for (TimesheetActivityResultBean result : results) {
				ActivityTableBean bean = ActivityTableBean.getInstance(result.activityId);
				bean.populateLastSubmitted(date);
				JobsHelperMethods.updateActivity(bean, null);
			}

		}

		@Override
		protected void after(final Context context, final ArrayList<String> wsErrMsgs) {
			Timesheet timesheet = (Timesheet) context;
			timesheet.dismissDialog(TASK_WORKING);

			if (wsErrMsgs.size() > 0) {
				StringBuilder errorMessage = new StringBuilder();
				for (int i = 0; i < wsErrMsgs.size(); i++) {
					errorMessage.append(wsErrMsgs.get(i));
					errorMessage.append("\n\n");
				}

				timesheet.showDialog(OK_MESSAGE, getMessageBundle(errorMessage.toString(), context.getString(R.string.cannotSubmit)));
				timesheet.prepareTimesheet();
			} else {
				timesheet.showDialog(OK_MESSAGE_EXIT, getMessageBundle("", context.getString(R.string.timesheetSubmitted)));
			}

		}

		@Override
		protected void handleError(final Context context, final Exception e) {
			Timesheet timesheet = (Timesheet) context;
			timesheet.dismissDialog(TASK_WORKING);
			Log.wtf(TAG, "Unexpected Error submitting timesheet", e);
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();

			timesheet.prepareTimesheet();
		}
	}

	/**
	 * Deletes the bean stored in state by the delete menu item, only on the positive button.
	 */
	private DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				new DeleteActivityTask(Timesheet.this).execute(state.currentActivityBean);
			} else {
				// cancel operation - don't delete activity
			}

		}
	};

	/**
	 * Replaces only the time of the activity's submit start, keeping its date, then validates and
	 * stores it in EDIT mode.
	 */
	private TimeWheel.OnTimeSetListener startTimeListener = new TimeWheel.OnTimeSetListener() {

		@Override
		public void onTimeSet(final TimeWheel view, final LocalTime selectedTime) {
			if (state.jobListItem instanceof TimesheetActivityDisplayBean) {
				state.currentActivityBean = ((TimesheetActivityDisplayBean) state.jobListItem).getActivityTableBean();
				LocalDateTime submitStart = state.currentActivityBean.getSubmitStartDate();
				// withFields keeps the date and sets the chosen time, so picking 09:15 changes
				// only the hour and minute.
				submitStart = submitStart.withFields(selectedTime);
				state.currentActivityBean.setSubmitStartDate(submitStart);

				ActivityValidateStoreTasks activityValidateStoreTasks = new ActivityValidateStoreTasks(Timesheet.this,
				        OtherActivityFormMode.EDIT, new ActivityValidateStoreTasks.ActivityTaskCompleteListener() {

					        @Override
					        public void
					                onTaskComplete(@SuppressWarnings("unused") final ActivityTableBean bean) {
						        // Reloads whatever the task returns, unlike the end-time listener,
						        // which reloads only when a bean comes back.
						        prepareTimesheet();
					        }
				        }, false);

				activityValidateStoreTasks.processActivity(state.currentActivityBean, false);
			}
		}
	};

	/**
	 * Same as the start-time listener but for the submit end date.
	 */
	private TimeWheel.OnTimeSetListener endTimeListener = new TimeWheel.OnTimeSetListener() {

		@Override
		public void onTimeSet(final TimeWheel view, final LocalTime selectedTime) {
			if (state.jobListItem instanceof TimesheetActivityDisplayBean) {
				state.currentActivityBean = ((TimesheetActivityDisplayBean) state.jobListItem).getActivityTableBean();
				LocalDateTime submitEnd = state.currentActivityBean.getSubmitEndDate();
				submitEnd = submitEnd.withFields(selectedTime);
				state.currentActivityBean.setSubmitEndDate(submitEnd);

				ActivityValidateStoreTasks activityValidateStoreTasks = new ActivityValidateStoreTasks(Timesheet.this,
				        OtherActivityFormMode.EDIT, new ActivityValidateStoreTasks.ActivityTaskCompleteListener() {

					        @Override
					        public void onTaskComplete(final ActivityTableBean bean) {
						        // A null bean means the activity was not stored, so the list is
						        // not reloaded.
						        if (bean != null) {
							        // activity updated - refresh timesheet
							        prepareTimesheet();
						        }
					        }
				        }, false);

				activityValidateStoreTasks.processActivity(state.currentActivityBean, false);
			}
		}
	};

	/**
	 * Sets a job's travel time from site after checking that the session end plus the travel stays
	 * on the visit date.
	 */
	private PeriodWheel.OnPeriodSetListener awayPeriodListener = new PeriodWheel.OnPeriodSetListener() {

		@Override
		public void onPeriodSet(final PeriodWheel view, final Period period) {
			if (state.jobListItem instanceof TimesheetJobDisplayBean) {
				state.currentSessionInfoBean = ((TimesheetJobDisplayBean) state.jobListItem).getInfoTableBean();

				// Builds the session end from the visit date and a TimeOff time, adds the period
				// and compares dates: ending at 22:30 with 1 hour gives 23:30 and passes, while 2
				// hours gives 00:30 next day and fails with messages[0].
				Validator<SessionInfoTableBean> validator = new Validator<SessionInfoTableBean>() {
					private ValidationResult result = new ValidationResult();

					@Override
					public void validate(final Validatable<SessionInfoTableBean> validatable) {
						SessionInfoTableBean bean = (SessionInfoTableBean) validatable;

						LocalDateTime sessionEnd;
						if (bean.getTimeOff2() != null) {
							sessionEnd = bean.getVisitDate().toLocalDateTime(
							        ObjectUtils.firstNonNull(bean.getTimeOff1().toLocalTime(), bean.getTimeOff2().toLocalTime()));
						} else {
							sessionEnd = bean.getVisitDate().toLocalDateTime(bean.getTimeOff1().toLocalTime());
						}

						LocalDateTime endWithAway = sessionEnd.plus(period);
						if (sessionEnd.toLocalDate().equals(endWithAway.toLocalDate())) {
							result.addToResult(ValidationOutcome.cleanOutcome());
						} else {
							result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, messages[0]));
						}
					}

					@Override
					public ValidationResult getResult() {
						return result;
					}
				};
				state.currentSessionInfoBean.accept(validator);

				// Failure shows the first message as the dialog title with an empty body; nothing
				// is stored.
				if (!validator.getResult().isClean()) {
					showDialog(OK_MESSAGE, getMessageBundle("", validator.getResult().getMessageList().get(0)));
				} else {

					// Stores the period as the internal time string, then updates the SESSION_INFO
					// row matched by job id and session id as a single update inside a
					// transaction.
					state.currentSessionInfoBean.setTravelTime2Actual(DateUtility.getInternalTime(period));
					CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
					dbTransaction.setRequiresTransaction(true);
					DBTransactionUnit updateTx = new UpdateTransaction(DBTable.SESSION_INFO.getTableName(),
					        state.currentSessionInfoBean.getContentValues(), WHERE.and(WHERE.JobId, WHERE.SessionId),
					        LangUtils.getAsStringArray(state.currentSessionInfoBean.getJobID(), state.currentSessionInfoBean.getSessionId()),
					        DBTransaction.SINGLE_UPDATE, 3);
					dbTransaction.addElement(updateTx);
					ApplicationContext.getContext().getDBManager().executeTransaction(dbTransaction);

					prepareTimesheet();
				}
			}
		}
	};

	/**
	 * Confirmed submit runs the rule checks in submitTimesheet before any network work.
	 */
	private DialogInterface.OnClickListener submitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				submitTimesheet();
			} else {
				// cancel operation - don't submit
			}
		}
	};

	/**
	 * Yes on the warning dialog starts the submit task directly; the rules were already checked
	 * when the warning was raised.
	 */
	private DialogInterface.OnClickListener initiateSubmitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				new SubmitTimesheetTask(Timesheet.this).execute(theDay);
			} else {
				// cancel operation - don't submit
			}
		}
	};

	public void setTimesheetListAdapter(final TimesheetListAdapter timesheetListAdapter) {
		this.timesheetListAdapter = timesheetListAdapter;
	}

	public TimesheetListAdapter getTimesheetListAdapter() {
		return timesheetListAdapter;
	}

	/**
	 * Asks the adapter to prepare and total its rows, then shows the totals and sets
	 * isFullyOccupied.
	 */
	public void finalizeTimesheetDisplay() {
		displaySummaryData(this.timesheetListAdapter.prepareAndSummarise());
	}

	@Override
	public void reportException(final Exception ex) {
		getExceptionReporter().reportException(ex);
	}

	/**
	 * Shows job, travel, activity and day totals; a balance of zero or below counts the day as
	 * fully occupied.
	 */
	private void displaySummaryData(final TimesheetListAdapter.TimesheetTotals totals) {
		isFullyOccupied = false;
		this.jobTotal.setText(getTotalSpannable(totals.getJobTotal().toString(DateUtility.PERIOD_FORMAT_WITH_LEADING_ZERO)));
		this.travelTotal.setText(getTotalSpannable(totals.getTravelTotal().toString(DateUtility.PERIOD_FORMAT_WITH_LEADING_ZERO)));
		this.activityTotal.setText(getTotalSpannable(totals.getActivitiesTotal().toString(DateUtility.PERIOD_FORMAT_WITH_LEADING_ZERO)));
		this.dayTotal.setText(getTotalSpannable(totals.getWholeTotal().toString(DateUtility.PERIOD_FORMAT_WITH_LEADING_ZERO)));

		Duration workingDayBalance = totals.getBalance();
		// Checks whole minutes, so a balance between zero and minus one minute counts as neither
		// zero nor negative and leaves the day not fully occupied.
		isFullyOccupied = workingDayBalance.equals(Duration.ZERO) || workingDayBalance.getStandardMinutes() < 0L;

		// A negative balance is shown negated as overtime, so -30 minutes shows 30 minutes over
		// and nothing left; a positive balance shows time left and no overtime.
		if (workingDayBalance.getStandardMinutes() < 0L) {
			this.timeOver.setText(getTotalSpannable(workingDayBalance.toPeriod().negated()
			        .toString(DateUtility.PERIOD_FORMAT_WITH_LEADING_ZERO)));
			this.timeLeft.setText(getTotalSpannable("00:00"));
		} else {
			this.timeLeft.setText(getTotalSpannable(workingDayBalance.toPeriod().toString(DateUtility.PERIOD_FORMAT_WITH_LEADING_ZERO)));
			this.timeOver.setText(getTotalSpannable("00:00"));
		}
	}

	/**
	 * Greys out a leading zero in the header colour so it does not show against the background;
	 * the span covers only the first character.
	 */
	private static CharSequence getTotalSpannable(final String periodString) {
		SpannableStringBuilder builder = SpannableStringBuilder.valueOf(periodString);
		// handles use case where total is 9 hours or less
		if (periodString.startsWith("0")) {
			builder.setSpan(INVISIBLE_FOREGROUND, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return builder.subSequence(0, builder.length());
	}

	/**
	 * Checks the rules in a fixed order and keeps only the first that fails; an error blocks the
	 * submit, a warning asks the user to confirm.
	 */
	private void submitTimesheet() {
		String warningMessage, errorMessage;
		warningMessage = errorMessage = "";
		LocalDate lastSubmitted = DateUtility.parseDate(SettingsTableManager.getLastSubmittedDate());
		// apply validation rules in logical order
		if (!lastSubmitted.isBefore(this.theDay)) {
			errorMessage = messages[1];
		} else {
			if (!isFullyOccupied) {
				errorMessage = messages[2];
			} else {
				if (timesheetListAdapter.anyOverlaps()) {
					errorMessage = messages[3];
				} else {
					// With flexitime any gap is only a warning; without it gaps inside the working
					// day are an error and gaps only outside it are a warning.
					if (timesheetListAdapter.anyGapsDuringWorkingDay() || timesheetListAdapter.anyGapsOutsideWorkingDay()) {
						if (isFlexiTime) {
							warningMessage = messages[4];
						} else {
							if (timesheetListAdapter.anyGapsDuringWorkingDay())
								errorMessage = messages[5];
							else
								warningMessage = messages[6];
						}
					}
				}
			}
		}

		Log.d(TAG, "Flexitime in use : " + isFlexiTime);

		// An empty error and warning starts the submit at once.
		if (errorMessage.length() == 0) {
			// no errors - now check for warnings
			if (warningMessage.length() == 0) {
				new SubmitTimesheetTask(this).execute(theDay);

			} else {
				Log.d(TAG, "Submit warning - flexitime = " + isFlexiTime + ", gaps during wd = "
				        + timesheetListAdapter.anyGapsDuringWorkingDay() + ", gaps outside wd = "
				        + timesheetListAdapter.anyGapsOutsideWorkingDay());
				showDialog(WARNING_SUBMIT, getMessageBundle(warningMessage, getString(R.string.submitTimesheet)));
			}
		} else {
			Log.d(TAG, "Submit errors slack = " + timesheetListAdapter.containsSlack() + " overlap = "
			        + timesheetListAdapter.anyOverlaps());

			showDialog(OK_MESSAGE, getMessageBundle(errorMessage, getString(R.string.cannotSubmit)));
		}
	}

	/**
	 * Packs a message and title under the keys onPrepareDialog reads for the OK and warning
	 * dialogs.
	 */
	private static Bundle getMessageBundle(final String message, final String title) {
		Bundle bundle = new Bundle();
		bundle.putString(MESSAGE, message);
		bundle.putString(TITLE, title);

		return bundle;
	}

	/**
	 * Saved whole in onSaveInstanceState, so every field type must be serializable for
	 * putSerializable to succeed; listItem is set by the context menu and jobListItem by clicks
	 * and menu choices.
	 */
	private static class TimesheetState implements Serializable {

		private static final long serialVersionUID = 1L;
		ActivityTableBean currentActivityBean;
		SessionInfoTableBean currentSessionInfoBean;
		TimesheetListDisplayBean jobListItem;
		TimesheetListDisplayBean listItem;
	}
}
