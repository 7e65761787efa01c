package uk.co.cytarix.android.activities.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.HashSet;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.DBTransaction;

/**
 * Shared access point to the app database. Write methods are synchronized on the instance, but the
 * plain read methods (getAllItems, getItem, getItems, execSQLForResult, query, getRowCount) are
 * not.
 */
public class DBManager extends AbstractDBManager {

	private static final String TAG = DBManager.class.getSimpleName();
	private static DBManager INSTANCE = null;

	/**
	 * Clients currently using the attached sync schema. The database is attached when this set
	 * goes from empty to non-empty, and detached when it becomes empty again. Because it is a set,
	 * a connector registered twice counts once.
	 */
	private HashSet<DatabaseConnector> connectors = new HashSet<DatabaseConnector>();

	private DBManager() {
		super(ApplicationContext.getContext());
		try {
			// If opening throws, the error is only logged and construction still completes, so
			// this constructor leaves db unassigned.
			db = getWritableDatabase();
			Log.i(TAG, db.getPath() + "database status : " + "Open(" + db.isOpen() + ") ReadOnly (" + db.isReadOnly() + ")");
		} catch (SQLiteException se) {
			// we have a problem and can't do anything until it is resolved.
			Log.wtf(TAG, "Cannot Open Database", se);
		}
	}

	/**
	 * Returns the shared instance of the DBManager, creating it if needed.
	 */
	public static synchronized DBManager getInstance(ApplicationContext ctx) {
		// ctx is not used; the instance is always built from ApplicationContext.getContext().
		if (INSTANCE == null) {
			INSTANCE = new DBManager();
		}
		return INSTANCE;
	}

	/**
	 * Discards the cached instance and creates a new one.
	 * 
	 * @param ctx
	 * @return the new instance of the DBManager
	 */
	public static synchronized DBManager reset(ApplicationContext ctx) {
		// Dropping the reference makes getInstance build a new manager and open the database
		// again. The old instance is not closed here, and callers still holding it keep using its
		// connection.
		INSTANCE = null;
		return getInstance(ctx);
	}

	

	/**
	 * Insert into the table. A constraint violation is logged and rethrown with the table
	 * name and values in the message.
	 * 
	 * @param DBTable, the Table Name
	 * @param initialValues, a key - value paired map of all colum name values to insert
	 * @return id of the inserted row or -1 if any other error is thrown
	 */
	public synchronized long insertItem(String DBTable, ContentValues initialValues) {
		try {
			// insertOrThrow is used instead of insert so that constraint violations arrive as
			// exceptions rather than a silent -1.
			return db.insertOrThrow(DBTable, null, initialValues);
		} catch (SQLiteConstraintException se) {
			Log.e(TAG, "Record insert failed: " + DBTable + initialValues.toString(), se);
			// The rethrown exception has no cause attached, so the original stack trace appears
			// only in the log entry above.
			throw new SQLiteConstraintException("Record insert failed: " + DBTable + initialValues.toString());
		} catch (Exception e) {
			// Any other failure, including other SQLException types, is swallowed and reported as
			// -1.
			Log.v("Insert Item", "failed");
			return -1;
		}
	}

	/**
	 * - anyone using this method MUST be careful about consequences if table has more fields than specified in the iniital values.
	 * * Inserts a new record or replaces an existing item in a table.
	 * 
	 * @param dBTable,
	 *            the Table Name
	 * @param initialValues,
	 *            a key - value paired map of all colum name values to insert
	 * @return id of the inserted row or -1 if there is an error thrown
	 */
	public synchronized long replaceItem(String dBTable, ContentValues initialValues) {

		// REPLACE deletes the conflicting row and inserts a new one. Columns missing from
		// initialValues therefore take their defaults instead of keeping their old values.
		try {
			// return the replaced row ID. It will be -1 if there is an error
			return db.replace(dBTable, null, initialValues);
		} catch (Exception e) {
			Log.v("replace Item", "failed");
			return -1;
		}
	}

