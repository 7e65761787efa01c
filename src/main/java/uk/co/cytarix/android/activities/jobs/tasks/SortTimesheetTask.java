package uk.co.cytarix.android.activities.jobs.tasks;

import android.content.Context;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

import uk.co.cytarix.android.activities.jobs.Timesheet;
import uk.co.cytarix.android.activities.jobs.adapters.TimesheetListAdapter;
import uk.co.cytarix.android.comparators.MultiComparator;
import uk.co.cytarix.android.comparators.SortDateComparator;

/**
 * Sorts the Timesheet adapter, always by date. The comparator is built in the background and the
 * sort runs on the UI thread, which reads the adapter's list.
 */
public class SortTimesheetTask extends BetterAsyncTask<Integer, Void, Void> {
    private static final String TAG = "SortTimesheetTask";
    private int selectedSort;
    private MultiComparator multiComp;
    private SortDateComparator jobsDateComp;

    public SortTimesheetTask(Context context) {
        super(context);
    }

    @Override
    protected Void doCheckedInBackground(Context context, Integer... params) {
        Log.d(TAG, "started background task");
        Void result = null;
        selectedSort = params[0];
        createComparator();


        // The calling context must be a Timesheet.
        Timesheet callingInstance = (Timesheet) context;
        TimesheetListAdapter adapter = callingInstance.getTimesheetListAdapter();
        // Notification is turned off for the sort; after sorts on the UI thread, re-enables it and
        // refreshes once.
        adapter.setNotifyOnChange(false);
        return result;
    }

    @Override
    protected void after(Context context, Void nul) {
        Log.d(TAG, "completed now in after processing");
        Timesheet callingInstance = (Timesheet) context;
        TimesheetListAdapter adapter = callingInstance.getTimesheetListAdapter();
        adapter.sort(multiComp);
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleError(Context context, Exception e) {
        // Errors are only printed; nothing is shown to the user.
        e.printStackTrace();
    }

    private void createComparator() {


        multiComp = new MultiComparator();
        jobsDateComp = new SortDateComparator();
        multiComp.addComparator(jobsDateComp);


    }
}
