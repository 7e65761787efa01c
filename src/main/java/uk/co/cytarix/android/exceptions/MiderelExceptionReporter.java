/*
 * Installs a process-wide uncaught-exception handler and reports errors from crashes and from
 * callers. A crash becomes an error-log row, a failure notification and a restart broadcast, and
 * then the process is killed. A locked SQLite database skips the notification. Manual reports
 * share the recordException step, which either posts a filtered network error on the event bus for
 * doInsert to store, or captures logcat and sends the error to the web service. Instances exist
 * only through register, which keeps one reporter per process by reusing the installed Handler.
 */
package uk.co.cytarix.android.exceptions;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.AndroidExceptionReport;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.notification.NotificationHelper;
import uk.co.cytarix.android.synchronization.MiderelSyncResult;
import uk.co.cytarix.android.tablebeans.settings.ErrorLogTableBean;
import uk.co.cytarix.android.usewebservice.utils.MiderelVersion;
import uk.co.cytarix.android.utils.db.InsertErrorEvent;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.valueobjects.AppConstants;
import uk.co.cytarix.android.utils.webmethods.LogError;

public final class MiderelExceptionReporter {
    private static final String TAG = MiderelExceptionReporter.class
	    .getSimpleName();
    /**
     * Application context where one exists; used to build the report intent, the pending intent
     * and the notification manager.
     */
    private Context context;
    /**
     * Wrapper installed as the default uncaught-exception handler; it links back to this reporter
     * so register can find the existing instance.
     */
    private Handler handler;

    /**
     * A second call, for example from another Activity, finds the installed Handler and only swaps
     * the context, so handlers never stack. Otherwise the current default, which may be null, is
     * wrapped and replaced.
     */
    public static MiderelExceptionReporter register(Context context) {
	// Get default exception handler
	Thread.UncaughtExceptionHandler defaultHandler = Thread
		.getDefaultUncaughtExceptionHandler();

	MiderelExceptionReporter errHandler;

	if (defaultHandler instanceof Handler) {

	    // Already register, reuse it
	    errHandler = ((Handler) defaultHandler).errorHandler;

	    // Set context again
	    errHandler.setContext(context);

	} else {

	    // Register
	    errHandler = new MiderelExceptionReporter(defaultHandler, context);

	    // Replace handler
	    Thread.setDefaultUncaughtExceptionHandler(errHandler.handler);
	}

	return errHandler;
    }

    /**
     * Keeps the application context where one exists, so a reporter that lives as long as the
     * default handler does not hold the Context passed in; otherwise it falls back to that
     * Context.
     */
    private void setContext(Context context) {
	if (context.getApplicationContext() != null) {
	    this.context = context.getApplicationContext();
	} else {
	    this.context = context;
	}
    }

    /**
     * Registering on the bus lets doInsert receive InsertErrorEvent posts, including those made by
     * recordException.
     */
    private MiderelExceptionReporter(
	    Thread.UncaughtExceptionHandler defaultHandler, Context context) {
	// Create Handler
	this.handler = new Handler(defaultHandler);

	// Set context
	setContext(context);


	// Register to bus
	Garage.getBus().register(this);

    }

    /**
     * The installed Handler references this reporter, so this unregistering runs only once that
     * handler is no longer reachable.
     */
    @Override
    protected void finalize() throws Throwable {
        Garage.getBus().unregister(this);
        super.finalize();
    }

    /**
     * Queues the event's error as a new row in ErrorLogTableBean.TABLE through the DBManager; it
     * runs for bus posts and is also called directly by performKillProcess.
     */
    @Subscribe
    public void doInsert(InsertErrorEvent event) {
	ErrorLogTableBean error = event.getError();
	Log.i(TAG, "Attempting insert of error : " + error.getErrorMessage());

	// GET ACCESS TO THE DB MANAGER
	DBManager db = ApplicationContext.getContext().getDBManager();

	// Create the contentValues data
	ContentValues values = error.getContentValues();
	// Removing _id keeps the bean's own id out of the inserted values.
	values.remove("_id");

	// Create the instance of this transaction in memory
	//
	InsertTransaction insert = new InsertTransaction(ErrorLogTableBean.TABLE, values, false);

	// QUEUE UP THIS TRANSACTION
	db.executeTransaction(insert);
    }

    /**
     * Default uncaught-exception handler; it holds the handler it replaced and a link back to the
     * reporter that created it.
     */
    private class Handler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler subject;

	/**
	 * Read by register to reuse the reporter that is already installed.
	 */
	private MiderelExceptionReporter errorHandler;

