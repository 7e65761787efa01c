/*
 * Static helpers that read and write the Activity table and the session tables through the
 * application's DBManager, building each SQL statement as a string. The read methods back the job
 * list, the timesheet lists, the outstanding-session count and the latest finish time on a day.
 * Each reader maps rows to table beans or a single value and closes its cursor in a finally block.
 * Inserting or updating an activity with a transaction type also writes an ActivityTransactions
 * row in the same database transaction, so the activity change and its log row are committed or
 * rolled back together.
 */
package uk.co.cytarix.android.activities.jobs.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.jobs.model.ActivityTransactionType;
import uk.co.cytarix.android.activities.jobs.model.JobListSelector;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityStatus;
import uk.co.cytarix.android.activities.jobs.model.SessionStatus;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.synchronization.jobs.ActivityTransactionsTableBean;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.ActivityTypesTableBean;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;
import uk.co.cytarix.android.utils.valueobjects.ServiceSingleton;

public class JobsHelperMethods {

    private static final String TAG = JobsHelperMethods.class.getSimpleName();

	/**
	 * Builds the job-list query from two stored preferences: the list selector and whether
	 * completed activities are shown. For example, a date-specific selector with completed hidden
	 * gives "Where RecordState <> 3 AND date(d) >= date(StartDate) AND date(d) <= date(EndDate)
	 * AND (A.Status < ENDED)". If completed are shown and the selector is not date-specific, there
	 * is no WHERE clause, so every Activity row comes back, newest StartDate first.
	 */
	public static List<ActivityTableBean> getActivitiesFromDB() {
        List<ActivityTableBean> result = new ArrayList<ActivityTableBean>();

        boolean showCompleted = Preferences.getJoblistCompletedOption();
        JobListSelector selectorUsed = JobListSelector.getSelector(Preferences.getJoblistSelector());

        StringBuffer SQL = new StringBuffer();
        SQL.append("select A.* from Activity A ");


        // The trailing "AND" appended next is safe only because this condition guarantees that at
        // least one of the two clauses below follows it.
        if (selectorUsed.isDateSpecific() || !showCompleted) {
            SQL.append(" Where RecordState <> 3 AND ");

            StringBuffer clause = new StringBuffer();
            if (selectorUsed.isDateSpecific()) {
                // The selector day is taken at midnight and formatted with the internal format;
                // SQLite's date() then drops the time, so only whole days are compared.
                String selectorDate = selectorUsed.getSelectorDate().toLocalDateTime(LocalTime.MIDNIGHT).toString(DateUtility.INTERNAL_DATE_FORMAT);

                clause.append(" date('");
                clause.append(selectorDate);
                clause.append("') >= date(StartDate) AND ");
                clause.append(" date('");
                clause.append(selectorDate);
                clause.append("') <= date(EndDate)");
            }
            if (!showCompleted) {
                // The joining AND is added only when the date clause was written, so the status
                // clause can stand alone.
                if (clause.length() > 0) {
                    clause.append(" AND ");
                }
                clause.append(" (A.Status < ");
                clause.append(OtherActivityStatus.ENDED.getCode());
                clause.append(") ");
            }
            SQL.append(clause);
        }
        SQL.append(" ORDER BY StartDate DESC ");

        Cursor c = null;
        try {
            DBManager db = ApplicationContext.getContext().getDBManager();
            c = db
                    .execSQLForResult(SQL.toString(), null);

            while (c.moveToNext()) {
                result.add(ActivityTableBean.getBean(
                        ActivityTableBean.class, c));
            }

        } finally {
            LangUtils.closeQuietly(c);
        }
		return result;
	}

    /**
     * Returns the type of one in-progress, non-deleted activity, or null when there is none. With
     * no ORDER BY, the query does not fix which row comes first if several activities are in
     * progress.
     */
    public static ActivityTypesTableBean getInProgressActivityType() {
        ActivityTypesTableBean result = null;
        DBManager db = ApplicationContext.getContext().getDBManager();

        String SQL = "select T.* from Activity A, ActivityTypes T "
            + " WHERE  RecordState <> 3 AND A.ActivityTypeID = T.ActivityTypeID AND A.Status = " + OtherActivityStatus.INPROGRESS.getCode();

        Cursor c = null;
        try {
            c = db.execSQLForResult(SQL, null);

            if (c.moveToNext()) {
                result = TableBean.getBean(ActivityTypesTableBean.class, c);
            }

        } finally {
            LangUtils.closeQuietly(c);
        }
        return result;
    }
	
