/*
 * Sets or cancels one alarm per sync schedule each time the service is started, then leaves the
 * foreground on API 26 and later or stops itself on older versions. The start intent carries a
 * mode name under the Mode class-name key. A STOP mode cancels the alarm of every schedule. Any
 * other mode sets a wake-up alarm at the next run time of each schedule that can run. The context
 * and alarm manager are fetched lazily in both onCreate and onStartCommand and cleared in
 * onDestroy, and no alarms are touched while the database is closed or while
 * Preferences.getInitialLoadState() is false.
 */
package uk.co.cytarix.android.activities.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.baseclasses.MiderelService;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.helpers.ForegroundServiceHelper;
import uk.co.cytarix.android.synchronization.SyncSchedule;

public class SyncControllerService extends MiderelService implements MiderelExceptionInterface{
	public static final String SERVICE = SyncControllerService.class.getName();
	public static final String SYNC_SCHEDULE = "syncSchedule";
	protected static final String TAG = SyncControllerService.class.getSimpleName();

	private Context ctx;
	private AlarmManager alarm;
	
	@Override
	public IBinder onBind(Intent intent) {
		//Binding not allowed
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Sync Controller Service on create");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API 26 and later, a service begun with startForegroundService must enter the
			// foreground promptly, so both entry points do this with the same notification id.
			startForeground(8765, ForegroundServiceHelper.createNotification());
		}
		getContext();
	    createAlarm();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(8765, ForegroundServiceHelper.createNotification());
		}
		getContext();
	    createAlarm();
	    
		// A missing or blank mode becomes an empty string, which matches no mode name and so leads
		// to scheduling rather than cancelling.
		String modeName = StringUtils.defaultIfBlank(intent.getStringExtra(ServiceManager.Mode.class.getName()), "");
		
		if (!ApplicationContext.getContext().getDBManager().getDB().isOpen()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				stopForeground(false);
			}else {
				stopSelf();
			}
			return Service.START_NOT_STICKY;
	    }
        Log.d(TAG, "incoming mode = " + modeName);
        
		for (SyncSchedule sync : SyncSchedule.values()){
			if (Preferences.getInitialLoadState()) { // if we can sync..
				if (sync.syncCanRun() || modeName.equals(ServiceManager.Mode.STOP.name())){  //must be able to run sync or must be stopping sync
					Intent intentToFire = SyncControllerBroadcastReceiver.buildIntentForSyncReceiver(ctx, sync.toString(), sync.name());
					Log.d(TAG,"Scheduling " + sync.name());
					// The request code is the schedule's unique id and the intent is built the
					// same way in both branches, so a STOP pass addresses the alarm that a
					// scheduling pass set. FLAG_CANCEL_CURRENT cancels any earlier pending intent
					// for that schedule before a new one is made.
					PendingIntent syncOperation = PendingIntent.getBroadcast(this, sync.getUniqueID(), intentToFire , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					if (modeName.equals(ServiceManager.Mode.STOP.name())){
						Log.d(TAG,"Doing stop sync alarms");
						alarm.cancel(syncOperation);
					}else{
						Log.d(TAG,"Doing sync seed");
						alarm.set(AlarmManager.RTC_WAKEUP, sync.getNextRunTimeAfterLastRun().toDate().getTime(), syncOperation);
					}
				}
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(false);
		}else {
			stopSelf();
		}
		// With START_NOT_STICKY the system does not restart the service by itself after the
		// process is killed; the next run needs a new start intent.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Cleared so that a later onCreate fetches both again through createAlarm and getContext.
		alarm = null;
		ctx = null;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		ApplicationContext.getContext().init();
	}

	@Override
	public void reportException(Exception ex) {
		getMiderelExceptionReporter().reportException(ex);
	}

	private void createAlarm(){
		if (alarm == null){
			alarm = (AlarmManager) ApplicationContext.getContext().getSystemService(Context.ALARM_SERVICE);
		}
	}
	
	private void getContext() {
		if (ctx == null){
			ctx = this;
		}
		
	}
	


}
