package uk.co.cytarix.android.activities.services;

import android.content.Intent;
import android.util.Log;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.jobs.db.JobsHelperMethods;
import uk.co.cytarix.android.activities.jobs.model.WorkingDay;
import uk.co.cytarix.android.baseclasses.MiderelService;
import uk.co.cytarix.android.exceptions.MiderelStaticDataException;
import uk.co.cytarix.android.tablebeans.lookups.ActivityTypesTableBean;
import uk.co.cytarix.android.utilclasses.LoadupSettingsFromDB;

/**
 * This class loads up the LocationServiceNew and determines the correct {@link uk.co.cytarix.android.activities.services.ServiceManager.Mode}
 * in which to start the service.
 */
public class LocationServiceAgent extends ServiceAgent {

    /*Marker for use in debugging statements*/
    private static final String TAG = LocationServiceAgent.class.getSimpleName();

    @Override
    Class<? extends MiderelService> getServiceClass() {
        return LocationServiceNew.class;
    }

    /**
     * Returns STOP before asking the base class if the initial load has not completed or the
     * settings cannot be loaded.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    protected ServiceManager.Mode getMode(Intent intent) {
        final ServiceManager.Mode mode;

        try {
            if(!Preferences.getInitialLoadState()){
                Log.d(TAG, "Initial load not completed");
                return ServiceManager.Mode.STOP;
            }

            if (!WorkingDay.isInitialised()) {
                Log.d(TAG, "Data not set up. Reloading database");
                // Reloads settings before the base mode is read. A MiderelStaticDataException from
                // this reload or from super.getMode is caught below and turns into STOP.
                LoadupSettingsFromDB.doLoad();
            }

            mode = super.getMode(intent);
        } catch (MiderelStaticDataException e) {
            Log.w(TAG, "Settings data not available.");
            return ServiceManager.Mode.STOP;
        }

        /*Change any monitor mode to stop if the in progress activity is not work related, or if there is
        no activity and it is neither a working day nor within a trackable session*/
        if (ServiceManager.Mode.MONITOR.equals(mode)) {
            final WorkingDay workingDay = WorkingDay.getWorkingDay(LocalDate.now());
            final boolean inWorkingDay = workingDay.isInWorkingDay(LocalTime.now());
            Log.d(TAG, "Working Day:" + inWorkingDay);

            final boolean workRelated;
            final ActivityTypesTableBean currentType = JobsHelperMethods.getInProgressActivityType();


            // An in-progress activity alone decides, whether or not the current time is inside the
            // working day.
            if (currentType != null) {
                workRelated = currentType.isWorkRelated();
                Log.d(TAG, "WorkRelatedActivity:" +workRelated);
            } else {
                // With no in-progress activity, any time inside the working day counts as work
                // related. Outside it, only an active trackable session keeps MONITOR.
                if (inWorkingDay) {
                    workRelated = true;
                } else {
                    workRelated = JobsHelperMethods.hasActiveTrackableSession();
                    Log.d(TAG, "TrackableSession:" + workRelated);
                }
            }

            final boolean useGPS = workRelated;

            if (useGPS) {
                return ServiceManager.Mode.MONITOR;
            } else {
                return ServiceManager.Mode.STOP;
            }
        } else {
            // STOP and RELOAD from the base class pass through unchanged.
            return mode;
        }
    }
}
