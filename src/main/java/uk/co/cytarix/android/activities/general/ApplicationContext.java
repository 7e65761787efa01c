/*
 * Holds process-wide state as the app's Application subclass: the constructor stores itself in a
 * static field that the static helpers use as their Context. onCreate runs init, which opens the
 * main DBManager and the Sync.db helper, caches fourteen working-day start and end settings,
 * watches the system 12/24-hour setting and creates the notification channel; cleanup undoes this
 * from onTerminate. The sync DaoSession is created lazily through getSyncDatabase. The other
 * helpers wrap toasts, notifications, connectivity checks, intent resolution, a CPU count and a
 * database reset.
 */
package uk.co.cytarix.android.activities.general;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.DroidFuApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileFilter;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.joda.time.LocalTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.services.ToasterHandler;
import uk.co.cytarix.android.attachments.RemoveDecryptedFileService;
import uk.co.cytarix.android.manuals.TestManualWebService;
import uk.co.cytarix.android.notification.NotificationHelper;
import uk.co.cytarix.android.synchronization.database.DaoMaster;
import uk.co.cytarix.android.synchronization.database.DaoSession;
import uk.co.cytarix.android.synchronization.database.SyncDatabaseOpenHelper;
import uk.co.cytarix.android.tablebeans.settings.EmployeeTableBean;
import uk.co.cytarix.android.tablebeans.settings.SettingsTableBean;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

public class ApplicationContext extends DroidFuApplication {
    private static final String TAG = ApplicationContext.class.getSimpleName();

    public static boolean showWebServiceError = false;
    public static WebServerAvailability serverStatus = new WebServerAvailability();
    private static ImageLoader imageLoader = null;
    /**
     * Set in the constructor; static helpers that read it before the Application object exists
     * would meet null.
     */
    private static ApplicationContext instance;
    /**
     * Holds whatever was last passed to setCurrentActivity, and is null until then.
     */
    private Activity currentActivity;
    private DBManager dbManager;
    private DaoMaster.OpenHelper syncHelper;
    private DaoSession syncDaoSession;
    /**
     * The same instance is registered in init and unregistered in cleanup, so it must not be
     * replaced between the two calls.
     */
    private DateUtility.TimeFormatObserver timeFormatObserver = new DateUtility.TimeFormatObserver(null);
    private boolean newSale;
    private Hashtable<String, String> workingDays;

    /**
     * The platform creates one Application object per process, so the static instance refers to
     * it.
     */
    public ApplicationContext() {
        super();
        instance = this;

    }


    public static ApplicationContext getContext() {
        return instance;
    }

    /**
     * Returns the currently running Activity
     *
     * @return the currently running Activity
     */
    public static Activity getCurrentActivity() {
        return instance.currentActivity;
    }

    public static void setCurrentActivity(final Activity currentActivity) {
        instance.currentActivity = currentActivity;
    }

    public static void broadcastToast(final CharSequence message) {
        // The text goes as a broadcast to ToasterHandler under the key toasterExtra rather than
        // being shown directly; message.toString() throws if message is null.
        final Intent i = new Intent(getContext(), ToasterHandler.class);
        i.setAction(ToasterHandler.TOASTER);
        i.putExtra("toasterExtra", message.toString());
        getContext().sendBroadcast(i);
    }

    public static boolean isIntentSupported(Intent intent) {
        final PackageManager mgr = instance.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
        // ones startActivity could launch for this intent.
        final List<ResolveInfo> result = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (result.size() > 0);
    }

