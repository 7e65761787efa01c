/*
 * A single test used as a launcher. It starts the server, follows Start to the first screen that
 * screen opens and prints its visible text. When asked, it logs in through system properties and
 * prints the next screen, and it always stops the server at the end.
 */
package uk.co.cytarix.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.cytarix.android.activities.general.Start;

/**
 * Starts the program (README): the back-office stand-in on loopback, the app's first-run settings
 * pointed at it, and Start launched as Android would. Prints each screen it reaches; with -Duser
 * and -Dpin it logs in from the login screen and prints the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServer();
        try {
            print(AppTestSupport.follow(Robolectric.buildActivity(Start.class).setup().get()));
            // Login only runs when -Duser is given; a missing -Dpin means an empty pin.
            if (System.getProperty("user") != null) {
                print(AppTestSupport.logIn(System.getProperty("user"), System.getProperty("pin", "")));
            }
        } finally {
            AppTestSupport.stopServer();
        }
    }

    /**
     * Prints the class name, then walks the decor view, so text anywhere in the window is printed,
     * not only in the content area.
     */
    private static Activity print(Activity screen) {
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        return screen;
    }

    private static void print(View view) {
        // An invisible or gone view is skipped along with all its children, so nothing inside a
        // hidden container prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with non-empty text are printed, which also covers buttons and edit
        // fields as TextView subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
