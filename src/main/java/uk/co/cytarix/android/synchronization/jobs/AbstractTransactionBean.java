package uk.co.cytarix.android.synchronization.jobs;

import android.content.ContentValues;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.synchronization.TransactionBean;
import uk.co.cytarix.android.tablebeans.TableBean;

/**
 * This is the base class for all transaction beans. Transaction beans are used
 * to store the details of webservice calls which are to be sent back to the
 * server
 * <p>
 * This <code> TableBean </code> implements <code>Comparable</code> by
 * ordering on timestamp and sub ordering with transaction id (allows
 * for duplication of timestamps)
 */
public abstract class AbstractTransactionBean extends TableBean implements
		TransactionBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Columns in the database for the abstract transaction. These columns exist
	 * in all transaction tables
	 */
	public static final String[] ABSTRACT_COLUMNS = { "TransTypeID", "Timestamp",
			"TransactionID" };

	private Integer transTypeID;
	private Long timestamp;
	private Integer transactionID;

	/**
	 * Orders by timestamp, then by transaction ID when timestamps are equal, so timestamps 100/ID
	 * 3 sorts before 100/ID 5. CompareToBuilder places a null value before any non-null one. The
	 * other bean must not be null.
	 */
	@Override
	public int compareTo(TransactionBean another) {

		// need to order on timestamp but within a timestamp we order on
		// transaction id
		// We use the CompareToBuilder
		return new CompareToBuilder().append(this.getTimestamp(),
				another.getTimestamp())
				.append(this.getTransactionID(), another.getTransactionID())
				.toComparison();
	}

	@Override
	public Integer getTransactionID() {
		return this.transactionID;
	}

	@Override
	public Long getTimestamp() {
		return this.timestamp;
	}

	/**
	 * Returns the transaction type as an <code>Integer</code>.
	 * 
	 * @return the transaction type code
	 */
	public Integer getTransactionType() {
		return this.transTypeID;
	}

	/**
	 * Sets the transaction type from the code that represents the transaction.
	 * 
	 * @param type
	 *            The code corresponding to the transaction type.
	 */
	public void setTransactionType(Integer type) {
		this.transTypeID = type;
	}

	/**
	 * Sets the timestamp of the transaction.
	 * 
	 * @param timeStamp
	 *            The timestamp of the transactions.
	 */
	public void setTimestamp(Long timeStamp) {
		this.timestamp = timeStamp;
	}

	/**
	 * Writes exactly the three ABSTRACT_COLUMNS keys. Null fields are stored as SQL NULL.
	 */
	@Override
	public void setContentValues(ContentValues values) {
		values.put("TransTypeID", transTypeID);
		values.put("Timestamp", timestamp);
		values.put("TransactionID", transactionID);
	}

	@Override
	public void setFrom(ContentValues values) {

		// Keys missing from values leave the type and timestamp null. The transaction ID is read
		// through getInteger instead.
		this.transTypeID = values.getAsInteger("TransTypeID");
		this.timestamp = values.getAsLong("Timestamp");
		this.transactionID = getInteger("TransactionID", values, true);
	}

	@Override
	public String toString() {

		return new ToStringBuilder(this)
				.append("Timestamp", this.getTimestamp())
				.append("TransactionID", this.getTransactionID())
				.append("TransTypeID", this.getTransactionType()).toString();
	}

}
