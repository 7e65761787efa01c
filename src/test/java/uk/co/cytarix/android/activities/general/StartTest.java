/*
 * Checks that the Start screen launches the login screen and finishes itself. It also checks that
 * a login screen built from that same intent shows user name and PIN fields and a visible login
 * button.
 */
package uk.co.cytarix.android.activities.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.cytarix.android.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensTheLoginScreen() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // Building from the captured intent runs the login screen just as Start launched it.
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class, next).setup().get();
        assertTrue(login.findViewById(R.id.username) instanceof EditText);
        assertTrue(login.findViewById(R.id.pin) instanceof EditText);
        View button = login.findViewById(R.id.login);
        assertTrue(button instanceof Button && button.isShown());
    }
}
