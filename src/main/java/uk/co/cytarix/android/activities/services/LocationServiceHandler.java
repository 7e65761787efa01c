/*
 * Supplies the location settings for the ServiceHandler base: LocationServiceAgent as the loader
 * class, a fixed job id, and one action string for each of the STOP, MONITOR and RELOAD modes.
 */
package uk.co.cytarix.android.activities.services;

import android.support.v4.app.JobIntentService;

public class LocationServiceHandler extends ServiceHandler {
    private static final int LOCATION_JOB_ID = 10984;
    public static final String MONITOR_LOCATION = "uk.co.cytarix.android.activities.services.ServiceHandler.MONITOR_LOCATION_SERVICE";
    public static final String RELOAD_LOCATION = "uk.co.cytarix.android.activities.services.ServiceHandler.RELOAD_LOCATION_SERVICE";
    public static final String STOP_LOCATION = "uk.co.cytarix.android.activities.services.ServiceHandler.STOP_LOCATION_SERVICE";


    @Override
    Class<? extends JobIntentService> getServiceLoader() {
        return LocationServiceAgent.class;
    }

    @Override
    int getJobId() {
        return LOCATION_JOB_ID;
    }

    @Override
    public String getAction(ServiceManager.Mode manager) {
        switch (manager) {
            case STOP:
                return STOP_LOCATION;
            case MONITOR:
                return MONITOR_LOCATION;
            case RELOAD:
                return RELOAD_LOCATION;
            // Any mode other than STOP, MONITOR or RELOAD maps to a null action.
            default:
                return null;
        }
    }
}
