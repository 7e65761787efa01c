/*
 * Works out the engineer's current status and answers whether an action may go ahead. The
 * constructor derives a default status from the local database. A session that is en route or on
 * site sets that status; otherwise an in-progress other activity gives OTHERDUTIES, and anything
 * else gives ASSIGNED. Each okTo method returns a yes or no and stores a string resource ID
 * explaining it. getStatusMessage resolves that ID, so it describes only the most recent check.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.database.Cursor;
import android.util.Log;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class EmployeeController {
	
	private static final String TAG = EmployeeController.class.getSimpleName();
	
	private EmployeeStatus currentStatus;
	/**
	 * Starts as the empty string resource; each okTo call overwrites it, including with empty on
	 * success.
	 */
	private int statusMessageId = R.string.empty;

	public EmployeeController() {
		setDefaultStatus();
	}
	
	public void setDefaultStatus(){
		SessionStatus sessionStatus = getSessionStatus();
		switch (sessionStatus){
		case ENROUTE: 
			currentStatus = EmployeeStatus.ENROUTE;
			break;
		case ONSITE: 
			currentStatus = EmployeeStatus.ONSITE;
			break;
		default:
			// onOtherDuties returns null when no activity is in progress, so firstNonNull then
			// falls back to ASSIGNED.
			currentStatus = ObjectUtils.firstNonNull(onOtherDuties(), EmployeeStatus.ASSIGNED);
		}
	}
	
	public void setCurrentStatus(EmployeeStatus status){
		currentStatus = status;
	}
	
	private SessionStatus getSessionStatus(){
		// ALLOC is returned when no session is en route or on site; setDefaultStatus then takes
		// its default branch.
		SessionStatus result = SessionStatus.ALLOC;
		DBManager db = ApplicationContext.getContext().getDBManager();
		// Only the first row is read, so if sessions in both states exist, the result depends on
		// the row order returned.
		String sql = "select status from Sessions where status in (" + SessionStatus.ENROUTE + "," + SessionStatus.ONSITE + ")";
		Log.v(TAG, "get session status SQL = " + sql);
		Cursor c = null;
		try {
			c = db.execSQLForResult(sql, null);
			if (c.moveToFirst()){
				int code = c.getInt(0);
				result = SessionStatus.getSessionStatus(code);
				
			}
		} finally {
			// The cursor is closed in finally, even if the query or the read throws.
			LangUtils.closeQuietly(c);
		}
		return result;
	}
	
	private EmployeeStatus onOtherDuties(){
		DBManager db = ApplicationContext.getContext().getDBManager();
		String sql = "select Status from " + ActivityTableBean.TABLE + " where status =  " 
				+ OtherActivityStatus.INPROGRESS;
		Log.v(TAG, "get activity status SQL = " + sql);
		Cursor c = null;
		try {
			c = db.execSQLForResult(sql, null);
			// Only whether a row exists matters; the early return still passes through finally,
			// which closes the cursor.
			if (c.moveToFirst()) return EmployeeStatus.OTHERDUTIES;
		} finally {
			LangUtils.closeQuietly(c);
		}
		return null;
		
	}
	
	public EmployeeStatus getCurrentStatus(){
		return currentStatus;
	}
	
	
	public String getStatusMessage(){
		return ApplicationContext.getContext().getString(statusMessageId);
	}
	
	public boolean okToStartActivity(){
		switch(currentStatus){
		case UNASSIGNED: case ASSIGNED : 
			statusMessageId = R.string.empty;
			return true;
		case ENROUTE: 
			statusMessageId = R.string.cannotStartEnRoute;
			return false;
		case ONSITE: 
			statusMessageId = R.string.cannotStartOnSite;
			return false;
		case UNAVAILABLE: 
			statusMessageId = currentStatus.getStatusText();
			return false;
		case OTHERDUTIES: 
			statusMessageId = R.string.cannotStartInProgress;
			return false;
			case INACTIVE: 
				statusMessageId = currentStatus.getStatusText();
				return false;
			default: throw new IllegalArgumentException("unknown employee status");
		}
	}
	
	public boolean okToFinishActivity(){
		switch(currentStatus){
		case UNASSIGNED: case ASSIGNED : 
			// Both unassigned and assigned report ASSIGNED's text, since there is no activity to
			// finish.
			statusMessageId = EmployeeStatus.ASSIGNED.getStatusText();
			return false;
		case ENROUTE: 
			statusMessageId = currentStatus.getStatusText();
			return false;
		case ONSITE: 
			statusMessageId = currentStatus.getStatusText();
			return false;
		case UNAVAILABLE: case OTHERDUTIES:
			statusMessageId = R.string.empty;
			return true;
		case INACTIVE:
			statusMessageId = currentStatus.getStatusText();
			return false;
		default: throw new IllegalArgumentException("unknown employee status");
		}
	}
	
	public boolean okToStartTravel(){
		if (EmployeeStatus.ASSIGNED.equals(currentStatus)) {
			statusMessageId = R.string.empty;
			return true;
		}
		statusMessageId = currentStatus.getStatusText();
		return false;
	}
	
	public boolean okToCancelTravel(){
		if (EmployeeStatus.ENROUTE.equals(currentStatus)) {
			statusMessageId = R.string.empty;
			return true;
		}
		statusMessageId = R.string.engNotEnRoute;
		return false;
	}
	
	public boolean okToArrived(){
		boolean[] validStates = new boolean[2];
		validStates[0] = EmployeeStatus.ENROUTE.equals(currentStatus);
		validStates[1] = EmployeeStatus.ASSIGNED.equals(currentStatus);
		// Arrival is allowed straight from ASSIGNED as well as from ENROUTE.
		if (BooleanUtils.or(validStates)) {
			statusMessageId = R.string.empty;
			return true;
		}
		statusMessageId = currentStatus.getStatusText();
		return false;
	}

}
