/*
 * Gives list screens on BetterListActivity the same plumbing as MiderelBaseActivity. That means an
 * exception reporter registered in onCreate, a receiver for the restart and web-service-error
 * actions while resumed, a record of the last screen, and the shared error flag checked on create
 * and resume. Unlike that class, onCreate asks ApplicationContext to relaunch login for every list
 * screen, with no exemptions. It also adds a helper that broadcasts text messages.
 */
package uk.co.cytarix.android.baseclasses;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.github.droidfu.activities.BetterListActivity;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelExceptionReporter;
import uk.co.cytarix.android.exceptions.WebServiceErrorMessageActivity;
import uk.co.cytarix.android.notification.ResumeMiderelClientActivity;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.utils.valueobjects.ServiceSingleton;

/**
 * Handles the plumbing for Miderel list activities
 */
public class MiderelBaseListActivity extends BetterListActivity implements
		MiderelExceptionInterface, IntentConstants {
	
	/**
	 * Taken from the class literal, so log lines carry this base class's name even when a subclass
	 * is running.
	 */
	private static final String TAG = MiderelBaseListActivity.class.getSimpleName();
	private MiderelExceptionReporter miderelExceptionReporter;

	/**
	 * Handles the onResume and onPause
	 */
	protected boolean miderelReceiversRegistered = false;
	/**
	 * Fetched once per instance, at construction, from ServiceSingleton.getInstance().
	 */
	ServiceSingleton ss = ServiceSingleton.getInstance();

	/**
	 * Bound to the looper of the thread that constructs the activity. The receiver's callbacks run
	 * through it.
	 */
	final protected Handler miderelHandler = new Handler();

	final protected BroadcastReceiver miderelIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String miderelAction = intent.getAction();
			// Logs every received action at verbose level.
			Log.v(TAG, miderelAction);

			intent.getExtras();

			// Starts ResumeMiderelClientActivity from the context the broadcast was delivered
			// with.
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
	 * Broadcasts the MIDEREL_MESSAGE action with the text under the extra "MSG". This class's own
	 * receiver does not listen for that action, so another receiver has to handle it.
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
		// On API 33 and later the receiver is not exported, so only broadcasts from within the app
		// arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(miderelIntentReceiver, intentToReceiveFilter, null,
					miderelHandler, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(miderelIntentReceiver, intentToReceiveFilter, null,
					miderelHandler);
		}

		miderelReceiversRegistered = true;
		Log.d(TAG, "Setting prefs " + this.getClass().getName());
		// Saves the name from getEffectiveActivity, which may differ from the runtime class logged
		// just above.
		setLastActivity(getEffectiveActivity().getName());
		if (ApplicationContext.showWebServiceError) {
			showWebServiceErrorActivity();
		}
	}

	@Override
	protected void onPause() {
		// Here super.onPause runs before unregistering, the reverse of MiderelBaseActivity. The
		// receiver is still removed within the same callback.
		super.onPause();

		/**
		 * Unregister the receiver
		 */
		unregisterReceiver(miderelIntentReceiver);

	}

	/**
	 * Get the last activity variation
	 * 
	 * @return the class of the last activity
	 */
	@SuppressWarnings("unchecked")
	protected Class<? extends Activity> getEffectiveActivity() {
		// Override to record this list screen as a different class.
		return this.getClass();
	}
	/**
	 * Sets the last activity
	 * 
	 * @param activityName
	 *            the name of the activity
	 */
	public void setLastActivity(String activityName) {
		Preferences.saveLastActivity(activityName, this.getIntent());
	}
	/**
	 * Used by the ExceptionReporter
	 * 
	 * @return MiderelExceptionReporter
	 */
	public MiderelExceptionReporter getExceptionReporter() {
		return miderelExceptionReporter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate and before the flag and login checks. Until then
		// getExceptionReporter returns null.
		miderelExceptionReporter = MiderelExceptionReporter.register(this);
		if (ApplicationContext.showWebServiceError) {
			showWebServiceErrorActivity();
		}
		// Runs for every list screen, including any that also act as login or start screens.
		ApplicationContext.relaunchLoginIfNeeded();
	}
	
	/**
	 * Let the activity report exceptions
	 * 
	 * @param ex
	 *            the exception to report
	 */
	@Override
	public void reportException(Exception ex) {
		getExceptionReporter().reportException(ex);

	}
	
	private void showWebServiceErrorActivity() {

		// Shows the error screen only when serverStatus calls for it. The shared flag is cleared
		// either way.
		if (ApplicationContext.serverStatus.needToDisplayError()) {
			Intent wsErrorIntent = new Intent(this,
					WebServiceErrorMessageActivity.class);
			startActivity(wsErrorIntent);
		}
		ApplicationContext.showWebServiceError = false;
	}
}
