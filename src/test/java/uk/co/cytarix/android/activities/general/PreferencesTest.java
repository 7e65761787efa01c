/*
 * Exercises the Preferences screen and what it unlocks. The tests cover first-run setup that picks
 * the company from a live BackOfficeServer, the company list with the server down, and the
 * connection test with a local page answering its web check. They also cover SSL with a
 * certificate imported from external storage, and the database import keeping syncs blocked while
 * its confirm is open. The helpers type and click drive preference rows as a user would.
 * testConnection points the JVM's http proxy at a short-lived HttpServer for the length of the
 * check.
 */
package uk.co.cytarix.android.activities.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;
import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.permissions.PermissionsHelper;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.usewebservice.utils.MiderelVersion;
import uk.co.cytarix.android.utils.data.support.ImportDatabase;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** First run: the login is locked until the server, device name and company are set in Preferences. */
    @Test
    public void firstRunSettingsPickTheCompanyFromTheServerAndUnlockTheLogin() throws Exception {
        // Port 0 lets the server take any free port; the port it returns is the one typed into the
        // preferences below.
        int port = BackOfficeServer.start(0);
        // Granting the app's permissions up front lets Start reach the login without stopping at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHelper.PERMISSIONS);
        Activity login = AppTestSupport.follow(Robolectric.buildActivity(Start.class).setup().get());
        // With no server, device name or company yet, the login button starts disabled.
        assertFalse(login.findViewById(R.id.login).isEnabled());

        shadowOf(login).clickMenuItem(R.id.settings);
        Preferences prefs = (Preferences) AppTestSupport.follow(login);
        type(prefs, Preferences.PREF_IP_ADDRESS, "127.0.0.1");
        type(prefs, Preferences.PREF_SERVER_PORT, String.valueOf(port));
        type(prefs, Preferences.PREF_PDA_NAME, "Van 7");
        click(prefs, "company");
        Intent pick = shadowOf(prefs).getNextStartedActivityForResult().intent;
        Activity selector = Robolectric.buildActivity(CompanySelector.class, pick).setup().get();
        ListView list = selector.findViewById(android.R.id.list);
        // The company list fills in the background, so this loop polls up to 100 times with 50 ms
        // sleeps, about 5 seconds at most. Each pass idles the main looper so results posted there
        // reach the list.
        for (int i = 0; i < 100 && list.getCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Northfield Facilities", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.company_name)).getText().toString());
        shadowOf(list).performItemClick(0);
        // Robolectric does not route a result between two separately built activities, so the
        // selector's result code and intent are delivered to Preferences by hand, under the same
        // request intent.
        shadowOf(prefs).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        assertEquals("Northfield Facilities", prefs.findPreference("company").getSummary());
        // A freshly built LoginScreen finds the new settings and enables its login.
        assertTrue(Robolectric.buildActivity(LoginScreen.class).setup().get().findViewById(R.id.login).isEnabled());
    }

    /** With the server down, the company list says so, rather than showing the no-access alert. */
    @Test
    public void companyListWithTheServerDownSaysSo() throws Exception {
        AppTestSupport.startServer();
        // Starting and then stopping leaves the server settings in place with nothing listening at
        // them.
        AppTestSupport.stopServer();
        Activity selector = Robolectric.buildActivity(CompanySelector.class).setup().get();
        // idle(40) lets the failed contact attempt finish and post its toast before the toast is
        // read.
        AppTestSupport.idle(40);
        assertEquals(selector.getString(R.string.miderelServerNotContacted), ShadowToast.getTextOfLatestToast());
    }

    /** Test connection from Preferences: the web access check's page is answered here, as no internet is at hand. */
    @Test
    public void testConnectionPassesEachCheckUpToTheService() throws Exception {
        AppTestSupport.startServer();
        Activity test = testConnection(Robolectric.buildActivity(Preferences.class).setup().get());
        assertEquals(test.getString(R.string.networkTestPassed), text(test, R.id.networkResult));
        assertEquals(test.getString(R.string.webAccessTestPassed), text(test, R.id.webResult));
        assertEquals(test.getString(R.string.miderelServiceTestPassed), text(test, R.id.serviceResult));
    }

    /** SSL: the server's certificate, imported from the device's storage, passes the test connection and lets the login through over https. */
    @Test
    public void sslWithTheImportedServerCertificatePassesTheTestAndTheLogin() throws Exception {
        AppTestSupport.startServer();
        // startHttps opens a second, https port; only this port is typed in below, so the
        // connection test and the login go to it.
        int port = BackOfficeServer.startHttps(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Files.copy throws if server.cer already exists; the copied file is the entry chosen at
        // position 0 of the certificate list.
        Files.copy(Paths.get("src/main/assets/certificate/live.crt"), new File(Environment.getExternalStorageDirectory(), "server.cer").toPath());
        Preferences prefs = Robolectric.buildActivity(Preferences.class).setup().get();
        type(prefs, Preferences.PREF_SERVER_PORT, String.valueOf(port));
        click(prefs, Preferences.PREF_SERVER_SSL);
        click(prefs, "importCertificate");
        // follow returns the certificate list that the import row started.
        Activity certificates = AppTestSupport.follow(prefs);
        shadowOf((ListView) certificates.findViewById(android.R.id.list)).performItemClick(0);
        AppTestSupport.follow(certificates);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity test = testConnection(prefs);
        // The expected text carries CN=localhost, the subject of the copied certificate.
        assertEquals("SSL Certificate is present and valid.\nCN=localhost", text(test, R.id.authResult));
        assertEquals(test.getString(R.string.miderelServiceTestPassed), text(test, R.id.serviceResult));
        // The screens left while logged out send the app back to Start, whose login follows.
        shadowOf(prefs).clearNextStartedActivities();
        assertTrue(AppTestSupport.logIn("jsmith", "1234") instanceof MainMenu);
    }

    /** An export file (written here as the support export writes it) chosen in the DB import: syncs stay stopped while its confirm is up, and start again when it is refused. */
    @Test
    public void databaseImportKeepsSyncsStoppedUntilTheConfirmIsAnswered() throws Exception {
        AppTestSupport.startServer();
        // Logging in first means the database file read from getDatabasePath("Miderel") below
        // exists and holds the loaded data.
        AppTestSupport.logIn("jsmith", "1234");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File prefsXml = new File(Environment.getExternalStorageDirectory(), Preferences.MIDEREL_CUSTOM_PREFERENCES + ".xml");
        // MiderelVersion.getInstance() is concatenated, so its string form is what the file
        // records as the app version.
        Files.write(prefsXml.toPath(), ("<map><string name=\"pdaName\">Van 7</string><string name=\"pdaUserName\">jsmith</string><string name=\"miderelAPKVersion\">"
                + MiderelVersion.getInstance() + "</string></map>").getBytes());
        // The zip entries are encrypted with the password Preferences.getPasswordForEncryption
        // gives, so the import can open them.
        String password = Preferences.getPasswordForEncryption();
        AESEncrypterBC encrypter = new AESEncrypterBC();
        encrypter.init(password, 0);
        AesZipFileEncrypter export = new AesZipFileEncrypter(new File(Environment.getExternalStorageDirectory(), Preferences.EXPORT_PREFIX + "1.zip"), encrypter);
        export.add("Miderel", new FileInputStream(RuntimeEnvironment.getApplication().getDatabasePath("Miderel")), password);
        export.add(prefsXml.getName(), new FileInputStream(prefsXml), password);
        // close completes the archive before the import screen lists it.
        export.close();

        Activity imports = Robolectric.buildActivity(ImportDatabase.class).setup().get();
        // Choosing the export raises the confirm; FASTSYNC must already be blocked while that
        // dialog is showing.
        shadowOf((ListView) imports.findViewById(android.R.id.list)).performItemClick(0);
        assertTrue(SyncStatus.FASTSYNC.isBlocked());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling after No lets the unblocking posted to the main looper run before the check.
        ShadowLooper.idleMainLooper();
        assertFalse(SyncStatus.FASTSYNC.isBlocked());
    }

    /** Opens the test connection from Preferences and waits for its service line, with the web check's page answered by a local proxy. */
    private static Activity testConnection(Preferences prefs) throws Exception {
        // Binds to a free port on loopback only; a backlog of 0 makes HttpServer use the system
        // default.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", x -> {
            // Every path gets an empty 200: a length of -1 means no response body is sent.
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        web.start();
        // Java http connections made while these properties are set go through this server, so the
        // web access check gets its 200 with no internet.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(web.getAddress().getPort()));
        // The finally block clears the proxy properties and stops the server even when a step
        // throws, so later tests in the same JVM do not go through a dead proxy.
        try {
            click(prefs, "testConnect");
            Activity test = AppTestSupport.follow(prefs);
            // Up to 100 idle(1) passes wait for the service line to be filled. The screen is
            // returned even if it is still empty, and the caller's assertions then fail on it.
            for (int i = 0; i < 100 && text(test, R.id.serviceResult).isEmpty(); i++) {
                AppTestSupport.idle(1);
            }
            return test;
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            web.stop(0);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks a preference as a user taps its row. */
    public static void click(Preferences prefs, String key) {
        // The root adapter is searched for the row whose item is the very Preference object with
        // this key, and onItemClick is called with its index as a tap would do. A key with no row
        // clicks nothing, and a key matching several rows clicks each of them.
        PreferenceScreen screen = prefs.getPreferenceScreen();
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == prefs.findPreference(key)) {
                screen.onItemClick(prefs.getListView(), null, i, 0);
            }
        }
    }

    /** Opens a text preference, types the value and presses OK. */
    private static void type(Preferences prefs, String key, String value) {
        // Clicking the row opens the EditTextPreference dialog. The value is set in its EditText,
        // OK is pressed, and the looper is idled so the change is applied.
        click(prefs, key);
        ((EditTextPreference) prefs.findPreference(key)).getEditText().setText(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Requires the preference to show its stored value as its summary; any other summary fails
        // the helper.
        assertEquals(value, prefs.findPreference(key).getSummary());
    }
}
