/*
 * These tests cover location tracking after jsmith logs in to the test server. deliver sends a GPS
 * fix to LocationUpdateBroadcastReceiver as a broadcast, in the same form the location service's
 * pending intent uses. Fixes the receiver accepts land in the local position table. A fast sync
 * then sends them to the server's PositionHistory rows and empties that local table. Another test
 * checks that login set a one-minute location alarm and queued both the location and
 * sync-controller agents.
 */
package uk.co.cytarix.android.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowLooper;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.synchronization.FastSync;
import uk.co.cytarix.android.synchronization.SyncManagerService;
import uk.co.cytarix.android.tablebeans.settings.PositionTableBean;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdateTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.logIn("jsmith", "1234");
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Delivers a fix to the receiver the way the location service's pending intent does. */
    static void deliver(double latitude, double longitude, float accuracy, long time) {
        // Latitude and longitude are in degrees, accuracy is in metres and time is epoch
        // milliseconds, as Android's Location uses them.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(time);
        Application app = RuntimeEnvironment.getApplication();
        // The LocationResult goes under the Play Services extra key, because that is where the
        // receiver reads the fix from.
        app.sendBroadcast(new Intent(app, LocationUpdateBroadcastReceiver.class).setAction(LocationUpdateBroadcastReceiver.LOCATION_UPDATES)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(fix))));
        // Runs the broadcast now, so the fix has been handled by the time deliver returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recordedPositionReachesTheStoreOnTheNextSync() throws Exception {
        deliver(51.5012, -0.1215, 8f, System.currentTimeMillis());

        // Runs the sync directly against a service set up by Robolectric, with no alarm or
        // scheduler involved.
        new FastSync(Robolectric.setupService(SyncManagerService.class), true).doSync();

        List<Map<String, Object>> positions = BackOfficeServer.rows("PositionHistory");
        assertEquals(1, positions.size());
        // The server stamps each position with the caller's employee id, which is expected to be
        // 101 for jsmith.
        assertEquals(101L, positions.get(0).get("EmployeeID"));
        assertEquals(51.5012, (Double) positions.get(0).get("Latitude"), 0.0001);
        // The sync must also clear the local positions once they have been sent.
        assertEquals(0, ApplicationContext.getContext().getDBManager().getRowCount(PositionTableBean.TABLE));
    }

    @Test
    public void loginMonitorsLocationEveryMinuteThroughTheLocationHandler() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        List<String> monitors = new ArrayList<>();
        // Keeps only the alarms whose pending intent carries MONITOR_LOCATION, and records each
        // one's target and repeat interval.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (LocationServiceHandler.MONITOR_LOCATION.equals(fired.getAction())) {
                monitors.add(fired.getComponent() + " every " + alarm.getIntervalMs());
            }
        }
        // Exactly one such alarm is expected. It targets LocationServiceHandler and repeats every
        // ServiceManager.ONE_MINUTE.
        assertEquals(Collections.singletonList(new ComponentName(RuntimeEnvironment.getApplication(), LocationServiceHandler.class)
                + " every " + ServiceManager.ONE_MINUTE), monitors);
        // The location work waits in the job scheduler beside the sync controller's, not in its place.
        List<String> pending = AppTestSupport.pendingServices();
        assertTrue(pending.toString(), pending.containsAll(Arrays.asList(SyncControllerServiceAgent.class.getName(), LocationServiceAgent.class.getName())));
    }

    @Test
    public void onlyABetterFixIsRecorded() throws Exception {
        long now = System.currentTimeMillis();
        // The first fix is recorded. The same location 5 minutes older and one with 900 m accuracy
        // both leave the table at 1 row.
        deliver(51.5012, -0.1215, 8f, now);
        deliver(51.6000, -0.2000, 8f, now - 5 * 60 * 1000);
        deliver(51.6000, -0.2000, 900f, now + 1000);
        assertEquals(1, ApplicationContext.getContext().getDBManager().getRowCount(PositionTableBean.TABLE));
        // A fix 2 s later with a tighter 5 m accuracy counts as better and adds a second row.
        deliver(51.5100, -0.1300, 5f, now + 2000);
        assertEquals(2, ApplicationContext.getContext().getDBManager().getRowCount(PositionTableBean.TABLE));
    }
}
