/*
 * Mutable record of one sync run that sync code fills in and SyncManagerService reads to choose
 * the next alarm and whether to report an error. A new result is not executed, not timed out,
 * successful, with an empty message; setResultFromServerStatus marks it executed and derives
 * timeout, failure and message from a WebServerAvailability. didSyncRunFail combines these flags
 * with upgrade and access preferences. The three message constants are read from string resources
 * when the class loads, so ApplicationContext must already hold a context by then.
 */
package uk.co.cytarix.android.synchronization;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;

/**
 * Collects together a number of booleans that describe the result of a sync execution.
 * A sync that was turned back because another sync was already running did not run, so treating it
 * like a failed sync would be misleading. The server status, held in 'wsResponse', tells whether the
 * server could be contacted at all.
 *
 */
public class MiderelSyncResult {

	public static final String	UNKNOWN_ERROR = ApplicationContext.getContext().getString(R.string.unknownError);
	public static final String	ANOTHER_SYNC_RUNNING = ApplicationContext.getContext().getString(R.string.anotherSyncRunning);
	public static final String	SYNC_ALREADY_RUNNING  = ApplicationContext.getContext().getString(R.string.syncAlreadyRunning);
	
	private boolean alreadyRunning = false;
	private boolean syncExecuted = false;
	private boolean syncTimeout = false;
	/**
	 * Success is the default, so failure is recorded only by an explicit setSyncFailure; a result
	 * that never executed still reports success from didSyncSucceed.
	 */
	private boolean syncSuccess = true;
	private String  message = "";
	private String	syncSource;
	private WebServerAvailability wsResponse;
	private Throwable	exception;

	public MiderelSyncResult(final String syncOrigin){
		alreadyRunning = false;
		syncExecuted = false;
		syncTimeout = false;
		syncSuccess = true;
		message = "";
		this.syncSource = syncOrigin;
	}
	
	public void syncExecuted(){
		syncExecuted = true;
	}

	/**
	 * Only the flag and message change; syncExecuted stays false, but didSyncRunFail checks
	 * alreadyRunning first and returns false.
	 */
	public void setAlreadyRunning(){
		alreadyRunning = true;
		message = SYNC_ALREADY_RUNNING;
	}

	public boolean isAlreadyRunning(){
		return alreadyRunning;
	}
	public void setSyncSuccess(){
		syncSuccess = true;
	}
	public void setSyncFailure(){
		this.setSyncFailure(UNKNOWN_ERROR);
	}

	public void setSyncFailure(final String msg){
		this.syncSuccess = false;
		this.message = msg;
	}

	/**
	 * Passing false clears a timeout recorded earlier, unlike setResultFromServerStatus, which
	 * only ever sets it.
	 */
	public void setSyncFailure(final String msg, boolean timeout){
		this.setSyncFailure(msg);
		this.syncTimeout = timeout;
	}	
	
	public void setException(final Throwable t){
		this.exception = t;
	}
	
	public Throwable getException(){
		return this.exception;
	}
	
	public boolean didSyncRun(){
		return syncExecuted;
	}

	/**
	 * Trace: already running gives false; otherwise an existing upgrade or denied web service
	 * access gives false; otherwise the result is true when the sync did not execute, executed but
	 * failed, or timed out. Example: executed, successful, timed out gives true.
	 */
	public boolean didSyncRunFail(){
		/* Have we been turned back by an upgrade in process? */
		if ( ! this.isAlreadyRunning()){

			if ( Preferences.anUpgradeExists() || Preferences.isWSAccessDenied()){
				//the reported sync failure is because an upgrade is waiting/running or ws access is denied, then ignore
				return false;
			}
		} else{
			return false;
		}

		return (syncExecuted && ! syncSuccess) || (!syncExecuted) || syncTimeout;
	}

	public boolean syncCouldNotRun(){
		return ! syncExecuted; 
	}

	public boolean didSyncSucceed(){
		return syncSuccess;
	}

	public boolean didSyncTimeout(){
		return this.syncTimeout;
	}
	
	/**
	 * True only when a server status was recorded and its last error number is positive.
	 */
	public boolean serverException(){
		return ( (this.wsResponse != null) && (this.wsResponse.getLastErrorNumber() > 0) );
	}
	
	public void setResultMessage(final String msg){
		this.message = msg;
	}
	
	public String getResultMessage(){
		return this.message;
	}
	
	public String getSyncSource(){
		return this.syncSource;
	}
	
	/**
	 * status must be non-null because it is dereferenced at once. A clean server clears the
	 * message and leaves success untouched. An up server that timed out sets the timeout and
	 * message but keeps success. Any other up-server error marks failure with the server's own
	 * message.
	 */
	public void setResultFromServerStatus(final WebServerAvailability status){
		String msg;
		
		this.syncExecuted = true;
		wsResponse = status;
		if ( wsResponse.isServerClean() ){
			this.setResultMessage("");
		} else {
			// A down server uses its own error text; with none, the run counts as a timeout and
			// gets the no-connection message.
			if ( ! wsResponse.isServerUp()){
				msg = wsResponse.getLastErrorMessage();
				if ( StringUtils.isNotEmpty(msg)){
					setResultMessage(msg);
				} else {
					syncTimeout = true;
					setResultMessage(ApplicationContext.getContext().getString(R.string.noConnectionToServer));
				}
				// When neither condition holds, a down server with a non-empty error message
				// leaves the result successful and not timed out, so didSyncRunFail then depends
				// only on the preference checks.
				if (( ! Preferences.noUpgradeWaiting() ) || ( ! Preferences.isWSAccessAllowed() )){
					this.setSyncFailure();
				}
			} else if( wsResponse.timeoutOccurred() ){

				syncTimeout = true;
				setResultMessage(ApplicationContext.getContext().getString(R.string.serverContactedNoResponse));
			} else{
				this.setSyncFailure();
				this.setResultMessage(status.getLastErrorMessage());
			}
		}

	}
	
	public WebServerAvailability getWSResponse(){
		return this.wsResponse;
	}
	
	/**
	 * The exception and the server status are left out of this text.
	 */
	public String	toString(){
		
		return new ToStringBuilder(this)
	        .append("message", message)
	        .append("syncSource", syncSource)
	        .append("alreadyRunning", alreadyRunning)
	        .append("syncExcecuted", syncExecuted)
	        .append("syncTimeout", syncTimeout)
	        .append("syncSuccess", syncSuccess)
	        .toString();
	}
}
