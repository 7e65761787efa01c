/*
 * Runs the app's settings screen and keeps a set of static settings accessors beside it. The
 * activity loads three preference XML files and wires listeners that keep summaries current, pick
 * a company or printer, test the server connection, reset local data and email encrypted support
 * exports. Change listeners are attached only between onResume and onPause. The static methods
 * read and write one private SharedPreferences file shared with the rest of the app, with JSON and
 * Bundle helpers on top. performDBReset is the heaviest path: it waits for syncs, blocks them,
 * saves local phrase and id data into preferences, deletes both databases and downloaded files,
 * and clears the initial-load flag.
 */
package uk.co.cytarix.android.activities.general;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;
import com.google.gson.Gson;
import com.miderel.password.generator.CustomInterval;
import com.tbruyelle.rxpermissions2.Permission;

import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;

import io.reactivex.functions.Consumer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableBoolean;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.adapters.ExpandableJobEquipListAdapter;
import uk.co.cytarix.android.activities.services.LocationObj;
import uk.co.cytarix.android.activities.services.LocationServiceHandler;
import uk.co.cytarix.android.activities.services.ServiceManager;
import uk.co.cytarix.android.activities.services.SyncControllerServiceHandler;
import uk.co.cytarix.android.baseclasses.MiderelPreferenceActivity;
import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.crypto.FileVaultManager;
import uk.co.cytarix.android.permissions.PermissionsHelper;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.tablebeans.settings.PhraseBookTableBean;
import uk.co.cytarix.android.tablebeans.settings.PhraseBookUsageTableBean;
import uk.co.cytarix.android.usewebservice.utils.MiderelVersion;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.data.support.ImportCertificate;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.file.FileSystemUtils;
import uk.co.cytarix.android.utils.valueobjects.AppVariables;
import uk.co.cytarix.android.utils.valueobjects.ServiceSingleton;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Implements ApplicationContext.DBController so that performDBReset can pass this activity to
 * ApplicationContext.resetDB. Every static accessor below works without an instance, because each
 * one reaches the preferences through ApplicationContext.getContext().
 */
public class Preferences extends MiderelPreferenceActivity implements ApplicationContext.DBController
{
    public static final int SUCCESS_RETURN_CODE = 1;

    /**
     * Resolved once, when the class is first loaded, through ApplicationContext.getContext(), so
     * the application context must already exist at that point. It is the summary shown for empty
     * text. It is also the default printer name, which lets showCurrentSummaries tell that no
     * printer has been chosen.
     */
    private static final String NOT_SET = ApplicationContext.getContext().getString(R.string.notSet);
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * stay distinct from each other and from SEND_EMAIL.
     */
    static final int PICK_COMPANY = 1;
    static final int PICK_PRINTER = 2;
    public static final String EXPORT_PREFIX = "DataExport_";
    /**
     * The name is the application package plus "_preferences", which is how Android names the
     * default preference file. Values written by the preference screen through
     * PreferenceManager.getDefaultSharedPreferences, and values written by the static accessors
     * here, therefore land in the same file.
     */
    public static final String MIDEREL_CUSTOM_PREFERENCES = "uk.co.cytarix.android_preferences";
    public static final String PREF_COMPANY_NAME = "companyName";
    public static final String PREF_COMPANY_ID = "companyId";
    /**
     * These three keys hold JSON that performDBReset saves before it deletes the database. The
     * getLocal* and removeLocal* accessors read and clear them once the data can be written back.
     */
    private static final String PREF_JSON_PHRASES = "localPhrases";
    private static final String PREF_JSON_PHRASE_USAGE = "localPhraseUsage";
    private static final String PREF_JSON_LOCAL_ID = "localIdValue";
    public static final String PREF_USED_FLAG = "preferencesUsed";
    public static final String LAST_LOCATION = "LastLocation";
    public static final String LOCATION_HISTORY = "LocationHistory";
    public static final String LOCATIONS = "uk.co.cytarix.locations";
    public static final String PREF_LAST_LOCATION = "prefUserLastLocation";
    public static final String PARTS_MISC_CHECK_STRING = "partsMiscCheck";
    private static final String TAG = Preferences.class.getSimpleName();
    private static final String PREF_RESET_DB = "resetDB";
    private static final String PREF_TEST_CONNECT = "testConnect";
    private static final String PREF_INFORM_SUPPORT = "informSupport";
    private static final String PREF_UPGRADE = "miderelUpgrade";
    private static final String PREF_WSACCESS = "miderelAccess";
    public static final String PREF_UPGRADE_SYNC_REQUIRED = "syncAfterUpgradeRequired";
    private static final String LOGGED_IN_STATE = "loggedIn";
    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog.
     */
    private static final int SUPPORT = 31;
    private static final int COMPRESSION = 32;
    /**
     * Prepended to every key by the JSON save, load and remove helpers. For example, LAST_LOCATION
     * is stored as "jsonLastLocation" in the LOCATIONS file.
     */
    private static final String PREF_JSON_PREFIX = "json";
    private static final String INITIAL_LOAD_STATE = "initialLoadState";
    private static final String PREF_COMPANY = "company";
    /**
     * The stored value is Base64 text of the encrypted password, never the plain text. Go through
     * savePassword and getPassword rather than the raw string accessors.
     */
    public static final String PREF_PASS = "pdaPassword";
    public static final String PREF_USER = "pdaUserName";
    public static final String PREF_PDA_NAME = "pdaName";
    public static final String PREF_IP_ADDRESS = "serverIpAddress";
    public static final String PREF_SERVER_PORT = "serverPort";
    public static final String PREF_SERVER_USER = "serverUserName";
    public static final String PREF_SERVER_PASS = "serverPassword";
    public static final String PREF_SERVER_SSL = "serverSSL";
    private static final String PREF_IMPORT_CERTIFICATE = "importCertificate";
    public static final String PREF_APK_VERSION_INFO = "miderelAPKVersion";
    public static final String PREF_BT_CONFIG = "btConfig";
    public static final String PREF_PRINTER_NAME = "printerName";
    private static final String PREF_JOB_LIST_ORDERING = "joblistSortSequence";
    private static final String PREF_JOB_EQUIP_LIST_ORDERING = "jobequiplistSortSequence";
    private static final String PREF_JOB_COMPLETED = "joblistCompleted";
    private static final String PREF_JOB_LIST_SHORT = "joblistShort";
    private static final String PREF_JOB_LIST_SELECTOR = "joblistSelector";
    private static final String LAST_ACTIVITY = "lastActivity";
    private static final String LAST_ACTIVITY_INTENT = "lastActivityIntent";
    public static final String PREF_IMAGE_QUALITY = "imageQuality";

    private static final int SEND_EMAIL = 20;
    public static final String PREF_USE_PRINTER = "usePrinter";
    private Preference ipAddress;
    private EditTextPreference serverPort;
    private Preference pdaName;
    private Preference company;
    private Preference serverUser;
    private Preference serverPass;
    private Preference ssl;
    private Preference importCertificate;
    private Preference usePrinter;
    private Preference btConfig;
    private Preference imageCompression;
    private SharedPreferences prefs;
    private File sentFile;
    private String saveCompanyName;
    private String companyName;
    private String printerName;
    private Context preferenceContext;
    ServiceSingleton serviceSingleton = ServiceSingleton.getInstance();
    DBManager db = ApplicationContext.getContext().getDBManager();
    private Activity preferenceActivity;

