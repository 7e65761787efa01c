package uk.co.cytarix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backoffice.BackOfficeServer;
import uk.co.cytarix.android.activities.general.Start;
import uk.co.cytarix.android.permissions.PermissionsHelper;

/**
 * Starts the program (README): the back-office stand-in on loopback, the app's server settings
 * pointed at it, and Start launched as Android would. Prints each screen it reaches; with
 * -Duser and -Dpin it logs in from the login screen and follows on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        int port = Integer.getInteger("backoffice.port", 8089);
        BackOfficeServer.start(port);
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(PermissionsHelper.PERMISSIONS);
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("serverIpAddress", "127.0.0.1").putString("serverPort", String.valueOf(port))
                    .putString("pdaName", "Van 1").putInt("companyId", 1).putString("companyName", "Northfield Facilities")
                    .putBoolean("preferencesUsed", true).commit();
            Activity screen = follow(Robolectric.buildActivity(Start.class).setup().get());
            String user = System.getProperty("user");
            if (user != null && System.getProperty("pin") != null) {
                ((TextView) screen.findViewById(R.id.username)).setText(user);
                ((TextView) screen.findViewById(R.id.pin)).setText(System.getProperty("pin"));
                screen.findViewById(R.id.login).performClick();
                follow(screen);
            }
        } finally {
            BackOfficeServer.stop();
        }
    }

    /** Waits for the screen's work, then opens each screen it starts until one starts none. */
    private static Activity follow(Activity screen) throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                i = 0;
            }
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
        return screen;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
