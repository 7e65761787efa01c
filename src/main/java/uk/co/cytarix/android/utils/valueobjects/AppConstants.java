package uk.co.cytarix.android.utils.valueobjects;

import android.os.Build;
import android.os.Environment;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

/**
 * Holds fixed settings shared across the app. A few values are set once when the class loads, and
 * the application ID can be changed at run time.
 */
public class AppConstants {

	/** The Constant VERSION. */
	public static String VERSION = "7.0.0.4";

	/** url address of the remote web service */
	private static String webServiceAddress = "/proteanpda/MiderelWebService.asmx";

	/** the address of the error log page */
	private static String errorLogAddress = "/proteanpda/errorlog";

	/** The default record limit. */
	public final static int DEFAULT_RECORD_LIMIT = 50;

	public final static String COMPRESSION_STRING = "H4sI";

	public final static String MIDEREL_ROOT = "/proteanpda/";
	public final static String APK_NAME = "MiderelEngineerPDAClient.apk";
	/**
	 * Built from the two constants above when the class loads, giving
	 * "/proteanpda/client/MiderelEngineerPDAClient.apk".
	 */
	public final static String MIDEREL_UPDATE_ADDRESS = MIDEREL_ROOT + "client/" + APK_NAME;

	/** The permitted database version for this software version. */
	public static final int DB_VERSION = 170;// current version

	public static final boolean ALLOW_TEST_ROUTINE = false;


	/** Signifies the completion of a fast sync download. */
	public final static String FAST_SYNC_COMPLETED = "uk.co.cytarix.android.synchronization.FAST_SYNC_COMPLETED";

	/** The intent to refresh the sync schedules. */
	public final static String SYNC_SCHEDULE_RESET = "uk.co.cytarix.android.synchronization.REFRESH_SYNC_SCHEDULES";

	/** The database update intents. */
	public final static String DATABASE_UPDATE_START = "uk.co.cytarix.android.actions.DATABASE_UPDATE_START";
	public final static String DATABASE_UPDATE_STOP = "uk.co.cytarix.android.actions.DATABASE_UPDATE_STOP";
	public final static String RESTART_APPLICATION = "co.uk.cytarix.android.RESTART_APPLICATION";
	public final static String SHOW_WEBSERVICE_ERROR = "co.uk.cytarix.android.SHOW_WEBSERVICE_ERROR";
	public final static String LOGGED_IN = "uk.co.cytarix.android.actions.LOGGED_IN";

	/** The async timeout min. */
	public static final long ASYNC_TIMEOUT = 3500;

	/** The async timeout lengthened */
	public static final long ASYNC_TIMEOUT_LONG = 20000;

	public static final long ASYNC_TIMEOUT_EXTREMELY_LONG = 90000;

	/** The Constant SD_CARD_PATH. */
	public static String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** The Constant FILE_ROOT. */
	public static File FILE_ROOT = FileUtils.getFile(SD_CARD_PATH, "miderel");

	/** The Constant FILE_VAULT. */
	public static File FILE_VAULT = FileUtils.getFile(FILE_ROOT, "vault");

	/** The Constant SUPPORT_EMAIL. */
	public static final String SUPPORT_EMAIL = "devteam@mail.example";

	/** The Miderel support email. */
	public static final String MIDEREL_SUPPORT_EMAIL = "support@vendor.example";

    public static final String dbPathName =   "/data/uk.co.cytarix.android/databases/";
    public static final String preferencesPath =   "/data/uk.co.cytarix.android/shared_prefs/";
    public static final String preferencesName =   "uk.co.cytarix.android_preferences.xml";
    public static final String dbName =   "Miderel";
    public static final String syncDbName =   "Sync.db";

	public final static int MILES_TRAVELLED_WARNING_LEVEL = 500;

	/**
	 * getApplicationID returns this value until setApplicationID replaces it.
	 */
	private static String applicationID = "YOUR_APPLICATION_ID";

	/**
	 * Distinct codes for the kind of change: 0 add, 1 edit, 2 delete.
	 */
	public static final int ADD = 0;
	public static final int EDIT = 1;
	public static final int DELETE = 2;


	/**
	 * Gets the web service address.
	 * 
	 * @return the web service address
	 */
	public static String getWebServiceAddress() {
		return webServiceAddress;
	}

	/**
	 * Gets the error log address.
	 * 
	 * @return the error log address
	 */
	public static String getErrorLogAddress() {
		return errorLogAddress;
	}

	/**
	 * Gets the application id.
	 * 
	 * @return the application id
	 */
	public static String getApplicationID() {
		return applicationID;
	}

	/**
	 * Sets the application id.
	 * 
	 * @param applicationID
	 *            the new application id
	 */
	public static void setApplicationID(final String applicationID) {
		AppConstants.applicationID = applicationID;
	}

	/**
	 * Gets the system properties.
	 * 
	 * @return the system properties
	 */
	public static String getSystemProperties() {

		// Properties text has the form "{a=1, b=2}". Commas become line breaks and the outer
		// braces are removed, giving "a=1\n b=2" with the leading space kept. A comma inside a
		// property value also becomes a line break.
		return StringUtils.removeEnd(
				StringUtils.removeStart(System.getProperties().toString().replaceAll(",", "\n"), "{"), "}");
	}

	/**
	 * Gets the device info.
	 * 
	 * @return the device info
	 */
	public static String getDeviceInfo() {

		// The argument order must match the placeholders in the deviceDetails string resource.
		// Free memory is in raw bytes, while the heap size is already formatted in megabytes.
		return ApplicationContext.getContext().getString(R.string.deviceDetails, Build.DEVICE, Build.MANUFACTURER,
				Build.MODEL, Build.PRODUCT, Runtime.getRuntime().freeMemory(), getHeapSize());
	}

	/**
	 * Gets the heap size.
	 * 
	 * @return the heap size
	 */
	public static String getHeapSize() {
		Runtime rt = Runtime.getRuntime();
		// Integer division by 1048576 (1024 * 1024) drops the remainder, so 201326592 bytes
		// becomes "192 Mb".
		return String.valueOf(rt.maxMemory() / 1048576) + " Mb";

	}

}