	private Handler(Thread.UncaughtExceptionHandler subject) {
	    this.subject = subject;
	    this.errorHandler = MiderelExceptionReporter.this;
	}

	/**
	 * Runs on the thread that threw. If the database is locked, the error is only recorded before
	 * the kill. Any other throwable also raises the failure notification and the restart
	 * broadcast, and the finally block kills the process even when reporting throws.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
	    Log.d(TAG, "Processing uncaught exception");
	    // Clear the last activity so it is not recreated on the next start
	    Preferences.clearLastActivity();

	    // Built before reporting; performKillProcess stores this bean, which is separate from the
	    // one recordException creates.
	    ErrorLogTableBean error = ErrorLogTableBean.getInstance(ex, ex.getMessage());

	    // Only the first SQLiteException in the cause chain is examined
	    Throwable[] throwables = ExceptionUtils.getThrowables(ex);
	    for (Throwable t : throwables) {

		if (t instanceof SQLiteException) {
		    if(t.getMessage().contains("database is locked")){
			Log.d(TAG, "SQLite Database locked exception - record exception");
			// Skips reportException and its notification; recordException still sends or posts the
			// error before the kill.
			MiderelExceptionReporter.recordException(ex,ex.getMessage());
			performKillProcess(error);
	    		return;

		    }
		    break;
		}
	    }

	    // Errors thrown while reporting are only logged, so a failure here still reaches the kill
	    // in finally.
	    try {
		reportException(ex, null, false);

	    } catch (Exception e) {
		Log.e(TAG, "Error while reporting exception", e);

	    } finally {

		// Once we're done, record the error and kill the process
		Log.d(TAG, "handler = " + subject);
		ex.printStackTrace();
		performKillProcess(error);
	    }
	}
    }

    /**
     * Captures logcat into the bean, queues its insert by calling doInsert directly, marks the
     * user logged out and then kills the process; every step must come before killProcess, because
     * nothing after it runs.
     */
    private void performKillProcess(ErrorLogTableBean error){
    	error.captureLogCat();
    	doInsert(new InsertErrorEvent(error));

		// System KILL and RESET preferences //
		Preferences.loggedOut();
		Log.d(TAG, " I have just killed myself");
		android.os.Process.killProcess(android.os.Process.myPid());

    }
    /**
     * Reports without killing the process: the user gets the failure notification and the restart
     * broadcast is sent.
     */
    public void reportException(Throwable ex) {
	reportException(ex, null, true);
    }

    public void reportException(Throwable ex, String extraMessage) {
	reportException(ex, extraMessage, true);
    }

    /**
     * Logs the throwable, builds a bean and takes one of two routes, then returns the bean for the
     * notification extras. A network error matched by isFilteredNetException, while LogCommsErrors
     * is false (its default), is posted for doInsert with no logcat. Every other error captures
     * logcat and goes to SendErrorLogTask. It is static so the crash path can call it.
     */
    public static ErrorLogTableBean recordException(Throwable ex, String extraMessage) {
	Log.e(TAG, "Reported Exception " + ex.getMessage());

	Log.e(TAG, "Stack Trace " + ExceptionUtils.getStackTrace(ex));

	ErrorLogTableBean error =ErrorLogTableBean.getInstance(ex, extraMessage);
	if(error.isFilteredNetException(ex) && !Preferences.getBooleanValue("LogCommsErrors", false)){
		Log.d(TAG, "This is filtered net exception - not sent and not logcat");
	    // Flagged sent before storing, since this route does not hand it to SendErrorLogTask.
	    error.setSent(true);

	   	Garage.getBus().post(new InsertErrorEvent(error));
	} else {

		Log.d(TAG, "Normal error capture - get logcat and send error to WS");
		error.captureLogCat();
	    new LogError.SendErrorLogTask(ApplicationContext.getContext(), error).execute();

	}
    	return error;
    }