    public interface DBController {

    }


    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before onCreate and before classes
        // from secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        // Decrypted copies that a killed process left behind are removed at each start.
        RemoveDecryptedFileService.cleanupDecryptedFile(this);
    }

    @Override
    public void onTerminate() {
        cleanup();
        super.onTerminate();
    }

    public void init() {
        Preferences.clearLastActivity();
        // Creating the helper does not open Sync.db; the database opens on the first
        // getWritableDatabase call in getSyncDatabase.
        syncHelper = new SyncDatabaseOpenHelper(this, "Sync.db", null);
        dbManager = DBManager.getInstance(this);

        // populateWorkingDays reads settings through dbManager, so it must come after
        // DBManager.getInstance.
        populateWorkingDays();
        // With notifyForDescendants false, only changes to the exact TIME_12_24 URI reach the
        // observer.
        this.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.TIME_12_24),
                false, timeFormatObserver);
        NotificationHelper.createNotificationChannel(this);
    }

    /**
     * cleanup - tidy up after ourselves
     *
     */
    public void cleanup() {
        // The sync session is opened lazily, so there is none to clear if nothing used it.
        if (syncDaoSession != null) {
            // The sync session is opened lazily, so it is null if nothing used it.
            syncDaoSession.clear();
        }
        syncDaoSession = null;
        // Closing the helper closes the Sync.db connection it opened, while the main database is
        // closed through the db field of dbManager.
        syncHelper.close();
        dbManager.db.close();
        this.getContentResolver().unregisterContentObserver(timeFormatObserver);
    }

    public void populateWorkingDays() {
        // Capacity 14 matches the fourteen keys below, a Start and an End for each day Mon to Sun,
        // e.g. WorkingDayStartMon; values stay as text until getWorkTime parses them, and
        // Hashtable rejects null values, so each setting must yield a non-null value.
        workingDays = new Hashtable<>(14);
        workingDays.put("WorkingDayStartMon", SettingsTableBean.getInstance("WorkingDayStartMon", dbManager).getValue());
        workingDays.put("WorkingDayEndMon", SettingsTableBean.getInstance("WorkingDayEndMon", dbManager).getValue());
        workingDays.put("WorkingDayStartTue", SettingsTableBean.getInstance("WorkingDayStartTue", dbManager).getValue());
        workingDays.put("WorkingDayEndTue", SettingsTableBean.getInstance("WorkingDayEndTue", dbManager).getValue());
        workingDays.put("WorkingDayStartWed", SettingsTableBean.getInstance("WorkingDayStartWed", dbManager).getValue());
        workingDays.put("WorkingDayEndWed", SettingsTableBean.getInstance("WorkingDayEndWed", dbManager).getValue());
        workingDays.put("WorkingDayStartThu", SettingsTableBean.getInstance("WorkingDayStartThu", dbManager).getValue());
        workingDays.put("WorkingDayEndThu", SettingsTableBean.getInstance("WorkingDayEndThu", dbManager).getValue());
        workingDays.put("WorkingDayStartFri", SettingsTableBean.getInstance("WorkingDayStartFri", dbManager).getValue());
        workingDays.put("WorkingDayEndFri", SettingsTableBean.getInstance("WorkingDayEndFri", dbManager).getValue());
        workingDays.put("WorkingDayStartSat", SettingsTableBean.getInstance("WorkingDayStartSat", dbManager).getValue());
        workingDays.put("WorkingDayEndSat", SettingsTableBean.getInstance("WorkingDayEndSat", dbManager).getValue());
        workingDays.put("WorkingDayStartSun", SettingsTableBean.getInstance("WorkingDayStartSun", dbManager).getValue());
        workingDays.put("WorkingDayEndSun", SettingsTableBean.getInstance("WorkingDayEndSun", dbManager).getValue());
    }

    public static void relaunchLoginIfNeeded() {
        if (!Preferences.isLoggedIn()) {
            // The package's own launch intent restarts its launcher activity; CLEAR_TOP removes
            // activities above it if it is already in the task.
            Intent i = getContext().getBaseContext().getPackageManager().getLaunchIntentForPackage(getContext().getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            instance.startActivity(i);
        }
    }

    public static EmployeeTableBean getEmployee() {
        return EmployeeTableBean.getInstance(SettingsTableManager.getEmployeeID());
    }

    public void setNewSale(boolean flag) {
        this.newSale = flag;
    }

    public boolean isNewSale() {
        return newSale;
    }

    public static void cancelAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public synchronized SQLiteDatabase getSyncDatabase() {
        // Each call builds a new DaoMaster over the writable database and replaces syncDaoSession,
        // so later getSyncDaoSession calls return this newest session.
        SQLiteDatabase db = syncHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        syncDaoSession = daoMaster.newSession();
        return db;
    }

    public synchronized DaoSession getSyncDaoSession() {
        // Both methods lock the same instance, so two threads cannot each create a session at the
        // same time.
        if (syncDaoSession == null) {
            getSyncDatabase();
        }
        return syncDaoSession;
    }


    public synchronized DBManager getDBManager() {
        return dbManager;
    }

    public static ImageLoader getImageLoader() {
        // The reference from ImageLoader.getInstance is cached in a static field after the first
        // call.
        imageLoader = (imageLoader == null) ? ImageLoader.getInstance() : imageLoader;
        return imageLoader;
    }

    /**
     * Determines if the supplied String is a compressed byte[] converted to a
     * string (in which case isn't human readable)
     *
     * @param s the String to check
     * @return true if s represents a byte[] compressed with GZIP
     */
    public static boolean isCompressed(String s) {
        // Strings shorter than four characters, e.g. "abc", return false here, before substring(0,
        // 4) could throw.
        if (s.length() < 4) {
            return false;
        }
        // Only the first four characters are compared with a fixed prefix; the rest of the string
        // is not checked.
        return s.substring(0, 4).equals("H4sI");
    }

    public static void showNoUpdateToast() {
        showToast(R.string.noUpdate);
    }

    public static void showToast(@StringRes final int string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
    }

    public static void showAttachmentProblemToast() {
        Toast.makeText(getContext(), R.string.unableToProcessMessage, Toast.LENGTH_LONG).show();
    }

    public static void showDBUpdateFailedDialog(Context context) {
        // An empty string fills the placeholder of exceptionInformAdministrator.
        Dialogs.showMessageWithOK(
                context,
                context.getString(R.string.exceptionInformAdministrator, ""),
                context.getString(R.string.errorUpdatingDatabase), false);
    }

    /**
     * Checks if the device has connectivity to a network.
     *
     * @return true if connected to a network
     */
    public static boolean networkAvailable() {
        ConnectivityManager connectManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        return info == null ? false : info.isAvailable();
    }


    /**
     * Checks if device is on a metered network(normally mobile data)
     *
     * @return true if connected via a metered network
     */
    public static boolean isNetworkMonitored() {

        ConnectivityManager connectManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Metered covers mobile data and also Wi-Fi networks marked as metered.
        return connectManager.isActiveNetworkMetered();

    }

    @TargetApi(Build.VERSION_CODES.N)
    public static boolean dataSaverEnabled() {
        // Background restriction applies only on metered networks, so an unmetered connection
        // returns false without asking for the status.
        if (isNetworkMonitored()) {
            ConnectivityManager connectManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            // ENABLED gives true; DISABLED and WHITELISTED, where the app is exempt, give false,
            // and any other value falls through to false.
            switch (connectManager.getRestrictBackgroundStatus()) {
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                    return false;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
                    return true;
                case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    return false;

            }

        }
        return false;
    }


    public LocalTime getWorkTime(String key) {
        // The key must be one of the fourteen names stored by populateWorkingDays; an unknown key
        // passes null to parseTime.
        return DateUtility.parseTime(workingDays.get(key));
    }

    /**
     * Method to get the number of cores available on the device.
     *
     * @return number of cores detected.
     */
    public static int getNumCores() {
        // Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Check if filename is "cpu", followed by a single digit number
                return Pattern.matches("cpu[0-9]", pathname.getName());
            }
        }

        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            Log.d(TAG, "CPU Count: " + files.length);
            // Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            // Print exception
            Log.d(TAG, "CPU Count: Failed.");
            e.printStackTrace();
            // Default to return 1 core
            return 1;
        }
    }

    public static void performTest() {
        Log.v(TAG, "===============STARTING TEST ================");
        // Runs the manuals test with the application context, between two verbose log markers.
        TestManualWebService.testManualsActivity(getContext());
        Log.v(TAG, "===============TEST FINISHED ================");
    }

    /**
     * close and reopen the database.
     *
     * @param controller
     */
    public void resetDB(DBController controller) {
        // DBManager.reset supplies the instance later returned by getDBManager, and Sync.db gets a
        // fresh helper; syncDaoSession is left untouched, so getSyncDaoSession keeps returning it
        // until getSyncDatabase runs again.
        dbManager = DBManager.reset(this);
        syncHelper = new SyncDatabaseOpenHelper(this, "Sync.db", null);
    }

}