	/**
	 * Removes a row from a table with the primary key field in _id
	 * Use deleteItems to remove whole groups using the conditional WhereClause
	 * 
	 * @param DBTable
	 * @param rowId
	 * @return a flag indicating all went OK
	 */
	public synchronized boolean deleteItem(String DBTable, long rowId) {
		// rowId is a long, so concatenating it gives a plain numeric literal. The result is false
		// when no row matched.
		return db.delete(DBTable, "_id" + "=" + rowId, null) > 0;
	}

	/**
	 * 
	 * @param DBTable
	 * @param keyCol
	 *            the primary key name
	 * @param rowId
	 * @return a flag indicating all went OK
	 */
	public synchronized boolean deleteItem(String DBTable, String keyCol, long rowId) {
		return db.delete(DBTable, keyCol + "=" + rowId, null) > 0;
	}

	/**
	 * Deletes row(s) from the expected table.
	 * 
	 * @param dbTable
	 *            , the target table
	 * @param whereClause
	 *            , the clause to match against
	 * @param whereArgs
	 * @return the number of rows deleted
	 */
	public synchronized int deleteItems(String dbTable, String whereClause, String[] whereArgs) {

		return db.delete(dbTable, whereClause, whereArgs);
	}

	/**
	 * Drop all database tables, thus removing data
	 */
	public synchronized void refreshDB() {

		// All drops run in one transaction, so a failure partway leaves every table in place. Only
		// DBTable tables are dropped; DBView views are not.
		db.beginTransaction();
		try {
			for (DBTable table : DBTable.values()) {
				db.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
			}
			// if there are no execptions by this line it is safe to commit
			db.setTransactionSuccessful();
			Log.v(TAG, "RefreshDB - all tables now deleted");
		} finally {
			// will roll back if successful wasn't called
			db.endTransaction();
		}
	}

	/**
	 * Return a "raw" cursor of all items in the expected table,sorted by the optional sortCol
	 * 
	 * @param DBTable
	 *            , the Table Name
	 * @param colNameList
	 *            , the names of all columns to return data from
	 * @param sortCol
	 *            , Not required but will order the data accordingly
	 * @return Cursor
	 */
	public Cursor getAllItems(String DBTable, String[] colNameList, String sortCol) {

		return db.query(DBTable, colNameList, null, null, null, null, sortCol);
	}

	/**
	 * Return a Cursor positioned at the row whose id is rowId
	 * Uses the default _id column name
	 * 
	 * @param DBTable
	 *            , the Table Name
	 * @param colNameList
	 *            , the names of all columns to return data from
	 * @param rowId
	 * @return Cursor positioned to matching row, if found
	 * @throws SQLException
	 */
	public Cursor getItem(String DBTable, String[] colNameList, long rowId) throws SQLException {

		return getItem(DBTable, "_id", colNameList, rowId);
	}

