/*
 * Holds one key/value setting with a local flag, and reads, writes and checks the settings table
 * through the application's DBManager. Lookups by key go through getInstance, which falls back to
 * a default bean when the cursor has no row. replace writes a whole row through replaceItem, and
 * exists reports whether the table has any rows, turning any error into false.
 */
package uk.co.cytarix.android.tablebeans.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import org.apache.commons.lang3.BooleanUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class SettingsTableBean extends TableBean {
	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.SETTINGS.getTableName();

	/**
	 * KEY is also the column that getInstance matches against when looking a setting up.
	 */
	public static final String KEY = "Key";
	public static final String LOCAL = "Local";

	public static final String[] COLUMNS = { KEY, "Value", LOCAL };

	private String mKey;
	private String mValue;
	private boolean mLocal;
	private static final String TAG = SettingsTableBean.class.getSimpleName();

	private boolean columnUpdatesAllowed = false;

	public SettingsTableBean() {
		// nothing to do
	}

	public SettingsTableBean(String key, String value, boolean local) {
		mKey = key;
		mValue = value;
		mLocal = local;
	}

	@Override
	public void setContentValues(ContentValues values) {
		values.put("Key", mKey);
		values.put("Value", mValue);
		values.put("Local", mLocal);
	}

	@Override
	public void setFrom(ContentValues values) {
		mKey = values.getAsString("Key");
		mValue = values.getAsString("Value");
		// Local may come back as "1"/"0" or as "true"/"false"; toBoolean throws
		// IllegalArgumentException when the text matches neither given pair, so the numeric form
		// is tried first and the word form on failure. Text matching neither pair, including null,
		// makes the second call throw out of setFrom.
		try {
			mLocal = BooleanUtils.toBoolean(values.getAsString("Local"), "1", "0");
		} catch (IllegalArgumentException e) {
			mLocal = BooleanUtils.toBoolean(values.getAsString("Local"), "true", "false");
		}
	}

	public String getKey() {
		return mKey;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public boolean isLocal() {
		return mLocal;
	}

	public static SettingsTableBean getInstance(String key, DBManager db) {
		Cursor c = null;
		SettingsTableBean result = new SettingsTableBean();
		try {
			// c stays null if getItem itself throws, and it is still passed to closeQuietly in the
			// finally block.
			c = db.getItem(TABLE, KEY, COLUMNS, key);
			if (c.moveToFirst()) {
				result = TableBean.getBean(SettingsTableBean.class, c);
			} else {
				// Not found in database, so take the default
				result.mKey = key;
				// A missing key yields an unsaved bean marked local with an empty value; nothing
				// is written to the table.
				result.mLocal = true;
				result.mValue = "";
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	/**
	 * Same lookup, run against the application-wide DBManager.
	 */
	public static SettingsTableBean getInstance(String key) {
		return getInstance(key, ApplicationContext.getContext().getDBManager());
	}

	/**
	 * Returns the id from replaceItem, or -1 when an SQLException is caught and logged; other
	 * exceptions propagate to the caller.
	 */
	public static long replace(ContentValues item) {
		long id = -1;
		DBManager db = ApplicationContext.getContext().getDBManager();
		try {
			id = replace(item, db);
		} catch (SQLException e) {
			Log.w(TAG, "Replace Failed for " + item, e);
		}

		return id;
	}

	public static long replace(ContentValues item, DBManager db) {
		return db.replaceItem(TABLE, item);
	}

	public void allowColumnUpdates(boolean permitted) {
		this.columnUpdatesAllowed = permitted;
	}

	/**
	 * Any exception, including failure to obtain the DBManager, is logged and reported as false,
	 * so false means either an empty table or an unreadable one.
	 */
	public static boolean exists() {
		boolean result = false;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			result = db.getRowCount(TABLE) > 0;
		} catch (SQLiteException ex) {
			Log.w("Settings", "SQLite error", ex);
		} catch (Exception ex) {
			Log.w("Settings", "Cannot read settings table", ex);
		}

		return result;
	}

}
