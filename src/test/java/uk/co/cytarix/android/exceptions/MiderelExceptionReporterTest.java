/*
 * Reports an exception from a login screen that has only been created, then waits until its
 * ErrorLog row is marked sent to the test server. After that it finds the notification raised for
 * the error and opens its content intent as an AndroidExceptionReport screen, checking the message
 * shown there. The polling loop comes first because sending happens in the background and the Sent
 * column changes only after the server accepts the error.
 */
package uk.co.cytarix.android.exceptions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.AndroidExceptionReport;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.LoginScreen;

@RunWith(RobolectricTestRunner.class)
public class MiderelExceptionReporterTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** A reported error is sent to the server's error log and its notification opens the crash report. */
    @Test
    public void reportedErrorIsLoggedOnTheServerAndShownInTheCrashReport() throws Exception {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).create().get();
        // Creating the screen is enough to report from; it does not need to be started or shown.
        screen.reportException(new IllegalStateException("boom"));

        int sent = 0;
        // Polls up to 100 times at 50 ms (about 5 s), idling the main looper each time, until Sent
        // reads 1.
        for (int i = 0; i < 100 && sent == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            Cursor c = ApplicationContext.getContext().getDBManager()
                    .execSQLForResult("SELECT Sent FROM ErrorLog WHERE ErrorMessage = ?", new String[] {"boom"});
            // A row that does not exist yet counts as 0, so the loop keeps waiting.
            sent = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
        }
        assertEquals(1, sent);

        Intent open = null;
        for (Notification n : shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            Intent i = shadowOf(n.contentIntent).getSavedIntent();
            // Keeps the intent whose EXCEPTION extra is "boom". If no notification matches, open
            // stays null.
            open = "boom".equals(i.getStringExtra(AndroidExceptionReport.EXCEPTION)) ? i : open;
        }
        Activity report = Robolectric.buildActivity(AndroidExceptionReport.class, open).setup().get();
        // The report screen adds a fixed lead-in before the exception's message.
        assertEquals("An unexpected error has occurred: boom", ((TextView) report.findViewById(R.id.message)).getText().toString());
    }
}
