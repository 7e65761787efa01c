/*
 * Maps rows of the ActivityTypes table to beans and offers static lookups between activity type
 * ids and names. getInstance reads one row by primary key through the application's DBManager.
 * getActivityTypeNames and getActivityTypeId read the whole table through getBeans.
 * getActivityTypeName builds on getInstance but fails loudly instead of returning null. Each
 * lookup opens and closes its own cursor, so no state is shared between calls.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.UnknownActivityTypeException;
import uk.co.cytarix.android.utilclasses.LangUtils;

/**
 * ActivityTypes Table.
 * 
 */
public class ActivityTypesTableBean extends LookupTableBean implements LookupCode {

	private static final long serialVersionUID = 1L;
	public static final String ACTIVITY_NAME = "ActivityName";
	public static final String WORK_RELATED = "WorkRelated";
	public static final String TABLE = "ActivityTypes";
	public static final String[] COLUMNS = new String[]{
		"ActivityTypeID",
		ACTIVITY_NAME,
		WORK_RELATED
	};
	
	private Integer activityTypeID;

	private String	activityName;
	
	/**
	 * Stored as a primitive, so a bean always reports true or false here and never an unknown
	 * value.
	 */
	private boolean workRelated;

	@Override
	public void setContentValues(ContentValues values) {
		values.put("ActivityTypeID", activityTypeID);
		values.put(ACTIVITY_NAME, activityName);
		values.put(WORK_RELATED, workRelated);
	}
	
	@Override
	public void setFrom(ContentValues values) {
		this.setActivityTypeID(values.getAsInteger("ActivityTypeID"));
		this.setActivityName(values.getAsString(ACTIVITY_NAME));
		// BooleanUtils.toBooleanObject maps 0 to false and any other integer to true, so a stored
		// 2 still reads as work related. The result is unboxed into setWorkRelated, so the
		// WorkRelated value must be present.
		this.setWorkRelated(BooleanUtils.toBooleanObject(values.getAsInteger(WORK_RELATED)));
	}

	@Override
	public Integer getId() {
		return activityTypeID;
	}

	@Override
	public String getName() {
		return activityName;
	}

	public void setActivityTypeID(Integer activityTypeID) {
		this.activityTypeID = activityTypeID;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	/**
	 * @return the workRelated
	 */
	public boolean isWorkRelated() {
		return workRelated;
	}
	
	public void setWorkRelated(boolean workRelated) {
		this.workRelated = workRelated;
	}

	/**
	 * Returns null when no row has this id. The cursor is closed in the finally block whether or
	 * not a row was found.
	 */
	public static ActivityTypesTableBean getInstance(int activityTypeID) {

		ActivityTypesTableBean result = null;
		Cursor c = null;

		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			c = db.getItem(TABLE, "ActivityTypeID", COLUMNS, activityTypeID);

			if (c.moveToFirst()) {
				result = getBean(ActivityTypesTableBean.class, c);
			}
			
		} finally {
			LangUtils.closeQuietly(c);
		}

		return result;
	}

	/**
	 * Reads every row with no filter and adds one name per row in cursor order, so duplicate names
	 * are kept. An empty table gives an empty list.
	 */
	public static List<String> getActivityTypeNames() {
		List<String> names = new ArrayList<String>();
		List<ActivityTypesTableBean> typeList = getBeans(ActivityTypesTableBean.class, COLUMNS,
				null, null, null, null, null, null);
		for (ActivityTypesTableBean bean : typeList) {
			names.add(bean.getName());
		}
		return names;
	}

	/**
	 * Scans all rows and returns the first whose name matches exactly, case included. activityName
	 * must not be null. If nothing matches, the checked exception makes the caller deal with the
	 * unknown name.
	 */
	public static int getActivityTypeId(String activityName) 
		throws UnknownActivityTypeException 
	{
		List<ActivityTypesTableBean> typeList = getBeans(ActivityTypesTableBean.class, COLUMNS,
				null, null, null, null, null, null);
		for (ActivityTypesTableBean bean : typeList) {
			if (activityName.equals(bean.activityName)) {
				return bean.activityTypeID;
			}
		}
		throw new UnknownActivityTypeException("Activity Type " + activityName + " not known.");
	}

	/**
	 * Unlike getInstance, a missing id is not returned as null but raised as a runtime exception.
	 */
	public static String getActivityTypeName(int activityTypeId) {
		ActivityTypesTableBean bean = getInstance(activityTypeId);
		if (bean == null) {
			throw new MiderelRuntimeException("No Activity type found for id = " + activityTypeId);
		}
		
		return bean.activityName;
	}

}
