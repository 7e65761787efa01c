/*
 * Runs the engineer's home screen: it shows outstanding job and unread message counts, the last
 * stock and lookup update dates and an optional timesheet reminder, all read from local settings
 * and database helpers, and menuAction sends taps on each row to its screen. onCreate binds the
 * views and warns if GPS is off, onStart may force a full sync after an upgrade, and onResume
 * registers on the Otto bus and reapplies the timesheet setting. A sync runs syncThread on a
 * background thread, which reads the state field chosen in the sync dialog, shows a toast and then
 * refreshes the menu on the UI thread. Back opens a logout confirmation, which becomes a timesheet
 * prompt when timesheets are overdue.
 */
package uk.co.cytarix.android.activities.general;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.JobsList;
import uk.co.cytarix.android.activities.jobs.Timesheet;
import uk.co.cytarix.android.activities.jobs.db.JobsHelperMethods;
import uk.co.cytarix.android.activities.messages.Inbox;
import uk.co.cytarix.android.activities.services.LocationServiceNew;
import uk.co.cytarix.android.activities.services.ServiceManager;
import uk.co.cytarix.android.activities.stock.search.StockSearch;
import uk.co.cytarix.android.activities.stock.search.StockSearchParameters;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.helpers.ForegroundServiceHelper;
import uk.co.cytarix.android.synchronization.LookUpSync;
import uk.co.cytarix.android.synchronization.MiderelSyncResult;
import uk.co.cytarix.android.synchronization.events.FastSyncCompletedEvent;
import uk.co.cytarix.android.synchronization.stock.StockSync;
import uk.co.cytarix.android.tablebeans.messages.InboxMessageBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * This is the start of the application/module. It displays the current status of each function the user can perform
 * and allows function selection.
 */

public class MainMenu extends MiderelActivity {
    private static final String TAG = MainMenu.class.getSimpleName();

    /**
     * used for starting dialog
     */
    private static final int SYNC_OPTIONS = 95;
    /**
     * Dialog id for the logout confirmation: onBackPressed shows it with a bundle, onCreateDialog
     * builds it and onPrepareDialog adjusts it before each show.
     */
    private static final int MENU_EXIT = 96;

    protected static final int DB_SCREEN_REQUEST_CODE = 98;
    protected static final int MAIN_MENU_SCREEN_REQUEST_CODE = 97;

    public final static int SUCCESS_RETURN_CODE = 1;

    public final static int FAIL_RETURN_CODE = -1;

    private static final String syncOrigin = "";

    private TextView jobsText, stockText, messageText, syncText, timeText;
    private View timesheet;
    /**
     * state holds the sync mode read by syncThread on its background thread; selectedItem holds
     * the radio choice until OK copies it into state unchanged, so the order of
     * R.array.syncOptions must match SYNC_STOCK = 0 and SYNC_ALL = 1.
     */
    private int state, selectedItem = 0;
    /**
     * Created just before each sync thread starts and dismissed in that thread's finally block.
     */
    private ProgressDialog progressDialog;
    private Context ctx;
    /**
     * Written on the sync thread and read by the Runnable posted to the UI thread to show the
     * toast.
     */
    private String toasterMsg = null;
    boolean menuItemSelected = false;

    /**
     * Sync options: stock only or lookups followed by stock
     */
    static final int
            SYNC_STOCK = 0, SYNC_ALL = 1;

