/*
 * Checks a keyed username and password in the background, first against the server when its status
 * is clean and then against credentials saved on the device, and hands the outcome to a listener.
 * The constructor clears the fast-sync block and turns off the built-in progress dialog, so
 * before() shows dialog 910 itself and after() removes it before calling the listener. The keyed
 * values are captured in doCheckedInBackground and passed back to the listener in after(). Errors
 * only close the dialog, and only static and sync data exceptions are reported and toasted.
 */
package uk.co.cytarix.android.activities.general;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.enums.AuthenticateResults;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelStaticDataException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.notification.MiderelOnlineStatusNotification;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.usewebservice.utils.ClientVersionChecker;
import uk.co.cytarix.android.utilclasses.UserCredentials;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.utils.valueobjects.AppVariables;
import uk.co.cytarix.android.utils.webmethods.Authenticate;

/**
 * This class is used to authenticate the user
 *
 */
public class AuthenticateUserAsyncTask extends
		BetterAsyncTask<String, Void, AuthenticateResults> implements
		IntentConstants {
	private static final String TAG = AuthenticateUserAsyncTask.class
			.getSimpleName();

	/**
	 * Receives the credentials exactly as keyed, alongside the result, so the caller does not need
	 * its own copy.
	 */
	public interface AuthenticationListener {
		void handleResult(String keyedUser, String keyedPw,
				AuthenticateResults result);
	}

	private AuthenticationListener listener;

	public AuthenticateUserAsyncTask(Context context,
			AuthenticationListener listener) {
		super(context);
		this.listener = listener;
		// ensure that a fast sync can be kicked off even if that previous one
		// attempted to block
		SyncStatus.FASTSYNC.setBlock(false);
		disableDialog(); // disable progress dialog
	}

	/**
	 * Filled from the params in doCheckedInBackground and read in after(); they stay null if the
	 * background step fails before reading them.
	 */
	String keyedUser;
	String keyedPassword;

	@Override
	protected AuthenticateResults doCheckedInBackground(Context context,
			String... parms) throws Exception {
		// Called before the empty-input check, so it runs on every attempt, including ones
		// rejected for blank fields.
		Preferences.loggedOut();
		keyedUser = parms[0];
		keyedPassword = parms[1];
		// StringUtils.isEmpty treats null and "" alike, so either field missing returns
		// USER_INVALID without touching the server or the saved credentials.
		if (StringUtils.isEmpty(keyedUser) || StringUtils.isEmpty(keyedPassword)) {
			return AuthenticateResults.USER_INVALID;
		}
		UserCredentials savedCreds = AppVariables.getInstance()
				.getSavedCredentials();
		Log.d(TAG, "saved user:" + savedCreds.getUserName() + "keyed user:"
				+ keyedUser);
		MiderelOnlineStatusNotification online = MiderelOnlineStatusNotification
				.getInstance();
		ClientVersionChecker.check();
		// Stays USER_INVALID when the server status is not clean, and that value is what the final
		// return gives unless the saved credentials match or no password is saved.
		AuthenticateResults authenticateResult = AuthenticateResults.USER_INVALID;
		if (ApplicationContext.serverStatus.isServerClean()) {
			Log.d(TAG, "Checking authentication details now that upgrade check finished");
			authenticateResult = Authenticate.authenticateUser(keyedUser,
					keyedPassword);
			// A server answer ends the check when it is USER_VALID or when its allowLogin rejects
			// login for the current data-loaded state; any other result falls through to the
			// saved-credential comparison.
			if (authenticateResult == AuthenticateResults.USER_VALID
					|| !authenticateResult.allowLogin(Preferences
							.isDataLoaded())) {
				return authenticateResult; // definite result ignore the saved
											// creds test
			}
		}
		// Perhaps the server is not available
		if (savedCreds.getUserName().equals(keyedUser)
				&& savedCreds.getPassword().equals(keyedPassword)) {
			online.setStatusOffline();
			return AuthenticateResults.USER_VALID; // server didn't respond but
													// we have saved credentials
		}
		online.setStatusOffline();
		// With no saved password there is nothing local to compare, so SERVER_UNAVAILABLE is
		// returned instead of the server or default result.
		if (StringUtils.isEmpty(savedCreds.getPassword())) {
			return AuthenticateResults.SERVER_UNAVAILABLE;
		} else {
			return authenticateResult;
		}
	}

	@Override
	protected void before(Context context) {
		((Activity) context).showDialog(910);
	}

	@Override
	protected void after(Context context, AuthenticateResults result) {
		((Activity) context).removeDialog(910);
		listener.handleResult(keyedUser, keyedPassword, result);
	}

	/**
	 * Only static and sync data exceptions are reported and toasted, which requires the context to
	 * implement MiderelExceptionInterface. Other exceptions just close dialog 910.
	 */
	@Override
	protected void handleError(Context context, Exception e) {
		((Activity) context).dismissDialog(910);
		if (e instanceof MiderelStaticDataException
				|| e instanceof MiderelSyncDataException) {
			((MiderelExceptionInterface) context).reportException(e);
			Toast.makeText(context, R.string.serverErrorTellAdmin,
					Toast.LENGTH_LONG).show();
		}
	}
}
