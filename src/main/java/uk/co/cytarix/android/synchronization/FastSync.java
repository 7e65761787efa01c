package uk.co.cytarix.android.synchronization;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.util.Log;

import java.net.SocketTimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.messages.Inbox;
import uk.co.cytarix.android.activities.services.ServiceManager;
import uk.co.cytarix.android.exceptions.HandledWebServiceException;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.notification.NewJobsNotification;
import uk.co.cytarix.android.notification.NewMessagesNotification;
import uk.co.cytarix.android.notification.MiderelFastSyncNotification;
import uk.co.cytarix.android.synchronization.events.FastSyncCompletedEvent;
import uk.co.cytarix.android.synchronization.jobs.ActivityTransactionsTableBean;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;
import uk.co.cytarix.android.synchronization.jobs.SyncActiveJobs;
import uk.co.cytarix.android.synchronization.position.MiderelPositionWSMessage;
import uk.co.cytarix.android.tablebeans.settings.ErrorLogTableBean;
import uk.co.cytarix.android.tablebeans.settings.PositionTableBean;
import uk.co.cytarix.android.usewebservice.MessageDB;
import uk.co.cytarix.android.usewebservice.utils.ClientVersionChecker;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.webmethods.Activities;
import uk.co.cytarix.android.utils.webmethods.IsRunning;
import uk.co.cytarix.android.utils.webmethods.LogError;
import uk.co.cytarix.android.utils.webmethods.UpdatePositionHistory;

/**
 * Frequent Synchronizer Of Data
 *
 * This class is responsible for synchronizing several tasks. It first checks
 * that the web service is up and running by calling the web method isRunning.
 * 
 * The sync process will then upload any error logs, position history and
 * outstanding job transactions.
 * 
 * The sync process will then do an Activity fast sync (only if there are no
 * outstanding activity transactions) using Activities.refreshActivities.
 * 
 * The sync process will then do a Jobs Sync (only if there are no outstanding
 * job transactions). If new jobs were received, any job transactions generated
 * by it are uploaded.
 * 
 * Outgoing messages are then sent, message transactions uploaded and incoming
 * messages stored in the local database.
 * 
 * The Sync process will then finish by uploading any additional message transactions.
 * 
 * The results of any web method calls are captured by the static field
 * ApplicationContext.serverStatus which is an instance of
 * WebServerAvailability.
 */
public class FastSync {
	
	private static final String TAG = FastSync.class.getSimpleName();
	
	private static final String syncOrigin = "Fast Sync";

	private DBManager db;
	
	private Context ctx; 
	
	private boolean scheduledRun = false;
	
	MiderelSyncResult result;

	public FastSync(Context ctx){
		this.ctx=ctx;
		this.scheduledRun = false;
	}

