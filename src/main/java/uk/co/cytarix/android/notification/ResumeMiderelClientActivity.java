/*
 * Opened from the online-status notification, it returns the user to the activity recorded in
 * Preferences and passes along any saved extras. If nothing is recorded, it starts cleanly at
 * Start instead. It finishes right after starting the target, so it does not stay in the back
 * stack.
 */
package uk.co.cytarix.android.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.general.Start;

public class ResumeMiderelClientActivity extends Activity {

	private static final String TAG = "ResumeMiderelClientActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "on create");
		String lastActivity = Preferences.getLastActivity();
		Bundle lastIntentExtras = Preferences.getLastIntentBundle();
		Log.d(TAG,"Last activity recorded = "  + lastActivity);
		// An empty name means nothing was recorded. The record is cleared, and Start is launched
		// with CLEAR_TOP, SINGLE_TOP and NEW_TASK so that an existing Start is brought to the top
		// rather than stacked again.
		if (lastActivity.length() == 0) {
			Log.d(TAG,"clean start required");
			// last activity empty - clean start
			Preferences.clearLastActivity();
			Intent i = new Intent(this, Start.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
				);
			startActivity(i);
			finish();
		} else {
			Intent i = new Intent();
			
			Log.d(TAG,"resume start required - using : " + classToResume(lastActivity));
			i.setClassName(this, classToResume(lastActivity));
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			if (lastIntentExtras != null){	
				i.putExtras(lastIntentExtras);
			}
		
			startActivity(i);
			finish();
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "on resume");

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "on new intent");
	}


	/**
	 * Maps a recorded class name to the one to launch: EquipmentDefinition resumes as
	 * JobEquipment, and any other name comes back unchanged.
	 */
	private String classToResume(String classToTest) {
		Log.d(TAG,"Using resume with " + classToTest);
		HashMap<String,String> resumeAlternative = new HashMap<String,String>();
		resumeAlternative.put("uk.co.cytarix.android.activities.jobs.EquipmentDefinition", "uk.co.cytarix.android.activities.jobs.JobEquipment");
		return (resumeAlternative.containsKey(classToTest)) ? resumeAlternative.get(classToTest) : classToTest;
	}

}
