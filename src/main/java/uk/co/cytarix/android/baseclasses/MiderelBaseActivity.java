/*
 * Base for the app's screens on BetterDefaultActivity. It ties each screen to an exception
 * reporter, a broadcast receiver, a saved record of the last screen and a shared web-service error
 * flag. onCreate registers the reporter, shows any pending web-service error and, except on
 * LoginScreen and Start, asks ApplicationContext to relaunch login if needed. While the screen is
 * resumed, the receiver listens for two actions: a restart request opens
 * ResumeMiderelClientActivity, and an error request sets ApplicationContext.showWebServiceError.
 * The next onCreate or onResume of any of these base classes then consumes that flag.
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

import com.github.droidfu.activities.BetterDefaultActivity;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.LoginScreen;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.general.Start;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelExceptionReporter;
import uk.co.cytarix.android.exceptions.WebServiceErrorMessageActivity;
import uk.co.cytarix.android.notification.ResumeMiderelClientActivity;
import uk.co.cytarix.android.utils.IntentConstants;

/**
 * Handles the plumbing for Miderel activitys
 */
public abstract class MiderelBaseActivity extends BetterDefaultActivity implements MiderelExceptionInterface,
        IntentConstants {
    //region Privates
    private MiderelExceptionReporter miderelExceptionReporter;
    //endregion

    //region Constants+Statics
    private static final String TAG = "MiderelActivity";
    //endregion

    //region Miderel Receivers
    /**
     * Handles the onResume and onPause
     */
    protected boolean miderelReceiversRegistered = false;

    /**
     * Created during construction with no explicit looper, so it binds to the constructing thread,
     * which for activities is the main thread. The receiver's onReceive is delivered through it.
     */
    final protected Handler miderelHandler = new Handler();

    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while this screen is
     * resumed.
     */
    final protected BroadcastReceiver miderelIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String miderelAction = intent.getAction();
            Log.d(TAG, "Action = " + miderelAction);
            intent.getExtras();

            /**
             * Handle application restart
             */
            if (miderelAction.equals("co.uk.cytarix.android.RESTART_APPLICATION")) {
                Intent i = new Intent(context, ResumeMiderelClientActivity.class);
                context.startActivity(i);
            }

            /**
             * Handle show webservice error
             */
            if (miderelAction.equals("co.uk.cytarix.android.SHOW_WEBSERVICE_ERROR")) {
                // Only sets the flag. The error screen opens on the next onCreate or onResume that
                // sees it, not here.
                ApplicationContext.showWebServiceError = true;
            }
        }

        private void broadcastServiceStops(Context context) {
            Intent intent = new Intent();
            intent.setAction("uk.co.cytarix.android.activities.services.ServiceHandler.STOP_LOCATION_SERVICE");
            context.sendBroadcast(intent);
        }
    };
//endregion

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * Register the receiver
         */
        IntentFilter intentToReceiveFilter = new IntentFilter();
        // These two actions must match the strings compared in onReceive. An action added here
        // without a matching branch there would be received and ignored.
        intentToReceiveFilter.addAction("co.uk.cytarix.android.RESTART_APPLICATION");
        intentToReceiveFilter.addAction("co.uk.cytarix.android.SHOW_WEBSERVICE_ERROR");

        // From API 33 (TIRAMISU) the receiver is registered as RECEIVER_NOT_EXPORTED, so
        // broadcasts from other apps do not reach it. Older versions use the form without that
        // flag. In both forms the null third argument means senders need no permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(miderelIntentReceiver, intentToReceiveFilter, null, miderelHandler,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(miderelIntentReceiver, intentToReceiveFilter, null, miderelHandler);
        }
        miderelReceiversRegistered = true;

        // Runs on every resume, so the stored record names the most recently resumed screen.
        // Subclasses change what gets recorded by overriding getEffectiveActivity.
        setLastActivity(getEffectiveActivity().getName());
        // Picks up a flag set while some other screen's receiver was registered.
        if (ApplicationContext.showWebServiceError) {
            showWebServiceErrorActivity();
        }
    }

    @Override
    protected void onPause() {
        /**
         * Unregister the receiver
         */
        unregisterReceiver(miderelIntentReceiver);

        super.onPause();
    }

    /**
     * Get the last activity variation
     *
     * @return the class of the last activity
     */
    @SuppressWarnings("unchecked")
    protected Class<? extends Activity> getEffectiveActivity() {
        // Hook for subclasses that should be recorded as a different screen. By default it returns
        // the concrete runtime class.
        return this.getClass();
    }

    /**
     * Used by the ExceptionReporter
     *
     * @return MiderelExceptionReporter
     */
    public MiderelExceptionReporter getExceptionReporter() {
        // Null until onCreate has run, since the field is assigned only there.
        return miderelExceptionReporter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered right after super.onCreate, so the reporter exists before any subclass
        // onCreate code that might call reportException.
        miderelExceptionReporter = MiderelExceptionReporter.register(this);

        if (ApplicationContext.showWebServiceError) {
            showWebServiceErrorActivity();
        }
        // The login relaunch check is skipped on LoginScreen, Start and their subclasses.
        if (!(this instanceof LoginScreen) && !(this instanceof Start)) {
            ApplicationContext.relaunchLoginIfNeeded();
        }

    }

    /**
     * Sets the last activity
     *
     * @param activityName the name of the activity
     */
    public void setLastActivity(String activityName) {
        // Passes the current launch intent to Preferences along with the name.
        Preferences.saveLastActivity(activityName, this.getIntent());
    }

    /**
     * Let the activity report exceptions
     *
     * @param ex the exception to report
     */
    @Override
    public void reportException(Exception ex) {
        // Depends on onCreate having run, because the reporter is set there.
        getExceptionReporter().reportException(ex);
    }

    private void showWebServiceErrorActivity() {

        // The error screen opens only when serverStatus says an error needs displaying. The flag
        // is cleared either way, so one request shows the screen at most once.
        if (ApplicationContext.serverStatus.needToDisplayError()) {
            Intent wsErrorIntent = new Intent(this, WebServiceErrorMessageActivity.class);
            startActivity(wsErrorIntent);
        }
        ApplicationContext.showWebServiceError = false;
    }

}
