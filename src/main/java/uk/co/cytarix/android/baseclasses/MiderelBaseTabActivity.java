/*
 * Gives TabActivity screens the same plumbing as MiderelBaseActivity. That means an exception
 * reporter registered in onCreate, a receiver for the restart and web-service-error actions while
 * resumed, a saved last-screen record, and the shared web-service error flag checked on create and
 * resume. onCreate asks ApplicationContext to relaunch login for every tab screen, with no
 * exemptions. A helper broadcasts text messages under a separate action that this class does not
 * itself receive.
 */
package uk.co.cytarix.android.baseclasses;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelExceptionReporter;
import uk.co.cytarix.android.exceptions.WebServiceErrorMessageActivity;
import uk.co.cytarix.android.notification.ResumeMiderelClientActivity;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.utils.valueobjects.ServiceSingleton;

/**
 * Handles the plumbing for Miderel activitys
 */
public class MiderelBaseTabActivity extends TabActivity implements MiderelExceptionInterface,
        IntentConstants {
	
    //region Privates
    private MiderelExceptionReporter miderelExceptionReporter;
    //endregion
    
    // region Constants
    private static final String TAG = "MiderelTabActivity";
    //endregion

    //region Miderel Receivers
    /**
     * Handles the onResume and onPause
     */
    protected boolean miderelReceiversRegistered = false;
    /**
     * Get a reference to the Singleton Service
     */
    ServiceSingleton ss = ServiceSingleton.getInstance();

    /**
     * Created with no explicit looper, so it binds to the constructing thread. Received broadcasts
     * are delivered through it.
     */
    final protected Handler miderelHandler = new Handler();

    /**
     * Live only between onResume and onPause. It logs nothing, unlike the plain and list base
     * classes.
     */
    final protected BroadcastReceiver miderelIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String miderelAction = intent.getAction();
            intent.getExtras();

            // A restart request opens ResumeMiderelClientActivity from the context the broadcast
            // arrived on.
            if (miderelAction.equals("co.uk.cytarix.android.RESTART_APPLICATION")) {
                Intent i = new Intent(context, ResumeMiderelClientActivity.class);
                context.startActivity(i);

            }

            // Only raises the flag. It is acted on at the next onCreate or onResume.
            if (miderelAction.equals("co.uk.cytarix.android.SHOW_WEBSERVICE_ERROR")) {
                ApplicationContext.showWebServiceError = true;
            }
        }
    };
    
    
    /**
     * Sends the MIDEREL_MESSAGE action with the text under the extra "MSG", for whatever receiver
     * handles that action.
     */
    protected void sendMiderelSystemMessage(String message) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("MSG", message);
        broadcastIntent.setAction("co.uk.cytarix.android.MIDEREL_MESSAGE");
        sendBroadcast(broadcastIntent);
    }


    
    //endregion

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * Register the receiver
         */
        IntentFilter intentToReceiveFilter = new IntentFilter();
        intentToReceiveFilter.addAction("co.uk.cytarix.android.RESTART_APPLICATION");
        intentToReceiveFilter.addAction("co.uk.cytarix.android.SHOW_WEBSERVICE_ERROR");
        // On API 33 and later the receiver is registered as not exported. Older versions rely on
        // the four-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(miderelIntentReceiver, intentToReceiveFilter, null, miderelHandler,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(miderelIntentReceiver, intentToReceiveFilter, null, miderelHandler);
        }

        miderelReceiversRegistered = true;

        // Records the name given by getEffectiveActivity on every resume, so the stored value
        // always reflects the most recent tab screen resumed.
        setLastActivity(getEffectiveActivity().getName());

        // Catches a flag set while another screen was resumed.
        if (ApplicationContext.showWebServiceError) {
            showWebServiceErrorActivity();
        }
    }

    @Override
    protected void onPause() {
        // Unregisters after super.onPause, within the same callback that pairs with the
        // registration in onResume.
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
        // Override to have this tab screen recorded under another class.
        return this.getClass();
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
     * Used by the ExceptionReporter
     *
     * @return MiderelExceptionReporter
     */
    protected MiderelExceptionReporter getExceptionReporter() {
        // Null until onCreate has run.
        return miderelExceptionReporter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so it exists before any subclass onCreate code runs.
        miderelExceptionReporter = MiderelExceptionReporter.register(this);

        if (ApplicationContext.showWebServiceError) {
            showWebServiceErrorActivity();
        }
    	// Runs for every tab screen, after the error check.
    	ApplicationContext.relaunchLoginIfNeeded();
    }

    /**
     * Let the activity report exceptions
     *
     * @param ex the exception to report
     */
    @Override
    public void reportException(Exception ex) {
        // Needs onCreate to have assigned the reporter.
        getExceptionReporter().reportException(ex);
    }
    private void showWebServiceErrorActivity() {

        // Opens the error screen only if serverStatus needs it. Clearing the flag afterwards stops
        // repeat displays.
        if (ApplicationContext.serverStatus.needToDisplayError()) {
            Intent wsErrorIntent = new Intent(this, WebServiceErrorMessageActivity.class);
            startActivity(wsErrorIntent);
        }
        ApplicationContext.showWebServiceError = false;
    }
}
