package uk.co.cytarix.android.activities.services;

import android.location.Location;
import android.os.Build;

/**
 * This class models the data contained in a {@link Location} object.
 */
@SuppressWarnings("ALL")
public class LocationObj {

    /**
     * All fields start at zero, so an unset bean reads as a fix at 0,0 with time 0.
     */
    private long mTime = 0l;
    private long mElapsedRealtimeNanos = 0l;
    private double mLatitude = 0.0d;
    private double mLongitude = 0.0d;
    private double mAltitude = 0.0d;
    private float mSpeed = 0.0f;
    private float mBearing = 0.0f;
    private float accuracy = 0.0f;

    private String mProvider;

    public LocationObj() {
    }

    /**
     * Private: callers outside use convertLocationToModel or the no-arg constructor followed by
     * set.
     */
    private LocationObj(Location location) {
        set(location);
    }

    public static LocationObj convertLocationToModel(Location location) {
        return new LocationObj(location);
    }

    /**
     * Builds a new Location from the stored fields. The provider is null if the bean came from the
     * no-arg constructor and set was never called.
     */
    public static Location convertModelToLocation(LocationObj locationTableBean) {
        Location loc = new Location(locationTableBean.getmProvider());
        loc.setTime(locationTableBean.getmTime());

        // Below API 17 the fix keeps Location's default elapsed time, because the setter does not
        // exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            loc.setElapsedRealtimeNanos(locationTableBean.getmElapsedRealtimeNanos());
        }

        // Every setter is called unconditionally, so a value that was absent on the source fix
        // comes back as an explicit 0.
        loc.setLatitude(locationTableBean.getmLatitude());
        loc.setLongitude(locationTableBean.getmLongitude());
        loc.setAltitude(locationTableBean.getmAltitude());
        loc.setSpeed(locationTableBean.getmSpeed());
        loc.setBearing(locationTableBean.getmBearing());
        loc.setAccuracy(locationTableBean.getAccuracy());
        return loc;
    }

    /**
     * Overwrites every field from the given fix. Below API 17 the elapsed-realtime field is not
     * touched and keeps its previous value.
     */
    public void set(Location location) {
        this.mProvider = location.getProvider();
        this.mTime = location.getTime();
        // getElapsedRealtimeNanos exists only from JELLY_BEAN_MR1 (API 17).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.mElapsedRealtimeNanos = location.getElapsedRealtimeNanos();
        }
        this.mLatitude = location.getLatitude();
        this.mLongitude = location.getLongitude();
        this.mAltitude = location.getAltitude();
        this.mSpeed = location.getSpeed();
        this.mBearing = location.getBearing();
        this.accuracy = location.getAccuracy();
    }

    /**
     * Get the name of the provider that generated this fix.
     *
     * @return the provider, or null if it has not been set
     */
    public String getmProvider() {
        return mProvider;
    }

    /**
     * Return the UTC time of this fix, in milliseconds since January 1, 1970.
     * <p>
     * Note that the UTC time on a device is not monotonic: it can jump forwards or backwards
     * unpredictably. So always use {@link #getmElapsedRealtimeNanos} when calculating time deltas.
     * <p>
     * On the other hand, {@link #getmTime()} is useful for presenting a human readable time to the user, or
     * for carefully comparing location fixes across reboot or across devices.
     *
     * @return UTC time of this fix, in milliseconds since January 1, 1970
     */
    public long getmTime() {
        return mTime;
    }

    /**
     * Return the time of this fix, in nanoseconds of system boot.
     * <p>
     * This value can be reliably compared to
     * {@link android.os.SystemClock#elapsedRealtimeNanos()}, to calculate the
     * age of a fix and to compare Location fixes. This is reliable because
     * elapsedRealtime is guaranteed monotonic for each system boot and
     * continues to increment even when the system is in deep sleep (unlike
     * {@link #getmTime()}, which can be affected by user clock adjustments.
     *
     * @return elapsed time from boot when this location was created, in
     * nanoseconds
     */
    public long getmElapsedRealtimeNanos() {
        return mElapsedRealtimeNanos;
    }

    /**
     * Get the latitude, in degrees.
     *
     * @return the latitude, in degrees
     */
    public double getmLatitude() {
        return mLatitude;
    }

    /**
     * Get the longitude, in degrees.
     *
     * @return the longitude, in degrees
     */
    public double getmLongitude() {
        return mLongitude;
    }

    /**
     * Get the altitude if available, in meters above the WGS 84 reference
     * ellipsoid.
     * <p>
     * If this location does not have an altitude then 0.0 is returned.
     *
     * @return the altitude in meters if available
     */
    public double getmAltitude() {
        return mAltitude;
    }

    /**
     * Get the speed if it is available, in meters/second over ground.
     * <p>
     * If this location does not have a speed then 0.0 is returned.
     *
     * @return the speed in meters/second if available
     */
    public float getmSpeed() {
        return mSpeed;
    }

    /**
     * Get the bearing, in degrees.
     * <p>
     * Bearing is the horizontal direction of travel of this device, and is not
     * related to the device orientation.
     * <p>
     * If this location does not have a bearing then 0.0 is returned.
     *
     * @return the bearing, in degrees
     */
    public float getmBearing() {
        return mBearing;
    }

    public float getAccuracy() {
        return accuracy;
    }
}
