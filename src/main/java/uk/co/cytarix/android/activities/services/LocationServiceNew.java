package uk.co.cytarix.android.activities.services;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.baseclasses.MiderelService;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.helpers.ForegroundServiceHelper;
import uk.co.cytarix.android.permissions.PermissionsHelper;

/**
 * This service requests the user location from the Google Services API and saves it via a BroadcastReceiver,
 * rather than requiring the service to fire of a listener.
 */
public class LocationServiceNew extends MiderelService
        implements MiderelExceptionInterface, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // Time interval in milliseconds that we would LIKE to have for location updates.
    private final static long UPDATE_INTERVAL = 1000 * 60;

    // Fastest interval in milliseconds for location updates.
    private final static long FASTEST_UPDATE_INTERVAL = 1000 * 30;

    //% battery threshold - below this we shut down the GPS.
    private static final int BATTERY_THRESHOLD = 20;

    private final static long MAX_WAIT_TIME = 1000 * 60;

    /**
     * Ideally like to request updates on time not distance but
     * this seems to result in a constant stream of updates.
     */
    private final static float MINIMUM_DISTANCE = 0;

    /*Marker for use in debugging statements*/
    private static final String TAG = LocationServiceNew.class.getSimpleName();
    //Accuracy threshold for each location provider.
    public static final HashMap<String, Float> ACCURACY_THRESHOLD = new HashMap<>();

    public static final String PROVIDER = "Miderel";

    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;

    //Reciever for listening to battery status updates
    private BroadcastReceiver mBatteryReceiver;

    /**
     * Starts true, so before any connection the battery monitor treats GPS as running. A low,
     * discharging battery then switches it off, while a healthy battery triggers no restart.
     */
    private boolean isConnected = true;

    //Prevents location updates being requested multiple times.
    private boolean hasRequestedLocationUpdates = false;

    /*Set when GPS is disabled due to battery low - prevents GPS being re-enabled every single time battery sends an update*/
    private boolean disabledDueToBattery = false;

    static {
        // Keys are Location provider names; values are accuracy limits in metres.
        ACCURACY_THRESHOLD.put("gps", 100f);
        ACCURACY_THRESHOLD.put("network", 5000f);
    }

    public static final String LOCATION_UPDATER = "LocationUpdater";


    /**
     * At this point this class is only responsible for starting off the retrieval of location data.  The
     * updates are delivered to {@link LocationUpdateBroadcastReceiver}.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();

        /*If running Oreo or later will have to have a notification for all services.*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses notification id 8765, the same id as DeleteFileService.
            startForeground(8765, ForegroundServiceHelper.createNotification());
        }

        // Permissions are checked only here. onStartCommand still sets up the client and the
        // battery receiver without this check.
        if (PermissionsHelper.hasAcceptedAllPermissions(ApplicationContext.getContext())) {
            setupGoogleApiClient();

            //Listen out for battery changes
            Log.d(TAG, "GPS Provider found - setting up battery listener.");
            setupBatteryReceiver();
        } else {
            Log.d(TAG, "need permission to log location");
        }
    }

    /**
     * Triggered each time this service is started or pinged.
     *
     * @param intent intent
     * @param flags  flags
     * @return service restartOption
     * @see android.app.Service#START_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Location Service Pinged");
        if (!disabledDueToBattery) {
            // While disabled by the battery monitor, pings do not reconnect. Clearing isConnected
            // lets the next battery broadcast that is above threshold or not discharging restart
            // updates.
            restartLocationUpdates();
        } else {
            //Ensure battery receiver knows service is not active.
            isConnected = false;
        }

        //Each time pinged setup the receiver in case has been cleared previously.
        setupBatteryReceiver();

        //If this service gets terminated by the Android runtime after onStartCommand returns - restart it.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Destroy this service, remove the location updates and unregister the receiver.
     */
    @Override
    public void onDestroy() {
        /*Remove connection to google services*/
        destroyGoogleApiClientAndLocationUpdates();


        // Null-checked so that a missing receiver is never unregistered. It is cleared after
        // unregistering.
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
            Log.i(TAG, "Battery Receiver unregistered");
        }

        // Super is called last, after the client and the receiver are torn down.
        super.onDestroy();
    }

    /*
     * This is called if the user removes the app from the most recents screens.  The application
     * context is re-initialised at this point.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The service itself keeps running (START_STICKY); only the application context is
        // re-initialised.
        ApplicationContext.getContext().init();
    }

    @Override
    public void reportException(Exception ex) {
        getMiderelExceptionReporter().reportException(ex);
    }


    /**
     * Sets up the google api client if has not already been setup.
     */
    private void setupGoogleApiClient() {
        /*Only do this once*/
        if (googleApiClient != null) {
            // Because of this guard, locationRequest is also built only once per client.
            return;
        }

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();

        // connect is asynchronous; location updates are requested from onConnected once the
        // connection completes.
        googleApiClient.connect();
    }

    /**
     * Sets up the location request with high accuracy priority.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        locationRequest.setInterval(UPDATE_INTERVAL);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        locationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Fixes may be held back and delivered together for up to 60 000 ms.
        locationRequest.setMaxWaitTime(MAX_WAIT_TIME);
    }

    /**
     * @return PendingIntent to rebroadcast data back to location receiver.
     */
    private PendingIntent getPendingIntent() {
        // Create an explicit Intent pointing to the Broadcast Receiver
        Intent intent = new Intent(this, LocationUpdateBroadcastReceiver.class);
        // The receiver ignores intents whose action is not LOCATION_UPDATES.
        intent.setAction(LocationUpdateBroadcastReceiver.LOCATION_UPDATES);
        // The fixed request code 78989 and FLAG_UPDATE_CURRENT make every call return a matching
        // PendingIntent. This lets removeLocationUpdates cancel the same request that was
        // registered.
        return PendingIntent.getBroadcast(this, 78989, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Request location updates from the FusedLocationApi.
     */
    private void requestLocationUpdates() {
        try {
            Log.i(TAG, "Starting location updates");
            // Fixes arrive as broadcasts to LocationUpdateBroadcastReceiver, not as callbacks to
            // this service.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, getPendingIntent());
            // Set only if the request did not throw. After a SecurityException it stays false, so
            // the next restart tries again.
            hasRequestedLocationUpdates = true;
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }


    private void destroyGoogleApiClientAndLocationUpdates() {
        // When the client is not connected, nothing is removed and hasRequestedLocationUpdates
        // keeps its value, but a pending connection is still disconnected.
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, getPendingIntent());
                hasRequestedLocationUpdates = false;
            }
            // Disconnects only after removeLocationUpdates, which needs a connected client.
            googleApiClient.disconnect();
        }
    }

    /**
     * Registers broadcaster to receive updates on battery status.
     */
    private void setupBatteryReceiver() {
        if (mBatteryReceiver == null) {
            mBatteryReceiver = new GPSBatteryMonitor();
        }
        // Called on every ping. ACTION_BATTERY_CHANGED is a sticky broadcast, so registering
        // delivers the current battery state straight to onReceive.
        this.registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }


    private void restartLocationUpdates() {
        setupGoogleApiClient();
        // Because connect is asynchronous, the check below is usually still false right after
        // this. In that case onConnected makes the request.
        if (!googleApiClient.isConnected()) {
            /*If this is not the first time around then will need to reconnect.*/
            googleApiClient.connect();
        }

        if (googleApiClient.isConnected()) {
            isConnected = true;
            // Prevents a second request when both this path and onConnected run.
            if (!hasRequestedLocationUpdates) {
                requestLocationUpdates();
            }
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "GoogleApiClient connected");
        // If the battery monitor disabled GPS before the connection completed, no updates are
        // requested and isConnected is left unchanged.
        if (!disabledDueToBattery) {
            requestLocationUpdates();
            isConnected = true;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "GoogleApiClient suspended");
        // Clearing isConnected lets the next battery broadcast restart updates.
        isConnected = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "GoogleApiClient connection failed");
        // Clearing isConnected lets the next battery broadcast retry the connection.
        isConnected = false;
    }


    /**
     * This class switches the GPS off if the battery runs low and back on once the battery
     * is charging or above the threshold.
     */
    private class GPSBatteryMonitor extends BroadcastReceiver {

        /*Marker for use in debugging statements*/
        private final String TAG = GPSBatteryMonitor.class.getSimpleName();

        /**
         * -1 means the broadcast did not report the value.
         */
        int scale = -1;
        int level = -1;
        int status = -1;

        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without permissions the battery state is ignored entirely and GPS is neither stopped
            // nor started.
            if (!PermissionsHelper.hasAcceptedAllPermissions(ApplicationContext.getContext())) {
                return;
            }

            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            String statusString = "";
            switch (status) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    statusString = "Unknown";
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    statusString = "Charging";
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    statusString = "Discharging";
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    statusString = "Not Charging";
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    statusString = "Full";
                    break;
            }

            Log.d(TAG, "Status :" + statusString + " Level:" + level + "/" + scale);

            boolean isDischarging;

            // NOT_CHARGING counts as discharging. CHARGING, FULL and UNKNOWN count as not
            // discharging.
            if (BatteryManager.BATTERY_STATUS_DISCHARGING == status || BatteryManager.BATTERY_STATUS_NOT_CHARGING == status) {
                isDischarging = true;
            } else {
                isDischarging = false;
            }


            // Converts to a percentage: level 15 of scale 100 gives 15, and level 30 of scale 200
            // also gives 15. If both extras are missing, (-1 * 100) / -1 gives 100. A scale of 0
            // throws ArithmeticException.
            int batteryLevel = (level * 100) / scale;
            if (batteryLevel < BATTERY_THRESHOLD) {
                Log.w(TAG, "Battery level below threshold at " + batteryLevel + "%.");
                //If discharging battery put location services off until the battery recovers
                if (isDischarging && isConnected) {
                    Log.w(TAG, "Switching off GPS.");
                    // Stops onStartCommand and onConnected from requesting updates again.
                    disabledDueToBattery = true;
                    // isConnected is cleared so that a later broadcast can restart GPS.
                    destroyGoogleApiClientAndLocationUpdates();
                    isConnected = false;
                }
                //If charging but GPS is not running restart it
                else if (!isDischarging && !isConnected) {
                    Log.i(TAG, "Battery not discharging.  Switching on GPS");
                    disabledDueToBattery = false;
                    // Below threshold, GPS is still restarted when the battery is not discharging
                    // and GPS is not connected.
                    restartLocationUpdates();
                }

            } else {
                Log.i(TAG, "Battery level above threshold at " + batteryLevel + "%.");
                // Above threshold, a restart happens only when GPS is marked as not connected.
                if (!isConnected) {
                    Log.i(TAG, "Switching on GPS");
                    disabledDueToBattery = false;
                    restartLocationUpdates();
                }
            }
        }
    }


}
