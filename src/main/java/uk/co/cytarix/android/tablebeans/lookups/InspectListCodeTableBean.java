/*
 * Maps the link table that pairs attribute types with the inspect codes allowed for them, one row
 * per pair. InspectCodeTableBean uses getBeansForAttributeType to find the codes for a type.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;

import java.util.ArrayList;

import uk.co.cytarix.android.activities.general.DBTable;

public class InspectListCodeTableBean extends LookupTableBean {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.INSPECT_LIST_CODE.getTableName();
	public static final String[] COLUMNS = {"AttributeTypeID", "InspectCodeID"};

	/**
	 * A single-argument clause. The id is supplied as a bound string value, not formatted into the
	 * text.
	 */
	public static final String ATTRIB_WHERE = "AttributeTypeID = ? ";
	
	private int attributeTypeID;
	private int inspectCodeID;

	@Override
	public void setContentValues(ContentValues values) {
		values.put("AttributeTypeID", this.attributeTypeID);
		values.put("InspectCodeID", this.inspectCodeID);
	}
	
	@Override
	public void setFrom(ContentValues values) {
		this.attributeTypeID = values.getAsInteger("AttributeTypeID");
		this.inspectCodeID = values.getAsInteger("InspectCodeID");
	}

	/**
	 * Binds the type id to the ? in ATTRIB_WHERE and asks for rows ordered by InspectCodeID. The
	 * result is cast to ArrayList, and callers receive it as that concrete type.
	 */
	public static ArrayList<InspectListCodeTableBean> getBeansForAttributeType(int typeId) {
		return (ArrayList<InspectListCodeTableBean>)getBeans(InspectListCodeTableBean.class, COLUMNS, ATTRIB_WHERE, 
				new String[]{String.valueOf(typeId)}, null, null, "InspectCodeID", null);
	}

	public int getAttributeTypeID() {
		return attributeTypeID;
	}

	public void setAttributeTypeID(int attributeTypeID) {
		this.attributeTypeID = attributeTypeID;
	}

	public int getInspectCodeID() {
		return inspectCodeID;
	}

	public void setInspectCodeID(int inspectCodeID) {
		this.inspectCodeID = inspectCodeID;
	}
}
