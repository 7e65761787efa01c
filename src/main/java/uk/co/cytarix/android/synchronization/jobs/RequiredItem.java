package uk.co.cytarix.android.synchronization.jobs;

/**
 * Implementers supply a single String key that stands in for a primary key.
 */
public interface RequiredItem {


	/**
	 * Retrieves identification of an equivalent primary key.
	 * @return the key as a String
	 */
    String getEquivalentPrimaryKey();
}
