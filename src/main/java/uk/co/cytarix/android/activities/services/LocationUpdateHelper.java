package uk.co.cytarix.android.activities.services;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.util.Date;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.settings.EmployeeTableBean;
import uk.co.cytarix.android.tablebeans.settings.PositionTableBean;
import uk.co.cytarix.android.utilclasses.ConversionUtils;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.ReplaceTransaction;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 * A collection of methods to help with the updating of the location connected to the User Profile record.
 * Locations are first stored in the preferences and can be persisted in the database later. 
 *
 */
public class LocationUpdateHelper {

    /**
     * Data Class used to store the data associated to the calculation of the difference between two readings. 
     */
    public static class PositionDelta {
	private double speed = 0;
	private double heading = 0;
	
	/**
	 * current must not be null; previous may be null.
	 */
	PositionDelta(Location current, Location previous){
	    calculateDelta(current, previous);
	}

	public double getSpeed() {
	    return speed;
	}

	public double getHeading() {
	    return heading;
	}
		
	/**
	 * Speed comes only from the current fix and is 0 when it has none. It is floored to whole mph,
	 * so 12.9 mph is stored as 12. Heading stays 0 when there is no previous fix.
	 */
	private void calculateDelta(Location current, Location previous) {
	    float currentSpeed = 0;
	    if (current.hasSpeed())
		currentSpeed = current.getSpeed();
	    speed = Math.floor((ConversionUtils.metresPerSecondToMilesPerHour(currentSpeed)));
	    if (previous != null) {
		//determine heading
		float bearRes = previous.bearingTo(current);
		heading = Math.floor(ConversionUtils.north180ToNorth360(bearRes));
	    }
	}
    } 
    
    private static final String TAG = LocationUpdateHelper.class.getSimpleName();

    /**
     * Log the current location information to be viewable though LogCat.
     * @param loc - The current Location Object
     * @param oldLoc - The previous Location object.  This should be in the past compared to the current Location object.
     */
    static void logNewLocation(Location loc, Location oldLoc) {
	// loc must not be null. The second line is only added when oldLoc is given.
	StringBuilder s = new StringBuilder("Location Source :" + loc.getProvider());
	s.append(" Lat:" + loc.getLatitude() + " Lon:" + loc.getLongitude());
	s.append(" Accuracy:" + loc.getAccuracy());
	s.append(" At:" + new Date(loc.getTime()));
	if (oldLoc != null) {
	    s.append('\n');
	    s.append("Distance :" + loc.distanceTo(oldLoc));
	    s.append(" Bearing:" + oldLoc.bearingTo(loc));
	    s.append(" At :" + new Date(oldLoc.getTime()));
	}
	Log.d(TAG, s.toString());
    }

    /**
     * This method attempts to compares two Location objects and returns whether the second location ie better than the first.
     * If you supply a null for the currentBestLoc then this is always considered better and the newLoc object is returned. 
     * <br/>
     * This calculation is based on age, the providing source and accuracy. 
     * @param newLoc - The recently capture Location Object
     * @param currentBestLoc - The previously available Location Object to compare to
     * @return true if the newLoc Object is considered better than the currentBestLoc.
     */
    static boolean isBetterLocation(Location newLoc, Location currentBestLoc) {
	// Any fix beats having none.
	if (currentBestLoc == null) {
	    // A new location is always better than no location
	    return true;
	}

	// Check whether the new location fix is newer or older
	final int ONE_MINUTE = 1000 * 60;
	// Milliseconds; positive when newLoc is later. For example, 90000 is significantly newer and
	// -90000 significantly older.
	long timeDelta = newLoc.getTime() - currentBestLoc.getTime();
	boolean isSignificantlyNewer = timeDelta > ONE_MINUTE;
	boolean isSignificantlyOlder = timeDelta < -ONE_MINUTE;
	boolean isNewer = timeDelta > 0;
	// Every branch below reassigns this, so the initial value is never returned.
	boolean result = true;
	// If it's been more than a minute since the current location, use the
	// new location
	if (isSignificantlyNewer)
	    result = true;
	// If the new location is more than a minute older, it must be worse
	else if (isSignificantlyOlder)
	    result = false;
	else {
	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (newLoc.getAccuracy() - currentBestLoc.getAccuracy());
	    // Accuracy is a radius in metres, so larger is worse. The int cast truncates, so
	    // differences under one metre count as equal: 10.9 against 10.0 gives 0.
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    // A newer fix from the same provider is still taken when it is up to 200 metres less
	    // accurate.
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = isSameProvider(newLoc.getProvider(), currentBestLoc.getProvider());

	    // Determine location quality using a combination of timeliness and
	    // accuracy
	    if (isMoreAccurate)
		result = true;
	    else if (isNewer && !isLessAccurate)
		result = true;
	    else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
		result = true;
	    else
		result = false;
	}
	return result;
    }

    /**
     * Returns true if the supplied provider strings are the same.  Will also return true if both are null.
     * @param provider1 The first provider String
     * @param provider2 The second provider String
     * @return true if the strings are equal (including nulls), false if otherwise
     */
    private static boolean isSameProvider(String provider1, String provider2) {
	// Two null providers count as the same provider.
	if (provider1 == null) {
	    return provider2 == null;
	}
	return provider1.equals(provider2);
    }

    /**
     * If the supplied location is not null and its accuracy is within the threshold configured for its provider then it is determined to be good.
     * @param location the  Location object to be evaluated
     * @return true if the accuracy of the supplied location is within the configured threshold.
     */
    public static boolean isGoodLocation(Location location){
	// A smaller accuracy value is better. A value equal to the provider's threshold still counts
	// as good.
	if (location != null)
	    return location.getAccuracy() <= LocationServiceNew.ACCURACY_THRESHOLD.get(location.getProvider()).floatValue();
	else
	    return false;
    }

