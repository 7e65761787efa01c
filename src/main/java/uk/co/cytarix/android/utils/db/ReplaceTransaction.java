/*
 * Replaces a row in one table from ContentValues, as SQLite's insert-or-replace, and records the
 * returned row id. No constructor sets an expected result, so success means any row id other than
 * -1.
 */
package uk.co.cytarix.android.utils.db;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.lang3.StringUtils;

public class ReplaceTransaction extends DBTransactionUnit {

	private static final String TAG = ReplaceTransaction.class.getSimpleName();
	/**
	 * True selects replaceOrThrow, which reports failure by SQLException instead of a -1 return.
	 */
	private boolean mThrowException = false;

	public ReplaceTransaction(String table, ContentValues values,
			boolean throwException) {
		super(table, values);
		mThrowException = throwException;
	}

	public ReplaceTransaction(String table, ContentValues values) {
		this(table, values, false);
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
		Long result = -1L;
		try {
			if (mThrowException) {
				try {
					result = db
							.replaceOrThrow(getTable(), StringUtils.EMPTY,
									getValues());
					setResult(result);
				} catch (SQLException e) {
					setResult(e);
				}
			} else {
				result = db.replace(getTable(), StringUtils.EMPTY, getValues());
				setResult(result);
			}
		} catch (Exception e) {
			// The outer catch records any other exception as well, so execute returns false
			// instead of throwing.
			setResult(e);
		}
		return transactionSucceeded();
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
		// Only the throw flag is added to the parent's table-and-values hash.
		result = prime * result + (mThrowException ? 1231 : 1237);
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
		if (!(obj instanceof ReplaceTransaction)) {
			return false;
		}
		ReplaceTransaction other = (ReplaceTransaction) obj;
		if (mThrowException != other.mThrowException) {
			return false;
		}
		return true;
	}

}
