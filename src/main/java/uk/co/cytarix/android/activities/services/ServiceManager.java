/*
 * Reacts to boot, login and sync broadcasts by scheduling or triggering the managed services.
 * onReceive sorts the action into events and builds an intent whose action string names both a
 * Service and a Mode, plus a ServiceDetail. doAction parses both names back out of that action
 * string. It then either has the Service's handler act at once or sets a repeating alarm that
 * rebroadcasts the intent. The alarmManager field is filled in by onReceive, so doAction only
 * works after it.
 */
package uk.co.cytarix.android.activities.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.EnumSet;
import java.util.HashMap;

public class ServiceManager extends BroadcastReceiver {
    
    public enum Service {
	SYNC(0){
	    @Override
	    public ServiceHandler getHandler() {
		return new SyncControllerServiceHandler();
	    }
	},LOCATION(1){
	    @Override
	    public ServiceHandler getHandler() {
		return new LocationServiceHandler();
	    }
	};
	    
	    final int mId;
	    Service(int id) {
		mId = id;
	    }
	    /**
	     * Filled once in the static block from each constant's id, so getService(1) gives LOCATION
	     * and an unknown id gives null.
	     */
	    private static final HashMap<Integer, Service> SERVICES = new HashMap<>();  
	    public abstract ServiceHandler getHandler();
	    
	    static {
		for (Service s : EnumSet.allOf(Service.class))
	             SERVICES.put(s.getId(), s);
	    } 
	    
	    public static Service getService(int service){
		return SERVICES.get(service);
	    }
	    
	    /**
	     * Returns the first constant whose name appears anywhere in the action string, or null
	     * when none does.
	     */
	    public static Service getService(String action){
		Service result = null;
		for (Service s : values()){
		    if (action.contains(s.name())){
			result = s;
			break;
		    }
		}
		return result;
	    }

	    public int getId() {
		return mId;
	    }
    }

    public enum Mode {
	STOP,MONITOR,RELOAD;
	
	/**
	 * Unlike Service.getService, this loop does not stop at a match. If an action contains several
	 * mode names, the last one in declaration order (STOP, MONITOR, RELOAD) wins.
	 */
	public static Mode getMode(String action){
	    Mode result = null;
	    for (Mode m : values()){
		if (action.contains(m.name()))
		    result = m;
	    }
	    return result;
	}
    }
    
    
	private static final String TAG = ServiceManager.class.getSimpleName();
	public static final HashMap<Mode, String> MANAGED_SERVICES = new HashMap<>();
	private AlarmManager alarmManager;
	public static final long FIVE_SECONDS = 5*1000;
	public static final long ONE_MINUTE = 60*1000;
	
	static {
	    MANAGED_SERVICES.put(Mode.MONITOR, ServiceManager.class.getName().concat(".MONITOR_SERVICE"));
	    MANAGED_SERVICES.put(Mode.STOP, ServiceManager.class.getName().concat(".STOP_SERVICE"));
	    MANAGED_SERVICES.put(Mode.RELOAD, ServiceManager.class.getName().concat(".RELOAD_SERVICE"));
	}

