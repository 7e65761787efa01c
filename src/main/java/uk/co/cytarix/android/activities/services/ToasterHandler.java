/*
 * Shows the string sent in a broadcast's toasterExtra as a long toast, using the receiving
 * context.
 */
package uk.co.cytarix.android.activities.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

public class ToasterHandler extends BroadcastReceiver {

	public static final String TOASTER = ToasterHandler.class.getName() + ".TOASTER";
	public static final String TOASTER_EXTRA = "toasterExtra";

	protected static final String TAG = ToasterHandler.class.getSimpleName();

	@Override
	public void onReceive(Context ctx, Intent intent) {

		// A missing or blank extra becomes an empty string, so a toast with no text still shows.
		String message = StringUtils.defaultIfBlank(intent.getStringExtra(TOASTER_EXTRA), "");

		Log.d(TAG,"About to do toast = " + message );
		Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
	}

}
