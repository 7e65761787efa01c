/*
 * Builds the rows of the timesheet for one date on a worker thread and loads them into the calling
 * Timesheet screen's list adapter. First, every activity returned for submit-date population is
 * passed to a controller that fills in and stores its submit dates. The first failure stops the
 * whole load with a TimesheetSubmitException carrying the controller's messages, and that
 * exception reaches handleError instead of after. Activity rows are added first, then the rows
 * built from each session. Both after and handleError cast the context to Timesheet, so the task
 * must be started from that activity.
 */
package uk.co.cytarix.android.activities.jobs.tasks;

import android.content.Context;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

import uk.co.cytarix.android.activities.jobs.Timesheet;
import uk.co.cytarix.android.activities.jobs.adapters.TimesheetListAdapter;
import uk.co.cytarix.android.activities.jobs.db.JobsHelperMethods;
import uk.co.cytarix.android.activities.jobs.displaybeans.TimesheetActivityDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.TimesheetJobDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.TimesheetListDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityController;
import uk.co.cytarix.android.exceptions.TimesheetSubmitException;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;

/**
 * Loads the activities and sessions shown on the timesheet for a given date.
 */
public class GetTimesheetDataDBTask extends BetterAsyncTask<LocalDate, Void, ArrayList<TimesheetListDisplayBean>> {
    
    private static final String TAG = GetTimesheetDataDBTask.class.getSimpleName();

    /**
     * Default constructor, must be done on gui thread.
     * 
     * @param callingInstance The calling activity
     */
    public GetTimesheetDataDBTask(Context callingInstance) {
        super(callingInstance);
    }
    
    @Override
    protected ArrayList<TimesheetListDisplayBean> doCheckedInBackground(Context context, LocalDate... params) throws Exception {
        Log.d(TAG, "started background task");
        int i;
        ArrayList<TimesheetListDisplayBean> result = new ArrayList<TimesheetListDisplayBean>();
        // Only the first date passed to execute is read, so the task must be started with at least
        // one date.
        LocalDate timesheetDate = params[0];
        
        // Runs before any rows are read, so if a submit date cannot be stored, no partial list is
        // returned and the error goes to handleError.
        prepareActivitySubmitDates(timesheetDate);
        
        // Load the activities for the timesheet date
        List<ActivityTableBean> activityBeanList = JobsHelperMethods.getActivitiesForTimesheetDB(timesheetDate);
        
        // Loop through the activity beans creating a timesheet item
        for (i=0; i<activityBeanList.size(); i++) {
            Log.d(TAG, "Adding activity bean for time sheet");
            // Each activity becomes exactly one row.
            result.add(new TimesheetActivityDisplayBean(activityBeanList.get(i)));            
        }
        
        // Load all sessions for the timesheet date
        List<SessionsTableBean> sessionsBeanList = SessionsTableBean.getSessionsForTimeSheet(timesheetDate);
        for (i=0; i<sessionsBeanList.size(); i++) {
            Log.d(TAG, "Adding sessions info bean for time sheet");
            // One session can expand into several rows, hence addAll rather than add. For example,
            // 2 activities plus 1 session giving 3 items produce 5 rows, with the activities
            // first.
            result.addAll(TimesheetJobDisplayBean.createDisplayItems(sessionsBeanList.get(i)));
        }
        
        return result;
    }

    @Override
    protected void before(Context calling) {
        super.before(calling);
    }

    @Override
    protected void after(Context calling, ArrayList<TimesheetListDisplayBean> result) {
        Log.d(TAG, "completed now in after processing");
        Timesheet callingInstance = (Timesheet) calling;
        
        TimesheetListAdapter adapter = callingInstance.getTimesheetListAdapter();
        
        // A null result leaves the adapter's current rows untouched, but finalizeTimesheetDisplay
        // still runs.
        if (result != null) {
            // Clearing before adding makes a reload for another date replace the rows instead of
            // appending to them.
            adapter.clear();
            for (TimesheetListDisplayBean item : result) {
                adapter.add(item);
            }
            // The adapter is notified once, after all rows are in, rather than once per add.
            adapter.notifyDataSetChanged();
        }
        
        callingInstance.finalizeTimesheetDisplay();
       
    }

    @Override
    protected void handleError(Context calling, Exception result) {
        // Any exception thrown in the background, including a TimesheetSubmitException from the
        // submit-date step, is handed to the Timesheet activity to report.
        Timesheet callingInstance = (Timesheet) calling;
        callingInstance.reportException(result);        
    }
    
    /**
     * Prepares all relevant activities by populating and storing their submission dates.
     * @param forDate The date on which the timesheet is generated
     * @throws TimesheetSubmitException
     */
    private void prepareActivitySubmitDates(LocalDate forDate) throws TimesheetSubmitException {
        // go through each activity and update the submit date
        List<ActivityTableBean> activityBeans = JobsHelperMethods.getActivitiesForPopulatingSubmitDatesDB(forDate);
        Log.d(TAG, "Number of activities retrieved = " + activityBeans.size());
        // One controller serves every activity. At the first activity it cannot populate and
        // store, its messages become the exception text and the remaining activities are skipped.
        OtherActivityController controller = new OtherActivityController();
        for (ActivityTableBean b : activityBeans) {
            if (!controller.populateAndStoreSubmitDates(b, forDate)) {
                throw new TimesheetSubmitException(controller.getMessagesAsString());
            }
        }       
    }

}
