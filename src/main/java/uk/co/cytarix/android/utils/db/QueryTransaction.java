/*
 * Runs a SQL query that yields a single number and records it as the unit's result; the unit
 * passes when that number equals the expected value. For example, a count query expected to return
 * 5 passes only if the first column of the first row is 5.
 */
package uk.co.cytarix.android.utils.db;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Arrays;

public class QueryTransaction extends DBTransactionUnit {

	private static final String TAG = QueryTransaction.class.getSimpleName();
	private String mSqlStatement;
	private String[] mSelectionArgs;

	/**
	 * The statement must produce one numeric value in its first column; the arguments bind to its
	 * placeholders in order.
	 */
	public QueryTransaction(String sqlStatement, String[] arguments, Long expectedResult) {
		super(expectedResult);
		mSqlStatement = sqlStatement;
		mSelectionArgs = arguments;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * uk.co.cytarix.android.utils.db.DBTransaction#execute
	 * (android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public boolean execute(SQLiteDatabase db) {
		hasExecuted = true;
		try {
			SQLiteStatement statement = db.compileStatement(mSqlStatement);
			// longForQuery binds the arguments and reads the first column of the first row as a
			// long. A query with no rows throws SQLiteDoneException, a subclass of SQLException,
			// which is caught below.
			long result = DatabaseUtils.longForQuery(statement, mSelectionArgs);
			setResult(result);
		} catch (SQLException e) {
			// Stores -1 plus the exception, which makes the unit fail.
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
		final int prime = 41;
		int result = super.hashCode();
		result = prime * result + mSqlStatement.hashCode();
		result = prime * result + Arrays.hashCode(mSelectionArgs);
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
		if (!(obj instanceof QueryTransaction)) {
			return false;
		}
		QueryTransaction other = (QueryTransaction) obj;
		if (mSqlStatement == null) {
			if (other.mSqlStatement != null) {
				return false;
			}
		} else if (!mSqlStatement.equals(other.mSqlStatement)) {
			return false;
		}
		if (!Arrays.equals(mSelectionArgs, other.mSelectionArgs)) {
			return false;
		}
		return true;
	}

}
