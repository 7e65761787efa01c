package uk.co.cytarix.android.activities.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.permissions.PermissionsHelper;
import uk.co.cytarix.android.tablebeans.settings.PositionTableBean;

/**
 * Receives the signal from GoogleApiClient telling us that the location has changed, checks that
 * it is a better location and then updates the appropriate app data.
 */

public class LocationUpdateBroadcastReceiver extends BroadcastReceiver {

    /**
     * Must match the action LocationServiceNew sets on its PendingIntent. Intents with any other
     * action are ignored.
     */
    static final String LOCATION_UPDATES = "uk.co.cytarix.android.activities.services.LocationUpdateBroadcastReceiver.LOCATION_UPDATES";

    /*Marker for use in debugging statements*/
    private static final String TAG = LocationUpdateBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        /*Only handle location updates once all permissions have been accepted*/
        if (!PermissionsHelper.hasAcceptedAllPermissions(ApplicationContext.getContext())) {
            // Returns without storing anything until all permissions are accepted.
            return;
        }

        if (intent != null) {
            final String action = intent.getAction();
            if (LOCATION_UPDATES.equals(action)) {
                // Null when the intent carries no location result; such broadcasts are dropped.
                LocationResult result = LocationResult.extractResult(intent);


                if (result != null) {
                    // Only the most recent fix of a possibly batched result is considered; earlier
                    // fixes in the batch are discarded.
                    final Location lastLocation = result.getLastLocation();

                    if (lastLocation == null) {
                        Log.d(TAG, "No Location found");
                        return;
                    }

                    //Fetch last stored location
                    Location oldLocation = Preferences.getUserLastLocation();

                    // The stored location is replaced only when the new fix wins this comparison;
                    // otherwise nothing is saved.
                    if (LocationUpdateHelper.isBetterLocation(lastLocation, oldLocation)) {
                        Log.d(TAG, "new good location found :" + lastLocation);
                        // Logged before the stored location is overwritten, so both fixes are
                        // still available to the log.
                        LocationUpdateHelper.logNewLocation(lastLocation, oldLocation);

                        //Replace old location with new location
                        oldLocation = lastLocation;

                        /*Update preferences with new location data*/
                        Preferences.storeUserLastLocation(oldLocation);

                        /*Save location data to preferences*/
                        PositionTableBean positionTableBean = LocationUpdateHelper.saveLocationToPreferences(context, oldLocation);

                        /*And to database*/
                        boolean updatedDB = LocationUpdateHelper.saveToDatabase(context, positionTableBean);
                        // The result is only logged; a failed database save does not undo the
                        // preference updates above.
                        Log.d(TAG, "database update completed :" + updatedDB);

                    } else {
                        Log.d(TAG, "discarding " + lastLocation + " as inferior");
                    }
                }
            }

        }
    }
}
