/*
 * Maps rows of the attribute list table, which hold the allowed values for a list-type attribute.
 * getAttributeListBeans loads every row for one AttributeID. getListValues turns those beans into
 * a plain String array, keeping their order, for callers that need raw values.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.activities.general.DBTable;

public class AttributeListTableBean extends LookupTableBean {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.ATTRIBUTE_LIST.getTableName();
	
	public static final String LIST_ID = "ListID";
	
	public static final String[] COLUMNS = new String[] {
		"AttributeID",
		LIST_ID,
		"Value"
	};
	
	/**
	 * The id is inserted with String.format rather than a bound placeholder. Callers pass an int,
	 * so only a number reaches the SQL.
	 */
	private static final String DEFAULT_WHERE = "AttributeID = %s ";
	
	private int attributeID;
	
	private int listID;
	
	private String value;

	@Override
	public void setContentValues(ContentValues values) {
		values.put("AttributeID", attributeID);
		values.put(LIST_ID, listID);
		values.put("Value", value);		
	}

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.TableBean#setFrom(android.content.ContentValues)
	 */
	@Override
	public void setFrom(ContentValues values) {
		// Both ids are unboxed into int fields, so AttributeID and ListID must be non-null in the
		// row.
		this.attributeID = values.getAsInteger("AttributeID");
		this.listID = values.getAsInteger(LIST_ID);
		this.value = values.getAsString("Value");		
	}

	/**
	 * @return the attributeID
	 */
	public int getAttributeId() {
		return attributeID;
	}

	public void setAttributeID(int attributeID) {
		this.attributeID = attributeID;
	}

	/**
	 * @return the listID
	 */
	public int getListID() {
		return listID;
	}

	public void setListID(int listID) {
		this.listID = listID;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Convert a List<AttributeListTableBean> to a String[]
	 */
	public static String[] getListValues(List<AttributeListTableBean> list) {
		// Keeps the input order and copies null values as nulls. An empty list gives a zero-length
		// array.
		List<String> result = new ArrayList<String>();
		for (AttributeListTableBean bean : list) {
			result.add(bean.getValue());
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * For example, attributeId 12 produces the filter "AttributeID = 12 ".
	 */
	public static List<AttributeListTableBean> getAttributeListBeans(int attributeId) {
		
		return getBeans(AttributeListTableBean.class, COLUMNS, 
				String.format(DEFAULT_WHERE, attributeId), null, null, null, "Value", null);

	}
	
	
}
