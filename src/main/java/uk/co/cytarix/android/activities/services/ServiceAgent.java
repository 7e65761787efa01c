/*
 * Carries out work queued by a ServiceHandler. The mode name stored in the work intent is turned
 * back into a ServiceManager.Mode, and the service class supplied by the subclass through
 * getServiceClass is stopped, started, or stopped and started again. On API 26 and above, starts
 * go through ContextCompat.startForegroundService; below that they use plain startService.
 */
package uk.co.cytarix.android.activities.services;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.baseclasses.MiderelService;

abstract public class ServiceAgent extends JobIntentService{

	private static final String TAG = ServiceAgent.class.getSimpleName();
	

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
	Class<?> pClass = getServiceClass();
	switch (getMode(intent)) {
	case STOP:
	    Log.d(TAG, "stop " + pClass + " requested");
	    // A stop only takes effect when the subclass's service is LocationServiceNew, compared by
	    // class name; for any other class the request is only logged.
	    if (pClass.getName().equals(LocationServiceNew.class.getName())){
		stopService(new Intent(this, pClass));
	    }
	    break;
	case MONITOR:
	    Log.d(TAG, "monitor " + pClass + " requested");
	    if (Build.VERSION.SDK_INT < 26)
		startService(new Intent(this, pClass));
	    else
		ContextCompat.startForegroundService(ApplicationContext.getContext(), new Intent(this, pClass));
	    break;
	case RELOAD:
	    Log.d(TAG, "reload " + pClass + " requested");
	    stopService(new Intent(this, pClass));
	    if (Build.VERSION.SDK_INT < 26)
		startService(new Intent(this, pClass));
	    else
		ContextCompat.startForegroundService(ApplicationContext.getContext(), new Intent(this, pClass));
	    break;
	}
    }
    
    protected ServiceManager.Mode getMode(Intent intent){
	// Reads the extra that ServiceHandler.handleAction wrote under the Mode class name;
	// Enum.valueOf throws if that extra is missing or names no Mode.
	return ServiceManager.Mode.valueOf(intent.getStringExtra(ServiceManager.Mode.class.getName()));
    }
	
    /**
     * The Service class that is being invoked.  This returned class must be a derivative of {@linkplain MiderelService }
     * @return The class of the Service managed by this agent.
     */
    abstract Class<? extends MiderelService> getServiceClass();
}
