/*
 * Drives the login screen end to end against a server that is started before each test and stopped
 * after it. A known engineer lands on MainMenu with the welcome and counts filled in. A wrong PIN
 * stays on LoginScreen with a toast. An expired password is changed through its dialog, and
 * afterwards only the new one logs in. Successive engineers on one login screen each accept a data
 * reset and then log in as themselves.
 */
package uk.co.cytarix.android.activities.general;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void knownEngineerReachesTheMainMenu() throws Exception {
        // logIn returns whatever screen follows the login, so checking its class tells success
        // (MainMenu) apart from refusal (LoginScreen).
        Activity next = AppTestSupport.logIn("jsmith", "1234");
        assertEquals(MainMenu.class, next.getClass());
        // the statuses come from the initial load into the local DB: jobs 1001 and 1002 are due today
        assertEquals("Welcome, John Smith", text(next, R.id.welcome));
        assertEquals("2 outstanding jobs", text(next, R.id.jobs));
        assertEquals("1 new message", text(next, R.id.messages));
    }

    @Test
    public void wrongPinIsRefusedAndShown() throws Exception {
        Activity next = AppTestSupport.logIn("jsmith", "9999");
        assertEquals(LoginScreen.class, next.getClass());
        // The refusal shows only as a toast, so the latest toast's text is compared.
        assertEquals("The user name or password is not valid.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredPasswordIsChangedOnTheServerAndTheNewOneLogsIn() throws Exception {
        Activity login = AppTestSupport.logIn("bkhan", "2468");
        assertEquals("Your password has expired.", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogOldPassword)).setText("2468");
        ((EditText) dialog.findViewById(R.id.dialogPassword)).setText("1357");
        ((EditText) dialog.findViewById(R.id.dialogConfirmPassword)).setText("1357");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // follow(login) returns the screen the login starts once the password dialog's OK has been
        // pressed.
        assertEquals(MainMenu.class, AppTestSupport.follow(login).getClass());

        // The old PIN is now refused and the new one accepted, so the change held beyond this one
        // login.
        assertEquals(LoginScreen.class, AppTestSupport.logIn("bkhan", "2468").getClass());
        assertEquals(MainMenu.class, AppTestSupport.logIn("bkhan", "1357").getClass());
    }

    /** Each new engineer on the same login screen accepts the reset of the last one's data and logs in as themselves. */
    @Test
    public void eachNewEngineerOnTheSameScreenIsResetToAndLoggedIn() throws Exception {
        AppTestSupport.logIn("jsmith", "1234");
        // One LoginScreen is built and reused by both resetTo calls, so the second engineer logs
        // in on the screen the first reset left behind.
        Activity login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        assertEquals("Welcome, Anita Patel", text(resetTo(login, "apatel", "5678"), R.id.welcome));
        assertEquals("Welcome, Lee Wong", text(resetTo(login, "lwong", "2468"), R.id.welcome));
    }

    /** Logs in on the given screen, accepts the database reset and its notice, and returns the screen that follows. */
    private static Activity resetTo(Activity login, String user, String pin) throws Exception {
        ((TextView) login.findViewById(R.id.username)).setText(user);
        ((TextView) login.findViewById(R.id.pin)).setText(pin);
        login.findViewById(R.id.login).performClick();
        // idle(40) gives the login's work time to run before the reset dialog is looked up as the
        // latest dialog.
        AppTestSupport.idle(40);
        for (int i = 0; i < 2; i++) { // the reset, then its notice
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling after each OK lets the next dialog, the notice after the reset, become the
            // latest one before the loop presses it.
            AppTestSupport.idle(1);
        }
        return AppTestSupport.follow(login);
    }

    private static String text(Activity screen, int id) {
        // Casts to TextView, so the id must name a TextView on the given screen, or a
        // ClassCastException or NullPointerException follows.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
