/*
 * The base type for database work: subclasses supply the work itself, the error logging and the
 * per-unit results. Equality here depends only on the concrete class.
 */
package uk.co.cytarix.android.utils.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * A unit of database work. DBManager.executeTransaction hands it the open database, optionally
 * inside an SQLite transaction that is committed only when execute returns true.
 */
public abstract class DBTransaction {

	/**
	 * The expected result of a statement that changes exactly one row.
	 */
	public static final Long SINGLE_UPDATE = 1L;

	/**
	 * Set by execute. A result only counts as a success once this is true.
	 */
	protected boolean hasExecuted = false;

	/**
	 * Does the work against db and returns whether it succeeded.
	 */
	public abstract boolean execute(SQLiteDatabase db);

	/**
	 * Each subclass decides what to record when its work has failed.
	 */
	public abstract void doLogOfError();

	/**
	 * The results of every unit this transaction holds, in execution order.
	 */
	public abstract List<DBTransactionUnit.TransactionResult> getResults();

	/**
	 * Always false at this level; a subclass may override it to report that it holds no work.
	 */
	public boolean isEmpty() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The executed flag changes over time, so it is left out.
		return 1;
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
		if (obj == null) {
			return false;
		}
		// Any two instances of the same concrete class are equal whatever their state, which
		// agrees with hashCode returning 1. A HashSet therefore keeps at most one transaction of
		// each class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		return true;
	}

}
