package uk.co.cytarix.android.synchronization;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.util.Log;

import java.net.SocketTimeoutException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.exceptions.HandledWebServiceException;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.notification.MiderelLookUpSyncNotification;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.lookups.LookupTableBean;
import uk.co.cytarix.android.tablebeans.messages.MessageRecipientGroupBean;
import uk.co.cytarix.android.tablebeans.settings.PhraseBookTableBean;
import uk.co.cytarix.android.tablebeans.settings.PhraseBookUsageTableBean;
import uk.co.cytarix.android.tablebeans.settings.SettingsTableBean;
import uk.co.cytarix.android.usewebservice.utils.ClientVersionChecker;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.webmethods.LookupDataGet;
import uk.co.cytarix.android.utils.webmethods.MessageGetRecipientGroups;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;

/**
 * Replaces the message recipient groups, lookup tables and settings with the server's copies. Each
 * table is rewritten inside a transaction, so a failure keeps the old rows.
 */
public class LookUpSync {

  private static final String TAG = LookUpSync.class.getSimpleName();
  private static final String LOG_MESSAGE_FORMAT = "Writing %s";
  private static final String syncOrigin = "Look Up";
  private Context ctx;
  private DBManager db;
  private boolean scheduledRun = false;
  private SyncStatus syncStatus = SyncStatus.LOOKUP;
  MiderelSyncResult result;
  
  public LookUpSync(Context ctx,DBManager db) {
	  this.ctx = ctx;
	  this.db = db;
    syncStatus = SyncStatus.LOOKUP;
  }

  /**
   * A scheduled run does not send the schedule refresh broadcast.
   */
  public LookUpSync(Context ctx,boolean scheduledRun){
	  this(ctx);
    this.scheduledRun = scheduledRun;
  }

  public LookUpSync(Context ctx){
	  this(ctx,ApplicationContext.getContext().getDBManager());
  }
  /**
   * Access miderel server to get data
   * 
   * @return the result of the look up sync
   */
  public MiderelSyncResult doSync() {
		Log.d(TAG, "Starting lookup sync");
		//return value to pass back to calling method
		result = new MiderelSyncResult(syncOrigin);
		// Refuses to start while any other sync runs. The result is not marked executed, and its
		// message names the running sync.
		if (SyncStatus.anySyncsInProgress()){
			result.setResultMessage(MiderelSyncResult.ANOTHER_SYNC_RUNNING+" "+ SyncStatus.getSyncInProgress().name() );
			Log.d(TAG, "Look up sync Terminated - other sync in progress = "+SyncStatus.getSyncInProgress().name());

			return result;
		}
		if (syncStatus.isInProgress()) {
			Log.d(TAG, "Lookup sync already in progress");
			result.setAlreadyRunning();
			return result;
		}
		// yet to be executed - set this as early as possible to aid the locking
		// of processes.
		result.syncExecuted();
		syncStatus.setInProgress();
		// Work in progress create notification
		MiderelLookUpSyncNotification notification = MiderelLookUpSyncNotification.getInstance();

		try {

				
			// Cleared so a failure from an earlier run cannot stop this one; every later step
			// reads this shared status.
			ApplicationContext.serverStatus.reset();
			// register the fact that we are starting
			if (!SyncStatus.INITIALLOAD.isInProgress()) {
				ctx.sendBroadcast(new Intent(
						"uk.co.cytarix.android.actions.DATABASE_UPDATE_START"));
			}

			// Do a version check to see if server is contactable
			// and version of android client is ok
			ClientVersionChecker.check();
			result.setResultFromServerStatus(ApplicationContext.serverStatus);

			// Recipient groups are loaded before lookups and settings. Each of them returns at
			// once if the server status is already unclean.
			result = populateMessageRecGroup(result);
			result = populateLookupsAndSettings(result);
			
			// set last sync date
			if (result.getWSResponse().isServerClean()){
				SettingsTableManager.setLookUp(LocalDateTime.now(), this.db);
			}

		} catch (Exception ex1) {
			Log.d(TAG, "Lookup Exception :");
			processSyncException(ex1);
			
		} finally {
			Log.d(TAG, "Finally processing of sync");
			notification.clearStatus();
			// setResultFromServerStatus would replace the message, so the error text is saved and
			// put back afterwards.
			if (!result.didSyncSucceed()){
				String saveError = result.getResultMessage();				
				result.setResultFromServerStatus(ApplicationContext.serverStatus);	
				result.setResultMessage(saveError);
			} else {
			  result.setResultFromServerStatus(ApplicationContext.serverStatus);
			}
			// Done in finally so an exception can never leave the look up sync marked as in
			// progress.
			syncStatus.setFinished();
			Log.d(TAG,"Progress flag = "+ syncStatus.isInProgress());

		    if (!scheduledRun) {
		        // let the app know we need to refresh sync schedule display
		        ctx.sendBroadcast(new Intent("uk.co.cytarix.android.synchronization.REFRESH_SYNC_SCHEDULES"));
		      }
			
			if (!SyncStatus.INITIALLOAD.isInProgress()) {
				ctx.sendBroadcast(new Intent(
						"uk.co.cytarix.android.actions.DATABASE_UPDATE_STOP"));
			}
			Log.d(TAG, "Returning result now - succeeded = "+result.didSyncSucceed());
		}
		return result;
	}