	public FastSync(Context ctx, boolean scheduledRun){
		this(ctx);
		this.scheduledRun = scheduledRun;
	}
	
	
	/**
	 * Runs the fast sync unless another sync is in progress or fast sync is
	 * blocked. Job transactions are uploaded early, and again after the jobs
	 * sync if new jobs were received.
	 * 
	 * @return the result of the sync
	 */
	public MiderelSyncResult doSync() {
		
		Log.d(TAG,"Init FastSync");
		
		result = new MiderelSyncResult(syncOrigin);
		
		// Another sync running or a block on fast sync ends the run here. syncExecuted() is never
		// called, FASTSYNC status is left alone and the finally block below does not run, so no
		// notification, event or schedule refresh happens.
		final boolean blocked = SyncStatus.anySyncsInProgress()|| SyncStatus.FASTSYNC.isBlocked();
		
		if (blocked){
			Log.d(TAG,"Fast sync Terminated -  " + (SyncStatus.anySyncsInProgress() ? SyncStatus.getSyncInProgress().name() + " is running": " is blocked from running"));
			return result;
		}
		
		// The check and the setInProgress() below are separate calls. A run found in progress is
		// reported through setAlreadyRunning() instead of a plain empty result.
		if (SyncStatus.FASTSYNC.isInProgress()){
			Log.d(TAG,"FastSync already running.  Aborting");
			result.setAlreadyRunning();
			return result;
		}

		result.syncExecuted();
		// Cleared only by setFinished() in the outer finally, so every path past this point must
		// reach that finally.
		SyncStatus.FASTSYNC.setInProgress();

		try {
			synchronized(this){
				
				MiderelFastSyncNotification notif = MiderelFastSyncNotification.getInstance();
				db = ApplicationContext.getContext().getDBManager();
				// show user we are doing a sync
				notif.setSyncStatus();
				Log.d(TAG,"Starting FastSync");
				Log.d(TAG,"Server clean status = " + ApplicationContext.serverStatus.isServerClean());
	
				boolean serviceSent = false;
				try {
					//Reset the server status held in Application Context so that the
					//results of the following web service calls are recorded.
					ApplicationContext.serverStatus.reset();
					
					//Make sure that web server is actually responding
					if (IsRunning.isRunning()){
						// Set before the START broadcast, so the STOP broadcast in the finally is
						// only sent when a START could have been sent.
						serviceSent = true;
					} else {
						// Thrown as a timeout so processSyncExceptionTasks reports it with the
						// socket timeout message.
						throw new SocketTimeoutException("Web Service did not respond as running!");
					}
					
					//Send a broadcast to ServiceManager to tell it a database update is starting
					if (!SyncStatus.INITIALLOAD.isInProgress()){
						ctx.sendBroadcast(
								new Intent(ctx, ServiceManager.class).setAction(
										"uk.co.cytarix.android.actions.DATABASE_UPDATE_START"));
					}
	
	
					//Check that client is running a compatible version
					ClientVersionChecker.check();
					
					//send any errors to the server.
					if (ApplicationContext.serverStatus.isServerClean()){
						// Every stage is gated on a clean server status. Once a web call marks the
						// server unclean, all later stages are skipped for this run.
						uploadErrorMessages();	
					}
						
					//Update the users position
					if (ApplicationContext.serverStatus.isServerClean()){
						Log.d(TAG,"About to update position");
						updatePosition();
					}

					//First pass at processing job transactions.
					if (ApplicationContext.serverStatus.isServerClean()){
						Log.d(TAG,"1st pass Job transactions");
						new JobTransactionsSync(db).doTransactions();
					}
					
				} catch (Exception pe){
					// This may rethrow, which jumps straight to the outer catch and skips every
					// remaining stage. The finally below still sends STOP.
					processSyncExceptionTasks(pe);
				} finally {
					if (!SyncStatus.INITIALLOAD.isInProgress() && serviceSent)
					//Send a broadcast to ServiceManager to tell it the database update has stopped
					ctx.sendBroadcast(
							new Intent(ctx, ServiceManager.class).setAction(
									"uk.co.cytarix.android.actions.DATABASE_UPDATE_STOP"));
				}
	
				//Do not refresh the activities if
				//there are still activity transactions to process.
				if (ApplicationContext.serverStatus.isServerClean()){
					// A refresh runs only when the activity transactions table is empty, so it
					// never runs while local activity changes are still waiting to upload.
					if (db.getRowCount(ActivityTransactionsTableBean.TABLE) == 0){
						Log.d(TAG,"Fast Sync for activities");
						try {
							Activities.refreshActivities(db);
						} catch (Exception pe){
							processSyncExceptionTasks(pe);
						}
					} else {
						Log.w(TAG,"Unable to do Activity Sync as there are outstanding transactions");
					}
				}
	
				if (ApplicationContext.serverStatus.isServerClean()){
					//only do jobs sync if there are no outstanding transactions
					if (db.getRowCount(JobTransactionsBean.TABLE) == 0){
						Log.d(TAG,"Fast Sync for jobs");
						try {
							//SYNC JOBS active on server with local device 
							int syncResult = new SyncActiveJobs(false).go();
	
							// The second pass only runs when the jobs sync reported new jobs,
							// since only then can it have generated new transactions.
							if (syncResult > 0){
								//Notify the user of the new jobs
								NewJobsNotification.getInstance().setSyncStatus(syncResult);
								
								if (ApplicationContext.serverStatus.isServerClean()){
									//sync transactions generated from Job Sync
									try {
										Log.d(TAG,"2nd pass Job transactions");
										new JobTransactionsSync(db).doTransactions();
									} catch (Exception pe){
										processSyncExceptionTasks(pe);
									}
									
								}
	
							} //end-if sync result > 0
	
						} catch (Exception pe){
							processSyncExceptionTasks(pe);
						}
					
					} else {
						Log.w(TAG,"Unable to do Job Sync as there are outstanding transactions");
					}
				}
				
				if (ApplicationContext.serverStatus.isServerClean()){
					// this gets the latest messages from the server and populates the Inbox table 
					// and sends any outgoing messages to the web service
					int newMessages = 0;
					try {
						Log.d(TAG,"About to process outbox");
						new MessageDB(db).emptyOutbox();
						
						if (ApplicationContext.serverStatus.isServerClean()){
							//First pass at processing Message transactions.
							Log.d(TAG,"1st pass Message transactions");
							new MessageTransactionsSync(db).doTransactions();
						}
									
						if (ApplicationContext.serverStatus.isServerClean()){
							Log.d(TAG,"About to process Inbox stuff");
							// newMessages stays 0 if this is skipped or throws, so no broadcast or
							// notification follows.
							newMessages = new MessageDB(db).populateInbox(false);
						}
					} catch(Exception pe){
						Log.e(TAG,"Messages exception occurred",pe);
						processSyncExceptionTasks(pe);
					}
	
					if (newMessages > 0){
						// send a broadcast. This is picked up by Inbox and updates the list view 
						Log.d(TAG,"newMessages = " + newMessages);
	
						ctx.sendBroadcast(
								new Intent(ctx, Inbox.class).setAction("co.uk.cytarix.android.NEW_MESSAGES"));
	
						NewMessagesNotification messagessNotify = NewMessagesNotification.getInstance();
						messagessNotify.setSyncStatus(newMessages);
					} // end -if newMessages is gt 0
				}
	
				//Make sure that all transactions pushed up to web service
				if (ApplicationContext.serverStatus.isServerClean()){
					try {
						Log.d(TAG,"2nd pass Message transactions");
						// Picks up message transactions created while the inbox was populated.
						new MessageTransactionsSync(db).doTransactions();
					} catch (Exception pe){
						processSyncExceptionTasks(pe);
					}
				}
			} //end-lock
		} catch (Exception ste){
			// Reached when a stage rethrows. The result is also refreshed again in the finally.
			result.setResultFromServerStatus(ApplicationContext.serverStatus);

			//This reports the exception to the server
			((MiderelExceptionInterface)ctx).reportException(ste);
			// ctx must implement MiderelExceptionInterface, or the cast above throws
			// ClassCastException from inside this catch.
			result.setSyncFailure();
		} finally {
			Log.d(TAG,"Finally processing of sync");
			//clear the status in the toolbar
			MiderelFastSyncNotification.getInstance().clearStatus();
			result.setResultFromServerStatus(ApplicationContext.serverStatus);
			SyncStatus.FASTSYNC.setFinished();
			broadcastSyncFinished();
			
			// Only a manual run asks ServiceManager to rebuild the schedules. A scheduled run
			// leaves them as they are.
			if (!scheduledRun){
				//instruct ServiceManager to re-schedule all the synchronizers
				ctx.sendBroadcast(
						new Intent(ctx, uk.co.cytarix.android.activities.services.ServiceManager.class).setAction(
								"uk.co.cytarix.android.synchronization.REFRESH_SYNC_SCHEDULES"));
			}
		}

		return result;
	}