	/**
	 * Gives the next free negative lineID by going one below the current minimum. For example, a
	 * minimum of -4 gives -5. The -1 default is kept only when the cursor has no first row.
	 */
	public static int getMinLineIDFromActivity() {
		DBManager db =  ApplicationContext.getContext().getDBManager();
		Cursor c=null;
        int lineId=-1;
		try {
	        String SQL = "select min(lineID) from Activity A WHERE A.lineID < 0 ";
	           
	        c = db.execSQLForResult(SQL,null);      
	        if (c.moveToFirst()) {
	            	lineId = c.getInt(0) -1;         
	        }
        
		} finally {
			LangUtils.closeQuietly(c);
		}
        return lineId;
	}	
	

	/**
	 * Optimistic-lock filter: the update matches only if the row still carries the RecordModified
	 * value the bean was read with.
	 */
	static final String WHERE_ACTIVITY_UPDATE = "ActivityID = %s and RecordModified = '%s'";
	
    /**
     * Rejects an activity with type ID 0, stamps RecordModified and inserts the row. It then
     * inserts an ADD transaction row carrying the new ActivityID. It returns the generated ID, or
     * -1 when the transaction insert reports failure, in which case neither row is kept.
     */
    public static long insertNewActivity(ActivityTableBean activity) {
		
        if (activity.getActivityTypeID() == 0){
        	throw new MiderelRuntimeException("Invalid type code when inserting new Activity",activity.toString());
        }        
        ServiceSingleton.getInstance();
        DBManager db =  ApplicationContext.getContext().getDBManager();

        activity.setRecordModified(DateUtility.getInternalDate(new LocalDateTime()));

        ContentValues actValues = activity.getContentValues();
        // Dropping the key lets the database assign the new ActivityID, which is read back from
        // the insert result below.
        actValues.remove("ActivityID");

        // The transaction row is built before the insert, so its ActivityID is still the bean's
        // old value until it is replaced with the generated ID further down.
        ContentValues txValues = prepareTransaction(activity, ActivityTransactionType.ADD).getContentValues();

        DBTransactionUnit activityTX = new InsertTransaction(ActivityTableBean.TABLE, actValues, 3);

        long newActivityId;
        try {
            // An explicit database transaction wraps both inserts, so a failed second insert also
            // undoes the activity insert.
            db.getDB().beginTransaction();
            db.executeTransaction(activityTX, false);

            newActivityId = activityTX.getResult().getResult();
            Log.d(TAG, "Inserted Activity with ID :" + newActivityId);
            txValues.put("ActivityID", newActivityId);

            // Overwrites the timestamp set in prepareTransaction with the time after the activity
            // insert.
            txValues.put("Timestamp", new Date().getTime());

            boolean result =  db.executeTransaction(new InsertTransaction(ActivityTransactionsTableBean.TABLE, txValues, 3), false);
            if (result) {
                db.getDB().setTransactionSuccessful();
            } else {
                // Without setTransactionSuccessful, endTransaction rolls back the activity insert,
                // so -1 means nothing was stored.
                newActivityId = -1;
            }
        }
        finally {
            db.getDB().endTransaction();
        }
        return newActivityId;
    }

	/**
	 * Update Details of existing activity.
 	 * If type of update provided a transaction is also inserted.
	  *
	  * @param activity
	 * @param type
	 * @return true if update was successful, false otherwise 
	 */
	public static boolean updateActivity(ActivityTableBean activity, ActivityTransactionType type) {
		
        // Same type-ID guard as insertNewActivity: a type ID of 0 is thrown out before any
        // database work.
        if (activity.getActivityTypeID() == 0){
        	throw new MiderelRuntimeException("Invalid type code when updating Activity",activity.toString());
        }
        
        DBManager db =  ApplicationContext.getContext().getDBManager();
        // The filter must be built from the old RecordModified before the next line replaces it.
        // For example, if the bean was read at X and another write changed the row to Z, the
        // filter on X matches no row, so the update does not overwrite that change.
        String where = String.format(WHERE_ACTIVITY_UPDATE, activity.getActivityID(), activity.getRecordModified());
        activity.setRecordModified(DateUtility.getInternalDate(new LocalDateTime()));

        CompositeDBTransaction updateResult = new CompositeDBTransaction();
        //set requires transaction, so that a rollback occurs if tx unit fails
        updateResult.setRequiresTransaction(true);

        //Add actual update request.  Update requires optimistic locking, so cannot be forced 
        DBTransactionUnit tx1 = new UpdateTransaction(ActivityTableBean.TABLE, activity.getContentValues(), where, null, DBTransaction.SINGLE_UPDATE, 3);
        updateResult.addElement(tx1);

        //Prepare Transaction record if required (do not create if no transaction type provided)...
        if (type != null) {
            // The transaction row copies the bean after the update values are set, so it records
            // the new dates and notes.
            ContentValues cv = prepareTransaction(activity, type).getContentValues();
            DBTransactionUnit tx2 = new InsertTransaction(ActivityTransactionsTableBean.TABLE, cv, 3);
            updateResult.addElement(tx2);
        }

        return db.executeTransaction(updateResult);
	}

