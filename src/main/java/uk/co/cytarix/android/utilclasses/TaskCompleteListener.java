package uk.co.cytarix.android.utilclasses;

/**
 * Subscribe to a listener on background tasks to notify when complete.
 */
public interface TaskCompleteListener {
    /**
     * Signals completion only; no result or error is passed.
     */
    public void onTaskComplete();
}
