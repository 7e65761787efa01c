/*
 * Supplies the broadcast action string of the sync controller for each mode, and names
 * SyncControllerServiceAgent as the job service that carries out the work.
 */
package uk.co.cytarix.android.activities.services;

import android.support.v4.app.JobIntentService;
import android.util.Log;

public class SyncControllerServiceHandler extends ServiceHandler {
    private static final String TAG = SyncControllerServiceHandler.class.getSimpleName();

    public static final String  STOP_SYNC = "uk.co.cytarix.android.activities.services.ServiceHandler.STOP_SYNC_SERVICE_CONTROLLER";
    public static final String  MONITOR_SYNC = "uk.co.cytarix.android.activities.services.ServiceHandler.MONITOR_SYNC_SERVICE_CONTROLLER";
    public static final String  RELOAD_SYNC = "uk.co.cytarix.android.activities.services.ServiceHandler.RELOAD_SYNC_SERVICE_CONTROLLER";

    @Override
    public String getAction(ServiceManager.Mode mode) {
        // STOP, MONITOR and RELOAD each map to their own action; any other mode is logged and
        // yields null, so callers have to cope with a null action.
        switch (mode) {
            case STOP:
                return STOP_SYNC;
            case MONITOR:
                return MONITOR_SYNC;
            case RELOAD:
                return RELOAD_SYNC;
            default:
                Log.d(TAG, "Mode not matched " + mode);
                return null;
        }
    }

    @Override
    Class<? extends JobIntentService> getServiceLoader() {
        return SyncControllerServiceAgent.class;
    }
}
