/*
 * Shows the last web service error from ApplicationContext.serverStatus on a title-less screen
 * with one button. Flags read at creation decide what pressing the button does. It may clear the
 * stored password. When the app must terminate, it also clears the last activity, broadcasts a
 * stop to the location service and reopens the Start screen before closing.
 */
package uk.co.cytarix.android.exceptions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.general.Start;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.utils.valueobjects.AppVariables;

public class WebServiceErrorMessageActivity extends MiderelActivity {

    private static final String TAG = "WebServiceErrorMessageActivity";

    private String displayMessage = "";

    /**
     * Both flags are copied once in onCreate, so later changes to serverStatus do not affect this
     * screen.
     */
    private boolean clearPassword = false;
    private boolean terminateApp = false;
	private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {

	Log.d(TAG, "Starting Web Service Error display activity");

	super.onCreate(savedInstanceState);

	context = this;

	displayMessage = ApplicationContext.serverStatus.getLastErrorMessage();
	clearPassword = ApplicationContext.serverStatus.isClearPassword();
	terminateApp = ApplicationContext.serverStatus.isTerminateApp();

	this.requestWindowFeature(Window.FEATURE_NO_TITLE);

	setContentView(R.layout.webserviceerrormessage);
	Button OKButton = (Button) findViewById(R.id.wsem2);

	TextView tv = (TextView) findViewById(R.id.wsem1);

	// Three leading newlines push the message down within the TextView.
	displayMessage = "\n\n\n"+displayMessage;
	tv.setText(displayMessage);
	OKButton.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {

		// Marks the error handled before any closing or navigation.
		ApplicationContext.serverStatus.lastErrorProcessed();

		// finish() only schedules the close, so the steps below still run; when terminating,
		// doFinish closes the screen after starting Start.
		if(!terminateApp){
			finish();  // close this activity
		}

		clearPassword();

		stopApplication();

		doFinish();

	    }
	});
    }

    /**
     * Does nothing unless terminateApp was set; otherwise it clears the last activity and
     * broadcasts the stop action through the application context.
     */
    private void stopApplication() {
	if (terminateApp) {
	    // Send broadcast to the service handler to stop the location service

		Preferences.clearLastActivity();

	    Context ac = ApplicationContext.getContext();
	    Intent intent = new Intent();
	    intent.setAction("uk.co.cytarix.android.activities.services.ServiceHandler.STOP_LOCATION_SERVICE");
	    ac.sendBroadcast(intent);
	}
    }

    /**
     * Clears the stored password only when serverStatus asked for it.
     */
    private void clearPassword() {
	if (clearPassword) {
	    // Clear Password
	    AppVariables appVar = AppVariables.getInstance();
	    appVar.clearPassword();
	}

    }

    private void doFinish() {

    	if (terminateApp) {
    		// Go back to start screen
    		Intent i = new Intent(context, Start.class);
    		context.startActivity(i);
    	}
    	finish();
    }

}
