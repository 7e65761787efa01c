/*
 * Callback interface that takes a single URL string when a manual's URL is received.
 */
package uk.co.cytarix.android.activities.jobs.tasks;

public interface GetManualUrlListener {
    void onManualUrlReceived(String url);
}
