/*
 * Maps rows of the attribute category table to beans, keyed by AttribCatID with AttribCat as the
 * display name. getCursor reads all rows through DBManager and turns each into a bean with
 * getBean. It then copies the bean's two fields into an in-memory MatrixCursor whose columns match
 * COLUMNS. getInstance fetches one category by id with a bound query. AttributeTableBean calls it
 * to resolve category names.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;

/**
 * Bean for reading rows from the AttributeCat table.
 * 
 */
public class AttributeCatTableBean extends SimpleLookupTableBean {

	private static final long serialVersionUID = 1L;
	
	public static final int CATEGORY_ALL = 0;
		
	public static final String TABLE = DBTable.ATTRIBUTE_CAT.getTableName();
	
	public static final String[] COLUMNS = new String[] { 
		"AttribCatID",
		"AttribCat"
	};
	
	/**
	 * The ? placeholder is filled from the whereValues array, so the id is bound rather than
	 * pasted into the SQL.
	 */
	public static final String PK_WHERE = "AttribCatID = ? ";
	
	/**
	 * Defaults to 0 and null, so a bean that setFrom never filled reports id 0 and no name.
	 */
	private Integer attribCatID = 0;
	
	private String attribCat = null;
	
	@Override
	public void setContentValues(ContentValues values) {
		values.put("AttribCatID", attribCatID);	
		values.put("AttribCat", attribCat);	
	}

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.TableBean#setFrom(android.content.ContentValues)
	 */
	@Override
	public void setFrom(ContentValues cv) {
		attribCatID = cv.getAsInteger("AttribCatID");
		attribCat = cv.getAsString("AttribCat");
	}
	
	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.lookups.SimpleLookupTableBean#getId()
	 */
	@Override
	public Integer getId() {
		return attribCatID;
	}

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.lookups.SimpleLookupTableBean#getName()
	 */
	@Override
	public String getName() {
		return attribCat;
	}

	public void setAttribCatID(Integer attribCatID) {
		this.attribCatID = attribCatID;
	}

	public void setAttribCat(String attribCat) {
		this.attribCat = attribCat;
	}

	/**
	 * The returned cursor holds copies of the rows and no database resources. Once the table is
	 * empty, it is empty too. Its column order is COLUMNS, so index 0 is the id and index 1 is the
	 * name.
	 */
	public static Cursor getCursor() throws SQLException {

		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor result = null;
		MatrixCursor mc = new MatrixCursor(COLUMNS);
		
		try {	
			result = db.getAllItems(TABLE, COLUMNS, "AttribCat");
	
			// Copy the rows into a MatrixCursor so the database cursor can be closed.
			if (result.moveToFirst()) {
				do {
					AttributeCatTableBean bean = getBean(AttributeCatTableBean.class, result);
					mc.newRow()
						.add(bean.attribCatID)
						.add(bean.attribCat);					
					
				} while (result.moveToNext());			
			}			
		} finally {
			LangUtils.closeQuietly(result);
		}
		return mc;
	}
	
	/**
	 * Returns null when no row matches. The finally block closes the cursor even on the return
	 * inside the try, so the bean returned is fully read before the close.
	 */
	public static AttributeCatTableBean getInstance(int attribCatId) {
		
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor c = null;
		
		try {
			final String whereClause = PK_WHERE;
			String[] whereValues = new String[] { String.valueOf(attribCatId) };
	
			c = db.getItems(TABLE, COLUMNS, whereClause, whereValues, null, null, null, null);
			
			if (c.moveToFirst()) {
				return getBean(AttributeCatTableBean.class, c);
			} else {
				return null;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