    /**
     * Handles edits to the server user name and server password. It masks a non-empty password in
     * the summary and shows NOT_SET for empty input.
     */
    Preference.OnPreferenceChangeListener serverSecurityListener = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o)
        {
            Log.d(TAG, "Preference changed = " + preference.getKey());
            String newValue = StringUtils.strip((String) o);
            // Measured on the stripped text, so input made only of whitespace counts as not set.
            boolean isSet = newValue.length() > 0;
            boolean isPassword = preference.getKey().equals(PREF_SERVER_PASS);
            if (isPassword && isSet)
            {
                newValue = "*******";
            }
            else if (newValue.length() == 0)
            {
                newValue = NOT_SET;
            }
            preference.setSummary(newValue);
            // Typing any user name or password ticks SSL both on screen and in the stored
            // preferences. isAuthentication only reports credentials when SSL is on, so without
            // this step the credentials would be ignored.
            if (isSet)
            {
                ((CheckBoxPreference) ssl).setChecked(true);
                putBooleanValue(PREF_SERVER_SSL, true);
            }

            // Returning true lets the framework persist the value exactly as typed. Only the
            // summary uses the stripped or masked text.
            return true;
        }
    };

    /**
     * Used for the server address, port and device name. Only EditTextPreference values are
     * summarised; changes to any other kind of preference are accepted without touching the
     * summary.
     */
    Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object o)
        {
            Log.d(TAG, "Preference changed = " + preference.getKey());
            if (preference instanceof EditTextPreference)
            {
                String newValue = StringUtils.strip((String) o);
                boolean isPassword = preference.getKey().equals(PREF_SERVER_PASS);
                if (isPassword && newValue.length() > 0)
                {
                    newValue = "*******";
                }
                else if (newValue.length() == 0)
                {
                    newValue = NOT_SET;
                }
                preference.setSummary(newValue);
                // When the device name is edited it is also written straight into the settings
                // table, so the database does not wait for the next login or initial load to pick
                // it up.
                if (preference.getKey().equals(PREF_PDA_NAME))
                {
                    Preferences.storePdaNameInDB(newValue);
                }
            }
            return true;
        }
    };

    /**
     * Held in a field because SharedPreferences keeps its change listeners only weakly. A listener
     * created inline would be garbage-collected and stop firing. Any key change triggers the same
     * single notification.
     */
    SharedPreferences.OnSharedPreferenceChangeListener spChangedListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // Treat ALL preferences as a single entity for now.
            AppVariables.getInstance().preferenceChange();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        preferenceContext = this;
        preferenceActivity = this;
        // This is the default preference file, the same file that MIDEREL_CUSTOM_PREFERENCES
        // names. The listener is registered before the XML is loaded.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(spChangedListener);
        // All three XML files are merged into one screen. The findPreference calls below depend on
        // keys declared across these files, so they must run after all three loads.
        addPreferencesFromResource(R.xml.preferences);
        addPreferencesFromResource(R.xml.maintenance_preferences);
        addPreferencesFromResource(R.xml.local_preferences);
        // Links to ensure preferences OK.

        ipAddress = findPreference(PREF_IP_ADDRESS);
        serverPort = (EditTextPreference)findPreference(PREF_SERVER_PORT);
        // Vets each edit to the port field by building the text as it would look after the edit
        // and accepting the edit only when that text parses to a number within the range.
        serverPort.getEditText().setFilters(new InputFilter[] { new InputFilter()
        {
            private int min = 0;
            private int max = 65536;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                try
                {
                    // The candidate text is the old text before the edit point, then the inserted
                    // text, then the old text after the replaced span. For example, with "80"
                    // shown and "8" typed at the end, the candidate is "808", which parses and is
                    // accepted.
                    int input = Integer
                            .parseInt(StringUtils.join(new String[] { dest.toString().substring(0, dstart), source.toString(), dest.toString().substring(dend) }));
                    if (isInRange(min, max, input))
                    {
                        // A null return tells the input framework to keep the edit unchanged.
                        return null;
                    }
                }
                catch (NumberFormatException e)
                {
                    //Do nothing
                }
                // An empty return replaces the inserted text with nothing, which rejects a typed
                // character. For a deletion the source is already empty, so clearing the field to
                // "" still goes ahead even though "" fails to parse.
                return "";
            }

            private boolean isInRange(int a, int b, int c)
            {
                // Inclusive at both ends and independent of bound order, so isInRange(0, 10, 5)
                // and isInRange(10, 0, 5) both return true.
                return b > a ? c >= a && c <= b : c >= b && c <= a;
            }
        } });
        pdaName = findPreference(PREF_PDA_NAME);
        serverUser = findPreference(PREF_SERVER_USER);
        serverPass = findPreference(PREF_SERVER_PASS);
        ssl = findPreference(PREF_SERVER_SSL);

        importCertificate = findPreference(PREF_IMPORT_CERTIFICATE);
        // Importing a certificate is only offered while SSL is ticked. The initial state here is
        // kept in step with the SSL click listener below.
        importCertificate.setEnabled(((CheckBoxPreference) ssl).isChecked());
        importCertificate.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {

            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(preference.getContext(), ImportCertificate.class);
                preference.getContext().startActivity(intent);
                return true;
            }
        });

        // Runs after the checkbox has toggled, so isChecked already reflects the new state.
        ssl.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                CheckBoxPreference cb = (CheckBoxPreference) preference;
                importCertificate.setEnabled(cb.isChecked());
                return true;
            }
        });

        company = findPreference(PREF_COMPANY);
        company.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Set up the intent to allow the company to be selected
                int companyId = getSharedPreferences(Preferences.MIDEREL_CUSTOM_PREFERENCES, Context.MODE_PRIVATE).getInt(Preferences.PREF_COMPANY_ID, -1);
                // Remembered in a field so onActivityResult can restore this summary when the pick
                // is refused because data is already loaded for the same company.
                saveCompanyName = getSharedPreferences(Preferences.MIDEREL_CUSTOM_PREFERENCES, Context.MODE_PRIVATE)
                        .getString(Preferences.PREF_COMPANY_NAME, "");
                // The current id, or -1 when none is stored, and the current name go to
                // CompanySelector. Its answer comes back through onActivityResult under
                // PICK_COMPANY.
                Intent intent = new Intent(preference.getContext(), CompanySelector.class);
                intent.putExtra(PREF_COMPANY_ID, companyId);
                intent.putExtra(PREF_COMPANY_NAME, saveCompanyName);
                // Brings up the second activity
                preferenceActivity.startActivityForResult(intent, PICK_COMPANY);

                return true;
            }
        });

        Preference testConnect = findPreference(PREF_TEST_CONNECT);
        testConnect.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                String protocol = ((CheckBoxPreference) ssl).isChecked() ? "https://" : "http://";
                String port = (serverPort.getSummary().equals("80") ? "" : ":" + serverPort.getSummary());
                String url = protocol + ipAddress.getSummary() + port;
                Intent intent = new Intent(preference.getContext(), TestConnection.class);
                intent.putExtra("URL", url);
                preference.getContext().startActivity(intent);
                return true;
            }
        });

        Preference resetDb = findPreference(PREF_RESET_DB);
        resetDb.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // A final MutableBoolean lets the dialog button listeners, which run later on
                // click, record the outcome of the reset.
                final MutableBoolean result = new MutableBoolean(false);
                LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View textEntryView = factory.inflate(R.layout.alert_msg_delete_db, null);
                AlertDialog alertDialog = MiderelAlertDialogBuilder.getBuilder(preferenceContext).create();
                alertDialog.setIcon(R.drawable.warningicon);
                alertDialog.setTitle(getString(R.string.reset));
                alertDialog.setView(textEntryView);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The confirmation dialog is built before the reset but shown only when
                        // performDBReset reports success. Its OK button sends the user to
                        // LoginScreen.
                        AlertDialog deletedOk = MiderelAlertDialogBuilder.getBuilder(preferenceContext).create();
                        deletedOk.setTitle(getString(R.string.reset));
                        deletedOk.setMessage(getString(R.string.resetSuccess));
                        deletedOk.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent i = new Intent(preferenceContext, LoginScreen.class);
                                // CLEAR_TOP together with NEW_TASK removes the activities above
                                // LoginScreen, so nothing built on the deleted data stays on the
                                // back stack.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            }
                        });
                        // Button clicks run on the main thread, so performDBReset will not wait
                        // here. If any sync or initial load is running, it shows its toast and
                        // returns false at once, and no success dialog appears.
                        result.setValue(performDBReset(preferenceContext, Preferences.this));
                        if (result.isTrue())
                        {
                            deletedOk.show();
                        }
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.setValue(false);
                    }
                });
                alertDialog.show();
                return result.booleanValue();
            }
        });

        Preference informSupport = findPreference(PREF_INFORM_SUPPORT);
        informSupport.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Opens the support choice list built in onCreateDialog.
                showDialog(SUPPORT);
                return true;
            }
        });

        usePrinter = findPreference(PREF_USE_PRINTER);
        btConfig = findPreference(PREF_BT_CONFIG);
        // The printer entries are optional in the XML, hence the null checks. Printing can only be
        // enabled when the device has a Bluetooth adapter.
        if (null != usePrinter)
        {
            usePrinter.setEnabled(null != BluetoothAdapter.getDefaultAdapter());
            if (null != btConfig)
            {
                btConfig.setOnPreferenceClickListener(new OnPreferenceClickListener()
                {
                    @Override
                    public boolean onPreferenceClick(Preference preference)
                    {
                        Intent intent = new Intent(preference.getContext(), PrinterSelector.class);
                        // Brings up the printer selector
                        preferenceActivity.startActivityForResult(intent, PICK_PRINTER);
                        return true;
                    }
                });
            }
        }

        imageCompression = findPreference(PREF_IMAGE_QUALITY);
        imageCompression.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                showDialog(COMPRESSION);
                return true;
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        final Preferences preferences = this;
        // Asks for every permission the app needs each time the screen starts. Each result arrives
        // separately, and only refused permissions produce a dialog.
        PermissionsHelper.askForAllPermissions(this).subscribe(new Consumer<Permission>()
        {
            @Override
            public void accept(Permission permission) throws Exception
            {
                if (!permission.granted)
                {
                    // The system still allows the request to be shown again, so the dialog's OK
                    // only fires the exit intent.
                    if (permission.shouldShowRequestPermissionRationale)
                    {
                        PermissionsHelper.showRationaleForPermissions(preferences, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                startActivity(PermissionsHelper.exitApplicationIntent());
                            }
                        });
                    }
                    else
                    {
                        // The user has chosen not to be asked again, so OK also opens the app's
                        // system settings page where the permission can be granted by hand.
                        PermissionsHelper.showRationaleForPermissions(preferences, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                startActivity(PermissionsHelper.exitApplicationIntent());
                                startActivity(PermissionsHelper.buildSendUserToSettingsIntent(preferences));
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Listeners are attached only while the screen is in the foreground. The summaries are
        // then refreshed, because values may have changed while another activity, such as a
        // selector, was on top.
        ipAddress.setOnPreferenceChangeListener(onPreferenceChangeListener);
        serverPort.setOnPreferenceChangeListener(onPreferenceChangeListener);
        pdaName.setOnPreferenceChangeListener(onPreferenceChangeListener);
        serverUser.setOnPreferenceChangeListener(serverSecurityListener);
        serverPass.setOnPreferenceChangeListener(serverSecurityListener);
        showCurrentSummaries();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Detaching here means nothing updates summaries or writes the device name to the settings
        // table while the screen is hidden.
        ipAddress.setOnPreferenceChangeListener(null);
        serverPort.setOnPreferenceChangeListener(null);
        pdaName.setOnPreferenceChangeListener(null);
        serverUser.setOnPreferenceChangeListener(null);
        serverPass.setOnPreferenceChangeListener(null);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        // Every dialog id, including COMPRESSION, falls back to the default here when external
        // storage is not mounted. Both support exports need it, so a toast explains the refusal.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {

            Toast.makeText(this, getString(R.string.noExport), Toast.LENGTH_LONG).show();
            return super.onCreateDialog(id, args);
        }
        switch (id)
        {
            case SUPPORT:
                // Choice 0 exports the databases and choice 1 exports the device log, in the order
                // of the exportOptions string array. The dialog closes as soon as a choice is
                // made.
                return MiderelAlertDialogBuilder.getBuilder(this).setCancelable(true).setTitle(getString(R.string.chooseSupportOption))
                        .setSingleChoiceItems(getResources().getStringArray(R.array.exportOptions), -1, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        switch (which)
                        {
                            case 0:
                                // The database files are copied only once syncing has stopped.
                                // ExportDatabaseFileTask calls SyncStatus.allowAllSyncs again on
                                // both success and failure.
                                if (SyncStatus.waitForStopAllSync())
                                {
                                    new ExportDatabaseFileTask(Preferences.this).execute();
                                }
                                else
                                {
                                    Toast.makeText(Preferences.this, getString(R.string.cannotExport), Toast.LENGTH_LONG).show();
                                }
                                break;
                            case 1:
                                new ExportLogFileTask(Preferences.this).execute();
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
            case COMPRESSION:
                // Built by ImageCompressionDialog, which presumably uses storeImageCompressionPref
                // to record the chosen quality.
                return ImageCompressionDialog.createDialog(this);
            default:
                return super.onCreateDialog(id, args);
        }
    }


    private void showCurrentSummaries()
    {
        // The company and printer names come from the same shared file with their own defaults. A
        // company that was never picked shows the "not yet selected" text rather than NOT_SET.
        companyName = getSharedPreferences(Preferences.MIDEREL_CUSTOM_PREFERENCES, Context.MODE_PRIVATE).getString(Preferences.PREF_COMPANY_NAME,
                getString(R.string.notYetSelected));
        printerName = getSharedPreferences(Preferences.MIDEREL_CUSTOM_PREFERENCES, Context.MODE_PRIVATE).getString(PREF_PRINTER_NAME, NOT_SET);
        setSummary(ipAddress);
        setSummary(serverPort);
        setSummary(pdaName);
        setSummary(company, companyName);
        if (null != btConfig)
        {
            if (NOT_SET.equals(printerName))
            {
                setSummary(btConfig, NOT_SET);
            }
            else
            {
                setSummary(btConfig, printerName);
            }
        }
        // The server credentials are read from the preferences themselves. A null or empty value
        // shows NOT_SET, and a non-empty password is always masked.
        CharSequence user = ((EditTextPreference) serverUser).getText();
        CharSequence pass = ((EditTextPreference) serverPass).getText();
        if (user == null || user.length() == 0)
        {
            setSummary(serverUser, NOT_SET);
        }
        else
        {
            setSummary(serverUser, ((EditTextPreference) serverUser).getText());
        }
        if (pass == null || pass.length() == 0)
        {
            setSummary(serverPass, NOT_SET);
        }
        else
        {
            setSummary(serverPass, "***********");
        }
        // Records that the settings screen has been opened at least once.
        this.getSharedPreferences(Preferences.MIDEREL_CUSTOM_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(Preferences.PREF_USED_FLAG, true)
                .commit();

    }

    /**
     * Only EditTextPreference entries get a summary from their stored text. The password is masked
     * and empty text shows NOT_SET, the same rules the change listener applies.
     */
    private static void setSummary(Preference preference)
    {
        if (preference instanceof EditTextPreference)
        {
            String newValue = ((EditTextPreference) preference).getText();
            boolean isPassword = preference.getKey().equals(PREF_SERVER_PASS);
            if (isPassword && newValue.length() > 0)
            {
                newValue = "*******";
            }
            else if (newValue.length() == 0)
            {
                newValue = NOT_SET;
            }
            preference.setSummary(newValue);
        }
    }

    private static void setSummary(Preference preference, String newSummary)
    {
        preference.setSummary(newSummary);
    }

    /**
     * Handles three requests: the email chooser returning, the company selector and the printer
     * selector. Pick results are ignored unless resultCode is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("prefs", "onactivityresult");
        switch (requestCode)
        {
            case SEND_EMAIL:
                if (sentFile != null)
                {
                    // The attachment is flagged for later deletion rather than deleted now,
                    // because the mail app may still be reading it. Clearing sentFile stops a
                    // later return from flagging it again.
                    FileSystemUtils.flagFileForDeletion(this, sentFile.getAbsolutePath(), 2);
                    sentFile = null;
                }
                break;
            case PICK_COMPANY:
                // Company Selector returns
                if (Activity.RESULT_OK == resultCode)
                {
                    Bundle result = data.getExtras();
                    // Get the company name and id from the block of data
                    String compName = result.getString(PREF_COMPANY_NAME);
                    int companyId = result.getInt(PREF_COMPANY_ID);
                    // Now store the selection in the shared preferences.
                    if (!companyMatch(compName, companyId) && isDataLoaded())
                    {
                        confirmDbReset(preferenceContext, compName, companyId);
                    }
                    else
                    {
                        // With no data loaded, the pick is stored at once. With data loaded and
                        // the same company picked, the summary is set back to the name remembered
                        // when the selector opened.
                        if (!isDataLoaded())
                        {
                            saveCompanyInfo(compName, companyId);
                        }
                        else
                        {
                            setSummary(company, saveCompanyName);
                        }
                    }
                }
                break;
            case PICK_PRINTER:
                if (Activity.RESULT_OK == resultCode)
                {
                    // PrinterSelector returns the chosen BluetoothDevice under "printer". Its
                    // hardware address is kept under PREF_BT_CONFIG and its name under
                    // PREF_PRINTER_NAME, which showCurrentSummaries reads on the next resume.
                    BluetoothDevice printer = data.getParcelableExtra("printer");
                    prefs.edit().putString(PREF_BT_CONFIG, printer.getAddress()).putString(PREF_PRINTER_NAME, printer.getName()).commit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Updates the on-screen summary and the stored name and id together, so companyMatch sees the
     * new pair afterwards.
     */
    private void saveCompanyInfo(String compName, int companyId)
    {
        setSummary(company, compName);
        getSharedPreferences(Preferences.MIDEREL_CUSTOM_PREFERENCES, Context.MODE_PRIVATE).edit().putString(Preferences.PREF_COMPANY_NAME, compName)
                .putInt(Preferences.PREF_COMPANY_ID, companyId).commit();
    }

   /*--------------------------------------------------------------------------------
                                  PREFERENCE ACCESSOR METHODS
----------------------------------------------------------------------------------*/

    /**
     * Stores the last activity run - including an intent and any Bundle associated with it.
     *
     *  @param activityName the activity name
     *  @param i the intent
     */
    public static void saveLastActivity(String activityName, Intent i)
    {
        // The activity name is always stored. With a null intent the stored bundle is cleared to
        // "", which getLastIntentBundle reads as no bundle.
        putStringValue(LAST_ACTIVITY, activityName);
        if (null != i)
        {
            if (null != i.getExtras())
            {
                // The extras are stored as Base64 text of a marshalled Parcel; see serialize.
                putStringValue(LAST_ACTIVITY_INTENT, serialize(i.getExtras()));
            }
        }
        else
        {
            putStringValue(LAST_ACTIVITY_INTENT, "");
        }

    }

    /** Clears the last activity information.*/
    public static void clearLastActivity()
    {
        removeValue(LAST_ACTIVITY);
        removeValue(LAST_ACTIVITY_INTENT);
    }

    /**
     * Returns the decrypted password or a blank String if not set.
     *
     * @return the decrypted password or ""
     */
    public static String getPassword()
    {
        String s = getStringValue(PREF_PASS, "");
        // An empty stored value returns "" without calling decryptValue. Otherwise the Base64 text
        // is decoded back into the encrypted bytes that savePassword wrote.
        return StringUtils.isEmpty(s) ? "" : FileVaultManager.decryptValue(Base64.decode(s, Base64.DEFAULT));
    }

    /**
     * Saves the password with encryption.
     *
     * @param s the password to be saved
     */
    public static void savePassword(String s)
    {
        if (StringUtils.isEmpty(s))
        {
            // An empty or null password is stored as "", so getPassword never has to decode or
            // decrypt it.
            putStringValue(PREF_PASS, "");
        }
        else
        {
            putStringValue(PREF_PASS, new String(Base64.encode(FileVaultManager.encryptValue(s), Base64.DEFAULT)));
        }
    }

    /**
     * Returns the name of the last activity, or empty String if this is unknown.
     *
     * @return the last activity
     */
    public static String getLastActivity()
    {
        return getStringValue(LAST_ACTIVITY, "");
    }

    /**
     * Returns the Bundle stored with the last activity, or null if none was stored.
     *
     * @return the last intent bundle or null
     */
    public static Bundle getLastIntentBundle()
    {
        String s = getStringValue(LAST_ACTIVITY_INTENT, "");
        if (s.length() > 0)
        {
            // Rebuilt through deserialize. The result is only meaningful on a device and app build
            // whose Parcel format matches the one that wrote it.
            return deserialize(s);
        }
        return null;
    }

    /**
     * Returns a JSONObject representing the last known location.
     *
     * @param c
     *            the current context
     * @return the last known location
     * @throws org.json.JSONException
     */
    public static JSONObject getLastLocation(Context c) throws JSONException
    {
        // Returns an empty JSONObject when nothing has been stored, because loadJSONObject
        // defaults to "{}". It throws only when stored text fails to parse.
        return loadJSONObject(c, LOCATIONS, LAST_LOCATION);
    }

    /**
     * Returns a JSONArray representing a history of locations.
     *
     * @param c
     *            - context
     * @return an JSONArray of JSONObject holding recorded locations
     * @throws org.json.JSONException if parse error on JSON object
     */
    public static JSONArray getLocationHistory(Context c) throws JSONException
    {
        // Returns an empty array when no history is stored.
        return loadJSONArray(c, LOCATIONS, LOCATION_HISTORY);
    }

    /**
     * Stores JSONObject representing the last location.
     *
     * @param c
     * @param newLoc
     */
    public static void setLastLocation(Context c, JSONObject newLoc)
    {
        saveJSONObject(c, LOCATIONS, LAST_LOCATION, newLoc);
    }

    /**
     * Stores a JSONArray representing a history of locations.
     *
     * @param c
     * @param locationArray
     */
    public static void updateLocationHistory(Context c, JSONArray locationArray)
    {
        saveJSONArray(c, LOCATIONS, LOCATION_HISTORY, locationArray);
    }

    /**
     * Removes the stored location history array.
     *
     * @param c
     * @return true if it was removed else false
     */
    public static boolean removeLocationHistory(Context c)
    {
        // Returns false both when no history was stored and when the commit fails.
        return remove(c, LOCATIONS, LOCATION_HISTORY);
    }

    /**
     * Set the initial load state to the required level.
     *
     * @param state
     */
    public static void setInitialLoadState(boolean state)
    {
        // Besides setting the flag, this copies the device name and user name from preferences
        // into the settings table. performDBReset relies on this: it calls it last, so the freshly
        // reset database receives both names.
        putBooleanValue(INITIAL_LOAD_STATE, state);
        storePdaNameInDB(getStringValue(PREF_PDA_NAME, ""));
        storeUserNameInDB(getStringValue(PREF_USER, ""));
    }

    private static void storePdaNameInDB(String name)
    {
        SettingsTableManager.setDeviceName(name);
    }

    private static void storeUserNameInDB(String name)
    {
        SettingsTableManager.setUserName(name);
    }

    /**
     * Returns false if initial load not performed, otherwise true.
     *
     * @return the initial load state
     */
    public static boolean getInitialLoadState()
    {
        return getBooleanValue(INITIAL_LOAD_STATE, false);
    }

    /**
     * Returns true if data has been loaded.
     *
     * @return the data load state
     */
    public static boolean isDataLoaded()
    {
        // Data counts as loaded exactly when the initial-load flag is set, so
        // setInitialLoadState(false) in performDBReset also makes this return false.
        return getInitialLoadState();
    }

    /**
     * Returns whether there are any locally saved phrases.
     *
     * @return true if there are any local phrases
     */
    public static boolean anyLocalPhrases()
    {
        // True when any JSON text is stored, even text for an empty list such as "[]".
        return getLocalPhrases().length() > 0;
    }

    /**
     * Returns the JSON representation of the locally added phrases.
     *
     * @return the JSON local phrases
     */
    public static String getLocalPhrases()
    {
        return getStringValue(PREF_JSON_PHRASES, "");
    }

    /**
     * Returns the JSON representation of the locally used phrases.
     *
     * @return the JSON phrase usage
     */
    public static String getLocalPhraseUsage()
    {
        return getStringValue(PREF_JSON_PHRASE_USAGE, "");
    }

    /**
     * Returns the local Id usage.
     *
     * @return the JSON local ID usage
     */
    public static String getLocalIdUsage()
    {
        return getStringValue(PREF_JSON_LOCAL_ID, "");
    }

    /**
     * Removes the locally recorded phrases and phrase usage.
     */
    public static void removeLocalPhrases()
    {
        removeValue(PREF_JSON_PHRASES);
        removeValue(PREF_JSON_PHRASE_USAGE);
    }

    /**
     * Removes the locally saved Id usage.
     */
    public static void removeLocalIdSaved()
    {
        removeValue(PREF_JSON_LOCAL_ID);
    }

    /**
     * Returns whether completed jobs should be shown in the job list.
     *
     * @return the JobList "Completed" Flag saved state
     */

    public static boolean getJoblistCompletedOption()
    {
        // Completed jobs are shown until the user turns this off.
        return getBooleanValue(PREF_JOB_COMPLETED, true);
    }

    /**
     * Set completed jobs options.
     *
     * @param state the state
     */
    public static void setJoblistCompletedOption(boolean state)
    {
        putBooleanValue(PREF_JOB_COMPLETED, state);
    }

    /**
     * Get order to be sorted in.
     */
    public static int getJoblistSortSequence()
    {
        return getPreferences().getInt(PREF_JOB_LIST_ORDERING, 4);
    }

    /**
     * Set sort order.
     */
    public static void setJoblistSortSequence(int sequence)
    {
        getEditor().putInt(PREF_JOB_LIST_ORDERING, sequence).commit();
    }

    /**
     * Get order to be sorted in.
     */
    public static int getJobEquiplistSortSequence()
    {
        // Stored as the ordinal of JobEquipListSortCriteria, so reordering that enum changes what
        // stored values mean.
        return getPreferences().getInt(PREF_JOB_EQUIP_LIST_ORDERING, ExpandableJobEquipListAdapter.JobEquipListSortCriteria.NONE.ordinal());
    }

    /**
     * Set sort order.
     */
    public static void setJobEquiplistSortSequence(int sequence)
    {
        getEditor().putInt(PREF_JOB_EQUIP_LIST_ORDERING, sequence).commit();
    }

    /**
     * Returns the selction in use.
     *
     * @return the select state
     */
    public static String getJoblistSelector()
    {
        // Defaults to "ALL" when no selector has been saved.
        return getStringValue(PREF_JOB_LIST_SELECTOR, "ALL");
    }

    public static void setJoblistSelector(String selector)
    {
        putStringValue(PREF_JOB_LIST_SELECTOR, selector);
    }

    /**
     * Sets upgrade pending to true.
     */
    public static void setUpgradeExists()
    {
        putBooleanValue(PREF_UPGRADE, true);
    }

    /**
     * Sets upgrade pending to false.
     */
    public static void setUpgradeCleared()
    {
        putBooleanValue(PREF_UPGRADE, false);
    }

    /**
     * Returns true if an upgrade is flagged as existing.
     *
     * @return true if an upgrade exists
     */
    public static boolean anUpgradeExists()
    {
        // An upgrade is only flagged after setUpgradeExists. A fresh install or cleared
        // preferences reports none.
        return getBooleanValue(PREF_UPGRADE, false);
    }

    /**
     * Returns true if upgrade is not flagged as one needed.
     *
     * @return true if no upgrade is waiting
     */
    public static boolean noUpgradeWaiting()
    {
        return !anUpgradeExists();
    }

    /**
     * Returns true if the ssl option is set.
     *
     * @return the ssl setting
     */
    public static boolean useSSL()
    {
        return getBooleanValue(PREF_SERVER_SSL, false);
    }

    public static void setWSAccessAllowed()
    {
        putBooleanValue(PREF_WSACCESS, true);
    }

    public static void setWSAccessDenied()
    {
        putBooleanValue(PREF_WSACCESS, false);
    }

    /**
     * Returns true if Webservice Access allowed.
     *
     * @return WSAccesss Allowed state
     */
    public static boolean isWSAccessAllowed()
    {
        // Access is assumed allowed until setWSAccessDenied stores false.
        return getBooleanValue(PREF_WSACCESS, true);
    }

    /**
     * Returns true if Webservice Access denied.
     *
     * @return true if WSAccess denied
     */
    public static boolean isWSAccessDenied()
    {
        return !isWSAccessAllowed();
    }

    /**
     * @return true if a sync is required after upgrade
     */
    public static boolean isUpgradeSyncRequired()
    {
        return getBooleanValue(PREF_UPGRADE_SYNC_REQUIRED, false);
    }

    public static void setUpgradeSyncRequired(boolean value)
    {
        putBooleanValue(PREF_UPGRADE_SYNC_REQUIRED, value);
    }

    /**
     * @param name
     * @param id
     * @return true if they match else false
     */
    private static boolean companyMatch(String name, int id)
    {
        // Both the name and the id must match. A missing id reads as -1 and a missing name reads
        // as "", so with nothing stored only the pair ("", -1) matches.
        return getStringValue(PREF_COMPANY_NAME, "").equals(name) && getIntValue(PREF_COMPANY_ID, -1) == id;
    }

    public static void saveVersionNumber()
    {
        // Called by the database export just before the preference file is zipped, so the export
        // carries the version that produced it.
        putStringValue(PREF_APK_VERSION_INFO, MiderelVersion.getInstance().toString());
    }

    public static void loggedIn()
    {
        Log.d(TAG, "Now logged in");
        putBooleanValue(LOGGED_IN_STATE, true);
        // Logging in copies the current user and device names into the settings table, as
        // setInitialLoadState does.
        storeUserNameInDB(getStringValue(PREF_USER, ""));
        storePdaNameInDB(getStringValue(PREF_PDA_NAME, ""));
    }

    public static void loggedOut()
    {
        Log.d(TAG, "Now logged out");
        putBooleanValue(LOGGED_IN_STATE, false);
    }

    public static boolean isLoggedIn()
    {
        return getBooleanValue(LOGGED_IN_STATE, false);
    }

    /**
     * @return true if ssl enabled and a username AND password have been supplied,
     * otherwise return FALSE
     */
    public static boolean isAuthentication()
    {
        // Credentials count only when SSL is on and both the user name and the password are
        // non-empty. Setting either one in the settings screen turns SSL on.
        if (!useSSL())
        {
            return false;
        }
        String srvUser = getStringValue(PREF_SERVER_USER, "");
        String srvPass = getStringValue(PREF_SERVER_PASS, "");
        return !StringUtils.isEmpty(srvUser) && !StringUtils.isEmpty(srvPass);
    }

    /**
     * @return the server user name and password in the form "user:password"
     */
    public static String getAuthentication()
    {
        // Joins the values with a colon even when they are empty: user "svc" and password "pw"
        // give "svc:pw", and nothing stored gives ":". Check isAuthentication first.
        return getStringValue(PREF_SERVER_USER, "") + ":" + getStringValue(PREF_SERVER_PASS, "");
    }

    /*--------------------------------------------------------------------------------
                        Stored Location Accessor List
    ----------------------------------------------------------------------------------*/

    /**
     * Stores the user last known Location
     * @param location
     */
    public static void storeUserLastLocation(Location location)
    {
        LocationObj locationObj = LocationObj.convertLocationToModel(location);
        // The Location is converted to LocationObj before Gson sees it, and only the model is
        // written as JSON. getUserLastLocation reverses the same conversion.
        getEditor().putString(PREF_LAST_LOCATION, new Gson().toJson(locationObj)).commit();
    }

    /**
     * Retrieves the Location that was stored user last known Location
     * @return The last known location
     */
    public static Location getUserLastLocation()
    {
        // An empty or missing value returns null rather than an empty Location.
        String str = getPreferences().getString(PREF_LAST_LOCATION, "");
        if (!TextUtils.isEmpty(str))
        {
            LocationObj locationObj = new Gson().fromJson(str, LocationObj.class);
            return LocationObj.convertModelToLocation(locationObj);
        }
        return null;
    }

    /**
     * Resets all syncable data ready for a resync.
     */
    public static boolean performDBReset(Context context, ApplicationContext.DBController controller)
    {
        Log.d(TAG, "Reset of DB requested");
        // Waits for running syncs and any initial load to finish. Off the main thread it polls
        // every 2 seconds. On the 31st check that still finds activity it gives up, after 30
        // sleeps, about 60 seconds in all.
        int i = 0;
        boolean syncsInProgress = SyncStatus.anySyncsInProgress() || SyncStatus.initialLoadInProgress();
        while (syncsInProgress)
        {
            i++;
            // On the main thread it never sleeps: any running sync fails the reset at once with a
            // toast, so the UI thread is never blocked.
            if (i > 30 || Looper.myLooper() == Looper.getMainLooper())
            {
                Log.d(TAG, "Unable to complete requested reset of DB - syncs in progress");
                Toast.makeText(context, context.getString(R.string.cannotReset), Toast.LENGTH_LONG).show();
                return false;
            }
            try
            {
                Thread.sleep(2000L);
            }
            catch (InterruptedException e)
            {
                //Do nothing
            }
            syncsInProgress = SyncStatus.anySyncsInProgress() || SyncStatus.initialLoadInProgress();
        }

        // Nothing in this method calls allowAllSyncs again, so syncing stays blocked after the
        // reset.
        SyncStatus.blockAllSyncs(); // Prevent any more syncs starting
        try
        {
            // Stop any potential sync controller.
            context.sendBroadcast(
                    new Intent(context, ServiceManager.class).setAction("uk.co.cytarix.android.actions.DATABASE_UPDATE_START"));
            // These broadcasts tell the service manager that a database update is starting and ask
            // the sync controller and location service handlers to stop, before the database is
            // closed and deleted.
            context.sendBroadcast(new Intent(context, SyncControllerServiceHandler.class)
                    .setAction("uk.co.cytarix.android.activities.services.ServiceHandler.STOP_SYNC_SERVICE_CONTROLLER"));
            context.sendBroadcast(new Intent(context, LocationServiceHandler.class)
                    .setAction("uk.co.cytarix.android.activities.services.ServiceHandler.STOP_LOCATION_SERVICE"));

            // If any new phrases/ids are not yet written to server save them
            if (!anyLocalPhrases())
            {
                // The phrases are captured only when nothing is already stored under
                // PREF_JSON_PHRASES, so a set saved by an earlier reset, and not yet written back,
                // is not overwritten. The usage JSON is captured at the same time.
                Log.d(TAG, "Saving local phrases");
                String localPhrases = PhraseBookTableBean.getLocalPhrasesAsJson();
                String localPhrasesUsage = PhraseBookUsageTableBean.getLocalPhraseUsageAsJson();
                putStringValue(PREF_JSON_PHRASES, localPhrases);
                putStringValue(PREF_JSON_PHRASE_USAGE, localPhrasesUsage);
            }
            // Either way save the original local Id usage to avoid loss of Id
            String localIdValue = SettingsTableManager.getLocalIdAsJson();
            // The local id value is saved on every reset, whether or not phrases were saved above.
            putStringValue(PREF_JSON_LOCAL_ID, localIdValue);

            // Clear any location info
            SharedPreferences loc = ApplicationContext.getContext().getSharedPreferences(LOCATIONS, Context.MODE_PRIVATE);
            // Clears the whole LOCATIONS file, which holds the last location and the location
            // history.
            loc.edit().clear().commit();
            // Now remove any last activity flag - this is designed to ensure we do not load from the last activity
            // after a reset
            Preferences.clearLastActivity();
            // Now remove any printing info
            removeValue("useCoPilot");
            // Printer choices are removed together with the other device-specific settings.
            removeValue(PREF_USE_PRINTER);
            removeValue(PREF_BT_CONFIG);
            removeValue(PARTS_MISC_CHECK_STRING);

            //Now blitz the DB
            DBManager db = ApplicationContext.getContext().getDBManager();
            // The open connection is closed before both database files are deleted. resetDB then
            // gets the controller so the application can rebuild its database manager.
            db.db.close();
            context.deleteDatabase("Miderel");
            context.deleteDatabase("Sync.db");
            ApplicationContext.getContext().resetDB(controller);
            // Clears the password held in AppVariables.
            AppVariables.getInstance().clearPassword();
            // Delete any documents that were downloaded
            File miderelDir = ApplicationContext.getContext().getExternalFilesDir(null);
            if (null != miderelDir)
            {
                try
                {
                    // Removes everything under the app's external files directory. A failure is
                    // only logged, so the reset still goes ahead.
                    FileUtils.deleteDirectory(miderelDir);
                }
                catch (IOException e)
                {
                    Log.w(TAG, "Attempting to delete " + miderelDir.getAbsolutePath(), e);
                }
            }
            // Both document vaults are removed as well.
            FileVault.EQUIP_DOCUMENT.removeFileVault();
            FileVault.JOBS_DOCUMENT.removeFileVault();
        }
        finally
        {
            // Runs even when a step above throws. Notifications are cancelled and the load flag is
            // cleared, so the app treats the data as needing a full reload.
            ApplicationContext.cancelAllNotifications();
            Preferences.setInitialLoadState(false);
        }
        return true;
    }

    /**
     * Asks whether to reset before switching to another company. The reset runs on OK, and the new
     * company is saved only when the success dialog is acknowledged, so a failed reset leaves the
     * old company stored.
     */
    public void confirmDbReset(final Context context, final String compName, final int companyId)
    {
        final MutableBoolean result = new MutableBoolean(false);

        DialogInterface.OnClickListener dbResetListener = new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case AlertDialog.BUTTON_POSITIVE:
                        final AlertDialog deletedOk = MiderelAlertDialogBuilder.getBuilder(context).create();
                        deletedOk.setTitle(context.getString(R.string.reset));
                        deletedOk.setMessage(context.getString(R.string.resetSuccess));
                        deletedOk.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.OK), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Saving here rather than straight after the reset means the
                                // company changes only once the user has seen that the reset
                                // succeeded.
                                saveCompanyInfo(compName, companyId);
                            }
                        });
                        // Runs on the main thread, so performDBReset fails at once while any sync
                        // is active. In that case no success dialog is shown and the company stays
                        // unchanged.
                        result.setValue(performDBReset(context, Preferences.this));
                        if (result.isTrue())
                        {
                            deletedOk.show();
                        }
                        dialog.dismiss();
                        break;

                    case AlertDialog.BUTTON_NEGATIVE:
                        result.setValue(false);
                        dialog.dismiss();
                        break;
                }
            }
        };

        // Both buttons route through dbResetListener, which tells them apart by the which
        // argument.
        Dialogs.newOkCancelDialog(context, getString(R.string.reset), getString(R.string.needsReset), dbResetListener)
                .show();

    }

    public static float getImageCompressionPref()
    {
        // The quality is 100 until a value has been stored.
        return getPreferences().getFloat(PREF_IMAGE_QUALITY, 100);
    }

    public static void storeImageCompressionPref(float qualPref)
    {
        getPreferences().edit().putFloat(PREF_IMAGE_QUALITY, qualPref).commit();
    }

    /*--------------------------------------------------------------------------------
                                  AND THE IMPLEMENTATIONS................
    ----------------------------------------------------------------------------------*/

    private static android.content.SharedPreferences getPreferences()
    {
        // Every static accessor goes through this private file, opened through the application
        // context, so the accessors work without an activity.
        return ApplicationContext.getContext().getSharedPreferences(MIDEREL_CUSTOM_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static android.content.SharedPreferences.Editor getEditor()
    {
        return getPreferences().edit();
    }

    public static void putStringValue(String prefName, String value)
    {
        // Each put commits synchronously, so a value is on disk before the call returns. Several
        // writes in a row each pay for their own disk write.
        getEditor().putString(prefName, value).commit();
    }

    public static String getStringValue(String name, String defaultValue)
    {
        return getPreferences().getString(name, defaultValue);
    }

    public static void putBooleanValue(String name, boolean value)
    {
        getEditor().putBoolean(name, value).commit();
    }

    public static boolean getBooleanValue(String name, boolean defaultValue)
    {
        return getPreferences().getBoolean(name, defaultValue);
    }

    public static int getIntValue(String name, int defaultValue)
    {
        return getPreferences().getInt(name, defaultValue);
    }

    public static void removeValue(String name)
    {
        getEditor().remove(name).commit();
    }

    /*--------------------------------------------------------------------------------
                        JSON Save/Load List
    ----------------------------------------------------------------------------------*/

    /**
     * Saves a JSONObject to SharedPreferences.
     *
     * @param c
     *            current context
     * @param prefName
     *            name of SharedPreferences file
     * @param key
     *            access key
     * @param object
     *            current JSONObject
     * @return true if pair added to SharedPreferences
     */
    public static boolean saveJSONObject(Context c, String prefName, String key, JSONObject object)
    {
        SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The key is stored with the "json" prefix, and only under the preference file named by
        // prefName.
        editor.putString(PREF_JSON_PREFIX + key, object.toString());

        return editor.commit();
    }

    /**
     * Saves a JSONArray to SharedPreferences.
     *
     * @param c
     *            current context
     * @param prefName
     *            name of SharedPreferences file
     * @param key
     *            access key
     * @param array
     *            JSONArray to be saved
     * @return true if pair added to SharedPreferences
     */
    public static boolean saveJSONArray(Context c, String prefName, String key, JSONArray array)
    {
        SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(PREF_JSON_PREFIX + key, array.toString());

        return editor.commit();
    }

    /**
     * Loads JSONObject from SharedPreferences.
     *
     * @param c
     *            current context
     * @param prefName
     *            name of SharedPreferences file
     * @param key
     *            access key
     * @return the stored JSONObject or a blank one
     * @throws JSONException
     */
    public static JSONObject loadJSONObject(Context c, String prefName, String key) throws JSONException
    {
        SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        // A missing key yields "{}" and therefore an empty object. Stored text that fails to parse
        // throws JSONException to the caller.
        return new JSONObject(settings.getString(PREF_JSON_PREFIX + key, "{}"));
    }

    /**
     * Loads JSONArray from SharedPreferences.
     *
     * @param c
     *            current context
     * @param prefName
     *            name of SharedPreferences file
     * @param key
     *            access key
     * @return the stored JSONArray or a blank one
     * @throws JSONException
     */
    public static JSONArray loadJSONArray(Context c, String prefName, String key) throws JSONException
    {
        SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        return new JSONArray(settings.getString(PREF_JSON_PREFIX + key, "[]"));
    }

    /**
     * Removes stored JSON object from SharedPreferences.
     *
     * @param c
     *            current context
     * @param prefName
     *            name of SharedPreferences file
     * @param key
     *            access key
     * @return if successfully removed
     */
    public static boolean remove(Context c, String prefName, String key)
    {
        SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        // Checks for the key first so the result tells apart "nothing stored" (false) from a
        // commit that actually removed it.
        if (settings.contains(PREF_JSON_PREFIX + key))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(PREF_JSON_PREFIX + key);
            return editor.commit();
        }

        return false;
    }

    /*--------------------------------------------------------------------------------
                        Bundle Serialization
    ----------------------------------------------------------------------------------*/

    /**
     * Serializes to string.
     *
     * @param obj  the bundle
     * @return  a string representation
     */
    public static String serialize(Bundle obj)
    {
        // Marshals the Bundle into a Parcel and Base64-encodes the raw bytes so they fit in a
        // string preference. The bytes depend on the platform's Parcel format, so the text is only
        // for reading back on the same device.
        Parcel p = Parcel.obtain();
        obj.writeToParcel(p, 0);
        return new String(Base64.encode(p.marshall(), Base64.DEFAULT));
    }

    /**
     * DeSerializes a string to a bundle.
     *
     * @param data  the string containing the bundle representation
     * @return a bundle built from the data
     */
    public static Bundle deserialize(String data)
    {
        byte[] byteData = Base64.decode(data, Base64.DEFAULT);
        Parcel p = Parcel.obtain();
        p.unmarshall(byteData, 0, byteData.length);
        // unmarshall leaves the read position at the end of the data, so it is reset to 0 before
        // readBundle reads from the start.
        p.setDataPosition(0);
        return p.readBundle();
    }

    private void sendFile(File file, String message)
    {
        // Create the message to indicate who this came from
        String option = getStringValue(PREF_COMPANY_NAME, getString(R.string.companyNotKnown)) + " - " + getStringValue(PREF_USER, getString(R.string.userNotKnown));
        // The subject is "company - user", using the fallback strings when either is missing. The
        // body is the message passed in, and the single attachment is the zip.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String message11 = "support@vendor.example";
        String[] mailTo = {message11, ""};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, mailTo);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, option);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The FileProvider authority is the package name, so the manifest's provider must declare
        // that authority and cover the export directory. The read grant lets the mail app open the
        // file.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName(), file);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        emailIntent.setType("application/zip");
        // Remembered so that onActivityResult can flag the attachment for deletion when the
        // chooser returns under SEND_EMAIL.
        sentFile = file;
        startActivityForResult(emailIntent, SEND_EMAIL);
    }

    /**
     * Zips both databases and the preference file into an encrypted archive in the background,
     * then hands it to sendFile on the UI thread. It is started only after
     * SyncStatus.waitForStopAllSync succeeds.
     */
    private static class ExportDatabaseFileTask extends BetterAsyncTask<Void, Void, File>
    {

        /**
         * Absolute paths to the two database files and the preference XML inside the app's private
         * data directory. The names must match those deleted in performDBReset and those written
         * by the preference file.
         */
        File dbFile = new File(Environment.getDataDirectory(),
                StringUtils.join(new String[] { "/data/uk.co.cytarix.android/databases/", "Miderel" }));
        File syncDbFile = new File(Environment.getDataDirectory(), StringUtils.join(new String[] { "/data/uk.co.cytarix.android/databases/", "Sync.db" }));
        File prefsFile = new File(Environment.getDataDirectory(), StringUtils.join(new String[] { "/data/uk.co.cytarix.android/shared_prefs/", MIDEREL_CUSTOM_PREFERENCES, ".xml" }));
        /**
         * Both export tasks write to the same root directory, which they create if it is missing.
         */
        private File exportDir = FileSystemUtils.getRoot();
        private ProgressDialog progress;

        /**
         * This is done on the UI thread in order to set up some activities/data structures. IT SHOULD NEVER PERFORM ANY BACKGROUND TASK.
         */
        public ExportDatabaseFileTask(Activity context)
        {
            super(context);
        }

        @Override
        protected void after(Context context, File file)
        {
            // Syncing is allowed again on success, before anything else. handleError does the same
            // on failure, so either outcome releases the hold taken before the export.
            SyncStatus.allowAllSyncs();
            progress.dismiss();
            if (null != file && file.exists())
            {
                ((Preferences) context).sendFile(file, context.getString(R.string.dbAttached));
                Toast.makeText(context, context.getString(R.string.exportSuccess), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void before(Context context)
        {
            super.before(context);
            // The progress dialog is created here on the UI thread. after and handleError dismiss
            // it on their outcome.
            progress = ProgressDialog.show(context, "", context.getString(R.string.exporting));
        }

        @Override
        protected void handleError(Context context, Exception e)
        {
            SyncStatus.allowAllSyncs();
            progress.dismiss();
            Toast.makeText(context, context.getString(R.string.exportFail), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Error generating DB Output", e);
        }

        @Override
        protected File doCheckedInBackground(Context context, Void... params) throws Exception
        {
            if (!exportDir.exists())
            {
                exportDir.mkdirs();
            }
            return zipExports();
        }

        protected File zipExports()
        {
            // The archive password comes from getPasswordForEncryption, which depends on the
            // current date. The person opening the zip must derive it for the same day the export
            // was made.
            String password = getPasswordForEncryption();
            // The file name carries a timestamp, so repeated exports do not overwrite each other.
            File file = new File(exportDir, EXPORT_PREFIX + LocalDateTime.now().toString(DateUtility.DATE_TIME_FILE_NAME_FORMAT) + ".zip");
            AesZipFileEncrypter zipEncrypter = null;
            try
            {
                // First create an encrypter to write the zip with
                AESEncrypter encrypter = new AESEncrypterBC();
                // Set the password to use
                encrypter.init(password, 0);
                // Every entry below is encrypted with the same password that initialises the
                // encrypter.
                zipEncrypter = new AesZipFileEncrypter(file, encrypter);
                // Add the files, each encrypted with the password
                zipEncrypter.add("Miderel", new FileInputStream(dbFile), password);
                zipEncrypter.add("Sync.db", new FileInputStream(syncDbFile), password);
                // The version string is written into the preferences just before the preference
                // file is read, so the zipped copy contains it.
                saveVersionNumber();
                zipEncrypter.add(MIDEREL_CUSTOM_PREFERENCES + ".xml", new FileInputStream(prefsFile), password);
            }

            catch (IOException ex)
            {
                Log.e(TAG, "Exporting data file", ex);
                // Any IOException while adding entries discards the result. The caller gets null,
                // and no email is sent.
                file = null;
            }
            finally
            {
                if (null != zipEncrypter)
                {
                    try
                    {
                        // Closing finishes writing the archive. It runs even after a failure, and
                        // its own error is only logged.
                        zipEncrypter.close();
                    }
                    catch (IOException e)
                    {
                        Log.e(TAG, "Exporting data file in finally", e);
                    }
                }
            }
            return file;
        }
    }

    /**
     * Dumps the current device log into a text file and wraps it in an encrypted zip for the
     * support email. Unlike the database export, it does not stop syncing.
     */
    private static class ExportLogFileTask extends BetterAsyncTask<Void, Void, File>
    {
        private static final String LOG_BASE = "/Miderel/logs/";
        private static final String LOG_PREFIX = "CatLog_";
        private File exportDir = FileSystemUtils.getRoot();
        private ProgressDialog progress;
        /**
         * The timestamp in the name is fixed when the task is constructed, not when it runs.
         */
        File outFile = new File(exportDir, LOG_PREFIX + LocalDateTime.now().toString(DateUtility.DATE_TIME_FILE_NAME_FORMAT) + ".zip");

        /**
         * This is done on the UI thread in order to set up some activities/data structures. IT SHOULD NEVER PERFORM ANY BACKGROUND TASK.
         */
        public ExportLogFileTask(Context context)
        {
            super(context);
        }

        @Override
        protected void before(Context context)
        {
            super.before(context);
            progress = ProgressDialog.show(context, "", context.getString(R.string.writingLog));
        }

        @Override
        protected void after(Context context, File file)
        {
            progress.dismiss();
            if (null != file && file.exists())
            {
                ((Preferences) context).sendFile(file, context.getString(R.string.logAttached));
                Toast.makeText(context, context.getString(R.string.extractSuccess), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void handleError(Context context, Exception e)
        {
            progress.dismiss();
            Toast.makeText(context, context.getString(R.string.extractFail), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Error generating Log File", e);
        }

        @Override
        protected File doCheckedInBackground(Context context, Void... params) throws Exception
        {
            // We are going to extract the log to a file and them send that as an attachment
            int read;
            // The log is copied in chunks of up to 2048 bytes.
            final int BUFFER = 2048;

            AesZipFileEncrypter zipEncrypter = null;
            try
            {
                if (!exportDir.exists())
                {
                    exportDir.mkdirs();
                }
                String password = getPasswordForEncryption();
                // First create an encrypter to write the zip with
                AESEncrypter encrypter = new AESEncrypterBC();
                // Set the password to use
                encrypter.init(password, 0);
                zipEncrypter = new AesZipFileEncrypter(outFile, encrypter);

                File outputLog = new File(exportDir, "catlog.txt");
                FileOutputStream fos = new FileOutputStream(outputLog);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                byte data[] = new byte[BUFFER];
                ArrayList<String> commandLine = new ArrayList<String>();
                commandLine.add("logcat");
                commandLine.add("-d");
                commandLine.add("-v");
                commandLine.add("threadtime");
                // "logcat -d" prints the buffered log and exits instead of following it, so the
                // read loop below ends. "-v threadtime" adds the date, time, process and thread
                // ids to each line.
                Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
                BufferedInputStream inputLog = new BufferedInputStream(process.getInputStream());
                // read returns -1 only when logcat closes its output, which "-d" makes happen once
                // the dump is complete.
                while ((read = inputLog.read(data, 0, BUFFER)) != -1)
                {
                    bos.write(data, 0, read);
                }
                inputLog.close();
                // The text file must be closed, flushing the buffer, before it is reopened and
                // added to the zip; otherwise the archive could miss the last chunk.
                bos.close();
                // The plain catlog.txt stays in the export directory after it is zipped. Only the
                // zip is sent and flagged for deletion.
                zipEncrypter.add("catlog.txt", new FileInputStream(outputLog), password);
            }

            catch (IOException ex)
            {
                Log.e(TAG, "Writing Log file", ex);
                // A failure returns null, so after neither sends a file nor shows the success
                // toast.
                outFile = null;
            }
            finally
            {
                if (null != zipEncrypter)
                {
                    try
                    {
                        zipEncrypter.close();
                    }
                    catch (IOException e)
                    {
                        Log.e(TAG, "Writing Log file in finally", e);
                    }
                }
            }
            return outFile;
        }
    }

    /**
     * Builds the export password from today's day, month and year through CustomInterval. For
     * example, on the 5th day of the third month the call is getPassword(5, 3, year), because
     * Calendar.MONTH returns 2 for that month. The same calendar date always gives the same
     * password.
     */
    public static String getPasswordForEncryption()
    {
        CustomInterval ci = new CustomInterval();
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        int thisMonth = calendar.get(Calendar.MONTH) + 1; // Calendar months are 0-based
        int thisDay = calendar.get(Calendar.DATE);
        return ci.getPassword(thisDay, thisMonth, thisYear);
    }

}
