package uk.co.cytarix.android.synchronization.events;

/**
 * This event is posted when a fast sync has completed.
 */
public class FastSyncCompletedEvent {
	/**
	 * Simple constructor just does nothing.
	 */
	public FastSyncCompletedEvent() {
	}
}