    /**
     * Counts the current employee's sessions whose status is one of the trackable statuses. It
     * returns true if the count is above zero, and false if the count is zero or no row is
     * returned.
     */
    public static boolean hasActiveTrackableSession() {
        DBManager db =  ApplicationContext.getContext().getDBManager();

        String sql = SessionsTableBean.getCountByStatus(SettingsTableManager.getEmployeeID(), SessionStatus.getTrackable());

        Cursor c=null;
        try {
            c = db.execSQLForResult(sql,null);
            if (c.moveToFirst()) {
                int count = c.getInt(0);
                return count > 0;
            }
        }
        finally {
            LangUtils.closeQuietly(c);
        }

        return false;
    }

	/**
	 * Counts the given employee's sessions with a VisitDate up to today and a status below
	 * DETAILSREQ. SQLite's date('now') is the current UTC date.
	 */
	public static int getOutstandingJobsFromDB(int employeeId) {
        Log.d(TAG, "Employee id = " + employeeId + ", " + SettingsTableManager.getEmployeeID());

        DBManager db = ApplicationContext.getContext().getDBManager();

        String SQL = "SELECT COUNT(*) FROM sessions "
                + "WHERE date(VisitDate) <= date('now') AND Status < "
                + SessionStatus.DETAILSREQ.getCode()
                + " AND  EmployeeID= " + employeeId;

        Cursor c = null;
        int result;
        try {
            c = db.execSQLForResult(SQL, null);
            // The moveToFirst result is not checked; a COUNT(*) query returns exactly one row,
            // even when no sessions match.
            c.moveToFirst();
            result = c.getInt(0);
        } finally {
            LangUtils.closeQuietly(c);
        }
        return result;
    }

    /**
     * Copies the activity's ID, type, dates and notes into a new transaction bean and stamps it
     * with the current time in milliseconds. The bean is not stored here; callers insert it.
     */
    private static ActivityTransactionsTableBean prepareTransaction(ActivityTableBean activity, ActivityTransactionType type) {
        ActivityTransactionsTableBean trans = new ActivityTransactionsTableBean();
        trans.setTransactionType(type.getCode());
        trans.setActivityID(activity.getActivityID());
        trans.setActivityTypeID(activity.getActivityTypeID());
        trans.setStartDate(activity.getStartDate());
        trans.setEndDate(activity.getEndDate());
        trans.setNotes(activity.getNotes());
        trans.setTimestamp(new Date().getTime());

        return trans;

    }

    /**
     * Selects non-deleted activities whose StartDate to EndDate range covers the timesheet date
     * and whose SubmitStartDate is empty or falls on a different day. Joda's LocalDate.toString
     * gives the yyyy-MM-dd form that SQLite's date() accepts.
     */
    public static List<ActivityTableBean> getActivitiesForPopulatingSubmitDatesDB(LocalDate timesheetDate) {
        Log.d(TAG, "Populating submit dates - param = " + timesheetDate);
        DBManager db =  ApplicationContext.getContext().getDBManager();
        String SQL = "select A.* from Activity A  " +
                "WHERE RecordState <> 3 AND (SubmitStartDate Is Null  OR date(SubmitStartDate) <> date('"+ timesheetDate +"') ) " +
                "AND date(StartDate) <= date ('"+ timesheetDate +"') AND date(EndDate) >= date ('"+ timesheetDate+"')";
        Log.d(TAG, SQL);
        Cursor c=null;
        ArrayList<ActivityTableBean> result = new ArrayList<ActivityTableBean>();
        try {
            c = db.execSQLForResult(SQL,null);
            while (c.moveToNext()) {
                result.add(ActivityTableBean.getBean(ActivityTableBean.class,c));
            }
        } finally {
            LangUtils.closeQuietly(c);
        }
        return result;
    }

    /**
     * Selects non-deleted activities whose SubmitStartDate falls on the timesheet date.
     */
    public static List<ActivityTableBean> getActivitiesForTimesheetDB(LocalDate timesheetDate) {
        DBManager db =  ApplicationContext.getContext().getDBManager();
        String SQL = "select A.* from Activity A  " +
                "WHERE date(SubmitStartDate) = date('"+ timesheetDate +"') AND RecordState <> 3";

        Cursor c=null;
        ArrayList<ActivityTableBean> result = new ArrayList<ActivityTableBean>();
        try {
            c = db.execSQLForResult(SQL,null);
            while (c.moveToNext()) {
                result.add(ActivityTableBean.getBean(ActivityTableBean.class,c));
            }
        } finally {
            LangUtils.closeQuietly(c);
        }
        return result;
    }

