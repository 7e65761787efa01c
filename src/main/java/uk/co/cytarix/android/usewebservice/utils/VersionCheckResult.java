/*
 * Holds the two flags parsed from the CheckVersion reply and derives the access and upgrade
 * answers from them.
 */
package uk.co.cytarix.android.usewebservice.utils;

import org.apache.commons.lang3.BooleanUtils;

/**
 * The server's answer to the CheckVersion web method. CheckVersionResult is false when the server
 * refuses this client version, and UpdatedClientAvailable is true when a newer client can be
 * downloaded. The no-argument form, used when the server could not be asked, reports neither.
 */
public class VersionCheckResult {

	private final boolean versionAccepted;
	private final boolean updateAvailable;

	/**
	 * Both queries report nothing wrong here: accessRefused and upgradeAvailable are false and
	 * okToUseWebService is true.
	 */
	public VersionCheckResult() {
		this.versionAccepted = true;
		this.updateAvailable = false;
	}

	public VersionCheckResult(final String checkVersionResult, final String updatedClientAvailable) {
		// BooleanUtils.toBoolean reads "true", "yes" or "on" in any case as true and anything
		// else, null included, as false, so a missing CheckVersionResult counts as a refusal.
		this.versionAccepted = BooleanUtils.toBoolean(checkVersionResult);
		this.updateAvailable = BooleanUtils.toBoolean(updatedClientAvailable);
	}

	public boolean upgradeAvailable() {
		return updateAvailable;
	}

	public boolean accessRefused() {
		return !versionAccepted;
	}

	public boolean okToUseWebService() {
		// An accepted version still gets false while an upgrade is on offer.
		return versionAccepted && !updateAvailable;
	}
}
