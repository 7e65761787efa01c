package uk.co.cytarix.android.tablebeans;

import android.database.sqlite.SQLiteStatement;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

/**
 * Base class for beans with a prepared statement for inserting 
 * values, with logic for binding the values to the statement. 
 */
public abstract class AbstractPreparedStatementBean<APS> extends SyncTableBean
		implements Bindable {
	private static final String OR_REPLACE = "OR REPLACE";
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Returns sql for inserting or replacing rows into the specified table        
	 * @param tableName the name of the table
	 * @param columns   a <code>String</code> array of column names
	 * @param replace   <code>true</code> if you wish a replace(&quot;OR REPLACE&quot;)
	 * clause in the insert query
	 * @return The sql for inserting or replacing rows into the specified table
	 */
	public static String getInsertSql(String tableName, String[] columns, boolean replace) {
		
		// ArrayUtils.toString gives "{A,B}", so removing the brace and chopping the last character
		// leaves "A,B". With two columns, parms is "?, ?".
		String into = StringUtils.removeStart(ArrayUtils.toString(columns), "{");
		into = StringUtils.chop(into);
		
		String parms = StringUtils.repeat("?", ", ", columns.length);

		return ApplicationContext.getContext().getString(
				R.string.insertOrReplace, 
				replace ? OR_REPLACE : "", 
				tableName, 
				into,
				parms);
	}


	@Override
	public void bindValues(SQLiteStatement sql, String[] columns) {
		// Clears values from a previous row so a reused statement carries nothing stale.
		sql.clearBindings();
		// SQLite bind indexes start at 1, so column i binds at i + 1. The order must match the
		// column list given to getInsertSql.
		for (int i = 0; i < columns.length; i++) {
			bindValue(sql, columns[i], i + 1);
		}
	}
	
	

}
