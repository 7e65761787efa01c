package uk.co.cytarix.android.synchronization;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

/**
 * Base class for processing the transactions.
 */
public abstract class TransactionsSync {
	/** Class tag */
	private static final String TAG = TransactionsSync.class.getSimpleName();
	/** DB Manager */
	private DBManager db;

	/** Default constructor **/
	protected TransactionsSync() {
	}

	/**
	 * Public constructor
	 * 
	 * @param db The DB Manager
	 */
	public TransactionsSync(DBManager db) {
		// Runs the no-arg constructor first. A subclass built through the no-arg constructor alone
		// leaves db null.
		this();
		this.db = db;
	}

	/**
	 * Executes the transactions.
	 * @throws MiderelRemoteDataException
	 */
	public abstract void doTransactions() throws MiderelRemoteDataException;
}
