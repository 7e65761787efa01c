/*
 * Holds one job session result, made up of JobID, SessionID and a message, and copies it to and
 * from ContentValues using the keys listed in COLUMNS.
 */
package uk.co.cytarix.android.synchronization.timesheet;

import android.content.ContentValues;

import uk.co.cytarix.android.utils.data.NonPersistentBean;

/**
 * Bean for the timesheet job result
 *
 */
public class TimesheetJobResultBean extends NonPersistentBean {
	private static final long serialVersionUID = 1L;
	public static final String[] COLUMNS = { "JobID", "SessionID", "ResultMessage" };	
	
	public Integer jobId;
	public Integer sessionId;
    public String resultMessage;

	@Override
	public void setFrom(ContentValues values) {
		// A key that is missing or cannot be converted leaves the matching field null instead of
		// throwing.
		jobId = values.getAsInteger("JobID");	  
		sessionId = values.getAsInteger("SessionID");	  
		resultMessage = values.getAsString("ResultMessage");			
	}

	@Override
	public void setContentValues(ContentValues values) {
		// These keys mirror setFrom, and a null field is stored as a null value.
		values.put("JobID", jobId);
		values.put("SessionID", sessionId);
		values.put("ResultMessage", resultMessage);
	}	

}
