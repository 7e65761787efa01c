/*
 * Deletes rows from one table that match a where clause and its arguments. It records the number
 * of deleted rows as the unit's result and compares it with the expected count.
 */
package uk.co.cytarix.android.utils.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class DeleteTransaction extends DBTransactionUnit {

	private String mWhere;
	private String[] mWhereArgs;

	/**
	 * Values are null because a delete needs only the table and the selection; expectedResult may
	 * be null to accept any row count.
	 */
	public DeleteTransaction(String table, String where, String[] whereArgs, Long expectedResult) {
		super(table, null, expectedResult);
		mWhere = where;
		mWhereArgs = whereArgs;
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
		hasExecuted = true;
		try {
			// The where clause uses ? placeholders filled in order from mWhereArgs. A null where
			// clause deletes every row, as SQLiteDatabase.delete defines.
			long result = db.delete(getTable(), mWhere, mWhereArgs);
			setResult(result);
		} catch (SQLException e) {
			// Stores -1 together with the exception, so the unit reports failure and a composite
			// can surface the cause.
			setResult(e);
		}
		// Example: expected 3 with 3 rows deleted succeeds, while 2 rows deleted fails.
		return transactionSucceeded();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 37;
		int result = super.hashCode();
		result = prime * result + ((mWhere == null) ? 0 : mWhere.hashCode());
		// Arrays.hashCode and Arrays.equals compare argument contents, so units holding equal but
		// distinct arrays match.
		result = prime * result + Arrays.hashCode(mWhereArgs);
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
		if (!(obj instanceof DeleteTransaction)) {
			return false;
		}
		DeleteTransaction other = (DeleteTransaction) obj;
		if (mWhere == null) {
			if (other.mWhere != null) {
				return false;
			}
		} else if (!mWhere.equals(other.mWhere)) {
			return false;
		}
		if (!Arrays.equals(mWhereArgs, other.mWhereArgs)) {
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
		return new ToStringBuilder(this).append("where", mWhere)
				.append("whereargs", mWhereArgs)
				.appendSuper(super.toString()).toString();
	}

}
