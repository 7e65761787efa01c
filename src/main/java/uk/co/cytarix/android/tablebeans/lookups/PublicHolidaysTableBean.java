/*
 * Maps one public-holiday row, whose only column is its date string, to and from ContentValues,
 * and fetches a row by an exact match on that date.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class PublicHolidaysTableBean extends LookupTableBean {
	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.PUBLIC_HOLIDAYS.getTableName();
	private String holidayDate;
	public static final String[] COLUMNS = new String[] { "HolidayDate" };
	public static final String HOLIDAY_DATE = COLUMNS[0];
	public static final String PK_WHERE = HOLIDAY_DATE + " =  '%s' ";

	public static PublicHolidaysTableBean getInstance(String date) {
		Cursor c = null;
		PublicHolidaysTableBean result = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			// The date is bound as a query argument rather than spliced into the SQL.
			// String.valueOf turns a null date into the text "null".
			c = db.getItems(TABLE, COLUMNS, HOLIDAY_DATE + " = ? ", new String[] { String.valueOf(date) }, null, null, null, null);
			// result stays null when no row matches. A match is mapped to a bean before finally
			// closes the cursor.
			if (c.moveToFirst())
				result = (getBean(PublicHolidaysTableBean.class, c));
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	@Override
	public void setContentValues(ContentValues values) {
		values.put(HOLIDAY_DATE, holidayDate);
	}

	@Override
	public void setFrom(ContentValues values) {
		// getAsString gives null when the key is absent, so holidayDate can end up null.
		holidayDate = values.getAsString(HOLIDAY_DATE);
	}

	public String getHolidayDate() {
		return holidayDate;
	}

	public void setHolidayDate(String holidayDate) {
		this.holidayDate = holidayDate;
	}

}
