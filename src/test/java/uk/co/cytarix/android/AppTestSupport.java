/*
 * Test helpers that drive the app under Robolectric against a local back-office server.
 * startServer writes the first-run preferences that point at it, and logIn and follow step from
 * screen to screen by polling for started intents. The remaining helpers open a job's parts tab,
 * list queued scheduler work and fire context menu items. startServer has to run before any screen
 * is built, because it writes the address and port the app will use, and stopServer ends the run.
 */
package uk.co.cytarix.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.activities.general.LoginScreen;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.jobs.JobCompleteScreen;
import uk.co.cytarix.android.activities.jobs.JobsList;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.parts.SessionPartsList;
import uk.co.cytarix.android.permissions.PermissionsHelper;

/**
 * Shared by the tests: the back-office stand-in on loopback with the settings a user gives on the
 * first run (server, device name, company), and the screens a user goes through.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the server stand-in from its seed and points the app's settings at it. */
    public static void startServer() throws Exception {
        // The port that start returns is the one recorded below, together with the loopback
        // address.
        int port = BackOfficeServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission in PermissionsHelper.PERMISSIONS, so permission checks in the
        // screens pass without a prompt.
        shadowOf(app).grantPermissions(PermissionsHelper.PERMISSIONS);
        // commit rather than apply, so the values are stored before the method returns and the
        // first screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Preferences.PREF_IP_ADDRESS, "127.0.0.1")
                .putString(Preferences.PREF_SERVER_PORT, String.valueOf(port)).putString(Preferences.PREF_PDA_NAME, "Van 7").commit();
        // A second, private preferences file holds the company id and name and the used flag.
        app.getSharedPreferences(Preferences.MIDEREL_CUSTOM_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(Preferences.PREF_COMPANY_ID, 1).putString(Preferences.PREF_COMPANY_NAME, "Northfield Facilities")
                .putBoolean(Preferences.PREF_USED_FLAG, true).commit();
    }

    /** Lets tab screens start their tabs' screens. */
    public static void allowTabScreens() throws Exception {
        // Android runs a tab's screen through ActivityThread, which asks the system context whether the intent is
        // an SDK sandbox one; Robolectric gives it no system context and its package manager cannot answer.
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        Object packages = base.getPackageManager();
        // Reflection swaps the package manager's mPM for a dynamic proxy. The proxy answers
        // getSdkSandboxPackageName itself and forwards every other call to the original object.
        Field pm = packages.getClass().getDeclaredField("mPM");
        pm.setAccessible(true);
        Object real = pm.get(packages);
        Class<?> type = Class.forName("android.content.pm.IPackageManager");
        pm.set(packages, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, m, a) -> "getSdkSandboxPackageName".equals(m.getName()) ? "" : m.invoke(real, a)));
        // ActivityThread's system context is then set to the application's base context, whose
        // package manager now carries the proxy.
        Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
        Field system = thread.getClass().getDeclaredField("mSystemContext");
        system.setAccessible(true);
        system.set(thread, base);
    }

    public static void stopServer() {
        BackOfficeServer.stop();
    }

    /** Logs in from the login screen, as a user would, and returns the screen that follows. */
    public static Activity logIn(String user, String pin) throws Exception {
        // setup takes the activity through create, start and resume, so its views exist before the
        // fields are filled.
        Activity login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((TextView) login.findViewById(R.id.username)).setText(user);
        ((TextView) login.findViewById(R.id.pin)).setText(pin);
        // performClick on a disabled view does nothing, so this assertion turns that case into a
        // clear failure.
        assertTrue("the login button is disabled", login.findViewById(R.id.login).isEnabled());
        login.findViewById(R.id.login).performClick();
        return follow(login);
    }

    /** Lets the screens' tasks finish and the main looper run, for the given rounds of 50 ms. */
    public static void idle(int rounds) throws Exception {
        // Each round drains the main looper once, then sleeps 50 ms so background threads can post
        // more work; 40 rounds are about two seconds.
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Runs the screen's work until it starts another screen, opens that one and returns it. */
    public static Activity follow(Activity screen) throws Exception {
        // started returns null when its polling runs out, and then the same screen is returned.
        Intent next = started(screen);
        if (next != null) {
            // The class comes from the intent's explicit component, so the intent needs one.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed to buildActivity, so the new screen sees the extras the old one
            // put into it.
            return Robolectric.buildActivity(type, next).setup().get();
        }
        return screen;
    }

    /**
     * The parts tab of the first job in the engineer's jobs list, inside the job's tab screen, its
     * parent. Only the tab host is set up (embedded tab screens can't start here), so the tab starts
     * other screens through its parent.
     */
    public static SessionPartsList partsTab(Activity menu) throws Exception {
        // The jobs list gets 40 idle rounds to fill its adapter before its first item is read.
        JobsList jobs = Robolectric.buildActivity(JobsList.class).setup().get();
        idle(40);
        // The first job's display bean goes under the extra "job", and both the tab screen and the
        // parts tab are built from this intent.
        Intent job = new Intent(menu, SessionPartsList.class).putExtra("job", (JobDisplayBean) jobs.getOtherActivityListAdapter().getItem(0));
        // get without setup leaves the tab screen uncreated; only its content view is set, which
        // gives it a window and layout.
        JobCompleteScreen tabs = Robolectric.buildActivity(JobCompleteScreen.class, job).get();
        tabs.setContentView(R.layout.validating_tab_content);
        ActivityController<SessionPartsList> controller = Robolectric.buildActivity(SessionPartsList.class, job);
        // The parent is set before setup, so the tab already has it while being created, and
        // RealDialogShadows returns a parent set this way from getParent.
        shadowOf(controller.get()).setParent(tabs);
        return controller.setup().get();
    }

    /** Runs the screen's work until it starts something and returns that intent, or null if it starts nothing. */
    public static Intent started(Activity screen) throws Exception {
        // Up to 300 rounds of 50 ms, about 15 seconds, before giving up.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity also removes the intent from the shadow's queue, so each
            // started screen is returned only once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The class names of the services whose work waits in the job scheduler. */
    public static List<String> pendingServices() {
        List<String> pending = new ArrayList<>();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Records the class name of each pending job's service component.
            pending.add(job.getService().getClassName());
        }
        return pending;
    }

    /** Picks an item of the context menu that a long press on the list's row at the position opens. */
    public static void contextItem(Activity screen, int item, final ListView list, final int position) {
        // getMenuInfo is overridden to give the menu info a long press would give: the list as
        // target view, the position, and a row id of 0.
        screen.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list, position, 0);
            }
        });
    }
}
