/*
 * Drives the engineer's jobs list through Robolectric with the Joda clock fixed to a chosen hour
 * today, checking both the on-screen state and the back office rows that the sync writes. Each
 * test first calls openJobsList, which logs in, fixes the clock and fills the shared list field
 * that every helper reads. choose taps a job row, picks an entry from the menu that opens and
 * returns the activity it starts. assertStep hands that step's result back to the list by hand,
 * then compares the local status before and after a refresh with the server's status. tearDown
 * puts the system clock back, because openJobsList fixed it.
 */
package uk.co.cytarix.android.activities.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.OI.calendarpicker.contract.CalendarPickerConstants;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.wheels.TimeWheel;

/** jsmith's jobs list, a job's detail tabs and the visit steps, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class JobsListTest {

    /**
     * Set only by openJobsList; choose, assertStep, refresh, statusShown and jobsShown all read
     * it, so each test must open the list first.
     */
    private JobsList list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
        // Undoes the fixed clock from openJobsList so that later tests in the same JVM see real
        // time again.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void listShowsTheEngineersJobsWithDetailTabsAndSorts() throws Exception {
        // With the clock at 07:00 the list shows three jobs, which the title's count of 3 also
        // reflects.
        openJobsList(7);
        assertEquals("Jobs (3)", ((TextView) list.findViewById(R.id.screentitle)).getText().toString());
        assertEquals("1001 1002 1003", jobsShown());
        // The sync told the server that the newly notified visit was received.
        assertEquals("230", BackOfficeServer.read("Sessions", "Status", "JobID", 1001));

        // The detail screen's tabs are read by index: 0 for the site, 1 for the description, 2 for
        // the equipment.
        TabHost tabs = ((JobDetailScreen) choose(1001, R.string.jobDetails)).getTabHost();
        // tabText joins separate views with spaces, so the newlines here come from inside one
        // view's text.
        assertTrue(tabText(tabs, 0).contains("Riverside Surgery 12 River Road\nEastbridge\nEB1 4RS Helen Green"));
        assertTrue(tabText(tabs, 1).contains("Annual boiler service"));
        assertTrue(tabText(tabs, 2).contains("EQ-401 B1 Acme Boiler X200 X200-7781"));

        // The sort menu is a support-library AlertDialog, while the row menu that choose reads is
        // android.app.AlertDialog.
        shadowOf(list).clickMenuItem(R.id.joblistmenusortby);
        ListView sorts = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 is the third sort option, and it reverses the order to 1003 1002 1001.
        sorts.performItemClick(sorts.getChildAt(2), 2, 2);
        AppTestSupport.idle(20);
        assertEquals("1003 1002 1001", jobsShown());
    }

    @Test
    public void visitStepsSaveLocallyAndReachTheServer() throws Exception {
        openJobsList(7);
        Activity accept = choose(1003, R.string.accept);
        accept.findViewById(R.id.OKButton).performClick();
        // Accepting moves the job to 250, both locally and on the server.
        assertStep(accept, "250", "250");
        // The accept screen was left at its default ETA, and the server stored an estimate at
        // 09:00 while the clock read 07:00.
        assertTrue(BackOfficeServer.read("Sessions", "ArrivalTimeEstimated", "JobID", 1003).contains("T09:00"));

        // The engineer types the ETA in place of having the back office work it out.
        StartTravel travel = (StartTravel) choose(1003, R.string.startTravel);
        // etaUpdate is clicked before the time button, then the time wheel dialog is set to 10:30
        // and confirmed.
        travel.findViewById(R.id.etaUpdate).performClick();
        travel.findViewById(R.id.eta).findViewById(R.id.timeButton).performClick();
        TimeWheel eta = (TimeWheel) ShadowDialog.getLatestDialog();
        eta.setTime(new LocalTime(10, 30));
        eta.findViewById(R.id.okButton).performClick();
        // ok is called directly with a null view, in place of a button click.
        travel.ok(null);
        assertStep(travel, "300", "300");
        assertTrue(BackOfficeServer.read("Sessions", "ArrivalTimeEstimated", "JobID", 1003).contains("T10:30"));

        Activity cancelTravel = choose(1003, R.string.cancelTravel);
        cancelTravel.findViewById(R.id.OKButton).performClick();
        // Cancelling travel takes the status back from 300 to 250.
        assertStep(cancelTravel, "250", "250");

        travel = (StartTravel) choose(1003, R.string.startTravel);
        // This time no ETA is typed, so the trip starts with the screen's defaults.
        travel.ok(null);
        assertStep(travel, "300", "300");
        ArriveOnSite arrive = (ArriveOnSite) choose(1003, R.string.arrivedOnSite);
        arrive.ok(null);
        assertStep(arrive, "400", "400");
        // TimeOn1 records the arrival at the fixed clock time of 07:00.
        assertTrue(BackOfficeServer.read("Sessions", "TimeOn1", "JobID", 1003).contains("T07:00"));

        Activity cancelArrival = choose(1003, R.string.cancelArrival);
        cancelArrival.findViewById(R.id.OKButton).performClick();
        assertStep(cancelArrival, "250", "250");
        // Cancelling the arrival takes the status back to 250 and clears TimeOn1 on the server.
        assertNull(BackOfficeServer.read("Sessions", "TimeOn1", "JobID", 1003));
    }

    /** A time picked on the accept screen is kept when the engineer then picks the date from the calendar. */
    @Test
    public void acceptKeepsThePickedTimeWhenTheDateIsPicked() throws Exception {
        openJobsList(7);
        // The screen is rebuilt from the intent that choose produced, through a controller, so
        // that the test can drive its lifecycle by hand.
        ActivityController<AcceptJob> screen = Robolectric.buildActivity(AcceptJob.class, choose(1003, R.string.accept).getIntent()).setup();
        AcceptJob accept = screen.get();
        accept.findViewById(R.id.timeButton).performClick();
        TimeWheel wheel = (TimeWheel) ShadowDialog.getLatestDialog();
        wheel.setTime(new LocalTime(14, 0));
        wheel.findViewById(R.id.okButton).performClick();
        accept.findViewById(R.id.dateButton).performClick();
        Intent calendar = shadowOf(accept).getNextStartedActivity();
        // Takes the screen through stop and restart, as the calendar activity covering it would,
        // so the result arrives after the screen has been restarted.
        screen.pause().stop().restart().start(); // the calendar covered the screen
        LocalDate picked = LocalDate.now().plusDays(1);
        // The calendar's result carries the date as LocalDate.toString, for example 2024-05-02.
        shadowOf(accept).receiveResult(calendar, Activity.RESULT_OK, new Intent().putExtra(
                CalendarPickerConstants.CalendarDatePicker.IntentExtras.INTENT_EXTRA_DATETIME, picked.toString()));
        screen.resume();
        // The chosen date is combined with the 14:00 picked earlier; if the time were lost on
        // restart, this would not match.
        assertEquals(picked.toLocalDateTime(new LocalTime(14, 0)), accept.eta);
    }

    @Test
    public void acceptWithAnEtaInThePastIsRefused() throws Exception {
        // At 10:00, job 1001's ETA is in the past, so accepting is refused.
        openJobsList(10);
        Activity accept = choose(1001, R.string.accept);
        accept.findViewById(R.id.OKButton).performClick();
        AppTestSupport.idle(20);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.etaPast), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // The accept screen stays open after the refusal.
        assertFalse(accept.isFinishing());
        refresh();
        // After a refresh both the local and the server status are still 230.
        assertEquals("230", statusShown(1001));
        assertEquals("230", BackOfficeServer.read("Sessions", "Status", "JobID", 1001));
    }

    /** Logs in as jsmith at the given hour today and opens the jobs list from the main menu. */
    private void openJobsList(int hour) throws Exception {
        // toDate converts the local date-time through the default time zone, so the fixed instant
        // is that hour on the device's clock.
        DateTimeUtils.setCurrentMillisFixed(LocalDate.now().toLocalDateTime(new LocalTime(hour, 0)).toDate().getTime());
        Activity menu = AppTestSupport.logIn("jsmith", "1234");
        menu.findViewById(R.id.jobs).performClick();
        // follow returns the activity that the menu started, which here is the jobs list.
        list = (JobsList) AppTestSupport.follow(menu);
        AppTestSupport.idle(40);
    }

    /** Taps the job's row and picks the entry from the menu that opens, returning the screen it starts. */
    private Activity choose(int jobId, int entry) throws Exception {
        ListView rows = list.getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (((JobDisplayBean) rows.getItemAtPosition(i)).getJobID() == jobId) {
                // getChildAt counts only laid-out rows, so the position is offset by the first
                // visible row; the tall h1600dp screen keeps every row laid out.
                rows.performItemClick(rows.getChildAt(i - rows.getFirstVisiblePosition()), i, i);
            }
        }
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Entries are matched by their string resource text against each item's toString.
            if (list.getString(entry).equals(menu.getItemAtPosition(i).toString())) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        return AppTestSupport.follow(list);
    }

    /** Returns the finished step to the list, checks the local status, refreshes and checks the server's. */
    private void assertStep(Activity step, String local, String server) throws Exception {
        // The step must finish on its own; the test then delivers its result code and intent to
        // the list, keyed by the step's own intent.
        AppTestSupport.idle(40);
        assertTrue(step.isFinishing());
        shadowOf(list).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
        AppTestSupport.idle(10);
        // Checked before the refresh, so this is the status the list saved locally from the step's
        // result.
        assertEquals(local, statusShown(1003));
        refresh();
        assertEquals(server, BackOfficeServer.read("Sessions", "Status", "JobID", 1003));
        // Checked again after the refresh to show that the server's reply did not change the local
        // status.
        assertEquals(local, statusShown(1003));
    }

    private void refresh() throws Exception {
        shadowOf(list).clickMenuItem(R.id.joblistmenurefresh);
        AppTestSupport.idle(100);
    }

    /**
     * Returns the status code of the job's row as text, or null if the adapter holds no row with
     * that id.
     */
    private String statusShown(int jobId) {
        for (int i = 0; i < list.getOtherActivityListAdapter().getCount(); i++) {
            JobDisplayBean job = (JobDisplayBean) list.getOtherActivityListAdapter().getItem(i);
            if (job.getJobID() == jobId) {
                return String.valueOf(job.getSessionTableBean().getSessionStatus().getCode());
            }
        }
        return null;
    }

    /**
     * Builds the job ids in adapter order, separated by spaces, for example "1001 1002 1003".
     */
    private String jobsShown() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getOtherActivityListAdapter().getCount(); i++) {
            ids.append(i == 0 ? "" : " ").append(((JobDisplayBean) list.getOtherActivityListAdapter().getItem(i)).getJobID());
        }
        return ids.toString();
    }

    private static String tabText(TabHost tabs, int tab) throws Exception {
        tabs.setCurrentTab(tab);
        AppTestSupport.idle(10);
        StringBuilder text = new StringBuilder();
        collect(tabs.getCurrentView(), text);
        return text.toString().trim();
    }

    /**
     * Walks the view tree depth first, adding a space before each TextView's text; views that are
     * neither text nor groups add nothing, and tabText trims the leading space.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(' ').append(((TextView) view).getText());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

}
