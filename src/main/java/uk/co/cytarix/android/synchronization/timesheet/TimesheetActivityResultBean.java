/*
 * Holds one activity result, made up of ActivityID, LineID and a message, and copies it to and
 * from ContentValues using the keys listed in COLUMNS.
 */
package uk.co.cytarix.android.synchronization.timesheet;

import android.content.ContentValues;

import uk.co.cytarix.android.utils.data.NonPersistentBean;

/**
 * Bean for the timesheet activity result
 *
 */
public class TimesheetActivityResultBean extends NonPersistentBean {
	private static final long serialVersionUID = 1L;
	public static final String[] COLUMNS = { "ActivityID", "LineID", "ResultMessage" };	
	
	public Integer activityId;
    public Integer lineId;
    public String resultMessage;

	@Override
	public void setFrom(ContentValues values) {
		// getAsInteger returns null when a key is missing or cannot be converted, so each field
		// may end up null.
		activityId = values.getAsInteger("ActivityID");	  
		lineId = values.getAsInteger("LineID");
		resultMessage = values.getAsString("ResultMessage");
	}

	@Override
	public void setContentValues(ContentValues values) {
		// The keys must match those read in setFrom, so that a round trip keeps every field.
		values.put("ActivityID", activityId);
		values.put("LineID", lineId);
		values.put("ResultMessage", resultMessage);
	}	

}
