/*
 * Turns the server's verdict on the running client into stored state. MiderelVersion supplies the
 * four version numbers, and CheckVersion sends them and returns a VersionCheckResult. That result
 * sets the Preferences flags and decides whether the UpgradeManager screen opens or a pending
 * upgrade notice is withdrawn.
 */
package uk.co.cytarix.android.usewebservice.utils;

import android.content.Intent;
import android.util.Log;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.general.UpgradeManager;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.notification.MiderelUpgradeNotification;
import uk.co.cytarix.android.utils.webmethods.CheckVersion;

/**
 * Asks the server whether this client version may use it. The answer sets the upgrade and web
 * service access flags in Preferences, which MiderelSoapHandler checks before every other web
 * method. When an upgrade first appears the UpgradeManager screen is opened. When the server
 * could not be asked, the flags are left as they were.
 */
public final class ClientVersionChecker {

	private static final String TAG = ClientVersionChecker.class.getSimpleName();

	private ClientVersionChecker() {
	}

	public static VersionCheckResult check() throws MiderelRemoteDataException {
		MiderelVersion version = MiderelVersion.getInstance();
		VersionCheckResult result = CheckVersion.getVersionStatus(version.major, version.minor, version.build, version.revision);

		// The shared status is read after the call, so a call that left the server down, refused
		// or timed out returns its result without touching Preferences, and the flags from the
		// last clean check stay in force.
		if (!ApplicationContext.serverStatus.isServerClean()) {
			return result;
		}

		if (result.accessRefused()) {
			Log.i(TAG, "Server refuses client version " + version);
			Preferences.setWSAccessDenied();
		} else {
			Preferences.setWSAccessAllowed();
		}

		if (result.upgradeAvailable()) {
			// The waiting flag keeps the screen from reopening on every check while the same
			// upgrade is still pending, and it is set before the screen starts.
			if (Preferences.noUpgradeWaiting()) {
				Log.i(TAG, "Client upgrade available for version " + version);
				Preferences.setUpgradeExists();
				Intent upgrade = new Intent(ApplicationContext.getContext(), UpgradeManager.class);
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an activity; CLEAR_TOP closes anything stacked above an
				// UpgradeManager already running.
				upgrade.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ApplicationContext.getContext().startActivity(upgrade);
			}
		} else if (Preferences.anUpgradeExists()) {
			Preferences.setUpgradeCleared();
			MiderelUpgradeNotification.getInstance().clearUpgradeNotice();
		}
		return result;
	}
}
