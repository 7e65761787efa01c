/*
 * Inserts a row either from ContentValues into a table or by running a raw SQL statement; execute
 * takes the raw path when a statement was given. The table path records the new row id. The SQL
 * path records the row count reported by SQLite's changes(). Both end in the base class check
 * against the expected result.
 */
package uk.co.cytarix.android.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.utilclasses.LangUtils;

public class InsertTransaction extends DBTransactionUnit {

	private static final String TAG = InsertTransaction.class.getSimpleName();
	private String mSqlStatement;
	private String[] mSelectionArgs;
	/**
	 * Selects insertOrThrow, which reports failures as SQLException instead of a -1 return.
	 */
	private boolean mThrowException = false;

	public InsertTransaction(String table, ContentValues values,
			int conflictAlgorithm) {
		super(table, values, conflictAlgorithm);
	}

	public InsertTransaction(String table, ContentValues values,
			boolean throwException) {
		super(table, values);
		mThrowException = throwException;
	}

	/**
	 * Table and values stay null, and the result is a changed-row count compared with
	 * expectedResult.
	 */
	public InsertTransaction(String sql, String[] args, Long expectedResult) {
		super(expectedResult);
		mSqlStatement = sql;
		mSelectionArgs = args;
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
		if (StringUtils.isEmpty(mSqlStatement)) {
			return doTableInsert(db);
		} else {
			return doSqlInsert(db);
		}
	}

	private boolean doTableInsert(SQLiteDatabase db) {
		Long result = -1L;
		try {
			if (mThrowException) {
				try {
					// This constructor sets no expected result, so a recorded 0 counts as success.
					// A caught exception instead stores -1 and fails.
					result = db
							.insertOrThrow(getTable(), StringUtils.EMPTY,
									getValues());
					// a returned -1 is recorded as 0
					setResult((result == -1L) ? 0L : result);
				} catch (SQLException e) {
					setResult(e);
				}
			} else {
				if (useConflictAlgorithm()) {
					// With no expected result, any returned row id other than -1 succeeds; for
					// example, row id 42 passes.
					result = db.insertWithOnConflict(getTable(),
							StringUtils.EMPTY, getValues(),
							getConflictAlgorithm());
					setResult(result);
				} else {
					result = db.insert(getTable(), StringUtils.EMPTY,
							getValues());
					setResult(result);
				}
			}
		} catch (Exception e) {
			setResult(e);
		}
		return transactionSucceeded();
	}

	private boolean doSqlInsert(SQLiteDatabase db) {
		Cursor c = null;
		Long result = -1L;
		try {
			db.execSQL(mSqlStatement, mSelectionArgs);
			// Queried right after execSQL so that changes() reflects that statement. If the cursor
			// has no row, the result stays -1 and the unit fails.
			c = db.rawQuery(DB_CHANGES, null);
			if (c.moveToFirst()) {
				result = c.getLong(0);
			}
			setResult(result);
		} catch (Exception e) {
			setResult(e);
		} finally {
			// Runs on both success and failure, so the cursor is released either way.
			LangUtils.closeQuietly(c);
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
		// Only the throw flag is added to the parent's hash; the SQL text and its arguments take
		// no part in equality.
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
		if (!(obj instanceof InsertTransaction)) {
			return false;
		}
		InsertTransaction other = (InsertTransaction) obj;
		if (mThrowException != other.mThrowException) {
			return false;
		}
		return true;
	}

}