    /**
     * A method to persist the supplied position to the Employee record, and all stored position history to the database.<br>
     * On success the stored position history is removed from the preferences.
     * @param context  The application context<br/>
     * @param currentPosition The position to set on the Employee record
     * 
     * @return true if the database update and the removal of the stored history were both successful
     * 
     * @see LocationServiceNew
     * @see PositionTableBean
     * 
     * @throws MiderelRuntimeException
     */
    static  synchronized  boolean saveToDatabase(Context context, PositionTableBean currentPosition) { 
	// Returning false keeps the history in preferences, so a later call can persist it.
	if (!Preferences.isDataLoaded()){
	    Log.w("LocationUpdater", "Unable to update database - not yet loaded. Deferring...");
	    return false;
	}
	try {	    
	    EmployeeTableBean employee = EmployeeTableBean.getEmployee();
	    // This is caught by the general handler below, logged and rethrown wrapped.
	    if (employee == null)
		throw new MiderelRuntimeException("Unable to find Employee Record in Database!");
	    employee.setPosition(currentPosition);
	    List<PositionTableBean> list = TableBean.getBeans(PositionTableBean.class, Preferences.getLocationHistory(context));
	    CompositeDBTransaction dbTrans = new CompositeDBTransaction();
	    // History is removed from preferences only when executeTransaction reports success. A
	    // failed write leaves it there for the next call.
	    dbTrans.setRequiresTransaction(true);
	    dbTrans.addElement(new UpdateTransaction(EmployeeTableBean.TABLE, employee.getContentValues(), WHERE.EmployeeId.clause, LangUtils.getAsStringArray(employee.getEmployeeID())
		    ,DBTransaction.SINGLE_UPDATE, 3));
	    for (PositionTableBean position : list){
		ContentValues v = position.getContentValues();
		Log.v("LocationUpdater", "Inserting Position:" + v.toString());
		dbTrans.addElement(new ReplaceTransaction(PositionTableBean.TABLE, v, true));
	    }
	    if (ApplicationContext.getContext().getDBManager().executeTransaction(dbTrans))
		return Preferences.removeLocationHistory(context);    	
	    else
		return false;
    	} catch (JSONException e1) {
    	    throw new MiderelRuntimeException ("Error retrieving location data", e1); 
    	}catch (Exception e) {
	    Log.e("LocationUpdater", "Unexpected error", e);
	    throw new MiderelRuntimeException(e);
	}
    }

    /**
     * Save the supplied location data to the preferences as the last location.  Unless its time matches the last location,
     * it is also appended to the location history for later updating to the local database. 
     * @param context The application context.
     * @param loc the location object to save.
     * @return The position object that represents the location passed to the method
     */
    static synchronized PositionTableBean saveLocationToPreferences(Context context, Location loc) {    	
	try {		
	    JSONObject lastLocation = Preferences.getLastLocation(context);
	    JSONArray history = Preferences.getLocationHistory(context);
	    // The stored last location supplies the previous fix for the heading calculation.
	    Location oldLoc =  TableBean.getBean(PositionTableBean.class, lastLocation).getLocation();
	    //associate old location with a new location
	    PositionTableBean result = populateNewLocation(loc, oldLoc);
	    Log.i("LocationUpdater","Time: " + LocalDateTime.now() + " Current Position:" + result.getContentValues() + " Provider:" + loc.getProvider());			
	    JSONObject newLoc = result.toJSON();
	    //store as last location
	    Preferences.setLastLocation(context, newLoc);
	    //store as history
	    if (history.length() == 0 || !sameLocationTime(newLoc, lastLocation)){
		history.put(newLoc);
		Preferences.updateLocationHistory(context, history);
	    } else {
		Log.d("LocationUpdater","Location unchanged.  No Position Update.");
	    }
	    return result;
	} catch (JSONException e) {
	    throw new MiderelRuntimeException("Error storing location data", e);
	}
    }
    
    /**
     * loc must not be null. A null oldLoc gives heading 0. Coordinates are narrowed to float, and
     * accuracy is truncated to whole metres, so 12.7 becomes 12.
     */
    static PositionTableBean populateNewLocation(Location loc, Location oldLoc){    	
	PositionTableBean result = new PositionTableBean();
	LocalDateTime ntime = new LocalDateTime(loc.getTime());			
	result.setPositionTime(DateUtility.getInternalDate(ntime));					
	result.setLongitude(Double.valueOf(loc.getLongitude()).floatValue());
	result.setLatitude(Double.valueOf(loc.getLatitude()).floatValue());
	result.setPrecision(Float.valueOf(loc.getAccuracy()).intValue());			
	PositionDelta delta = new PositionDelta(loc, oldLoc);
	result.setHeading(delta.getHeading());
	result.setSpeed(delta.getSpeed());
	return result;
    }
    
    /**
     * Returns false if either object is null. Throws IllegalArgumentException if either lacks
     * PositionTime. The argument order only affects the log text.
     */
    public static boolean sameLocationTime(JSONObject loc1, JSONObject loc2){
	if (loc1 != null && loc2 != null){
	    try {
		String oldTime = loc2.getString("PositionTime");
		String newTime = loc1.getString("PositionTime");
		Log.d(TAG, "Comparing :" + newTime + " to " +oldTime);
		return newTime.equals(oldTime);
	    } catch (JSONException e) {
		throw new IllegalArgumentException("Unable to determine position data from supplied objects :" + loc1 + " : " + loc2);
	    }	    
	}
	return false;
    }
    
}