	/**
	 * Turns an exception into a failure on result. Timeouts get the timeout message. A handled web
	 * service cause keeps its own text. Other remote errors are rethrown and land in the catch
	 * below, which reports the original exception.
	 */
	private void processSyncException(Exception ex){
		Log.d(TAG, "Processing sync exception "+ ex.getMessage());
		try{
		// determine what the problem is (could be server or client error);
		// set a suitable result and notification message and attach
		// the result to the exception
			if (ex instanceof SocketTimeoutException) {
				
				result.setSyncFailure(ctx
						.getString(R.string.syncSocketTimeoutMessage), true);
				
			}else if (ex instanceof MiderelRemoteDataException) {
				WebServerAvailability ws = ((MiderelRemoteDataException)ex).getServerStatus();
				if (ws != null && ws.timeoutOccurred()){
					result.setSyncFailure(ctx
							.getString(R.string.syncSocketTimeoutMessage), true);
					return;
				} 
				Throwable cause = ex.getCause();
				if (cause != null && cause instanceof HandledWebServiceException) {
					result.setSyncFailure(cause.getMessage());
				} else {
					String msg = result.getResultMessage();
					if (StringUtils.isEmpty(msg)){
						msg = result.serverException() ? ctx.getString(R.string.serverErrorTellAdmin) :  ex.getMessage() ;	
					}
					
					if (result.getWSResponse() != null){
					  result.getWSResponse().setMessage(msg);
					}
					
					result.setSyncFailure(msg,false);
				    if (cause != null) {
					  throw new MiderelRuntimeException(ExceptionUtils.getRootCause(cause));
				    } else {
				    	throw new MiderelRuntimeException(ex.getMessage());
				    }
				}
		    }
			// The server was ok at the start so any exception owes to the local device
			if (ApplicationContext.serverStatus.isServerClean()){
				throw ex;
			}
		} catch (Exception e) {
			result.setResultFromServerStatus(ApplicationContext.serverStatus);	
			((MiderelExceptionInterface) ctx).reportException(ex);			
			result.setSyncFailure(ex.getMessage(),false);
		}
		
	}

	private MiderelSyncResult populateMessageRecGroup(MiderelSyncResult result) throws MiderelRemoteDataException,
	SQLException, MiderelDatabaseException{
		
		if (!result.getWSResponse().isServerClean()){
			return result;
		}
		
		MiderelWebResponse pwr = MessageGetRecipientGroups
				.getRecipientGroups();
		
		if (pwr.serverStatus.isServerClean()) {
			
			// First clear down the recipient groups table
			try {

				// Delete and rewrite share one transaction. If setTransactionSuccessful is not
				// reached, endTransaction rolls back and the old groups remain.
				this.db.getDB().beginTransaction();
				TableBean.deleteAll(this.db, MessageRecipientGroupBean.class);
				
				DataTable dt = pwr
						.getDataTable("MessageGetRecipientGroupsResult");

				MessageRecipientGroupBean.write(this.db, MessageRecipientGroupBean.TABLE, dt);
				// TODO validate what happens if a foreign key error is
				// encountered - does transaction fail or does an exception status
				// get set ????

				this.db.getDB().setTransactionSuccessful();

			} finally {
				this.db.getDB().endTransaction();
			}

			// Frees the response tables once their rows have been written.
			pwr.clearTables();

		}
		
		result.setResultFromServerStatus(pwr.serverStatus);
		return result;
	}

