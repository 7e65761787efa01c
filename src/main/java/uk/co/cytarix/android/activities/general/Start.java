/*
 * A launcher activity with no screen of its own. Its onCreate starts the login screen and then
 * finishes.
 */
package uk.co.cytarix.android.activities.general;

import android.content.Intent;
import android.os.Bundle;

import uk.co.cytarix.android.baseclasses.MiderelActivity;

/**
 * The launcher. It only forwards to the login screen and then closes, so the screens that return
 * here start the application over from the login.
 */
public class Start extends MiderelActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LoginScreen.class));
        // Finishing removes this activity from the back stack, so back from the login does not
        // return here.
        finish();
    }
}
