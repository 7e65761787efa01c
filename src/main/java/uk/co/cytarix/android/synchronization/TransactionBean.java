package uk.co.cytarix.android.synchronization;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.jobs.TransactionResult;

/**
 * Comparable so transactions can be sorted before processing; the order is defined by each
 * implementer.
 */
public interface TransactionBean extends Comparable<TransactionBean> {

	/**
	 * Pattern for String.format. For example, ID 42 gives " TransactionID = 42 ".
	 */
	public static final String TRANSACTION_WHERE = " TransactionID = %s ";
	/**
	 * gets the transaction's timestamp
	 * 
	 * @return
	 */
	Long getTimestamp();

	/**
	 * gets the transaction's ID
	 * 
	 * @return
	 */
	Integer getTransactionID();

	/**
	 * The bean that contains the data is responsible for processing the data and updating the state
	 * @param db DB
	 * @param servResp The WebService response containing the local data
	 * @return The result class which gets passed back up the Transaction chain
	 * @throws MiderelRemoteDataException
	 */
	TransactionResult processTransaction(DBManager db, TransactionResult servResp) throws MiderelRemoteDataException;

}
