package uk.co.cytarix.android.synchronization;

import android.util.Log;

/**
 * Provides a single point of reference to see if the app is currently busy doing any work.
 * 
 * The Life-Cycle is quite strict. Instances should always start with the currentStatus set to
 * false. When the work is about to start, the flag should be set to true and remain true until
 * the work has finished. When the work is finished then the flag should be set to false.
 * 
 * A separate event flag records that a sync has run at some point, independently of the current flag.
 *
 */


public enum SyncStatus {

	LOOKUP(false),
	JOBS(false),
	ACTIVITIES(false),
	STOCK(false),
	MESSAGES(false),
	FASTSYNC(false),
	INITIALLOAD(false);	
	
	static final String	TAG = SyncStatus.class.getSimpleName();
	
	private boolean currentStatus;
	private boolean eventStatus;
	/**
	 * Only a flag here. Nothing in this enum checks it before setInProgress.
	 */
	private boolean blocked;
	
	SyncStatus(boolean statusCurrent){
		
		this.currentStatus = statusCurrent;
		this.eventStatus = statusCurrent;
		this.blocked = false;
		
	}
	
	public void	setInProgress(){
		Log.d(TAG, "Starting in progress for " + this.name() + " " + this );		
		this.currentStatus = true;
		// Also marks the event. setFinished leaves the event set, so it stays true until
		// clearSyncEventStatus.
		this.eventStatus = true;
	}
	
	public void setFinished(){
		
		Log.d(TAG, "Cancelling in progress for " + this.name() + " " + this );
		this.currentStatus = false;
	}
	
	public boolean isInProgress(){
		return this.currentStatus;
	}	

	/**
	 * The current sync status is reported in terms of what is currently happening, and as such,
	 * if the sync has finished then it remains false until an update starts.
	 * 
	 * However certain situations need to know what the status of a Sync processes has finished so in order
	 * not to interfere with the status logic, another status flag reports on whether the sync has ran and finished
	 * at some point in the past.
	 */
	public void clearSyncEventStatus(){
		this.eventStatus = false;
	}
	
	public void	setSyncEventOccurred(){
		this.eventStatus = true;
	}
	
	public boolean hasSyncEventOccurred(){
		return this.eventStatus;
	}
	
	/**
	 * Check if the synchronization of any area is in progress. Excludes the initial load which uses the 
	 * synchronization processes.
	 * 
	 * @return true if a sync type is running otherwise false
	 */
	
	public static boolean anySyncsInProgress(){
		
		for ( SyncStatus s: SyncStatus.values()){
			if ( s != SyncStatus.INITIALLOAD ){
				if ( s.isInProgress() ){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first match in declaration order, or null if none. INITIALLOAD is never
	 * returned.
	 */
	public static SyncStatus getSyncInProgress(){
		
		for ( SyncStatus s: SyncStatus.values()){
			if ( s != SyncStatus.INITIALLOAD ){
				if ( s.isInProgress() ){
					return s;
				}
			}
		}
		return null;
	}
	
	public static boolean initialLoadInProgress(){
		
		return SyncStatus.INITIALLOAD.isInProgress();
	}
	
	/**
	 * Blocks syncs from starting.
	 */

	public static void blockAllSyncs(){
		
		for ( SyncStatus s: SyncStatus.values()){
			s.blocked = true;
		}	
	}
	
	public boolean isBlocked(){
		
		return this.blocked;
	}
	
	/**
	 * Allows sync processes to start.
	 */

	public static void allowAllSyncs(){
		
		for ( SyncStatus s: SyncStatus.values()){
			s.blocked = false;
		}	
	}
	
	public void	setBlock(boolean b){
		
		this.blocked = b;
	}
	
	/**
	 * Stops all future syncs running and then waits for the running syncs to stop.
	 * 
	 * If this is run when no sync are running, then of course it returns immediately. If syncs are running then it
	 * waits for them to stop, up to a maximum of about 1 minute.
	 * 
	 * @return true if the syncs have stopped, otherwise false and the syncs are allowed again
	 */
	public static boolean waitForStopAllSync(){
		int	counter;
		
		// Blocked first, so callers that check isBlocked start no new sync during the wait.
		SyncStatus.blockAllSyncs();
		counter = 0;
		// Polls every 2 seconds up to 30 times, about 60 seconds in all. An interrupt is ignored
		// and the wait continues.
		while ( SyncStatus.anySyncsInProgress() && (counter < 30) ){
			counter++;
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
		}

		//if the syncs have stopped then return true
		if (( SyncStatus.anySyncsInProgress() )){
			// This unblocks every status, including any that were blocked one by one through
			// setBlock.
			SyncStatus.allowAllSyncs();		
			return false;
		} else {
			return true;
		}
		
	}
	
}
