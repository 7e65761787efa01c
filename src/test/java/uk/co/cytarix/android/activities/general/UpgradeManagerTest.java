/*
 * Checks the upgrade path when the back office is seeded to offer a newer client than this app.
 * Login stops at the upgrade screen. Postponing finishes the screen and leaves an alarm whose
 * intent reopens it. Update Now then saves the package to external storage and asks the installer
 * to open it. The seed and package reach the back office through system properties, which the
 * tear-down clears so later tests see the defaults.
 */
package uk.co.cytarix.android.activities.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
        System.clearProperty("backoffice.seed");
        System.clearProperty("backoffice.client");
    }

    /** The server offers a newer client than 7.0.0.4: login stops at the upgrade screen, whose Update Now hands the package to the installer. */
    @Test
    public void newerClientOnTheServerOpensTheUpgradeScreenInsteadOfTheMenu() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        // The text replaced must match the seed exactly. Otherwise the seed still offers the
        // current version and login goes to the menu instead.
        Files.writeString(seed, Files.readString(Paths.get("stubs/backoffice/seed.json")).replace("\"Latest\": \"7.0.0.4\"", "\"Latest\": \"7.0.1.0\""));
        System.setProperty("backoffice.seed", seed.toString());
        Path client = Files.createTempFile("client", ".apk");
        Files.writeString(client, "client package 7.0.1.0");
        System.setProperty("backoffice.client", client.toString());
        // The properties are set before the server starts, so it starts with the altered seed and
        // package.
        AppTestSupport.startServer();

        Activity upgrade = AppTestSupport.logIn("jsmith", "1234");
        assertEquals(UpgradeManager.class, upgrade.getClass());
        assertEquals("Login failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(Preferences.anUpgradeExists());

        upgrade.findViewById(R.id.cancelButton).performClick();
        assertTrue(upgrade.isFinishing());

        // The postponed upgrade's alarm opens the screen again; Update Now downloads the package for the installer.
        AlarmManager alarms = (AlarmManager) upgrade.getSystemService(Context.ALARM_SERVICE);
        // The alarm holds a pending intent, and the intent saved in it rebuilds the upgrade
        // screen.
        Intent prompt = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        Activity again = Robolectric.buildActivity(UpgradeManager.class, prompt).setup().get();
        again.findViewById(R.id.OKButton).performClick();
        Intent install = AppTestSupport.started(again);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file holds exactly the text written to the temp package, so it came from the
        // server.
        assertEquals("client package 7.0.1.0", Files.readString(Paths.get(Environment.getExternalStorageDirectory().getPath(),
                "Miderel/install/MiderelEngineerPDAClient.apk")));
    }
}