	/**
	 * Return a Cursor positioned at the row whose id is specified in keyCol
	 * 
	 * @param DBTable
	 *            , the Table Name
	 * @param keyCol
	 *            , the name of the column holding the key
	 * @param colNameList
	 *            , the names of all columns to return data from
	 * @param rowId
	 * @return Cursor positioned to matching row, if found
	 * @throws SQLException
	 */
	public Cursor getItem(String DBTable, String keyCol, String[] colNameList, long rowId) throws SQLException {

		// The key is passed as a string argument. On an empty result moveToFirst does nothing
		// useful, so callers must check getCount or isAfterLast before reading.
		Cursor mCursor = db.query(true, DBTable, colNameList, keyCol + "= ?", LangUtils.getAsStringArray((Object) rowId), null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Return a Cursor positioned at the row whose id is specified in keyCol
	 * 
	 * @param DBTable
	 *            , the Table Name
	 * @param keyCol
	 *            , the name of the column holding the key
	 * @param colNameList
	 *            , the names of all columns to return data from
	 * @param key
	 *            , a specific row key value in String form ("5")
	 * @return Cursor positioned to matching row, if found
	 * @throws SQLException
	 */
	public Cursor getItem(String DBTable, String keyCol, String[] colNameList, String key) throws SQLException {

		// Same positioning rule: a cursor with no rows is still returned, not null.
		Cursor mCursor = db.query(true, DBTable, colNameList, keyCol + "= ?", new String[] { key }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Return a Cursor positioned at the row whose id is specified in keyCol
	 * 
	 * @param DBTable
	 *            , the Table Name
	 * @param keyCol
	 *            , the name of the column holding the key
	 * @param colNameList
	 *            , the names of all columns to return data from
	 * @param key
	 *            , a specific row key value in UUID form 
	 * @return Cursor positioned to matching row, if found
	 * @throws SQLException
	 */
	public Cursor getItem(String DBTable, String keyCol, String[] colNameList, UUID key) throws SQLException {

		// Cast the UUID to a string and call that method
		return getItem(DBTable, keyCol, colNameList, key.toString());
	}

	/**
	 * Return a Cursor of items in the expected table matching the where clause
	 * 
	 * @param table
	 *            , the Table Name
	 * @param columns
	 *            , the names of all columns to return data from
	 * @param whereClause
	 *            , a prepared string of filter clauses e.g. City = ? and State =
	 *            ?
	 * @param selectionArgs
	 *            , a list of selections e.g. {"Scarborough", "Yorkshire"}
	 * @param orderBy
	 *            , Not required but will order the data accordingly
	 * @return Cursor
	 */
	public Cursor getItems(String table, String[] columns, String whereClause, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return db.query(table, columns, whereClause, selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * Executes the sql and returns the resulting Cursor object
	 * 
	 * @param sql
	 * @param args
	 */
	public Cursor execSQLForResult(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public Cursor query(SQLiteQueryBuilder table, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder) {
		return table.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
	}

	/**
	 * Executes the given sql - can fail - may crash if anything goes wrong.
	 * 
	 * @param SQL
	 */
	public synchronized void execSQL(String SQL) {
		db.execSQL(SQL);
	}

	/**
	 * Executes the given sql - can fail - may crash if anything goes wrong.
	 * 
	 * @param SQL
	 * @param args
	 */
	public synchronized void execSQL(String SQL, String[] args) {
		db.execSQL(SQL, args);
	}

	public synchronized boolean updateItem(String DBTable, long rowId, String[] comNames, String[] colVals) {
		return updateItem(DBTable, "_id", rowId, comNames, colVals);
	}

	/**
	 * Update the row using the details provided. The row to be updated
	 * is specified using the rowId, and it is altered to use the name values
	 * passed in
	 * 
	 * @param DBTable
	 *            , the table name
	 * @param keyCol
	 *            , name of the column holding the key
	 * @param rowId
	 *            , id of Item to update
	 * @param colNames
	 *            , String of column names (created from the select cursor)
	 * @param colVals
	 *            , reference to the column values mapped to the column names above
	 * @return true if the row was successfully updated, false otherwise
	 */
	public synchronized boolean updateItem(String DBTable, String keyCol, long rowId, String[] colNames, String[] colVals) {

		ContentValues args = new ContentValues();

		// Names and values are paired by index. If colVals is shorter than colNames this throws
		// ArrayIndexOutOfBoundsException; extra values are ignored.
		for (int i = 0; i < colNames.length; i++) {
			args.put(colNames[i], colVals[i]);
		}

		return updateItem(DBTable, keyCol, rowId, args);

	}

	public synchronized boolean updateItem(String DBTable, long rowId, ContentValues args) {
		return updateItem(DBTable, "_id", rowId, args);
	}

	public synchronized boolean updateItem(String DBTable, String keyCol, long rowId, ContentValues args) {
		// True only if at least one row changed; false when no row has that key.
		return db.update(DBTable, args, keyCol + "=" + rowId, null) > 0;
	}

	/**
	 * updates a single item in a single row
	 * 
	 * @param DBTable
	 * @param rowID
	 * @param colName
	 *            , single column name
	 * @param colVal
	 *            , single value
	 * @return true if completed successfully
	 */
	public synchronized boolean updateItemColumn(String DBTable, long rowID, String colName, String colVal) {
		return updateItemColumn(DBTable, "_id", rowID, colName, colVal);

	}

	public synchronized boolean updateItemColumn(String DBTable, String keyCol, long rowID, String colName, String colVal) {
		ContentValues args = new ContentValues();
		args.put(colName, colVal);
		return db.update(DBTable, args, keyCol + "=" + rowID, null) > 0;
	}

	/**
	 * Return a count of the number of items in this table
	 * 
	 * @param table
	 */
	public long getRowCount(String table) {
		return DatabaseUtils.queryNumEntries(db, table);
	}

	/**
	 * Returns the number of rows in the table that match the where clause
	 * 
	 * @param where
	 *            , a prepared string of filter clauses e.g. City = ? and State = ?
	 * @param selectionArgs
	 *            , a list of selections in a string array e.g. { "Scarborough", "Yorkshire" }
	 * @return count
	 */

	public long getRowCount(String table, String where, String[] selectionArgs) {

		// Builds, for example, "Select count(*) from Jobs where _id = ?". where is required here;
		// unlike getItems it cannot be null.
		String sql = StringUtils.join(new String[] { "Select count(*) from ", table, " where ", where });

		return DatabaseUtils.longForQuery(db, sql, selectionArgs);
	}

	public synchronized long longForQuery(String query, String[] selectionArgs) {
		return DatabaseUtils.longForQuery(db, query, selectionArgs);
	}

	public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	/**
	 * Executes the given Transaction in DB Transaction Context
	 * 
	 * @param transaction
	 */
	public synchronized boolean executeTransaction(DBTransaction transaction) {
		return executeTransaction(transaction, true);
	}

	/**
	 * Executes the given Transaction optionally in a transaction context.
	 * 
	 * @param transaction
	 * @param useTransaction
	 */
	public synchronized boolean executeTransaction(DBTransaction transaction, boolean useTransaction) {
		boolean result;
		if (useTransaction) {
			// The work commits only if execute returns true. Returning false or throwing rolls it
			// back, and the exception still propagates after endTransaction. Without a
			// transaction, changes made before a failure stay.
			db.beginTransaction();
		}
		try {
			result = transaction.execute(db);
			if (useTransaction && result) {
				db.setTransactionSuccessful();
			}
		} finally {
			if (useTransaction) {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Attach Sync db to this connection if not already attached.
	 * 
	 */
	public synchronized boolean attachSyncDatabase(DatabaseConnector connector) {
		// Attached only for the first connector. getFullPath keeps the trailing separator, so
		// Sync.db ends up in the main database's directory. Its tables are then addressed as
		// sync.TableName.
		if (connectors.isEmpty()) {
			Log.d(TAG, "attaching sync database...");
			db.execSQL("ATTACH DATABASE '" + FilenameUtils.getFullPath(db.getPath()) + "Sync.db' AS sync");
		}
		// Returns false if this connector was already registered.
		return connectors.add(connector);
	}

	/**
	 * Detach Sync db from this connection if no other clients are using.
	 * 
	 */
	public synchronized boolean detachSyncDatabase(DatabaseConnector connector) {
		// Returns whether this connector was registered. Detaching depends only on the set being
		// empty afterwards.
		boolean detached = connectors.remove(connector);
		if (connectors.isEmpty()) {
			Log.d(TAG, "detaching sync database...");
			db.execSQL("DETACH DATABASE sync");
		}
		return detached;
	}

}
