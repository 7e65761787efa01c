/*
 * Represents inspection result codes and builds the choices offered for an attribute type.
 * getInspectCodesForAttrib reads the link rows from InspectListCodeTableBean for a type and loads
 * each linked code with its own getInstance query. getListValuesMap then drops codes that were not
 * found and sorts the rest by their text. It returns a map from code text to code id in that
 * sorted order. The three flags are read through the inherited getBoolean helper.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;

public class InspectCodeTableBean extends LookupTableBean {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.INSPECT_CODE.getTableName();
	public static final String[] COLUMNS = {"InspectCodeAbbr", "InspectCode", "InspectCodeID", 
		"NotesRequired", "Pass", "NumericNoteOnly"};

	public static final String INSPECT_CODE_ABBR = "InspectCodeAbbr";
	public static final String INSPECT_CODE = "InspectCode";
	public static final String NOTES_REQUIRED = "NotesRequired";
	public static final String PASS = "Pass";
	public static final String NUMERIC_NOTE_ONLY = "NumericNoteOnly";
	
	public static final String PK_WHERE = "InspectCodeID = ? ";

	private String inspectCodeAbbr;
	private String inspectCode;
	private int inspectCodeID;
	private boolean notesRequired;
	private boolean pass;
	private boolean numericNoteOnly;

	@Override
	public void setContentValues(ContentValues values) {
		values.put(INSPECT_CODE_ABBR, this.inspectCodeAbbr);
		values.put(INSPECT_CODE, this.inspectCode);
		values.put("InspectCodeID", this.inspectCodeID);
		values.put(NOTES_REQUIRED, this.notesRequired);
		values.put(PASS, this.pass);
		values.put(NUMERIC_NOTE_ONLY, this.numericNoteOnly);
	}
	
	@Override
	public void setFrom(ContentValues values) {
		this.inspectCodeAbbr = values.getAsString(INSPECT_CODE_ABBR);
		this.inspectCode = values.getAsString(INSPECT_CODE);
		this.inspectCodeID = values.getAsInteger("InspectCodeID");
		this.notesRequired = getBoolean(NOTES_REQUIRED, values);
		this.pass = getBoolean(PASS, values);
		this.numericNoteOnly = getBoolean(NUMERIC_NOTE_ONLY, values);
	}

	public static InspectCodeTableBean getInstance(int inspectCodeId) {
		Cursor cursor = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			final String[] whereValues = new String[]{String.valueOf(inspectCodeId)};		
			cursor = db.getItems(TABLE, COLUMNS, PK_WHERE, whereValues, null, null, null, null);
		    if (!cursor.moveToFirst())
		    	{
			        return null;
		    	}

	        return getBean(InspectCodeTableBean.class, cursor);
	    } finally {
    		if (cursor != null) {
    			cursor.close();
    		}
		}
	}

	/**
	 * Keeps the link-row order, which is by InspectCodeID, and runs one query per link row.
	 * Wherever a linked id has no row in the code table, a null entry is added, so callers must
	 * expect nulls.
	 */
	public static ArrayList<InspectCodeTableBean> getInspectCodesForAttrib(int typeId) {
		ArrayList<InspectCodeTableBean> result = new ArrayList<InspectCodeTableBean>();
		List<InspectListCodeTableBean> beans = InspectListCodeTableBean.getBeansForAttributeType(typeId);
		for (InspectListCodeTableBean bean : beans) {
			result.add(getInstance(bean.getInspectCodeID()));
		}
		return result;
	}
	
	 public static LinkedHashMap<String, Integer> getListValuesMap(int typeId) {
		List<InspectCodeTableBean> beans = getInspectCodesForAttrib(typeId);
		// Removes every null left by getInspectCodesForAttrib, so the comparator and the loop
		// below see only loaded codes.
		beans.removeAll(Collections.singleton(null));
		// Sorts case-insensitively on the code text, so "pass", "Fail" and "Adjust" become
		// "Adjust", "Fail", "pass".
		Collections.sort(beans, new Comparator<InspectCodeTableBean>(){
			public int compare(InspectCodeTableBean lhs, InspectCodeTableBean rhs) {
				String lhString = lhs.getInspectCode();
				String rhString = rhs.getInspectCode();
				// With nullGreater set to true, a null code text sorts after any non-null one, and
				// two nulls compare equal.
				if (lhString == null || rhString == null) {
					return ObjectUtils.compare(lhString, rhString, true);
				}
				 return lhString.compareToIgnoreCase(rhString);
			}});
		
		// LinkedHashMap keeps the sorted order for iteration. If two codes share the same text,
		// the later id replaces the earlier value, while the key keeps its first position.
		final LinkedHashMap<String, Integer> values = new LinkedHashMap<String, Integer>(); 
		for (InspectCodeTableBean bean : beans) {
			values.put(bean.inspectCode, bean.inspectCodeID);
		}
		return values;
	}
		 
	public void setPass(boolean pass) {
		this.pass = pass;		
	}
	
	public boolean isPass() {
		return pass;
	}

	public String getInspectCodeAbbr() {
		return inspectCodeAbbr;
	}

	public void setInspectCodeAbbr(String inspectCodeAbbr) {
		this.inspectCodeAbbr = inspectCodeAbbr;
	}

	public String getInspectCode() {
		return inspectCode;
	}

	public void setInspectCode(String inspectCode) {
		this.inspectCode = inspectCode;
	}

	public int getInspectCodeID() {
		return inspectCodeID;
	}

	public void setInspectCodeID(int inspectCodeID) {
		this.inspectCodeID = inspectCodeID;
	}

	public boolean isNotesRequired() {
		return notesRequired;
	}

	public void setNotesRequired(boolean notesRequired) {
		this.notesRequired = notesRequired;
	}

	/**
	 * The getter's name differs from the setter's, setNumericNoteOnly, but both use the
	 * numericNoteOnly field.
	 */
	public boolean isNoteNumericOnly() {
		return numericNoteOnly;
	}

	public void setNumericNoteOnly(boolean numericOnly) {
		this.numericNoteOnly = numericOnly;
	}
}
