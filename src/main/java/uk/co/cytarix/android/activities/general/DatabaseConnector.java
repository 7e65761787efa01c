package uk.co.cytarix.android.activities.general;

/**
 * Marks the classes that need access to the Sync database.
 */
public interface DatabaseConnector {

}
