/*
 * A unit that runs no SQL: it is built expecting 0 and records 0 on execute, so it succeeds
 * whenever it has executed.
 */
package uk.co.cytarix.android.utils.db;

import android.database.sqlite.SQLiteDatabase;

public class DummyTransaction extends DBTransactionUnit {

	public DummyTransaction() {
		super(0L);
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
 		setResult(0L);
		return transactionSucceeded();
	}

}