    /**
     * A sync data exception whose result holds a MiderelTransactionException gets the sync-failure
     * notification instead. That path neither clears the last activity nor broadcasts a restart.
     */
    private void reportException(Throwable ex, String extraMessage,
	    boolean manual) {

	// Sync Transaction error handling
	//
	if(ex instanceof MiderelSyncDataException){
		MiderelSyncDataException psDataException = (MiderelSyncDataException) ex;

		MiderelSyncResult result = psDataException.getResult();
		// All three checks matter: a sync exception with no result, or a result with no exception
		// or one of another type, falls through to the general report below.
		if (result != null && result.getException() != null && result.getException() instanceof MiderelTransactionException) {
					reportTransactionException(result);
					return;
		}
	}

	// Must run first: the bean supplies the logcat file name and the stack trace placed in the
	// intent.
	ErrorLogTableBean error = recordException(ex, extraMessage);

	Intent i = new Intent(context, AndroidExceptionReport.class);

	// A random ID keeps each notification separate; the same value travels in the intent as
	// NOTIFICATIONID.
	int notificationID = new Random().nextInt();
	i.putExtra(
		"NOTIFICATIONID",
		notificationID);

	MiderelVersion pv = MiderelVersion.getInstance();
	i.putExtra("VERSION", pv.toString());


	i.putExtra("LOGFILE", error.getLogCatFileName());
	// defaultIfBlank swaps null, empty or whitespace-only text for the fallback; for example, a
	// null stack trace becomes "No stack trace available".
	i.putExtra("STACKTRACE",(String) StringUtils.defaultIfBlank(error.getStackTrace(),"No stack trace available") );
	i.putExtra("SYSPROP", AppConstants.getSystemProperties());
	i.putExtra("DEVICEINFO", AppConstants.getDeviceInfo());
	i.putExtra("EXTRA", (String) StringUtils.defaultIfBlank(extraMessage,"No extra message available") );
	i.putExtra("EXCEPTION", (String) StringUtils.defaultIfBlank(ex.getMessage(), "message is null"));

	String tickerText = "Miderel Application Has Failed";

	// Every pending intent here uses request code 0 and targets AndroidExceptionReport, so
	// FLAG_UPDATE_CURRENT rewrites the extras of any still-pending one with this report's;
	// FLAG_IMMUTABLE stops receivers from altering them.
	NotificationHelper notificationHelper = new NotificationHelper(
		context,
		PendingIntent.getActivity(context, 0, i,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
		R.drawable.notif_appfail, R.drawable.notif_appfail,
		tickerText, "Miderel", "Application Failure", true,
		false, true);

	NotificationManager nm = (NotificationManager) context
		.getSystemService(Context.NOTIFICATION_SERVICE);
	nm.notify(notificationID, notificationHelper.getNotification());

	// Clear the last activity and broadcast an application restart
	Preferences.clearLastActivity();

	Log.d(TAG, "Notification set to offline, and last activity cleared");
	// Sent through the context from ApplicationContext rather than the stored context.
	sendBroadcast("co.uk.cytarix.android.RESTART_APPLICATION");
    }

    /**
     * Records the result's exception with the result message as extra text, then posts a "Sync
     * Failure" notification carrying the same extras as the general report; the process keeps
     * running.
     */
    private void reportTransactionException(MiderelSyncResult result) {

    	// Transactional report
    	//
    	Throwable e = result.getException();
    	ErrorLogTableBean error = recordException(e,result.getResultMessage());

    	Intent i = new Intent(context, AndroidExceptionReport.class);

    	int notificationID = new Random().nextInt();
    	i.putExtra(
    		"NOTIFICATIONID",
    		notificationID);

    	MiderelVersion pv = MiderelVersion.getInstance();
    	i.putExtra("VERSION", pv.toString());


    	i.putExtra("LOGFILE", error.getLogCatFileName());
    	i.putExtra("STACKTRACE",(String) StringUtils.defaultIfBlank(error.getStackTrace(),"No stack trace available") );
    	i.putExtra("SYSPROP", AppConstants.getSystemProperties());
    	i.putExtra("DEVICEINFO", AppConstants.getDeviceInfo());
    	i.putExtra("EXTRA", (String) StringUtils.defaultIfBlank(result.getResultMessage(),"No extra message available") );
    	i.putExtra("EXCEPTION", (String) StringUtils.defaultIfBlank(e.getMessage(), "message is null"));

    	String tickerText = "Miderel Sync transaction Has Failed";

    	NotificationHelper notificationHelper = new NotificationHelper(
    		context,
    		PendingIntent.getActivity(context, 0, i,
    			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
    		R.drawable.notif_appfail, R.drawable.notif_appfail,
    		tickerText, "Miderel", "Sync Failure", true,
    		false, true);

    	NotificationManager nm = (NotificationManager) context
    		.getSystemService(Context.NOTIFICATION_SERVICE);
    	nm.notify(notificationID, notificationHelper.getNotification());
	}

    /**
     * Static, so it uses ApplicationContext.getContext() instead of the instance context; the
     * intent carries only the action.
     */
    private static void sendBroadcast(String broadcastID) {
	Intent broadcastIntent = new Intent();
	broadcastIntent.setAction(broadcastID);
	ApplicationContext.getContext().sendBroadcast(broadcastIntent);
    }
}