	/**
	 * Process any exceptions that might have occurred during a sync. We need to check
	 * for the following:
	 * 
	 * 1) Connection has timed out
	 * 2) A transaction exception while a web service response is available
	 * 3) An exception the web service has handled (e.g. user doesnt have access)
	 * 4) Some other unresolvable error has occurred
	 * 
	 * @param pe exception thrown by an encapsulated call
	 * @throws Exception 
	 */
	private void processSyncExceptionTasks(Exception pe) throws Exception{

		Log.d(TAG,"Processing sync exception " + pe.getMessage());
		
		// A timeout is recorded as a failure with the timeout message, then rethrown only if the
		// server status is still clean.
		if (pe instanceof java.net.SocketTimeoutException){
			result.setSyncFailure(ctx.getString(R.string.syncSocketTimeoutMessage),true);
		} else if (pe instanceof MiderelRemoteDataException){
			if (pe instanceof MiderelTransactionException){
				Log.w(TAG,pe.getMessage());
				
				// With a web service response present, this marks the server down and returns
				// without rethrowing, so the remaining stages are skipped by their clean-status
				// checks.
				if (result.getWSResponse() != null){
					result.getWSResponse().setServerUp(false);
					String msg = result.getResultMessage();
					if (StringUtils.isEmpty(msg)){
						msg = ctx.getString(R.string.serverErrorTellAdmin);
					}
					result.getWSResponse().setMessage(msg);
					result.setException(pe);
					result.setSyncFailure(msg,false);
					return;
				} 
			}
			
			// The exception's own status is preferred. When it carries none, the shared status is
			// checked for a timeout instead.
			WebServerAvailability wsa = ((MiderelRemoteDataException)pe).getServerStatus();
			//check whether the initial exception was related to a timeout
			if (wsa == null){
				if (ApplicationContext.serverStatus.timeoutOccurred()){
					result.setSyncFailure(ctx.getString(R.string.syncSocketTimeoutMessage),true);
					return;
				}
			} else if (wsa.timeoutOccurred()){
				result.setSyncFailure(ctx.getString(R.string.syncSocketTimeoutMessage),true);
				return;
			}
		
			// source may be null when pe has no cause.
			Throwable source = ExceptionUtils.getRootCause(pe);
			if (source != null && source instanceof HandledWebServiceException){
				//this is an exception that we can do something about, deal with it appropriately e.g. user doesnt have access
				result.setSyncFailure(source.getMessage());
			} else {

				// This branch always throws, wrapping the root cause when there is one and
				// otherwise only the message.
				String msg = result.getResultMessage();
				if (StringUtils.isEmpty(msg)){
					msg = ctx.getString(R.string.serverErrorTellAdmin);
				}
				if (result.getWSResponse() != null)
					result.getWSResponse().setMessage(msg);
				result.setSyncFailure(msg,false);
				
				if (source != null){
					throw new MiderelRuntimeException(source);
				} else {
					throw new MiderelRuntimeException(pe.getMessage());
				}
				
 			}
		} else {
			//some other unexpected exception was thrown. We will handle this by recording that a
			//sync failure has occurred.
			result.setSyncFailure();
		}

		//Rethrow the exception if the server status is still clean
		if (ApplicationContext.serverStatus.isServerClean()){
			throw pe;
		}
	} //end-method

