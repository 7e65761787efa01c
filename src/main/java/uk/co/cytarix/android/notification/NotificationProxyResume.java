/*
 * Trampoline activity behind several notifications. On start it sends a logged-out user to
 * LoginScreen. Otherwise it opens the target named by the NOTIFY_RECEIVER extra, which is either
 * the data-saver settings screen or an activity class loaded by name, and finishes itself once
 * that target is started.
 */
package uk.co.cytarix.android.notification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import uk.co.cytarix.android.activities.general.LoginScreen;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;

public class NotificationProxyResume extends MiderelActivity {
	private static final String TAG = NotificationProxyResume.class.getSimpleName();
	public static final String NOTIFY_RECEIVER = "notifyReceiver";
	Intent i;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent startIntent = getIntent();
		
		Log.d(TAG,"OnCreate");
		// Login is checked first, so the receiver extra is ignored until the user is logged in.
		if (!Preferences.isLoggedIn()) {
			i = new Intent(this, LoginScreen.class);
			startActivity(i);
			finish();
		}
		else {
			Log.d(TAG,"Logged in");
			String className = startIntent.getStringExtra(NOTIFY_RECEIVER);
			Log.d(TAG,"Receiving class = " + className);

			// A String constant's class name is "java.lang.String". MiderelDataSaverNotification
			// puts the same value in the extra, so it marks a request for the data-saver settings
			// screen.
			if (className.equalsIgnoreCase((Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS.getClass().getName()))){
				i = new Intent();
				i.setAction(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// The package URI points the settings screen at this app's own entry.
				i.setData(Uri.parse("package:" + getPackageName()));
				startActivity(i);
				finish();
			}
			else {
				try {
					// Any fully qualified activity class in the app can be named here, and a name
					// that cannot be loaded becomes a MiderelRuntimeException.
					i = new Intent(this, (Class.forName(className)));
					startActivity(i);
					finish();
				}
				catch (ClassNotFoundException ce) {
					throw new MiderelRuntimeException("Class not found for handling notification : " + className);
				}
			}


		}
	}
}
