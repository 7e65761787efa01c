/*
 * Sends a change-password request in the background when the server status is clean and hands the
 * username, old and new passwords and the result to a listener. As in authentication, the
 * constructor clears the fast-sync block and turns off the built-in progress dialog, so before()
 * shows dialog 941 and after() removes it before calling the listener. Unlike authentication,
 * failures other than static or sync data exceptions still reach the listener, with an empty
 * result.
 */
package uk.co.cytarix.android.activities.general;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelStaticDataException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.notification.MiderelOnlineStatusNotification;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.usewebservice.ChangePasswordWSResult;
import uk.co.cytarix.android.usewebservice.utils.ClientVersionChecker;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.utils.webmethods.ChangePassword;

public class ChangePasswordAsyncTask extends
		BetterAsyncTask<String, Void, ChangePasswordWSResult> implements
		IntentConstants {
	private static final String TAG = ChangePasswordAsyncTask.class
			.getSimpleName();

	public interface ChangePasswordListener {
		void handleChangePasswordResult(String username, String oldKeyedPw,
				String newKeyedPw, ChangePasswordWSResult result);
	}

	private ChangePasswordListener listener;

	public ChangePasswordAsyncTask(Context context,
			ChangePasswordListener listener) {
		super(context);
		this.listener = listener;
		// ensure that a fast sync can be kicked off even if that previous one
		// attempted to block
		SyncStatus.FASTSYNC.setBlock(false);
		disableDialog(); // disable progress dialog
	}

	/**
	 * Filled from the params in this order: username, old password, new password; after() and
	 * handleError pass them back to the listener.
	 */
	String username;
	String oldPassword;
	String keyedPassword;

	@Override
	protected ChangePasswordWSResult doCheckedInBackground(Context context,
			String... parms) throws Exception {
		username = parms[0];
		oldPassword = parms[1];
		keyedPassword = parms[2];
		ClientVersionChecker.check();
		MiderelOnlineStatusNotification online = MiderelOnlineStatusNotification
				.getInstance();
		// An empty result is what the listener receives when the server status is not clean and
		// the web method is never called.
		ChangePasswordWSResult changePasswordResult = new ChangePasswordWSResult();
		if (ApplicationContext.serverStatus.isServerClean()) {
			Log.d(TAG, "Calling change password web method");
			changePasswordResult = ChangePassword.executeWebMethod(username,
					oldPassword, keyedPassword);
			// The web method's result is returned whether or not its response is OK, so the
			// listener has to inspect the result itself.
			if (changePasswordResult.isResponseOK()) {
				return changePasswordResult;
			}
		} else {
			// Offline status is set only when the server status is not clean, not when the web
			// method reports a failure.
			online.setStatusOffline();
		}
		return changePasswordResult;
	}

	@Override
	protected void before(Context context) {
		((Activity) context)
				.showDialog(941);
	}

	@Override
	protected void after(Context context, ChangePasswordWSResult result) {
		((Activity) context)
				.removeDialog(941);
		listener.handleChangePasswordResult(username, oldPassword,
				keyedPassword, result);
	}

	@Override
	protected void handleError(Context context, Exception e) {
		((Activity) context)
				.dismissDialog(941);
		if (e instanceof MiderelStaticDataException
				|| e instanceof MiderelSyncDataException) {
			((MiderelExceptionInterface) context).reportException(e);
			Toast.makeText(context, R.string.serverErrorTellAdmin,
					Toast.LENGTH_LONG).show();
		} else {
			// Logged and then answered with a fresh empty result, so the listener is called on
			// these failures as well as on success.
			Log.e(TAG, "Change password call failed", e);
			listener.handleChangePasswordResult(username, oldPassword,
					keyedPassword, new ChangePasswordWSResult());
		}
	}
}
