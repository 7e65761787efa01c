/*
 * Tests the timesheet screen with Joda's clock pinned to midday today, and restores the system
 * clock after each test. sheetWithActivity turns the day's free slot into an activity, and save
 * hands the activity form's result back to the timesheet, which Robolectric needs done by hand.
 * Each later change is pushed with FastSync and checked in the server's Activities rows.
 * Submitting the day is checked both in the local settings and on the server.
 */
package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.MainMenu;
import uk.co.cytarix.android.activities.jobs.displaybeans.TimesheetActivityDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityFormMode;
import uk.co.cytarix.android.synchronization.FastSync;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

@RunWith(RobolectricTestRunner.class)
public class TimesheetTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // Noon falls inside the day's 08:00 to 17:00 slot.
        at(12);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        AppTestSupport.stopServer();
    }

    /** The engineer's clock: today at the given hour. */
    static void at(int hour) {
        // Pins Joda's clock to the start of today plus the given hours; at(12) gives 12:00 today.
        DateTimeUtils.setCurrentMillisFixed(LocalDate.now().toDateTimeAtStartOfDay().plusHours(hour).getMillis());
    }

    /** Saves the day's free slot as an activity, starts, cancels, restarts and finishes it, and submits the day. */
    @Test
    public void activityOnTheTimesheetIsStartedFinishedAndSubmitted() throws Exception {
        Timesheet sheet = sheetWithActivity();
        TimesheetActivityDisplayBean row = (TimesheetActivityDisplayBean) sheet.getListView().getAdapter().getItem(0);
        assertEquals("08:00-17:00", row.getStartTime().toString("HH:mm") + "-" + row.getEndTime().toString("HH:mm"));

        // as the jobs list's activity menu opens the form for each step; each step reaches the server
        OtherActivityFormMode[] steps = {OtherActivityFormMode.START, OtherActivityFormMode.CANCEL, OtherActivityFormMode.START,
                OtherActivityFormMode.FINISH};
        // The server status expected after each step, by position: start 300, cancel 100, start
        // again 300, finish 700.
        long[] serverStatus = {300, 100, 300, 700};
        for (int s = 0; s < steps.length; s++) {
            if (steps[s] == OtherActivityFormMode.FINISH) {
                // The finish step is taken at 18:00, after the slot's 17:00 end.
                at(18);
            }
            // The activity id and mode are passed as extras, the same way the jobs list's activity
            // menu passes them.
            Intent intent = new Intent(sheet, OtherActivity.class).putExtra("activityID", row.getActivityID()).putExtra("activityMode", steps[s]);
            Activity form = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
            form.findViewById(R.id.OKButton).performClick();
            AppTestSupport.idle(10);
            new FastSync(sheet).doSync();
            // Only the first row is read, because the sheet holds a single activity.
            assertEquals(serverStatus[s], BackOfficeServer.rows("Activities").get(0).get("Status"));
        }

        sheet.onOptionsItemSelected(new RoboMenuItem(R.id.submitTimesheet));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected value is today's date followed by T00:00:00.000.
        String today = LocalDate.now() + "T00:00:00.000";
        // Submission finishes in the background, so this idles up to 20 times until the stored
        // date matches.
        for (int i = 0; i < 20 && !today.equals(SettingsTableManager.getLastSubmittedDate()); i++) {
            AppTestSupport.idle(10);
        }
        assertEquals(today, SettingsTableManager.getLastSubmittedDate());
        assertEquals(today, BackOfficeServer.rows("Engineers").get(0).get("LastSubmittedDate"));
    }

    /** Logs in, opens the timesheet and saves the day's free slot as an activity from the form it opens. */
    static Timesheet sheetWithActivity() throws Exception {
        MainMenu menu = (MainMenu) AppTestSupport.logIn("jsmith", "1234");
        menu.menuAction(menu.findViewById(R.id.timeText));
        Timesheet sheet = (Timesheet) AppTestSupport.follow(menu);
        AppTestSupport.idle(10);
        shadowOf(sheet.getListView()).performItemClick(0); // the free working day
        save(sheet, AppTestSupport.follow(sheet));
        return sheet;
    }

    /** Presses OK on the activity form and hands its result back to the timesheet. */
    static void save(Timesheet sheet, Activity form) throws Exception {
        AppTestSupport.idle(10);
        form.findViewById(R.id.OKButton).performClick();
        AppTestSupport.idle(10);
        // The form was started for a result; its request intent, result code and data are passed
        // back as onActivityResult would receive them.
        shadowOf(sheet).receiveResult(shadowOf(sheet).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(),
                shadowOf(form).getResultIntent());
        AppTestSupport.idle(10);
    }

    /** Edits the synced activity's notes from the timesheet's row menu, then deletes it; each reaches the server. */
    @Test
    public void activityOnTheTimesheetIsEditedAndDeleted() throws Exception {
        Timesheet sheet = sheetWithActivity();
        // Syncing first gives the activity a server row, which the edit then updates.
        new FastSync(sheet).doSync();
        // Picks the row's edit entry from the context menu of position 0.
        AppTestSupport.contextItem(sheet, R.id.activityEditItem, sheet.getListView(), 0);
        Activity form = AppTestSupport.follow(sheet);
        ((EditText) form.findViewById(R.id.activityNotes)).setText("Stores run");
        save(sheet, form);
        new FastSync(sheet).doSync();
        assertEquals("Stores run", BackOfficeServer.rows("Activities").get(0).get("Notes"));

        AppTestSupport.contextItem(sheet, R.id.activityDeleteItem, sheet.getListView(), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(10);
        new FastSync(sheet).doSync();
        assertEquals(0, BackOfficeServer.rows("Activities").size());
        // The deletion is checked both on the server and in the local Activity table.
        assertEquals(0, DatabaseUtils.queryNumEntries(ApplicationContext.getContext().getDBManager().getDB(), "Activity"));
    }
}
