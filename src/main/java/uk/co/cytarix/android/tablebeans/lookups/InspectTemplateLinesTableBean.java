/*
 * Maps inspection template lines, each linking a template to one attribute with a sort position
 * and a mandatory flag. getInstance fetches a single line by its template and attribute pair.
 * getLinesForInspection returns all lines of a template through the two-argument getBeans, which
 * sorts them by SortOrder.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;

public class InspectTemplateLinesTableBean extends LookupTableBean {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.INSPECT_TEMPLATE_LINES.getTableName();
	public static final String[] COLUMNS = {"InspectTemplateID", "AttributeID", "SortOrder", "Mandatory"};
	/**
	 * Joins the template-id and attribute-id clauses from WHERE. getInstance supplies the template
	 * id and then the attribute id to match this order of clauses.
	 */
	public static final String INSPECT_LINE_WHERE = WHERE.and(WHERE.InspectTemplateId, WHERE.AttributeId);
	
	private int inspectTemplateID;
	private int attributeID;
	private int sortOrder;
	private boolean mandatory;

	@Override
	public void setContentValues(ContentValues values) {
		values.put("InspectTemplateID", this.inspectTemplateID);
		values.put("AttributeID", this.attributeID);
		values.put("SortOrder", this.sortOrder);
		// Stored as a boolean value, while setFrom reads the column back as an integer.
		values.put("Mandatory", this.mandatory);
	}
	
	@Override
	public void setFrom(ContentValues values) {
		this.inspectTemplateID = values.getAsInteger("InspectTemplateID");
		this.attributeID = values.getAsInteger("AttributeID");
		this.sortOrder = values.getAsInteger("SortOrder");
		// toBooleanObject maps 0 to false and any other integer to true, so a stored 1 makes the
		// line mandatory.
		this.mandatory = BooleanUtils.toBooleanObject(values.getAsInteger("Mandatory"));
	}
	
	
	public static InspectTemplateLinesTableBean getInstance(int templateId, int attributeId) {
		Cursor cursor = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			final String[] whereArgs = new String[]{String.valueOf(templateId), String.valueOf(attributeId)};		
			cursor = db.getItems(TABLE, COLUMNS, INSPECT_LINE_WHERE, whereArgs, null, null, null, null);
		    // No line for the pair returns null, and the finally block still closes the cursor.
		    if (!cursor.moveToFirst())
		    	{
			        return null;
		    	}

	        return getBean(InspectTemplateLinesTableBean.class, cursor);
	    } finally {
    		if (cursor != null) {
    			cursor.close();
    		}
		}
	}
	
	public static List<InspectTemplateLinesTableBean> getLinesForInspection(int templateId) {
		// Wraps the template id as a one-element String array to bind the single placeholder of
		// the InspectTemplateId clause.
		return getBeans(WHERE.InspectTemplateId.clause, LangUtils.getAsStringArray(Integer.valueOf(templateId)));
	}
	
	/**
	 * Overloads the inherited eight-argument getBeans, fixing the bean class, the columns and the
	 * SortOrder ordering, so callers give only the clause and its arguments.
	 */
	public static List<InspectTemplateLinesTableBean> getBeans(String where, String[] args) {
		return getBeans(InspectTemplateLinesTableBean.class, COLUMNS, where, 
				args, null, null, "SortOrder", null);	
	}
	
	
	public int getInspectTemplateID() {
		return inspectTemplateID;
	}

	public void setInspectTemplateID(int inspectTemplateID) {
		this.inspectTemplateID = inspectTemplateID;
	}

	public int getAttributeID() {
		return attributeID;
	}

	public void setAttributeID(int attributeID) {
		this.attributeID = attributeID;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
}