	/**
	 * We are checking for Start Up, Log in and Start/Stop synchronization intentions.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "Received intent :" + action);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		boolean isPhoneStartedEvent = false; 
		boolean isLoggedInEvent = false;
		boolean isStartSyncEvent = false;
		boolean isStopSyncEvent = false;
		// A boot sets both this flag and isStopSyncEvent below, so one boot broadcast schedules
		// the location monitor and also triggers the sync monitor.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)
				|| "uk.co.cytarix.android.actions.DATABASE_UPDATE_STOP".equals(action)) {
			isPhoneStartedEvent = true;
		}
		if ("uk.co.cytarix.android.actions.LOGGED_IN".equals(action)) {
			isLoggedInEvent = true;
		}
		if ("uk.co.cytarix.android.actions.DATABASE_UPDATE_START".equals(action)) {
			isStartSyncEvent = true;
		}
		if (Intent.ACTION_BOOT_COMPLETED.equals(action) 
				|| "uk.co.cytarix.android.actions.LOGGED_IN".equals(action)
				|| "uk.co.cytarix.android.synchronization.REFRESH_SYNC_SCHEDULES".equals(action)) {
			isStopSyncEvent = true;
		}
		
		boolean isMatchFound = false;

		if (isPhoneStartedEvent || isLoggedInEvent) {
		    ServiceDetail sd = new ServiceDetail().setRepeating(true).setDelay(FIVE_SECONDS).setPeriod(ONE_MINUTE);
		    Intent locationMonitor = null;
		    // At boot the location service is monitored. After login it is reloaded, which
		    // doAction turns into an immediate stop plus a monitor alarm that first fires after
		    // five seconds and then about every minute.
		    if (isPhoneStartedEvent)
			locationMonitor = new Intent(context, LocationServiceHandler.class).setAction(Service.LOCATION.getHandler().getAction(Mode.MONITOR));
 		    else
 			locationMonitor = new Intent(context, LocationServiceHandler.class).setAction(Service.LOCATION.getHandler().getAction(Mode.RELOAD));
		    sd.setExtras(locationMonitor);
			doAction(context, locationMonitor, sd);
			isMatchFound = true;
		}
		
		if (isStopSyncEvent) {
			// Sync is not repeating, so doAction sends MONITOR straight to the sync handler
			// instead of setting an alarm.
			ServiceDetail sd = new ServiceDetail().setRepeating(false);
			Intent syncController = new Intent(Service.SYNC.getHandler().getAction(Mode.MONITOR));
		    sd.setExtras(syncController);
			doAction(context, syncController, sd);
			isMatchFound = true;
		}
		
		if (isStartSyncEvent) {
			/* Do Nothing*/
			Log.d(TAG, "Ignoring stop action");
			isMatchFound = true;
		}
		
		if (!isMatchFound){
		    Log.w(TAG, "UNEXPECTED ACTION :" + action);
		}
	}

	/* Performs the work requested by the supplied intent's action.
	 * A reload first stops the service and then schedules a monitor.
	 * Repeating details are scheduled as an inexact repeating alarm; otherwise
	 * the mode is passed straight on to the service's handler.
	 * 
	 * @param action the intent whose action identifies the service and mode
	 * @param sd the scheduling details of the service
	 */
	private void doAction(Context context, Intent action, ServiceDetail sd) {
		Mode mode = Mode.getMode(action.getAction());
		Service service = Service.getService(action.getAction());
		ServiceHandler handler = service.getHandler();
		switch (mode) {
		case RELOAD:
			// The stop is sent at once. The intent is then rebuilt with the MONITOR action,
			// keeping the original component, and the extras are copied again because the new
			// intent carries none.
			handler.handleAction(context, Mode.STOP);
			action = new Intent(handler.getServiceIntent(Mode.MONITOR)).setComponent(action.getComponent());
			sd.setExtras(action);
			break;
		default:
			break; //do nothing
		}
			if (sd.isRepeating()) {
				// Request code 0 with FLAG_UPDATE_CURRENT reuses the pending intent for a matching
				// intent and updates its extras, so scheduling again replaces the earlier alarm
				// instead of adding a second one.
				PendingIntent pendingIntent = PendingIntent
						.getBroadcast(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + sd.getDelay(), sd.getPeriod()
						, pendingIntent);
			} else { //stop repeating
			    if (mode.equals(Mode.STOP)){
				// Pending intents match on action and component, not extras, so the action is set
				// to the MONITOR one the repeating alarm was scheduled with before cancelling.
				action.setAction(handler.getAction(Mode.MONITOR));
				Log.d(TAG, "Cancelling task " + action.getAction());
				PendingIntent pendingIntent = PendingIntent
					.getBroadcast(context, 0, action , PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManager.cancel(pendingIntent);
				handler.handleAction(context, Mode.STOP);
			    } else 
			    if (mode.equals(Mode.RELOAD)){
				Log.d(TAG, "Non repeating Reload Broadcast.  Firing off now.");
				handler.handleAction(context, Mode.RELOAD);
			    } else 
			    if (mode.equals(Mode.MONITOR)){
				Log.d(TAG, "Non repeating Reload Broadcast.  Firing off now.");
				handler.handleAction(context, Mode.MONITOR);
			    }
			}
			
	}

}