    /**
     * Shows or hides the timesheet row. When it is shown, the due date is the day after the last
     * submitted date: a last submission on 3 March gives 4 March, which turns red from 5 March,
     * once it is before today.
     */
    private void initMainMenu(boolean useTimesheets) {
        timesheet.setVisibility(useTimesheets ? View.VISIBLE : View.GONE);

        if (useTimesheets) {
            Log.d(TAG, "Timesheets active");

            LocalDate d = DateUtility.parseDate(SettingsTableManager.getLastSubmittedDate()).plusDays(1);

            timeText.setText(this.getString(R.string.timesheetUpdate, d.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT)));
            timeText.setTextColor(d.isBefore(LocalDate.now()) ? Color.RED : Color.BLACK);
        } else {
            Log.d(TAG, "Timesheets inactive");

        }
    }

    /**
     * DateUtility.MINIMUM marks a value that was never set, so the "never" string is shown instead
     * of that placeholder date.
     */
    private String getUpdateDate(LocalDateTime d) {
        return DateUtility.MINIMUM.equals(d) ? this.getString(R.string.never) : d.toString(DateUtility.DAY_DASH_DISPLAY_FORMAT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so onFastSyncCompleted only
        // fires while this screen is in front.
        Garage.getBus().register(this);
        // Reads the timesheet setting again on each resume, so a change made while another screen
        // was open shows up here.
        prepareMenu();
        menuItemSelected = false;

        // startForegroundService exists only from Android O. The running check keeps repeated
        // resumes from starting the location service again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!ForegroundServiceHelper.isServiceRunningInForeground(ApplicationContext.getContext(), LocationServiceNew.class)) {
                ContextCompat.startForegroundService(ApplicationContext.getContext(), new Intent(ApplicationContext.getContext(), LocationServiceNew.class));
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // An upgrade forces one full lookup and stock sync. The flag is cleared right after the
        // thread starts, so later starts do not repeat it.
        if (Preferences.isUpgradeSyncRequired()) {
            state = SYNC_ALL;
            progressDialog = ProgressDialog.show(this, getString(R.string.loadingFromServerDialogMessage),
                    this.getString(R.string.pleaseWait), true);

            new Thread(syncThread).start();
            Preferences.setUpgradeSyncRequired(false);
        }

        // Runs at once with the current data. If a sync was started, syncThread refreshes the menu
        // again when it finishes.
        refreshMenuValuesFromDB();
    }

    @Override
    protected void onPause() {
        Garage.getBus().unregister(this);


        super.onPause();
    }

    /**
     * Called from onResume and again after each background sync, because a sync may change the
     * timesheet setting.
     */
    public void prepareMenu() {
        boolean useTimesheets = SettingsTableManager.isUseTimesheets();

        Log.d(TAG, "Now obtaining timesheet setting " + useTimesheets);
        initMainMenu(useTimesheets);
    }

    /**
     * This is the main menu from which the user selects different activities
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for syncThread, which passes it to LookUpSync and StockSync from outside the
        // activity's own methods.
        ctx = this;

        setProgressDialogMsgId(R.string.retrievingDialogMessage);
        setProgressDialogTitleId(R.string.waitingDialogTitle);

        delegate.setContentView(R.layout.mainmenu2);

        Toolbar toolbar = findViewById(R.id.titletoolbar);
        delegate.setSupportActionBar(toolbar);
        TextView textview = (TextView) findViewById(R.id.screentitle);
        textview.setText(this.getString(R.string.mainMenu));

        LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        // GPS is checked only when the activity is created, not on each resume.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            createGpsDisabledAlert();
        }

        // Tells ServiceManager that the user has logged in. The action string must match the one
        // its receiver checks.
        sendBroadcast(new Intent(this, ServiceManager.class).setAction("uk.co.cytarix.android.actions.LOGGED_IN"));


        jobsText = (TextView) findViewById(R.id.jobs);
        stockText = (TextView) findViewById(R.id.stock);
        messageText = (TextView) findViewById(R.id.messages);
        syncText = (TextView) findViewById(R.id.sync);
        timesheet = findViewById(R.id.timesheet);
        timeText = (TextView) findViewById(R.id.timeText);

        TextView help = (TextView) findViewById(R.id.welcome);
        help.setText(this.getString(R.string.welcome, SettingsTableManager.getEngineerName()));

    }

    /**
     * Chooses the target by view id. Sync opens the options dialog and leaves i null, and any
     * unlisted id also leaves i null, so no activity starts for them.
     */
    public void menuAction(View v) {
        Intent i = null;
        switch (v.getId()) {
            case (R.id.jobs): {
                i = new Intent(MainMenu.this, JobsList.class);
                break;
            }
            case (R.id.timeText): {
                i = new Intent(MainMenu.this, Timesheet.class);
                break;
            }
            case (R.id.messages): {
                i = new Intent(MainMenu.this, Inbox.class);
                break;
            }
            case (R.id.sync): {
                showDialog(SYNC_OPTIONS);
                break;
            }
            case (R.id.stock): {
                i = new Intent(MainMenu.this, StockSearch.class);
                i.putExtra("mode", false);
                i.putExtra("SiteID", NumberUtils.INTEGER_ZERO);
                i.putExtra("PM", StockSearchParameters.PartMode.ALL);
                break;
            }
        }
        if (i != null) {
            this.startActivity(i);
        }
    }

    /**
     * The alert cannot be cancelled, so the user must pick a button. Enable opens the system
     * location settings and the other button only closes the alert.
     */
    private void createGpsDisabledAlert() {
        MiderelAlertDialogBuilder.getBuilder(this)
                .setMessage(this.getString(R.string.gpsDisabled))
                .setCancelable(false)
                .setPositiveButton(this.getString(R.string.enableGPS),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int
                                    id) {
                                dlg.cancel();
                                showGpsOptions();
                            }
                        }).setNegativeButton(this.getString(R.string.doNothing),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dlg, final int id) {
                        dlg.cancel();
                    }
                }).create().show();
    }

    private void showGpsOptions() {
        Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOptionsIntent);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity here. The same overdue test as initMainMenu goes into
        // the bundle so onPrepareDialog can change the logout dialog before it shows.
        Bundle data = new Bundle();
        data.putBoolean("useTimesheets", SettingsTableManager.isUseTimesheets());
        LocalDate d = DateUtility.parseDate(SettingsTableManager.getLastSubmittedDate()).plusDays(1);
        boolean overdue = d.isBefore(LocalDate.now());
        data.putBoolean("overdue", overdue);

        showDialog(MENU_EXIT, data);
    }

    /**
     * Managed dialogs are built once per id and reused until removeDialog, so changes made in
     * onPrepareDialog stay on the cached MENU_EXIT dialog until it is removed.
     */
    @Override
    protected Dialog onCreateDialog(final int dialogId, final Bundle bundle) {

        switch (dialogId) {
            case SYNC_OPTIONS: {

                // Radio item 0 is checked at first, which matches the default selectedItem of 0,
                // so pressing OK without a tap runs the first option.
                MiderelAlertDialogBuilder adb = MiderelAlertDialogBuilder.getBuilder(this);
                adb.setCancelable(false)
                        .setSingleChoiceItems(R.array.syncOptions, 0,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int item) {
                                        selectedItem = item;
                                    }
                                })
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int id) {
                                // Copied before the thread starts, since syncThread reads state
                                // rather than selectedItem.
                                state = selectedItem;
                                dlg.cancel();
                                progressDialog = PlainProgressDialog.refreshingData(MainMenu.this);
                                progressDialog.show();
                                new Thread(syncThread).start();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dlg, final int id) {
                                menuItemSelected = false;
                                dlg.cancel();
                                refreshMenuValuesFromDB();
                            }
                        });
                return adb.create();
            }
            case MENU_EXIT: {

                MiderelAlertDialogBuilder adb = MiderelAlertDialogBuilder.getBuilder(this);
                adb.setTitle(R.string.logoff)
                        .setMessage(R.string.areYouSure)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int id) {
                                dlg.cancel();
                                // Marks the session as logged out before finish closes the menu.
                                Preferences.loggedOut();
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dlg, int id) {
                                removeDialog(MENU_EXIT);
                                dlg.cancel();
                            }
                        });
                return adb.create();
            }
            default:
                // Falls back to the one-argument form, so the bundle is not passed on for other
                // ids.
                return super.onCreateDialog(dialogId);
        }
    }

    @Override
    protected void onPrepareDialog(final int dialogId, final Dialog dialog, final Bundle dialogData) {
        switch (dialogId) {
            case MENU_EXIT: {
                boolean useTimesheets = dialogData.getBoolean("useTimesheets");
                boolean overdue = dialogData.getBoolean("overdue");
                if (useTimesheets && overdue) {
                    AlertDialog yesNoDialog = (AlertDialog) dialog;

                    yesNoDialog.setMessage(this.getString(R.string.timesheetOverdue));
                    yesNoDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            d.dismiss();
                            // Dropping the cached dialog means the next back press builds a fresh
                            // one, and the overdue check is applied again.
                            removeDialog(MENU_EXIT);
                            startActivity(new Intent(MainMenu.this, Timesheet.class));
                        }
                    });

                    Button nb = yesNoDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    nb.setText(this.getString(R.string.logout));
                    yesNoDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getString(R.string.logout), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            d.cancel();
                            Preferences.loggedOut();
                            finish();
                        }
                    });

                    yesNoDialog.setCancelable(true);
                }
            }

        }
        super.onPrepareDialog(dialogId, dialog, dialogData);
    }

    /**
     * Any exception from the database lookups is reported, and views not yet updated keep their
     * previous text.
     */
    private void refreshMenuValuesFromDB() {
        Log.d(TAG, "Refreshing menu");
        try {

            int jobsCount = JobsHelperMethods.getOutstandingJobsFromDB(SettingsTableManager.getEmployeeID());
            int msgCount = Long.valueOf(InboxMessageBean.getUnreadMessageCount()).intValue();
            Resources res = this.getResources();

            jobsText.setText(res.getQuantityString(R.plurals.outstandingJobs, jobsCount, jobsCount));
            // The plural quantity is 1 only for exactly one message and 0 otherwise, while the
            // shown number is still msgCount: 5 unread picks the form for quantity 0 and formats
            // 5.
            messageText.setText(res.getQuantityString(R.plurals.newMessages, (msgCount == 1 ? 1 : 0), msgCount));
            stockText.setText(this.getString(R.string.stockUpdate, getUpdateDate(SettingsTableManager.getStock())));
            syncText.setText(this.getString(R.string.lastSync, getUpdateDate(SettingsTableManager.getLookup())));

        } catch (Exception e) {
            this.reportException(e);
        }
    }


    /**
     * Runs the selected sync in the background, reports the outcome and refreshes the menu.
     */
    private Runnable syncThread = new Runnable() {
        public void run() {

            // Starts with an empty result so the finally block always has a non-null result, even
            // if a sync throws before returning.
            MiderelSyncResult result = new MiderelSyncResult("");
            try {
                // A full sync runs lookups first and runs stock only if the lookup sync ran and
                // succeeded. Any other state value runs stock only.
                if (state == SYNC_ALL) {
                    result =  new LookUpSync(ctx, false).doSync();
                    if (result.didSyncRun() && result.didSyncSucceed()) {
                        result =  new StockSync(ctx, false).doSync();
                    }
                } else {
                    result =  new StockSync(ctx, false).doSync();
                }
            } catch (Throwable t) {
                // A Throwable is caught, so errors as well as exceptions end up recorded as a sync
                // failure with their message.
                getExceptionReporter().reportException(t);
                result.setSyncFailure(t.getMessage());
            } finally {
                progressDialog.dismiss();
                menuItemSelected = false;

                try {
                    // Checked in order: a server response that is not clean, then a sync already
                    // running, then a failed run. Only the last branch uses the generic completed
                    // message.
                    if (result.getWSResponse() != null && !result.getWSResponse().isServerClean()) {
                        toasterMsg = result.getResultMessage();
                    } else if (result.isAlreadyRunning()) {
                        toasterMsg = result.getResultMessage();
                    } else if (result.didSyncRunFail()) {
                        if (!result.didSyncSucceed()) {
                            Log.d(TAG,"exception report will have been logged");
                            // Returning here leaves run at once, so no toast, menu refresh or
                            // DATABASE_UPDATE_STOP broadcast follows for this outcome.
                            return;
                        } else {
                            // store meaningful message
                            toasterMsg = result.getResultMessage();
                        }
                    } else {
                        toasterMsg = getString(R.string.syncCompleted);
                    }

                    if (toasterMsg != null) {
                        // The toast is posted to the UI thread because this code runs on the
                        // background sync thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), toasterMsg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Throwable t) {
                    getExceptionReporter().reportException(t);
                }
            }

            try {
                // The refresh is posted to the UI thread because it touches views. It runs after
                // the toast has been posted.
                runOnUiThread(new Runnable() {
                    public void run() {
                        prepareMenu();
                        refreshMenuValuesFromDB();
                    }
                });
            } catch (Throwable t) {
                getExceptionReporter().reportException(t);
            }

            // Sent after every path that does not return early, to tell ServiceManager that the
            // database update has ended.
            sendBroadcast(new Intent(MainMenu.this, ServiceManager.class).setAction("uk.co.cytarix.android.actions.DATABASE_UPDATE_STOP"));


        }
    };

    /**
     * Otto delivers the event on the thread that posted it, so the refresh is moved to the UI
     * thread.
     */
    @Subscribe
    public void onFastSyncCompleted(FastSyncCompletedEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMenuValuesFromDB();
            }
        });
    }
}
