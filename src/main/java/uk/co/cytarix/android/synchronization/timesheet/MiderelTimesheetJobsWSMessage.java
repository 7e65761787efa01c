/*
 * Turns the local timesheet records for one day into serialised tables: one of sessions that still
 * await details, keyed by job and session, and one of activities. Each method formats the date as
 * a literal, runs a query, copies each cursor row into a list of string cells in the same order as
 * its column names, and wraps the rows in a DataTable built from a matching name and type header.
 * Both methods write to the same static fields (query text, cursor, header, rows and loop flag),
 * and each call replaces them.
 */
package uk.co.cytarix.android.synchronization.timesheet;

import android.database.Cursor;

import java.util.ArrayList;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.jobs.model.SessionStatus;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.DataTable;

public class MiderelTimesheetJobsWSMessage {
	
    private static final String TAG = "MiderelJobsWSMessage";
    String wSQL;
    String transactions = "";     
	/**
	 * These static buffers are reassigned by each call and hold only the state of the latest call.
	 */
	static String SQL;
	static Cursor c;
	static ArrayList<String>  headerRow = new ArrayList<String>(); 
	static ArrayList<Pair<String, String>> headerTable = new ArrayList<Pair<String, String>>();
	static ArrayList<String> dataRow = new ArrayList<String>();
	static ArrayList<ArrayList<String>> dataTable = new ArrayList<ArrayList<String>>();
	/**
	 * Acts as the row-loop condition in getTimesheetJobs; it is true only while the cursor is on a
	 * valid row.
	 */
	static boolean success = false;
	
	public static String getTimesheetJobs(LocalDateTime date) {		
		// SQLite's date() keeps only the day part on both sides, so any time of day in the stored
		// value or in this string is ignored.
		String submitDate = date.toString(DateUtility.ZULU_DATE_FORMAT);
		DBManager db = ApplicationContext.getContext().getDBManager();
	    // The names, the types and the SELECT list must stay in the same order, because cells are
	    // read by index 0, 1 and 2 and matched to the header by position.
	    String[] columnName = {"JobID","SessionID","TravelTime2Actual"};
	    String[] columnType = {"System.Int32", "System.Int16", "System.DateTime"};
	    //Only sessions with status DETAILSREQ visited on the given date
	    SQL = "SELECT tSI.JobID, tSI.SessionID,tSI.TravelTime2Actual FROM SessionInfo tSI INNER JOIN Sessions tS ON tSI.JobID = tS.JobID AND tSI.SessionID=tS.SessionID WHERE tS.Status = " + 
		SessionStatus.DETAILSREQ + " AND date(tSI.VisitDate) = date('"+ submitDate +"')";		
		try {
			c= db.execSQLForResult(SQL, null);
	        // With no rows the flag is not set here, the loop is skipped and a header-only table
	        // is returned.
	        if(c.getCount() > 0) {
	        	success = true;
	        	c.moveToFirst();
	        } 
	        headerTable = DataTable.buildHeader(columnName, columnType);
	        dataTable = new ArrayList<ArrayList<String>>();

	        // Each pass copies the current row, then moveToNext returns false after the last row,
	        // which ends the loop.
	        while (success) {		            
	            dataRow = new ArrayList<String>();
	        	dataRow.add(String.valueOf(c.getInt(0)));
	        	dataRow.add(String.valueOf(c.getInt(1)));
	        	dataRow.add(c.getString(2));
	        	dataTable.add(dataRow);
	        	success = c.moveToNext();
	        }
		} finally {
			// Runs in finally, so the cursor is closed even if reading a row throws.
			LangUtils.closeQuietly(c);
		}

    	DataTable timesheetJobsDT = new DataTable(headerTable, dataTable);	    	    	
    	return timesheetJobsDT.getSerialisedTable();		
	}
	
	
	
	public static String getTimesheetActivities(LocalDateTime date) {		
		String submitDate = date.toString(DateUtility.ZULU_DATE_FORMAT);
	    String[] columnName = {"ActivityID","LineID","SubmitStartDate","SubmitEndDate","ActivityTypeID", "Notes"};
	    String[] columnType = {"System.Int32", "System.Int32", "System.DateTime", "System.DateTime", "System.Int16", "System.String"};
	    // Rows with RecordState 3 are left out.
	    SQL = "SELECT ActivityID, LineID, SubmitStartDate, SubmitEndDate, ActivityTypeID, Notes FROM Activity WHERE RecordState <> 3 AND " +
	    		"date(SubmitStartDate) = date('"+ submitDate +"')";
		DBManager db = ApplicationContext.getContext().getDBManager();
		try {
			c= db.execSQLForResult(SQL, null);
	        headerTable = DataTable.buildHeader(columnName, columnType);
	        dataTable = new ArrayList<ArrayList<String>>();

	        // The cursor starts before the first row, so the first moveToNext moves to row one,
	        // and an empty result gives no rows.
	        while (c.moveToNext()) {		
	            dataRow = new ArrayList<String>();
	        	dataRow.add(String.valueOf(c.getInt(0)));
	        	dataRow.add(String.valueOf(c.getInt(1)));
	        	dataRow.add(c.getString(2));
	        	dataRow.add(c.getString(3));
	        	dataRow.add(String.valueOf(c.getInt(4)));
	        	dataRow.add(c.getString(5));
	        	dataTable.add(dataRow);
	        }
		} finally {
			LangUtils.closeQuietly(c);
		}

    	DataTable timesheetActivityDT = new DataTable(headerTable, dataTable);
    	return timesheetActivityDT.getSerialisedTable();		
	}
	
}
