/*
 * Holds the app's server connection settings and the user's login in one shared instance, filled
 * from the default shared preferences and from the "uk.co.cytarix.android_preferences" file.
 * getInstance creates and loads it once. preferenceChange, preferencesUsedYet and
 * getSavedCredentials reload every field from storage, so values set only in memory are replaced
 * by the stored ones. The web service, error log and update URLs are built from the protocol, the
 * host, an optional port and paths in AppConstants.
 */
package uk.co.cytarix.android.utils.valueobjects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.URI;
import java.net.URL;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.utilclasses.UserCredentials;

public class AppVariables {

	/** The Constant TAG. */
	private final static String TAG = "AppVariables";

	private static AppVariables instance = null;

	/**
	 * Used both as the fallback when no port is stored and as the value for which getIPAddressPort
	 * leaves the port out.
	 */
	private static String DEFAULT_PORT = "80";

	private String IPAddress;

	private int companyID;

	private String serverUserName;

	private String serverPassword;

	private String companyName;

	private String deviceName;
	/** The user password. */
	private String password;

	/** The user name. */
	private String userName;

	private String serverPort;

	private boolean preferencesBeenUsed;

	/** are we accessing remote server with https */
	private boolean serverSSL;

	public void setCompanyID(final int companyID) {
		this.companyID = companyID;
	}

	public void setUserName(final String uName) {
		Log.d(TAG, "Setting user = " + uName);
		this.userName = uName;
	}

	public void setPassword(final String pword) {
		Log.d(TAG, "Setting password");
		this.password = pword;
	}

	/**
	 * Hidden constructor for Singleton pattern.
	 */
	private AppVariables() {

	}

	/**
	 * Gets the single instance of AppVariables.
	 * 
	 * @return single instance of AppVariables
	 */
	public static AppVariables getInstance() {
		// The first call creates the instance and reads preferences. Later calls return the same
		// object without reloading.
		if (instance == null) {
			instance = new AppVariables();
			instance.getPreferences();
		}
		return instance;
	}

	/**
	 * The company ID is changed in memory only. It is not stored, so the next preferences reload
	 * puts back the stored "companyId".
	 */
	public static AppVariables getInstance(final int companyID) {

		getInstance();
		instance.setCompanyID(companyID);

		return instance;
	}

	/**
	 * Missing values fall back to "" or -1. keyPreferencesSet reads those values as "not
	 * configured".
	 */
	private void getPreferences() {
		// set the user defined variables from the settings file
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationContext.getContext());
		IPAddress = prefs.getString("serverIpAddress", "");
		serverSSL = prefs.getBoolean("serverSSL", false);
		serverPort = prefs.getString("serverPort", DEFAULT_PORT);
		serverUserName = prefs.getString("serverUserName", "");
		serverPassword = prefs.getString("serverPassword", "");
		deviceName = prefs.getString("pdaName", "");
		// company details are read from the application preferences file
		companyID = ApplicationContext.getContext()
				.getSharedPreferences("uk.co.cytarix.android_preferences", Context.MODE_PRIVATE).getInt("companyId", -1);
		companyName = ApplicationContext.getContext()
				.getSharedPreferences("uk.co.cytarix.android_preferences", Context.MODE_PRIVATE)
				.getString("companyName", "test default");

		userName = prefs.getString("pdaUserName", "");
		password = Preferences.getPassword();
		preferencesBeenUsed = ApplicationContext.getContext()
				.getSharedPreferences("uk.co.cytarix.android_preferences", Context.MODE_PRIVATE).getBoolean("preferencesUsed", false);
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getServerUserName() {
		return serverUserName;
	}

	public String getServerPassword() {
		return serverPassword;
	}

	public String getIPAddress() {
		return IPAddress;
	}

	public String getIPAddressPort() {

		if (DEFAULT_PORT.equals(serverPort)) {
			return IPAddress;
		} else {
			return IPAddress + ":" + serverPort;
		}
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getCompanyID() {
		return companyID;
	}

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}

	public String getServerPort() {
		return serverPort;
	}

	public boolean isServerSSL() {
		return serverSSL;
	}

	public String getProtocol() {
		return serverSSL ? "https://" : "http://";
	}

	private String getSchemeForUri() {
		return serverSSL ? "https" : "http";
	}

	/**
	 * Returns true only when the "preferencesUsed" flag is set and the IP address, company ID and
	 * device name are all present.
	 */
	public boolean preferencesUsedYet() {
		getPreferences();
		return preferencesBeenUsed && keyPreferencesSet();
	}

	private boolean keyPreferencesSet() {
		getPreferences();
		if (IPAddress.equals("")) {
			return false;
		}
		if (companyID == -1) {
			return false;
		}
		if (deviceName.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Writes to storage first and then updates the fields, so the getters show the new values
	 * without a reload.
	 */
	public void saveCredentials(final String uName, final String pWord) {
		Log.d(TAG, "saving credentials");
		Preferences.putStringValue("pdaUserName", uName);
		Preferences.savePassword(pWord);
		this.userName = uName;
		this.password = pWord;
	}

	/**
	 * Checks only the in-memory fields and does not reload them.
	 */
	public boolean areCredentialsSet() {
		return this.userName != null && this.userName.length() != 0 && this.password != null
				&& this.password.length() != 0;
	}

	public UserCredentials getSavedCredentials() {
		getPreferences();
		return new UserCredentials(getUserName(), getPassword());
	}

	public void preferenceChange() {
		getPreferences();
	}

	public String getWebServiceUrl() {
		return getProtocol() + this.getIPAddressPort() + AppConstants.getWebServiceAddress();
	}

	/**
	 * Utility for use anywhere to generate a URL.
	 * 
	 * @param remoteRelativePath
	 *            the path of the resource
	 * @return the encoded url
	 */
	public URL getEncodedURL(final String remoteRelativePath) {
		// The port is always given explicitly here, even when it is "80". A non-numeric serverPort
		// makes Integer.valueOf throw. That exception, like any URI or URL error, is rethrown as
		// IllegalArgumentException naming the path.
		try {
			URI uri = new URI(getSchemeForUri(), null, getIPAddress(), Integer.valueOf(serverPort), AppConstants.MIDEREL_ROOT
					+ remoteRelativePath, null, null);
			return uri.toURL();
		} catch (Exception e) {
			throw new IllegalArgumentException("Problem creating URL for " + remoteRelativePath);
		}
	}

	/**
	 * Complete url address of the error log service on the website.
	 * 
	 * @return the error log url
	 */
	public String getErrorLogUrl() {
		return getProtocol() + this.getIPAddressPort() + AppConstants.getErrorLogAddress();
	}

	public String getSoftwareUpdateUrl() {
		return getProtocol() + this.getIPAddressPort() + AppConstants.MIDEREL_UPDATE_ADDRESS;
	}

	/**
	 * Only the password is cleared, in both storage and memory. The user name is kept, and
	 * areCredentialsSet then returns false.
	 */
	public void clearPassword() {
		Preferences.savePassword("");
		this.password = "";

	}
}
