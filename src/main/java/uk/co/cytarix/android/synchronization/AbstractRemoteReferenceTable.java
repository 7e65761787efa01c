/*
 * Base table bean holding the LookupID column: it copies the value to and from ContentValues,
 * binds it into prepared statements, and gives subclasses static helpers that read one column from
 * the first matching row. bindValues walks a column list and calls bindValue for each name, and
 * this bindValue fills only LookupID.
 */
package uk.co.cytarix.android.synchronization;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import uk.co.cytarix.android.tablebeans.Bindable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

public abstract class AbstractRemoteReferenceTable extends TableBean implements Bindable {

	private static final long serialVersionUID = 1L;

	/**
	 * Columns defined by this class for use by subclasses
	 */
	public static final String[] ABSTRACT_COLUMNS = { 
		"LookupID" };
	
	private Integer lookupID;
	
	@Override
	public void setContentValues(ContentValues values) {
		putValue("LookupID", this.lookupID, values);
	}
	
	@Override
	public void setFrom(final ContentValues values) {
		lookupID = getInteger("LookupID", values, true);
	}

	public Integer getLookupId() {
		return lookupID;
	}
	
	protected static Integer getValue(final SQLiteDatabase db, 
			final String table, 
			final String columnName,
			final String where, 
			final Object... values) {
		final String[] whereValues;
		// A null argument array gives null without querying; otherwise each value becomes a string
		// selection argument.
		if (values == null) {
			return null;
		}
		Cursor cursor = null;
		Integer result = null;
		try {
			whereValues = LangUtils.getAsStringArray(values);
			cursor = db.query(table, 
					new String[] { columnName }, 
					where,
					whereValues, 
					null, 
					null, 
					null);
			// Only the first row counts, and no match leaves null; the cursor is closed in finally
			// whether or not a row was read.
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		return result;
		
	}

	protected static String getStringValue(final SQLiteDatabase db, 
			final String table, 
			final String columnName,
			final String where, 
			final Integer lookupValue) {
		if (lookupValue == null) return null;
		String result = null;
		Cursor c = null;
		try {
			c = db.query(table, 
					new String[] { columnName }, 
					where,
					LangUtils.getAsStringArray(lookupValue), 
					null, 
					null, 
					null);
			if (c.moveToFirst()) result = c.getString(0);
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;

	}
	
	@Override
	public void bindValues(final SQLiteStatement sql, final String[] allTableColumns) {
		// Clearing first leaves NULL at any position that bindValue does not fill, so no value
		// from a previous row is reused.
		sql.clearBindings();
		for (int pos=0; pos < allTableColumns.length; ++pos) {
			// Statement parameters are 1-based, so the column at index 0 binds at position 1.
			bindValue(sql, allTableColumns[pos], pos + 1);
		}
	}
	
	@Override
	public void bindValue(final SQLiteStatement sql, final String column, final int position) {
		if ("LookupID".equals(column)) {
			bindValue(sql, position, lookupID);
			return;
		}
	}
	
	@Override
	public void bindValuesForInsert(final SQLiteStatement sql) {
		sql.clearBindings();
		bindValue(sql, 1, lookupID);
	}
}