	/**
	 * Uploads any available position history to the server and, if the upload
	 * succeeded, deletes the uploaded positions from the local table.
	 */
	private synchronized void updatePosition() throws SQLException, MiderelSyncDataException {
		MiderelPositionWSMessage dam = new MiderelPositionWSMessage();

		try{
			 String positionHistory = dam.getPositions();
			
			if (dam.isDataAvailable()){
				Log.d(TAG,"Uploading Position History");
				String done = UpdatePositionHistory.sendPositions(positionHistory);

				// An empty reply from the server is treated as success. Any other reply leaves the
				// positions in place for the next run.
				if (StringUtils.isEmpty(done)){
					CompositeDBTransaction ct = new CompositeDBTransaction();
					// All the deletes are requested as one transaction. Only positions fetched
					// above are deleted, each matched by its position time.
					ct.setRequiresTransaction(true);
					//delete the data from the local table
					for (PositionTableBean pos:dam.getPositionHistory()){
						// do a one off transaction delete
						DeleteTransaction dt =
							 new DeleteTransaction(PositionTableBean.TABLE
							,PositionTableBean.DELETE_WHERE,new String[]{pos.getPositionTime()}
							,DBTransaction.SINGLE_UPDATE);
						ct.addElement(dt);
					}
					db.executeTransaction(ct);
				}
			} else {
				Log.d(TAG,"No Position History to upload");
			}			
		} catch (MiderelRemoteDataException pre){
			throw new MiderelSyncDataException(pre);
		}
	}

	/**
	 * This method retrieves the unsent error logs and uploads them
	 * 
	 * @throws MiderelSyncDataException 
	 */
	private static synchronized void uploadErrorMessages() throws MiderelSyncDataException {

		Log.d(TAG,"Upload Error Messages");
		
		try {
			for (ErrorLogTableBean errorMessage : ErrorLogTableBean.getUnsentErrors()){
				// Checked before each send, so once a send leaves the server unclean the remaining
				// errors stay unsent for a later run.
				if (ApplicationContext.serverStatus.isServerClean()){
					// The sent flag takes the server's reply and is saved at once, so an error
					// already marked sent is not fetched again next run.
					errorMessage.setSent(LogError.sendError(errorMessage));
					errorMessage.update();	
				}
			}
		} catch (MiderelRemoteDataException preda){
			throw new MiderelSyncDataException(preda);
		} 
	}

	protected void broadcastSyncFinished(){
		// Posted on every run that passes the blocked and already-running checks, including failed
		// ones.
		Garage.getBus().post(new FastSyncCompletedEvent());
	}
}
