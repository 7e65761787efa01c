/*
 * Keeps one mutable status record that web service code writes after each call and that readers
 * test through isServerClean. It holds two kinds of state: per-call flags, which reset clears, and
 * error-screen flags, which only lastErrorProcessed clears. The copy constructor gives a snapshot
 * that later changes to the shared record do not reach.
 */
package uk.co.cytarix.android.usewebservice.utils;

import android.util.Log;

import uk.co.cytarix.android.activities.general.Preferences;

/**
 * The state of the web server as seen by the last web service call: whether it could be reached,
 * whether it allows this client access, whether the call timed out, and the last error reported.
 * The status is clean only when the server is up, access is allowed and no timeout occurred.
 * An error waiting to be shown on the error screen, with its clear password and terminate flags,
 * survives reset() until lastErrorProcessed() is called.
 */
public class WebServerAvailability {

	private static final String TAG = WebServerAvailability.class.getSimpleName();

	/**
	 * A new status starts up, allowed and without timeout, so it stays clean until a call reports
	 * otherwise.
	 */
	private boolean serverUp = true;
	private boolean accessAllowed = true;
	private boolean timeout = false;
	private String message = "";
	private int lastErrorNumber = 0;

	/**
	 * These three are set only by their one-way setters or by copying, and only lastErrorProcessed
	 * clears them; reset leaves them alone.
	 */
	private boolean displayError = false;
	private boolean clearPassword = false;
	private boolean terminateApp = false;

	public WebServerAvailability() {
	}

	/**
	 * Copies the given status, so that later calls that change the shared status do not change
	 * this one.
	 */
	public WebServerAvailability(final WebServerAvailability status) {
		// Every field is a primitive or an immutable String, so copying field by field leaves no
		// state shared with the source.
		this.serverUp = status.serverUp;
		this.accessAllowed = status.accessAllowed;
		this.timeout = status.timeout;
		this.message = status.message;
		this.lastErrorNumber = status.lastErrorNumber;
		this.displayError = status.displayError;
		this.clearPassword = status.clearPassword;
		this.terminateApp = status.terminateApp;
	}

	/**
	 * Marks the server up, accessible and without timeout or error number. The message is kept
	 * while an error still waits to be displayed.
	 */
	public void reset() {
		serverUp = true;
		accessAllowed = true;
		timeout = false;
		lastErrorNumber = 0;
		// The error screen still needs its text, so the message survives while an error awaits
		// display; for example, reset after displayError() sets lastErrorNumber to 0 but keeps the
		// message.
		if (!displayError) {
			message = "";
		}
	}

	public boolean isServerClean() {
		// An error number or message alone does not make the status unclean; only these three
		// flags count.
		return serverUp && accessAllowed && !timeout;
	}

	public boolean isServerUp() {
		return serverUp;
	}

	public void setServerUp(final boolean up) {
		this.serverUp = up;
	}

	public boolean isAccessAllowed() {
		return accessAllowed;
	}

	public void setAccessAllowed(final boolean allowed) {
		this.accessAllowed = allowed;
	}

	public void setTimeoutOccurred() {
		this.timeout = true;
	}

	public boolean timeoutOccurred() {
		return timeout;
	}

	public void setMessage(final String msg) {
		this.message = msg;
	}

	public String getLastErrorMessage() {
		return message;
	}

	public void setLastErrorNumber(final int errorNumber) {
		this.lastErrorNumber = errorNumber;
	}

	public int getLastErrorNumber() {
		return lastErrorNumber;
	}

	public void clearPassword() {
		this.clearPassword = true;
	}

	public boolean isClearPassword() {
		return clearPassword;
	}

	public void terminateApp() {
		this.terminateApp = true;
	}

	public boolean isTerminateApp() {
		return terminateApp;
	}

	/**
	 * Marks the current error message as one the error screen must show.
	 */
	public void displayError() {
		this.displayError = true;
	}

	public boolean needToDisplayError() {
		return displayError;
	}

	/**
	 * Called once the error screen has been acknowledged.
	 */
	public void lastErrorProcessed() {
		// The message is not cleared here; the next reset clears it, because displayError is now
		// false.
		displayError = false;
		clearPassword = false;
		terminateApp = false;
	}

	/**
	 * Records the user as logged out.
	 */
	public void logout(final String reason) {
		Log.i(TAG, "Logging out: " + reason);
		Preferences.loggedOut();
	}
}
