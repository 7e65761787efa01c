/*
 * Maps rows of the inspection attribute category table and looks up one category by its id with a
 * bound query. getInstance opens and closes its own cursor, so beans carry no database state.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;

public class InspectAttributeCatTableBean extends LookupTableBean {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.INSPECT_ATTRIBUTE_CAT.getTableName();
	
	public static final String ATTRIBUTE_CAT = "AttributeCat";

	public static final String[] COLUMNS = new String[] {
		"AttributeCatID",
		ATTRIBUTE_CAT
	};
	
	/**
	 * The ? is bound from whereValues in getInstance.
	 */
	public static final String PK_WHERE = "AttributeCatID = ? ";

	/**
	 * Kept as an int, so setFrom unboxes the column, which must be non-null.
	 */
	private int attributeCatID;

	private String attributeCat;
	
	@Override
	public void setContentValues(ContentValues values) {
		values.put("AttributeCatID", attributeCatID);
		values.put(ATTRIBUTE_CAT, attributeCat);
	}

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.TableBean#setFrom(android.content.ContentValues)
	 */
	@Override
	public void setFrom(ContentValues values) {
		this.attributeCatID = values.getAsInteger("AttributeCatID");
		this.attributeCat = values.getAsString(ATTRIBUTE_CAT);
	}
	
	/**
	 * Returns the category text, the same value getAttributeCat returns.
	 */
	public String getName() {
		return attributeCat;
	}

	/**
	 * Returns null when no row has this id. The finally block closes the cursor after the bean has
	 * been read, including on the early return.
	 */
	public static InspectAttributeCatTableBean getInstance(int attribCatId) {
		
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor c = null;
		
		try {
			final String whereClause = PK_WHERE;
			String[] whereValues = new String[] { String.valueOf(attribCatId) };

			c = db.getItems(TABLE, COLUMNS, whereClause, whereValues, null, null, null, null);
			
			if (c.moveToFirst()) {
				return getBean(InspectAttributeCatTableBean.class, c);
			} else {
				return null;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * @return the attributeCatID
	 */
	public int getAttributeCatID() {
		return attributeCatID;
	}

	public void setAttributeCatID(int attributeCatID) {
		this.attributeCatID = attributeCatID;
	}

	/**
	 * @return the attributeCat
	 */
	public String getAttributeCat() {
		return attributeCat;
	}

	public void setAttributeCat(String attributeCat) {
		this.attributeCat = attributeCat;
	}
}
