/*
 * Runs a list of child DBTransaction objects against one SQLiteDatabase in the order they were
 * added, optionally inside a single SQLite transaction, and stops at the first child that reports
 * failure. Callers build it with addElement and the transaction flag, then call execute.
 * Afterwards getResults gathers each child's TransactionResult, and getTransactionErrorResult
 * exposes the exception behind a failure if one was recorded. Children may themselves be
 * composites, because elements are plain DBTransaction instances.
 */
package uk.co.cytarix.android.utils.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CompositeDBTransaction extends DBTransaction {

	private static final String TAG = CompositeDBTransaction.class
			.getSimpleName();

	/**
	 * Children run in insertion order; addElement drops nulls, so the execute loop never meets a
	 * null element.
	 */
	private List<DBTransaction> elements = new ArrayList<>();
	private boolean requiresTransaction = false;
	/**
	 * Set only when a child throws, or when a failed child's result carries an exception. execute
	 * never clears it, so a value from an earlier call stays visible.
	 */
	private CompositeTransactionErrorResult transactionErrorResult = null;

	public CompositeDBTransaction() {

	}

	public CompositeDBTransaction(boolean useTransaction) {
		requiresTransaction = useTransaction;
	}

	public static class CompositeTransactionErrorResult {
		private String text = null;
		private Exception txException = null;

		public CompositeTransactionErrorResult(String text, Exception e) {
			this.text = text;
			this.txException = e;
		}

		public Exception getTransactionException() {
			return this.txException;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return new ToStringBuilder(this).append("Origin", text)
					.append("Exception", txException).toString();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * uk.co.cytarix.android.utils.db.DBTransaction#execute
	 * (android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public synchronized boolean execute(SQLiteDatabase db) {

		boolean success = false;
		// Marked as executed even on the empty early return below.
		hasExecuted = true;

		// An empty composite counts as success without touching the database or opening a
		// transaction.
		if (elements.isEmpty()) {
			Log.w(TAG, "Composite TX has no components! Ignoring.");
			success = true;
			return success; // early return
		}

		try {
			if (requiresTransaction) {
				db.beginTransaction();
			}

			for (DBTransaction element : elements) {

				try {
					// success holds only the latest child's outcome. The loop breaks on the first
					// false, so after a full pass it is true only if every child succeeded.
					success = element.execute(db);
				} catch (Exception e) {
					element.doLogOfError();
					// Recorded before rethrowing so a caller that catches the exception can still
					// read the cause through getTransactionErrorResult.
					transactionErrorResult = new CompositeTransactionErrorResult(
							"Composite level exception", e);
					throw e;
				}

				if (!success) {
					// For a nested composite this walks every descendant's results, and the last
					// result with an exception wins. For example, results [ok, exception A,
					// exception B] leave B stored.
					for (DBTransactionUnit.TransactionResult txResult : element.getResults()) {
						if (txResult.didExceptionHappen()) {
							// only overwrite existing result status if this one
							// was caused by an exception
							transactionErrorResult = new CompositeTransactionErrorResult(
									(element.toString()),
									txResult.getTransactionException());
						}
					}
					break;
				}

			}

			// Without setTransactionSuccessful, the endTransaction call in finally rolls the work
			// back, so one failed child undoes the writes of the earlier children.
			if (requiresTransaction && success) {
				db.setTransactionSuccessful();
			}
		} catch (RuntimeException re) {
			// throw up to caller
			throw re;
		} catch (Exception e) {
			success = false;
			Log.e(TAG, "SQL Transaction exception", e);
		} finally {
			// Paired with the beginTransaction above on every exit path, including an escaping
			// exception, so a transaction opened here is always closed.
			if (requiresTransaction) {
				db.endTransaction();
			}
		}

		return success;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * uk.co.cytarix.android.utils.db.DBTransaction#doLogOfError
	 * ()
	 */
	@Override
	public void doLogOfError() {
		Log.e(TAG, "Error in composite transaction");
	}

	public void addElement(DBTransaction element) {
		if (element != null) {
			elements.add(element);
		}
	}

	public List<DBTransaction> getElements() {
		return elements;
	}

	public void setRequiresTransaction(boolean tx) {
		requiresTransaction = tx;
	}

	public boolean requiresTransaction() {
		return requiresTransaction;
	}

	public boolean transactionErrorResultAvailable() {
		return transactionErrorResult != null;
	}

	public CompositeTransactionErrorResult getTransactionErrorResult() {
		return transactionErrorResult;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * uk.co.cytarix.android.utils.db.DBTransaction#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * uk.co.cytarix.android.utils.db.DBTransaction#getResults
	 * ()
	 */
	@Override
	public List<DBTransactionUnit.TransactionResult> getResults() {
		// A fresh list built from each child in order; a composite holding one unit and a
		// composite of two units yields three results.
		ArrayList<DBTransactionUnit.TransactionResult> results = new ArrayList<>();
		for (DBTransaction element : elements) {
			results.addAll(element.getResults());
		}
		return results;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Mixes in only the elements and the transaction flag; transactionErrorResult and
		// execution state affect neither hashing nor equals.
		result = prime * result + ((elements == null) ? 0 : elements.hashCode());
		result = prime * result + (requiresTransaction ? 1231 : 1237);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof CompositeDBTransaction)) {
			return false;
		}
		CompositeDBTransaction other = (CompositeDBTransaction) obj;
		if (elements == null) {
			if (other.elements != null) {
				return false;
			}
		} else if (!elements.equals(other.elements)) {
			return false;
		}
		if (requiresTransaction != other.requiresTransaction) {
			return false;
		}
		return true;
	}

}
