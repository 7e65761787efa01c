/*
 * Maps rows of the inspect-attribute table to beans and back, and joins each loaded row to the
 * name of its category. getInstance queries one row by attribute id and passes the still-open
 * cursor to the Class-and-Cursor factory. That factory builds the bean through TableBean.getBean,
 * then runs a second lookup on InspectAttributeCatTableBean to fill in the category name. The
 * cursor is closed only after both steps finish. setContentValues and setFrom carry just the four
 * table columns, so the category name is never stored.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utils.data.WHERE;

public class InspectAttributeTableBean extends LookupTableBean<InspectAttributeTableBean> {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the name of the Class-and-Cursor factory method below as a string.
	 */
	public static final String GET_BEAN = "getInspectAttributeBean";
	
	public static final String TABLE = DBTable.INSPECT_ATTRIBUTE.getTableName();
	public static final String[] COLUMNS = {"AttributeID", "Attribute", "AttributeTypeID", "AttributeCatID"};

	private int attributeID;
	private String attribute;
	private int attributeTypeID;
	private int attributeCatID;
	/**
	 * Set only by getInspectAttributeBean(Class, Cursor). A bean filled through setFrom or the
	 * setters keeps it null.
	 */
	private String attribCatName;

	@Override
	public void setContentValues(ContentValues values) {
		values.put("AttributeID", this.attributeID);
		values.put("Attribute", this.attribute);
		values.put("AttributeTypeID", this.attributeTypeID);
		values.put("AttributeCatID", this.attributeCatID);
	}
	
	@Override
	public void setFrom(ContentValues values) {
		this.attributeID = values.getAsInteger("AttributeID");
		this.attribute = values.getAsString("Attribute");
		this.attributeTypeID = values.getAsInteger("AttributeTypeID");
		this.attributeCatID = values.getAsInteger("AttributeCatID");
	}
	
	public static InspectAttributeTableBean getInspectAttributeBean(Class<InspectAttributeTableBean> beanClazz, Cursor cursor) {
		final InspectAttributeTableBean bean = TableBean.getBean(beanClazz, cursor);
		final InspectAttributeCatTableBean catbean = InspectAttributeCatTableBean.getInstance(bean.attributeCatID);
		// A missing category row yields an empty string instead of null.
		bean.attribCatName = catbean != null ? catbean.getName() : "";
		return bean;
	}
	
	public static InspectAttributeTableBean getInspectAttributeBean(int attributeId) {
		return getInstance(attributeId);
	}

	
	public String getAttributeCatName() {
		return attribCatName;
	}

	public static InspectAttributeTableBean getInstance(int attributeId) {
		Cursor cursor = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			final String[] whereValues = new String[]{String.valueOf(attributeId)};		
			cursor = db.getItems(TABLE, COLUMNS, WHERE.AttributeId.clause, whereValues, null, null, null, null);
		    // No row for the id returns null, and the finally block still closes the cursor.
		    if (!cursor.moveToFirst())
		    	{
			        return null;
		    	}

	        // Builds the bean from the row the cursor now points at, which is the first match.
	        return getInspectAttributeBean(InspectAttributeTableBean.class, cursor);
	    } finally {
    		if (cursor != null) {
    			cursor.close();
    		}
		}
	}

	public int getAttributeID() {
		return attributeID;
	}

	public void setAttributeID(int attributeID) {
		this.attributeID = attributeID;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public int getAttributeTypeID() {
		return attributeTypeID;
	}

	public void setAttributeTypeID(int attributeTypeID) {
		this.attributeTypeID = attributeTypeID;
	}

	public int getAttributeCatID() {
		return attributeCatID;
	}

	public void setAttributeCatID(int attributeCatID) {
		this.attributeCatID = attributeCatID;
	}
}
