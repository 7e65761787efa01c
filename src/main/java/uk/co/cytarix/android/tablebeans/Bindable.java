package uk.co.cytarix.android.tablebeans;

import android.database.sqlite.SQLiteStatement;

import uk.co.cytarix.android.utils.data.Bean;

/**
 * Interface for table beans which can be bound to SqlLiteStatement queries. 
 *
 */
public interface Bindable extends Bean {
		
	/**
	 * Bind the specified field to the specified value
	 * @param sql the {@link android.database.sqlite.SQLiteStatement SQLiteStatement} to 
	 * bind the value to.
	 * @param columnName the name of the column we are binding the index to.
	 * @param bindIndex the index to bind the specified column to 
	 */
	public void bindValue(SQLiteStatement sql, String columnName, int bindIndex);
	
	/**
	 * Bind to the specified field
	 * @param sql the {@link SQLiteStatement} to bind the value to.
	 * @param fieldsToBind array of field names to bind.
	 */
	public void bindValues(SQLiteStatement sql, String[] fieldsToBind);
	
	/**
	 * Bind values for INSERT. Only those values required 
	 * for the table fields will be bound to the SQLiteStatement.
	 * Binding starts from position one of the SQLiteStatement.
	 * @param sql the {@link SQLiteStatement} to bind the value to
	 */
	public void bindValuesForInsert(SQLiteStatement sql);
	
}