  private MiderelSyncResult populateLookupsAndSettings(MiderelSyncResult result) throws MiderelRemoteDataException {
	  
	  if (!result.getWSResponse().isServerClean()){
			return result;
		}
	  
	  // attach Settings to back of lookups
	  String[] requests = ArrayUtils.addAll(LookupDataGet.LOOKUPS,
						LookupDataGet.SETTINGS);

		// first load lookup tables
		MiderelWebResponse pwrLookup = LookupDataGet
				.getLookupsAndSettings(requests);
		
		if (pwrLookup.serverStatus.isServerClean()) {
			populateLookups(pwrLookup);
			
			// now do Settings
			populateSettings(pwrLookup);

		}
		
		result.setResultFromServerStatus(pwrLookup.serverStatus);
		return result;
	  }

  private void populateLookups(MiderelWebResponse pwrLookup){
	  
	  try {

			this.db.getDB().beginTransaction();
			Log.d(TAG, "Setting lookup stuff");
			// if there are any recovered local phrases write them back in now.
			// do this here so that any managers of phrase tables don't have to
			// worry.
			if (Preferences.anyLocalPhrases()) {
				// Recovered inside the same transaction, so the restored phrases roll back
				// together with the lookups if the write fails.
				PhraseBookTableBean.recoverLocalPhrases(this.db);
				PhraseBookUsageTableBean.recoverLocalPhraseUsage(this.db);
			}
			for (int iCnt = 0; iCnt < LookupDataGet.LOOKUPS.length; iCnt++){
				String lookup = LookupDataGet.LOOKUPS[iCnt];
				Log.d(TAG, String.format(LOG_MESSAGE_FORMAT, lookup));
				String tabString =  pwrLookup
						.getStringProperty(lookup);
				// A missing or empty table string leaves that local table unchanged.
				if (!StringUtils.isEmpty(tabString)){
					DataTable lookupTab = new DataTable(tabString);
					if (lookup.equals("PhraseBook")) {
						PhraseBookTableBean.clear(this.db);
						PhraseBookTableBean.write(db, lookup, lookupTab);
					} else {
						TableBean.deleteAll(this.db, LookupTableBean.LookupTable.getLookupTable(lookup).getLookupClass());
						LookupTableBean.write(this.db, lookup, lookupTab);
					}

					// remove the written property as we don't want to pass it to
					// the main application so we can free up some memory
					pwrLookup.getProperties().remove(lookup);
				}
			}
			
			pwrLookup.clearTables();
			Log.d(TAG, "Written Lookup Tables");
			this.db.getDB().setTransactionSuccessful();

		} finally {
			this.db.getDB().endTransaction();
		}
		
		
		
  }
  
  private void populateSettings(MiderelWebResponse pwrLookup){
	  
	  try {
			
			this.db.getDB().beginTransaction();
			// Settings are written first, so the EmployeeID read below sees the new value within
			// this transaction.
			SettingsTableManager.populateSettings(db, pwrLookup.getProperties());

			// need to establish working days
			ApplicationContext.getContext().populateWorkingDays();
			// get employee id - kept separate from other system settings
			// in case it changes from the server during a session
			int empId = NumberUtils.toInt(SettingsTableBean.getInstance("EmployeeID",this.db).getValue());
			Validate.validState((empId > 0), ctx.getString(R.string.unableToFindEmployeeId), empId);
			// Insert or ignore keeps a repeat run from adding a second row for the same employee.
			this.db.execSQL("Insert or ignore into Employee (EmployeeID) values ('" + empId + "');");
			// if there is any stored local Id for the settings
			// fill it here now before we save just in case there's
			// an Id from another mobile.
			SettingsTableManager.recoverLocalId(this.db);
			this.db.getDB().setTransactionSuccessful();
			// Pick up any settings items which will affect stuff using preferences.
			Preferences.putBooleanValue("LogCommsErrors",SettingsTableManager.isLogCommsErrors());

		} finally {
			this.db.getDB().endTransaction();
		}
  
  }
  
}
