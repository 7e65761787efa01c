/*
 * Relays sync requests to SyncManagerService. buildIntentForSyncReceiver addresses a broadcast to
 * this receiver with a fixed action and carries the sync action and schedule as extras. onReceive
 * then copies the sync action into the action of a SyncManagerService intent, forwards the
 * schedule and enqueues it as job work.
 */
package uk.co.cytarix.android.activities.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import uk.co.cytarix.android.synchronization.SyncManagerService;

public class SyncControllerBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = SyncControllerBroadcastReceiver.class.getSimpleName();    
    final static  String SYNC_CONTROLLER_UPDATE = "uk.co.cytarix.android.activities.services.SyncControllerBroadcastReceiver.HANDLE_SYNC_MANAGER_SERVICE";
    public final static String SYNC_ACTION = "SyncAction";
    private static final int SYNC_CONTROLLER_JOB_ID = 928382;

    /**
     * Build the intent that triggers this receiver, carrying the sync action and schedule
     * to be passed on to the Synchronisation Manager Service.
     */
    public static Intent buildIntentForSyncReceiver(Context context, String syncAction, String syncSchedule) {
	Intent intent = new Intent(context, SyncControllerBroadcastReceiver.class);
	intent.setAction(SYNC_CONTROLLER_UPDATE);
	intent.putExtra(SYNC_ACTION, syncAction);
	// The schedule extra is keyed by the literal syncSchedule, and onReceive reads it back with
	// the same literal.
	intent.putExtra("syncSchedule", syncSchedule);
	return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	if (intent != null) {
	    Intent serviceIntent = null;
	    String action = intent.getAction();
	    // A null intent or any other action is ignored without logging.
	    if (SYNC_CONTROLLER_UPDATE.equals(action)) {
		//Pass current action to the Synchronisation Manager Service
	    		serviceIntent = new Intent(context, SyncManagerService.class);
			serviceIntent.setAction(intent.getStringExtra(SYNC_ACTION));
			Log.d(TAG, "Action = " + serviceIntent.getAction());
			serviceIntent.putExtra("syncSchedule", intent.getStringExtra("syncSchedule"));
			// The job id is a fixed constant, so every enqueue for SyncManagerService from here
			// uses the same id.
			SyncManagerService.enqueueWork(context, SyncManagerService.class, SYNC_CONTROLLER_JOB_ID, serviceIntent);
			
	    }
	}
    }
}
