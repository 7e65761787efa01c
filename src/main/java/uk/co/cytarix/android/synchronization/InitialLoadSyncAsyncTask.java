/*
 * Runs a full initial data load and reports whether it succeeded. before() deletes the local
 * databases and resets the DB manager on the calling thread. doCheckedInBackground then checks the
 * client version and runs the lookup, stock, message, activity, job and transaction syncs in turn,
 * each only while ApplicationContext.serverStatus is clean. after() or handleError() dismisses
 * dialog 900, re-enables syncs and tells the listener.
 */
package uk.co.cytarix.android.synchronization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelStaticDataException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.exceptions.MiderelUpgradeExistsException;
import uk.co.cytarix.android.exceptions.ServerAccessDeniedException;
import uk.co.cytarix.android.synchronization.jobs.SyncActiveJobs;
import uk.co.cytarix.android.synchronization.stock.StockSync;
import uk.co.cytarix.android.usewebservice.MessageDB;
import uk.co.cytarix.android.usewebservice.utils.ClientVersionChecker;
import uk.co.cytarix.android.usewebservice.utils.VersionCheckResult;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.webmethods.Activities;

/**
 * Implements DBController so that before() can pass itself to resetDB; the String parameters are
 * never read.
 */
public class InitialLoadSyncAsyncTask extends BetterAsyncTask<String, Void, Void> implements
		IntentConstants,ApplicationContext.DBController {

	private static final String TAG = InitialLoadSyncAsyncTask.class
			.getSimpleName();
	/**
	 * Origin label handed to the MiderelSyncResult created in the background step.
	 */
	private static final String syncOrigin = "Initial Load";
	private InitialLoadListener listener;
	/**
	 * Set by the version check; stays null if an exception is thrown before that check returns,
	 * and the finally block allows for this.
	 */
	private VersionCheckResult versionCheckResult;
	/**
	 * Fetched only after before() has reset the database, so it refers to the recreated DB;
	 * initialiseSettingDates also writes through it.
	 */
	DBManager dbApp;
	
	public InitialLoadSyncAsyncTask(Context context,InitialLoadListener listener) {
		super(context);
		this.listener = listener;
		// Turns off the base task's own dialog; before() shows dialog 900 itself.
		disableDialog();
	}
	// ==================================================================================================
	//
	// Methods to override
	//
	// ==================================================================================================

	/**
	 * Run the complete initial data load from the server.
	 */
	@Override
	protected Void doCheckedInBackground(Context context, String... empty) throws Exception {
		try{
			// Cleared first so that any failure leaves the state false; it becomes true only when
			// every step finishes with a clean server.
			Preferences.setInitialLoadState(false);
			SyncStatus.LOOKUP.setBlock(false);
			SyncStatus.STOCK.setBlock(false);

			// While INITIALLOAD is in progress, LookUpSync skips its own
			// DATABASE_UPDATE_START/STOP broadcasts, so this task sends one bracketing pair.
			SyncStatus.INITIALLOAD.setInProgress();

			// register the fact that we are starting an initial load
			context.sendBroadcast(new Intent(
				"uk.co.cytarix.android.actions.DATABASE_UPDATE_START"));
		// Stays in place if the lookup sync is skipped because the server is not clean.
		MiderelSyncResult syncResult = new MiderelSyncResult(syncOrigin);
		// Both checks throw before any data is fetched; handleError shows their messages in a
		// toast.
		versionCheckResult = ClientVersionChecker.check();
		if (versionCheckResult.upgradeAvailable()) {
			throw new MiderelUpgradeExistsException(
					"Unable to load data until upgrade is completed");
		}
		if (versionCheckResult.accessRefused()) {
			throw new ServerAccessDeniedException(
					"Unable to access server for initial data load.");

		}

		dbApp = ApplicationContext.getContext().getDBManager();

		// LookUpSync resets serverStatus when it starts, so every later step depends on the state
		// that sync and the calls after it leave.
		if (ApplicationContext.serverStatus.isServerClean()){
			syncResult = new LookUpSync(context).doSync();
		}
			// lookUpSync
			if (syncResult.didSyncRunFail()) {
				throw new MiderelRemoteDataException(
						"Problem retrieving Look Up Settings",
						ApplicationContext.serverStatus);
			}
			if (ApplicationContext.serverStatus.isServerClean()) {
				syncResult = new StockSync(context).doSync();
			}
			// StockSync
			if (syncResult.didSyncRunFail()) {
				throw new MiderelSyncDataException(
						"Problem retrieving Stock Data "
								+ syncResult.getResultMessage());
			}
			if (ApplicationContext.serverStatus.isServerClean())
				new MessageDB(dbApp).populateInbox(true);
			if (ApplicationContext.serverStatus.isServerClean())
				new MessageDB(dbApp).populateOutbox();

			// syncResult is only reassigned by the lookup and stock syncs, so this check and the
			// later ones re-test the stock sync result.
			if (syncResult.didSyncRunFail()) {
				throw new MiderelSyncDataException(
						"Problem retrieving messages "
								+ syncResult.getResultMessage());
			}
			if (ApplicationContext.serverStatus.isServerClean())
				Activities.refreshActivities(dbApp);

			if (syncResult.didSyncRunFail()) {
				throw new MiderelSyncDataException(
						"Problem retrieving Activities "
								+ syncResult.getResultMessage());
			}
			if (ApplicationContext.serverStatus.isServerClean()) {
		        Log.d(TAG, "Starting job sync");
				SyncActiveJobs syncActiveJobs = new SyncActiveJobs(true);// we're doing an initial load
																			// so don't prompt
				syncActiveJobs.go();
			}
			if (syncResult.didSyncRunFail()) {
				throw new MiderelSyncDataException(
						"Problem retrieving Jobs "
								+ syncResult.getResultMessage());
			}

			if (ApplicationContext.serverStatus.isServerClean()) {
		        Log.d(TAG, "Starting Job related transaction sync");
				JobTransactionsSync jobTransactionsSync = new JobTransactionsSync(
						dbApp);
				jobTransactionsSync.doTransactions();
		        Log.d(TAG, "Job Transactions completed");
			}

			if (ApplicationContext.serverStatus.isServerClean()){
		        Log.d(TAG, "Starting Message related transaction sync");
				MessageTransactionsSync messageTransactions = new MessageTransactionsSync(dbApp);
				messageTransactions.doTransactions();
		        Log.d(TAG, "Message Transactions completed");
			}

			if (syncResult.didSyncRunFail()) {
				throw new MiderelSyncDataException(
						"Problem with post load transaction handling "
								+ syncResult.getResultMessage());
			}
			Log.d(TAG," WebService clean = "+ ApplicationContext.serverStatus.isServerClean());

			// Dates and the loaded flag are only recorded when the server stayed clean through
			// every step.
			if (ApplicationContext.serverStatus.isServerClean()) {
				initialiseSettingDates();
				Preferences.removeLocalPhrases();
				Preferences.removeLocalIdSaved();
				Preferences.setInitialLoadState(true);

			}
		}finally{
			// Runs on both success and exception, so INITIALLOAD is always marked finished before
			// after() or handleError() runs.
			SyncStatus.INITIALLOAD.setFinished();
			// The stop broadcast is skipped only when a completed version check says the web
			// service may not be used.
			if (versionCheckResult == null || versionCheckResult.okToUseWebService()){
				context.sendBroadcast(new Intent(
						"uk.co.cytarix.android.actions.DATABASE_UPDATE_STOP"));
			}		}

		return null;
	}

	/**
	 * Runs before the background step, so both databases are deleted and recreated before any sync
	 * writes to them; the context must be an Activity.
	 */
	@Override
	protected void before(Context context) {
		((Activity) context).showDialog(900);
		context.deleteDatabase("Miderel");
		context.deleteDatabase("Sync.db");
		ApplicationContext.getContext().resetDB(this);
	}

	@Override
	protected void after(Context context, Void arg1) {
		((Activity) context).dismissDialog(900);
		// Re-enables the syncs that this load had kept waiting, on success as well as on error.
		SyncStatus.allowAllSyncs();
		// Passes the stored flag, which is true only if the background step reached the final
		// clean-server block.
		listener.handleResult(Preferences.getInitialLoadState());
	}

	/**
	 * Upgrade and access refusal are shown directly. Remote data problems get the tell-admin
	 * message without a report. Everything else is reported through the context, which must be an
	 * Activity implementing MiderelExceptionInterface.
	 */
	@Override
	protected void handleError(Context context, Exception e) {
		((Activity) context).dismissDialog(900);
		SyncStatus.allowAllSyncs();
		// The listener is always told the load failed here, whatever the exception type.
		listener.handleResult(false);

		if (e instanceof MiderelUpgradeExistsException
				|| e instanceof ServerAccessDeniedException) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		} else if (e instanceof MiderelStaticDataException
				|| e instanceof MiderelSyncDataException
				|| e instanceof MiderelRemoteDataException) {
			if (e instanceof MiderelRemoteDataException) {
				// dont report as server exception
				Toast.makeText(context,
						context.getString(R.string.serverErrorTellAdmin),
						Toast.LENGTH_LONG).show();
			} else {
				((MiderelExceptionInterface) context).reportException(e);
			}
		} else {
			((MiderelExceptionInterface) context).reportException(e);
		}

	}

	/**
	 * All three sync dates get the same timestamp, so they match exactly after an initial load.
	 */
	private void initialiseSettingDates(){

		LocalDateTime now = LocalDateTime.now();
		SettingsTableManager.setStock(now, dbApp);
		SettingsTableManager.setInitial(now, dbApp);
		SettingsTableManager.setLookUp(now, dbApp);

	}

	public interface InitialLoadListener{

		public void handleResult(boolean successful);

	}


}
