/*
 * Maps the rows that place attribute categories in an inspection template, each with a SortOrder.
 * getBeans lists rows for a caller-supplied clause in SortOrder order. getInstance fetches the
 * single row for a template and category pair and returns null when none exists.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;

public class InspectTemplateCatTableBean extends LookupTableBean {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.INSPECT_TEMPLATE_CAT.getTableName();
	public static final String[] COLUMNS = {"InspectTemplateID", "AttributeCatID", "SortOrder"};

	/**
	 * Two ? placeholders, filled in getInstance with the template id first and the category id
	 * second.
	 */
	public static final String INSPECT_CAT_WHERE = "InspectTemplateID = ? AND  AttributeCatID = ? ";
	/**
	 * A String.format template that takes one template id, so 12 gives "InspectTemplateID = 12 ".
	 * The result is a complete clause with no bound arguments, the form getBeans(String) accepts.
	 */
	public static final String INSPECT_WHERE = "InspectTemplateID = %s ";

	
	private int inspectTemplateID;
	private int attributeCatID;
	private int sortOrder;

	@Override
	public void setContentValues(ContentValues values) {
		values.put("InspectTemplateID", this.inspectTemplateID);
		values.put("AttributeCatID", this.attributeCatID);
		values.put("SortOrder", this.sortOrder);
	}
	
	@Override
	public void setFrom(ContentValues values) {
		this.inspectTemplateID = values.getAsInteger("InspectTemplateID");
		this.attributeCatID = values.getAsInteger("AttributeCatID");
		this.sortOrder = values.getAsInteger("SortOrder");
	}

	/**
	 * The clause is used as given with no selection arguments, so any values must already be
	 * written into it, as INSPECT_WHERE does.
	 */
	public static List<InspectTemplateCatTableBean> getBeans(String whereQuery) {
		return getBeans(InspectTemplateCatTableBean.class, COLUMNS, whereQuery, 
				null, null, null, "SortOrder", null);
		
	}
	
	public static InspectTemplateCatTableBean getInstance(int templateId, int catId) {
		Cursor cursor = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			// The order of these arguments follows the placeholders in INSPECT_CAT_WHERE. Swapping
			// them would match the wrong row.
			final String[] whereArgs = new String[]{String.valueOf(templateId), String.valueOf(catId)};		
			cursor = db.getItems(TABLE, COLUMNS, INSPECT_CAT_WHERE, whereArgs, null, null, null, null);
		    if (!cursor.moveToFirst())
		    	{
			        return null;
		    	}

	        return getBean(InspectTemplateCatTableBean.class, cursor);
	    } finally {
    		if (cursor != null) {
    			cursor.close();
    		}
		}
	}

	public int getInspectTemplateID() {
		return inspectTemplateID;
	}

	public void setInspectTemplateID(int inspectTemplateID) {
		this.inspectTemplateID = inspectTemplateID;
	}

	public int getAttributeCatID() {
		return attributeCatID;
	}

	public void setAttributeCatID(int attributeID) {
		this.attributeCatID = attributeID;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
