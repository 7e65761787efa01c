/*
 * Receives EquipmentGetDocumentTask's result string, which is empty when the server status was
 * unclean.
 */
package uk.co.cytarix.android.activities.jobs.tasks;

public interface GetDocumentUrlListener {
    void onDocumentUrlReceived(String s);
}
