/*
 * These tests cover scheduled synchronisation for jsmith against the test server. startController
 * runs the sync controller in MONITOR mode, and it sets one alarm for each sync schedule, using
 * the schedule's unique id as the request code. fire finds that alarm, fires it, and passes the
 * resulting work straight to SyncManagerService.onHandleWork, just as the receiver and the job
 * scheduler would. alarms lists the request codes currently set, so a test can see whether a
 * schedule was set again after a run.
 */
package uk.co.cytarix.android.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.services.ServiceManager;
import uk.co.cytarix.android.activities.services.SyncControllerBroadcastReceiver;
import uk.co.cytarix.android.activities.services.SyncControllerService;

@RunWith(RobolectricTestRunner.class)
public class ScheduledSyncTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.logIn("jsmith", "1234");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Starts the sync controller as its agent does after login; it sets an alarm for each sync. */
    static void startController() {
        Application app = RuntimeEnvironment.getApplication();
        // The mode is passed as a string extra keyed by the Mode class's name, and the service is
        // started with one command.
        Robolectric.buildService(SyncControllerService.class,
                new Intent(app, SyncControllerService.class).putExtra(ServiceManager.Mode.class.getName(), "MONITOR")).create().startCommand(0, 1);
    }

    /**
     * Fires the schedule's alarm and runs the work that the receiver hands to the job scheduler as
     * the job scheduler runs it.
     */
    static void fire(SyncSchedule schedule) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ShadowPendingIntent pending = shadowOf(alarm.operation);
            // An alarm is matched to its schedule only by request code, so every schedule needs a
            // distinct unique id.
            if (pending.getRequestCode() == schedule.getUniqueID()) {
                alarms.fireAlarm(alarm);
                Intent fired = pending.getSavedIntent();
                // Rebuilds the work from the fired intent: the action comes from the SYNC_ACTION
                // extra, and the schedule name is copied across.
                Intent work = new Intent(app, SyncManagerService.class).setAction(fired.getStringExtra(SyncControllerBroadcastReceiver.SYNC_ACTION))
                        .putExtra("syncSchedule", fired.getStringExtra("syncSchedule"));
                Robolectric.buildService(SyncManagerService.class).create().get().onHandleWork(work);
                return;
            }
        }
        // Fails the test if the controller set no alarm for this schedule.
        throw new AssertionError("No alarm set for " + schedule);
    }

    /** Request codes of the alarms now set. */
    static List<Integer> alarms() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return codes;
    }

    @Test
    public void scheduledFastSyncBringsANewJobIntoTheLocalDatabase() throws Exception {
        Map<String, Object> job = new LinkedHashMap<>(BackOfficeServer.rows("Jobs").get(0));
        job.put("JobID", 1012L);
        job.put("ToDo", "Radiator cold in office 3");
        job.put("RecordModified", "2030-01-01T08:00:00");
        BackOfficeServer.rows("Jobs").add(job);
        // The session copy keeps the first session's other fields and points them at job 1012, so
        // the new job gets a visit like the first one.
        Map<String, Object> session = new LinkedHashMap<>(BackOfficeServer.rows("Sessions").get(0));
        session.put("JobID", 1012L);
        session.put("RecordModified", "2030-01-01T08:00:00");
        BackOfficeServer.rows("Sessions").add(session);

        startController();
        fire(SyncSchedule.FAST);

        // The fast sync must have written the new job into the local Jobs table.
        Cursor c = ApplicationContext.getContext().getDBManager().execSQLForResult("SELECT ToDo FROM Jobs WHERE JobID = ?", new String[] { "1012" });
        c.moveToFirst();
        assertEquals("Radiator cold in office 3", c.getString(0));
        c.close();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        shadowOf(notifications).getAllNotifications().forEach(n -> texts.add(n.extras.getString(Notification.EXTRA_TEXT)));
        // Each notification's text is collected, and one must announce exactly one new job.
        assertTrue(texts.toString(), texts.contains("1 new job"));
    }

    @Test
    public void fastSyncIsSetAgainAfterARunButNotWhenAccessIsRefused() {
        startController();
        fire(SyncSchedule.FAST);
        // After a normal run, the fast schedule's alarm is among those set.
        assertTrue(alarms().contains(SyncSchedule.FAST.getUniqueID()));
        // Disabling the engineer makes the stub's Authenticate refuse access with 3, and after
        // that run the fast alarm is not set again.
        BackOfficeServer.rows("Engineers").get(0).put("Disabled", true);
        fire(SyncSchedule.FAST);
        assertFalse(alarms().contains(SyncSchedule.FAST.getUniqueID()));
    }
}
