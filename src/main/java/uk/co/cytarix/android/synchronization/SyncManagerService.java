/*
 * Background worker that runs one scheduled sync per work intent and then re-arms an RTC_WAKEUP
 * alarm for the same schedule. The intent's "syncSchedule" extra names a SyncSchedule constant;
 * each alarm fires a broadcast built by SyncControllerBroadcastReceiver with the same action and
 * schedule name, and its PendingIntent uses the schedule's unique ID as request code, so every
 * schedule owns one alarm that FLAG_CANCEL_CURRENT replaces. Until data is loaded the sync is
 * skipped and retried after the rerun interval. Otherwise the MiderelSyncResult chooses between
 * the rerun interval, the normal next run time, or no alarm when server access is denied.
 */
package uk.co.cytarix.android.synchronization;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.services.SyncControllerBroadcastReceiver;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelExceptionReporter;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.synchronization.stock.StockSync;
import uk.co.cytarix.android.utilclasses.DateUtility;

/**
 * The services that starts, from an alarm, the various synchronization processes that must be run during the day. 
 * 
 */
public class SyncManagerService extends JobIntentService implements MiderelExceptionInterface{

	public static final	String SYNC_MANAGER_SERVICE = "SyncManagerService";

	private AlarmManager alarm;

	private static final String													syncOrigin = "";
	private static final	String														TAG = SyncManagerService.class.getSimpleName();
	private MiderelExceptionReporter miderelExceptionReporter;

	
	
	public SyncManagerService() {
		super();
		// The AlarmManager comes from the application context, so it is available before
		// onHandleWork runs.
		this.alarm = (AlarmManager)ApplicationContext.getContext().getSystemService(Context.ALARM_SERVICE);
	}


	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		PendingIntent syncOperation;
		SyncSchedule syncSchedule;
		MiderelSyncResult syncResult;
		LocalDateTime	nextRunTime;
		Intent syncIntent;

		Log.d(TAG, "onHandleIntent fired - action " + intent.getAction());
		// getSync returns null for a missing or unknown name, and syncSchedule is dereferenced
		// below, so every intent must carry a valid schedule name.
		syncSchedule = SyncSchedule.getSync(intent.getStringExtra("syncSchedule"));

		// * Handle the ACTION.
		Log.d(TAG, "Action = " + intent.getAction());
		
		// Registered before any sync runs so that reportException has a reporter to delegate to.
		miderelExceptionReporter = MiderelExceptionReporter.register(this);

		
		//if the setup isn't complete we should still queue starting the service again in case the user completes
		//setup and so a sync should then run
		if ( ! Preferences.isDataLoaded()){
			// Rescheduling even without loaded data keeps the alarm chain alive, so a sync runs
			// soon after setup completes.
			syncIntent = SyncControllerBroadcastReceiver.buildIntentForSyncReceiver(this, intent.getAction(), syncSchedule.name());
			syncOperation = PendingIntent.getBroadcast(this, syncSchedule.getUniqueID(), syncIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			alarm.set(AlarmManager.RTC_WAKEUP,
					syncSchedule.getReRunFromNow().toDate().getTime(),
					syncOperation);			

		} else {
			syncResult = new MiderelSyncResult(syncOrigin);
			switch (syncSchedule){

			case FAST:
				syncResult = new FastSync(this,true).doSync();
				break;
			case LOOKUP:
				syncResult = new LookUpSync(this,true).doSync();
				break;
			case STOCK:
				syncResult = new StockSync(this,true).doSync();
				break;
			default:
				break;
			}

			/** If the web service denies access then the sync is not rescheduled.
			 */

			if ( (syncResult.getWSResponse() != null) && 
					( ! syncResult.getWSResponse().isAccessAllowed() ) ){
				Log.i(TAG, "Sync not rescheduled to to denied access!");
			}
			else{
				syncIntent = SyncControllerBroadcastReceiver.buildIntentForSyncReceiver(this, intent.getAction(), syncSchedule.name());
				syncOperation = PendingIntent.getBroadcast(this, syncSchedule.getUniqueID(), syncIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				// On a failed run the next alarm is the short rerun interval. A timeout is only
				// logged; already running, could not run and server exception add nothing; any
				// other failure is reported as a MiderelSyncDataException.
				if ( syncResult.didSyncRunFail()){
					nextRunTime = syncSchedule.getReRunFromNow();
					Log.d(TAG, "Rerunning " + syncSchedule.name() + " at " + nextRunTime.toString(DateUtility.INTERNAL_DATE_FORMAT));
					if (syncResult.didSyncTimeout() ){
						Log.w(TAG,syncResult.getSyncSource() + "timed out at " + LocalDateTime.now().toString(DateUtility.INTERNAL_DATE_FORMAT));
					} else if ( syncResult.isAlreadyRunning() || syncResult.syncCouldNotRun() || syncResult.serverException()){
						//do nothing
					} else if ( ! syncResult.didSyncSucceed()){
						Log.d(TAG,"Logging exception report now");
						this.reportException(new MiderelSyncDataException(syncSchedule, syncResult));
						alarm.set(AlarmManager.RTC_WAKEUP,
								nextRunTime.toDate().getTime(),
								syncOperation);
					} else{
						alarm.set(AlarmManager.RTC_WAKEUP,
								nextRunTime.toDate().getTime(),
								syncOperation);
						this.reportException(new MiderelSyncDataException(syncSchedule, syncResult));
					}
				} else {
					// A run that did not fail follows the normal schedule rules computed from the
					// current time.
					nextRunTime = syncSchedule.getNextScheduleRunTimeFromNow();
					Log.d(TAG, "Next schedule run " + syncSchedule.name() + " = " + nextRunTime.toString(DateUtility.INTERNAL_DATE_FORMAT));

				}

				// Every path that reaches here arms the alarm for nextRunTime; setting it with an
				// equal PendingIntent replaces any alarm set above for the same schedule.
				alarm.set(AlarmManager.RTC_WAKEUP,
						nextRunTime.toDate().getTime(),
						syncOperation);

			}
		}
	}

	/**
	 * Works only after onHandleWork has registered the reporter; before that the field is null.
	 */
	public void reportException(Exception ex){
		this.miderelExceptionReporter.reportException(ex);
	}


}