    /**
     * Returns the time of day of the latest EndDate on the given date among activities with the
     * given status. The bounds are compared as strings, from the ISO day start to the internal
     * end-of-day value, so the result depends on EndDate being stored in a form that sorts in date
     * order.
     */
    private static LocalTime getLatestActivityEndDate(OtherActivityStatus status, LocalDate date) {
        LocalDateTime endOfDay = DateUtility.getEndOfDay(date);

        StringBuilder sqlBuilder = new StringBuilder("select MAX(EndDate)")
                .append(" from " + ActivityTableBean.TABLE)
                .append(" where Status = " + status.getCode())
                .append(" and EndDate >= '" + date.toString(DateUtility.ISO_DATE_FORMAT) + "'")
                .append(" and EndDate <= '" + DateUtility.getInternalDate(endOfDay) + "'");


        DBManager db = ApplicationContext.getContext().getDBManager();

        Cursor c = null;
        try {
            c = db.execSQLForResult(sqlBuilder.toString(), null);
            if (c.moveToNext()) {
                String maxDate = c.getString(0);

                // MAX over no rows still returns one row holding NULL, so the empty case arrives
                // here and not at the final return.
                if (maxDate == null) {
                    return null;
                }
                return DateUtility.parseTime(maxDate);
            }
        } finally {
            LangUtils.closeQuietly(c);
        }
        return null;
    }

    /**
     * Finds the session with the latest TimeOff1 on the date among sessions at or past the given
     * status. It takes TimeOff2 if that is non-empty and TimeOff1 otherwise, then adds the return
     * travel time's hours and minutes. For example, TimeOff1 14:00, TimeOff2 16:30 and travel
     * 00:45 give 17:15.
     */
    private static LocalTime getLatestSessionTimeOff(SessionStatus status, LocalDate date) {
        LocalDateTime endOfDay = DateUtility.getEndOfDay(date);

        StringBuilder sqlBuilder = new StringBuilder("SELECT SI.TimeOff1,SI.TimeOff2,SI.TravelTime2Actual")
                .append(" FROM SessionInfo SI")
                .append(" INNER JOIN Sessions S ON SI.JobID = S.JobID AND SI.SessionID = S.SessionID")
                .append(" WHERE SI.TimeOff1 Is Not Null ")
                .append("  AND S.Status >= " + status.getCode())
                .append(" and SI.VisitDate >= '" + date.toString(DateUtility.ISO_DATE_FORMAT) + "'")
                .append(" and SI.VisitDate <= '" + DateUtility.getInternalDate(endOfDay) + "'")
                .append(" ORDER BY SI.TimeOff1 DESC");

        Log.d("JobHelper", sqlBuilder.toString());

        DBManager db = ApplicationContext.getContext().getDBManager();

        Cursor c = null;
        try {
            c = db.execSQLForResult(sqlBuilder.toString(), null);
            if (c.moveToNext()) {
                String timeOff1 = c.getString(0);
                String timeOff2= c.getString(1);
                String travelTime2 = c.getString(2);

                LocalTime workTime = DateUtility.parseTime(StringUtils.defaultIfEmpty(timeOff2, timeOff1));
                // If the travel time parses to null, the hour and minute of DateUtility.DAY_START
                // are added instead.
                LocalTime travelTime = ObjectUtils.firstNonNull(DateUtility.parseTime(travelTime2), DateUtility.DAY_START);

                // Joda LocalTime arithmetic wraps at midnight, so 23:30 plus 01:00 of travel gives
                // 00:30.
                return workTime.plusHours(travelTime.getHourOfDay()).plusMinutes(travelTime.getMinuteOfHour());
            }
        } finally {
            LangUtils.closeQuietly(c);
        }
        return null;
    }

    /**
     * Returns the later of the last ended-activity time and the last session finish time on the
     * departure date, or whichever one exists. It returns null only when both are null. On a tie,
     * isAfter is false, so the session time is returned: for example, 17:15 for both gives the
     * session's 17:15.
     */
    public static LocalTime getLatestSessionOrActivity(LocalDate departureDate) {

        LocalTime latestActivityTime = JobsHelperMethods.getLatestActivityEndDate(OtherActivityStatus.ENDED, departureDate);
        LocalTime latestSessionTime = JobsHelperMethods.getLatestSessionTimeOff(SessionStatus.DETAILSREQ, departureDate);

        if (ObjectUtils.firstNonNull(latestActivityTime, latestSessionTime) == null) {
            return null;

        } else if (latestSessionTime == null) {
            return latestActivityTime;
        } else if (latestActivityTime == null) {
            return latestSessionTime;
        } else if (latestActivityTime.isAfter(latestSessionTime)) {
            return latestActivityTime;
        }
        return latestSessionTime;
    }
}
