/*
 * Base for single-statement database operations. It holds the target table, the ContentValues, an
 * optional conflict algorithm and one TransactionResult recording what the statement returned.
 * Subclasses run their statement in execute, store the returned count or row id (or the exception)
 * through setResult, and return transactionSucceeded. That check compares the stored value with an
 * optional expected result. Composites read the single result through getResults, and the helpers
 * on TransactionResult classify the failure.
 */
package uk.co.cytarix.android.utils.db;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public abstract class DBTransactionUnit extends DBTransaction {

	/**
	 * SQLite's changes() function returns the number of rows altered by the most recent statement;
	 * it is used after raw SQL to obtain a count.
	 */
	protected static final String DB_CHANGES = "Select changes()";
	private static final String TAG = DBTransactionUnit.class.getSimpleName();
	private String mTable;
	private ContentValues mValues;
	/**
	 * Read only when mUseConflict is true; the conflict constructors set both fields together.
	 */
	private int mConflict = 0; // default
	private boolean mUseConflict = false; // default
	private TransactionResult mResult;

	/**
	 * Used by statement-based subclasses. Table and values stay null, so doLogOfError reports a
	 * null table.
	 */
	public DBTransactionUnit(Long expectedResult) {
		mResult = new TransactionResult(this);
		mResult.setExpectedResult(expectedResult);
	}

	/**
	 * No expected result is set, so success later means any recorded value other than -1.
	 */
	public DBTransactionUnit(String table, ContentValues values) {
		mTable = table;
		mValues = values;
		mUseConflict = false;
		mResult = new TransactionResult(this);
 	}

	public DBTransactionUnit(String table, ContentValues values, Long expectedResult) {
		this(table, values);
		mResult.setExpectedResult(expectedResult);
	}

	public DBTransactionUnit(String table, ContentValues values,
			int conflictAlgorithm) {
		this(table, values);
		mConflict = conflictAlgorithm;
		mUseConflict = true;
	}

	public DBTransactionUnit(String table, ContentValues values, Long expectedResult,
		int conflictAlgorithm) {
	this(table, values, expectedResult);
	mConflict = conflictAlgorithm;
	mUseConflict = true;
}

	@Override
	public void doLogOfError() {
		Log.e(TAG, getClass().getSimpleName()
				+ " processing table "+getTable());
		if (getValues() != null) {
			Log.e(TAG, getValues().toString());
		}
	}

	public String getTable() {
		return mTable;
	}

	public ContentValues getValues() {
		return mValues;
	}

	protected boolean useConflictAlgorithm() {
		return mUseConflict;
	}

	protected int getConflictAlgorithm() {
		return mConflict;
	}

	public TransactionResult getResult() {
		return mResult;
	}

	protected void setResult(Long result) {
		mResult.setResult(result);
	}

	protected void setResult(Exception e) {
		mResult.setResult(e);
	}

	/**
	 * Logs the whole unit, including its result, when the check fails, then returns the outcome
	 * unchanged.
	 */
	public boolean transactionSucceeded() {
		boolean success = mResult.transactionSucceeded();
		if (!success) {
			Log.w(TAG, "DB Transaction failed: " + this);
		}
		return success;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * uk.co.cytarix.android.utils.db.DBTransaction#getResults
	 * ()
	 */
	@Override
	public List<TransactionResult> getResults() {
		// A one-element list, so units and composites expose their results the same way.
		ArrayList<TransactionResult> results = new ArrayList<>();
		results.add(mResult);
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
		// Hashing and equality use only the table and the values; the conflict settings, expected
		// result and outcome are ignored.
		result = prime * result + ((mTable == null) ? 0 : mTable.hashCode());
		result = prime * result
				+ ((mValues == null) ? 0 : mValues.hashCode());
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
		if (!(obj instanceof DBTransactionUnit)) {
			return false;
		}
		DBTransactionUnit other = (DBTransactionUnit) obj;
		if (mTable == null) {
			if (other.mTable != null) {
				return false;
			}
		} else if (!mTable.equals(other.mTable)) {
			return false;
		}
		if (mValues == null) {
			if (other.mValues != null) {
				return false;
			}
		} else if (!mValues.equals(other.mValues)) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this).append("Table", mTable)
				.append("Values", mValues).append("Executed", hasExecuted)
				.append("Result", mResult).toString();
	}

	/**
	 * Outcome record for one unit: result is null until set and -1 after an exception, and
	 * expectedResult is null when any outcome is acceptable.
	 */
	public static class TransactionResult {

		private Long result;
		private Exception transactionException = null;
		private final DBTransactionUnit tx;
		private Long expectedResult;


		public TransactionResult(DBTransactionUnit tx) {
			this.tx = tx;
		}

		public TransactionResult(DBTransactionUnit tx, Long expectedResult) {
			this.tx = tx;
			this.expectedResult = expectedResult;
		}

		public void setResult(Long result) {
			this.result = result;
		}

		public void setResult(Exception e) {
			// -1 marks failure, so transactionSucceeded rejects it whatever the expected result
			// is.
			this.result = -1L;
			transactionException = e;
		}
		public DBTransactionUnit getTransactionUnit() {
			return tx;
		}
		public Long getResult() {
			return result;
		}

		public void setExpectedResult(Long expectedResult) {
			this.expectedResult = expectedResult;
		}

		public Long getExpectedResult() {
			return expectedResult;
		}

		public boolean transactionSucceeded() {
			// Worked cases: expected 1 with result 1 passes, and expected 1 with result 0 fails.
			// Expected null with result 7 passes, because the result is compared with itself. A
			// result of null or -1 fails, and nothing passes before the owning unit has executed.
			Long myResult = (Long) ObjectUtils.defaultIfNull(result, -1L);
			return (	(tx.hasExecuted)
						&&
						(ObjectUtils.notEqual(-1L, myResult))							// don't examine -1s
						&&
						(myResult.equals(ObjectUtils.firstNonNull(expectedResult, result)))	// compare with the expected result if set,
																						// otherwise with the actual result
					);
		}

		public boolean didExceptionHappen() {
			return (transactionException != null);
		}

		public Exception getTransactionException() {
			return transactionException;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return new ToStringBuilder(this).append("Result", result)
					.append("Expected Result", expectedResult)
					.append("Exception", transactionException).toString();
		}

		public boolean expectedUpdateFailed() {
			if (expectedResult == null) {
				return false;
			}
			// True only when rows were expected but an update or replace touched zero, for example
			// expected 1 with result 0. A -1 result from an exception does not match.
			return (expectedResult > 0) && (result != null) && (result == 0)
					&& ((tx instanceof UpdateTransaction) || (tx instanceof ReplaceTransaction));
		}

		public boolean expectedInsertFailed() {
			if (expectedResult == null) {
				return false;
			}
			return (expectedResult > 0) && (result != null) && (result == 0)
					&& (tx instanceof InsertTransaction);
		}

		public boolean unexpectedNumberOfRecordsProcessed() {
			if (expectedResult == null) {
				return false;
			}
			// Any mismatch counts, including a null result: expected 2 with a result of null, 1 or
			// -1 returns true in each case.
			return (!expectedResult.equals(result));
		}

	}

}
