/*
 * Loads and stores rows of the inspect attribute type table, each of which may point to an inspect
 * code. getInstance fetches one row by type id and builds it through getBean, returning null when
 * no row matches. setFrom and setContentValues convert between the bean and the three columns.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;

public class InspectAttributeTypeTableBean extends LookupTableBean {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.INSPECT_ATTRIBUTE_TYPE.getTableName();
	public static final String[] COLUMNS = {"AttributeTypeID", "AttributeType", "InspectCodeID"};

	public static final String ATTRIBUTE_TYPE = "AttributeType";
	public static final String DEFAULT_WHERE = "AttributeTypeID = %s ";
	
	private String attributeType;
	private int attributeTypeID;
	/**
	 * Nullable, unlike the other two fields. A type with no inspect code keeps null here and
	 * writes null back through setContentValues.
	 */
	private Integer inspectCodeID;

	public static InspectAttributeTypeTableBean getInstance(int typeId) {
		Cursor cursor = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			// The id is formatted straight into the clause with no bound arguments, so typeId 7
			// gives "AttributeTypeID = 7 ".
			cursor = db.getItems(TABLE, COLUMNS, String.format(DEFAULT_WHERE, typeId), null, null, null, null, null);

		    if (!cursor.moveToFirst()) {
		        return null;
		    }

	        return getBean(InspectAttributeTypeTableBean.class, cursor);
	    } finally {
    		if (cursor != null) {
    			cursor.close();
    		}
		}
	}

	@Override
	public void setContentValues(ContentValues values) {
		values.put("AttributeTypeID", this.attributeTypeID);
		values.put("AttributeType", this.attributeType);
		values.put("InspectCodeID", this.inspectCodeID);
	}
	
	@Override
	public void setFrom(ContentValues values) {
		this.attributeTypeID = values.getAsInteger("AttributeTypeID");
		this.attributeType = values.getAsString("AttributeType");
		// defaultIfBlank turns a missing, empty or whitespace-only value into null, and
		// createInteger returns null for null. Such a column therefore leaves inspectCodeID null
		// instead of failing to parse.
		this.inspectCodeID = NumberUtils.createInteger(StringUtils.defaultIfBlank(values.getAsString("InspectCodeID"), null));
	}

	public String getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(String attributeType) {
		this.attributeType = attributeType;
	}

	public int getAttributeTypeID() {
		return attributeTypeID;
	}

	public void setAttributeTypeID(int attributeTypeID) {
		this.attributeTypeID = attributeTypeID;
	}

	public Integer getInspectCodeID() {
		return inspectCodeID;
	}

	public void setInspectCodeID(Integer inspectCodeID) {
		this.inspectCodeID = inspectCodeID;
	}
	
}
