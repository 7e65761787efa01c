/*
 * Adds a trimmed version of the shared plumbing to PreferenceActivity. It registers an exception
 * reporter in onCreate, listens for the restart and web-service-error actions while resumed, and
 * checks the shared error flag on create and resume. It records no last screen, makes no login
 * relaunch check and does not implement MiderelExceptionInterface. Subclasses reach the reporter
 * only through the protected getExceptionReporter.
 */
package uk.co.cytarix.android.baseclasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelExceptionReporter;
import uk.co.cytarix.android.exceptions.WebServiceErrorMessageActivity;
import uk.co.cytarix.android.notification.ResumeMiderelClientActivity;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.utils.valueobjects.ServiceSingleton;

/**
 * Class to handle preferences
 */
public class MiderelBasePreferenceActivity extends PreferenceActivity implements
		IntentConstants {

	private MiderelExceptionReporter miderelExceptionReporter;

	/**
	 * Handles the onResume and onPause
	 */
	protected boolean miderelReceiversRegistered = false;
	/**
	 * Get a reference to the Singleton Service
	 */
	ServiceSingleton ss = ServiceSingleton.getInstance();

	/**
	 * Bound to the constructing thread's looper, and the receiver's onReceive runs through it.
	 */
	final protected Handler miderelHandler = new Handler();

	/**
	 * Handles the same two actions as the other base classes, but logs nothing.
	 */
	final protected BroadcastReceiver miderelIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String miderelAction = intent.getAction();
			intent.getExtras();

			if (miderelAction.equals("co.uk.cytarix.android.RESTART_APPLICATION")) {
				Intent i = new Intent(context, ResumeMiderelClientActivity.class);
				context.startActivity(i);

			}

			if (miderelAction.equals("co.uk.cytarix.android.SHOW_WEBSERVICE_ERROR")) {
				ApplicationContext.showWebServiceError = true;
			}

		}
	};

	/**
	 * Broadcasts the MIDEREL_MESSAGE action with the text under the extra "MSG". The receiver
	 * above does not listen for it.
	 */
	protected void sendMiderelSystemMessage(String message) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("MSG", message);
		broadcastIntent.setAction("co.uk.cytarix.android.MIDEREL_MESSAGE");
		sendBroadcast(broadcastIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		/**
		 * Register the receiver
		 */
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("co.uk.cytarix.android.RESTART_APPLICATION");
		intentToReceiveFilter.addAction("co.uk.cytarix.android.SHOW_WEBSERVICE_ERROR");
		// From API 33 the receiver is registered as not exported, which keeps other apps'
		// broadcasts out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(miderelIntentReceiver, intentToReceiveFilter, null,
					miderelHandler, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(miderelIntentReceiver, intentToReceiveFilter, null,
					miderelHandler);
		}

		miderelReceiversRegistered = true;
		// Picks up a flag raised while another screen was resumed.
		if (ApplicationContext.showWebServiceError) {
			showWebServiceErrorActivity();
		}
	}

	@Override
	protected void onPause() {
		// super.onPause runs first, and the receiver is removed afterwards in the same callback.
		super.onPause();

		/**
		 * Unregister the receiver
		 */
		unregisterReceiver(miderelIntentReceiver);

	}

	/**
	 * Used by the ExceptionReporter
	 * 
	 * @return MiderelExceptionReporter
	 */
	protected MiderelExceptionReporter getExceptionReporter() {
		// Null until onCreate assigns it.
		return miderelExceptionReporter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The reporter is created after super.onCreate, before the pending-error check.
		miderelExceptionReporter = MiderelExceptionReporter.register(this);

		if (ApplicationContext.showWebServiceError) {
			showWebServiceErrorActivity();
		}
	}
	
	private void showWebServiceErrorActivity() {

		// The flag is cleared whether or not the error screen is shown.
		if (ApplicationContext.serverStatus.needToDisplayError()) {
			Intent wsErrorIntent = new Intent(this,
					WebServiceErrorMessageActivity.class);
			startActivity(wsErrorIntent);
		}
		ApplicationContext.showWebServiceError = false;
	}
}
