/*
 * Maps rows of the inspect-template lookup table to beans and back. On read, the stored
 * InspectTemplateTypeID integer becomes the nested InspectTemplateType enum, and on write the enum
 * goes back to its code. One template is loaded by ID through getBean or getInstance, several
 * through getInstances with a comma-separated ID list, and the whole table through
 * getTemplateBeans. The is... predicates let callers test a template's phase without handling the
 * enum, and isAutoComplete reads the stored AutoComplete integer through InspectAutoComplete.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.model.InspectAutoComplete;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;

public class InspectTemplateTableBean extends LookupTableBean<InspectTemplateTableBean> {

	private static final long serialVersionUID = 1L;

	private static final String TAG = InspectTemplateTableBean.class
			.getSimpleName();
	public static final String TABLE = DBTable.INSPECT_TEMPLATE.getTableName();

	/**
	 * Projection passed to each query in this class; the names must match the keys used by
	 * setContentValues and setFrom.
	 */
	public static final String[] COLUMNS = { "InspectTemplateID",
			"InspectTemplate", "AutoComplete", "InspectTemplateTypeID",
			"AllowMultiple" };


	/**
	 * Visit phase a template applies to; each constant carries the integer stored in the
	 * InspectTemplateTypeID column.
	 */
	public enum InspectTemplateType {
		PRE_VISIT (1), IN_VISIT(2), POST_VISIT (3), CUSTOMER_SURVEY(4);

		int code;

		InspectTemplateType(int code) {
			this.code = code;
		}

		/**
		 * Reverse of the code field: a stored 3 yields POST_VISIT, and any value outside 1 to 4
		 * throws MiderelRuntimeException.
		 */
		public static InspectTemplateType find(int code) {
			switch(code) {
				case 1 : return PRE_VISIT;
				case 2 : return IN_VISIT;
				case 3 : return POST_VISIT;
				case 4: return CUSTOMER_SURVEY;
				default: throw new MiderelRuntimeException("Unexpected template type code :" + code);
			}
		}

	}

	private Integer inspectTemplateID;
	private String inspectTemplate;
	private Integer autoComplete;
	private InspectTemplateType templateType;
	private Boolean allowMultiple;

	@Override
	public void setContentValues(ContentValues values) {
		putValue("InspectTemplateID", inspectTemplateID, values);
		putValue("InspectTemplate", inspectTemplate, values);
		putValue("AutoComplete", autoComplete, values);
		// The enum is written as its numeric code so that find can rebuild it when the row is read
		// back.
		putValue("InspectTemplateTypeID", templateType.code, values);
		putValue("AllowMultiple", allowMultiple, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		inspectTemplateID = getInteger("InspectTemplateID", values, true);
		inspectTemplate = getString("InspectTemplate", values, false);
		autoComplete = getInteger("AutoComplete", values, true);
		// The type is resolved while the row is read, so an unrecognised code stops the whole bean
		// from loading.
		templateType = InspectTemplateType.find(getInteger("InspectTemplateTypeID", values, true));
		allowMultiple = getBoolean("AllowMultiple", values);
	}

	/**
	 * Retrieves an inspection template with the given ID.
	 * 
	 * @param pInspectTemplateID
	 * @return inspection template.
	 */
	public static InspectTemplateTableBean getBean(int pInspectTemplateID) {
		// Delegates to getInstance, so it also returns null when no row has this ID.
		return getInstance(pInspectTemplateID);
	}

	/**
	 * This method will get an inspection template based on the inspection
	 * template id
	 * @param pInspectTemplateID ID of the template to be loaded
	 * @return a new populated inspection template, or null if none is found
	 * */
	public static InspectTemplateTableBean getInstance(
			int pInspectTemplateID) {
		Cursor c = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			// The ID is bound as a string argument to the WHERE clause, and only the first
			// matching row becomes a bean.
			c = db.getItems(TABLE, COLUMNS,
					WHERE.InspectTemplateId.clause,
					LangUtils.getAsStringArray(pInspectTemplateID), null, null,
					null, null);
			if (c.moveToFirst())
				return getBean(InspectTemplateTableBean.class, c);
			return null;
		} finally {
			// The bean is built before this block runs, so closing the cursor does not affect the
			// returned object; the block runs on both the found and not-found paths.
			if (c != null)
				c.close();
		}
	}

    /**
     * Get a list of template beans
     * @param pInspectTemplateIds list of template IDs required in the format of ','
     * delimited string
     * @return single list containing all templates required.
     */
    public static ArrayList<InspectTemplateTableBean> getInstances(String pInspectTemplateIds){
        // The ID list is inserted as text into the IN clause, so "3,7" becomes "InspectTemplateID
        // IN(3,7)"; the argument must already be a comma-separated list of IDs.
        return (ArrayList) getBeans(InspectTemplateTableBean.class,COLUMNS, String.format("InspectTemplateID IN(%s)",pInspectTemplateIds),null,null,null,null,null);
    }
	
	public int getInspectTemplateID() {
		return inspectTemplateID;
	}

	public void setInspectTemplateID(int pInspectTemplateID) {
		inspectTemplateID = pInspectTemplateID;
	}

	public String getInspectTemplate() {
		return inspectTemplate;
	}

	public void setInspectTemplate(String pInspectTemplate) {
		inspectTemplate = pInspectTemplate;
	}

	/**
	 * The bean keeps only the raw AutoComplete integer and leaves its meaning to
	 * InspectAutoComplete.
	 */
	public boolean isAutoComplete() {
		return InspectAutoComplete.getInspectAutoComplete(autoComplete)
				.isAutoComplete();
	}

    public InspectTemplateType getType() {
        return templateType;
    }

	public boolean isPreVisit() {
		return InspectTemplateType.PRE_VISIT.equals(templateType);
	}

    public boolean isInVisit() {
        return InspectTemplateType.IN_VISIT.equals(templateType);
    }

	public boolean isPostVisit() {
		return InspectTemplateType.POST_VISIT.equals(templateType);
	}

	public boolean isSurvey(){
        return InspectTemplateType.CUSTOMER_SURVEY.equals(templateType);
	}


	/**
	 * Inverse of isAllowMultiple, read from the same AllowMultiple column.
	 */
	public boolean multiplesNotAllowed () {
		return !allowMultiple;
	}

	public boolean isAllowMultiple() {
		return  allowMultiple;
	}

	public void setAllowMultiple(boolean pAllowMultiple) {
		allowMultiple = pAllowMultiple;
	}

	public static List<InspectTemplateTableBean> getTemplateBeans() {
		// Loads every row of the template table, with no WHERE clause.
		return getBeans(InspectTemplateTableBean.class, COLUMNS, null, null, null, null, "InspectTemplateID", null);
	}
}
