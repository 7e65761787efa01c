/*
 * Receives a broadcast whose action names a ServiceManager.Mode and passes that mode on as queued
 * work to the JobIntentService given by getServiceLoader. The mode name goes into an extra that
 * ServiceAgent.getMode reads back.
 */
package uk.co.cytarix.android.activities.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

abstract public class ServiceHandler extends BroadcastReceiver {

	private static final String TAG = ServiceHandler.class.getSimpleName();
	private static final int SERVICE_HANDLER_JOB_ID = 10983;

    @Override
    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	Log.d(TAG, "Service Alarm Received : Action :" + action);
	// The action must contain one of the mode names; otherwise the mode is null and handleAction
	// fails on mode.name().
	ServiceManager.Mode mode = ServiceManager.Mode.getMode(action);
	handleAction(context, mode);
    }
    
    void handleAction(Context context, ServiceManager.Mode mode){
	Intent callback = new Intent(context, getServiceLoader());
	callback.putExtra(ServiceManager.Mode.class.getName(), mode.name());
	// Each enqueue for one service class must use the same job id.
	JobIntentService.enqueueWork(context, getServiceLoader(), getJobId(), callback);
    }

    /** Each service class has its own job ID; the location handler overrides this one. */
    int getJobId() {
	return SERVICE_HANDLER_JOB_ID;
    }
    
    Intent getServiceIntent(ServiceManager.Mode mode){
	return new Intent(getAction(mode));
    }
    
    public abstract String getAction(ServiceManager.Mode mode);

    abstract Class<? extends JobIntentService> getServiceLoader();
}
