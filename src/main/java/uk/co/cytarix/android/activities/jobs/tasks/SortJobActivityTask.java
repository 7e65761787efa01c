/*
 * Reorders the job list of a JobsList activity by a sort index passed as the first task parameter.
 * The constructor loads the sort category labels, using the town set or the post code set
 * depending on settings. The background step turns the index into a MultiComparator held in a
 * field and switches off the adapter's change notification. The after step then sorts with that
 * comparator on the UI thread and refreshes the list once. The static getComparator offers the
 * same index-to-comparator mapping without the MultiComparator wrapper.
 */
package uk.co.cytarix.android.activities.jobs.tasks;

import android.content.Context;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.Comparator;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.JobsList;
import uk.co.cytarix.android.activities.jobs.adapters.ActivityJobListAdapter;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobListDisplayBean;
import uk.co.cytarix.android.comparators.JobNumberComparator;
import uk.co.cytarix.android.comparators.JobsSiteInfoComparator;
import uk.co.cytarix.android.comparators.JobsSiteNameComparator;
import uk.co.cytarix.android.comparators.JobsSortDateComparator;
import uk.co.cytarix.android.comparators.JobsStatusComparator;
import uk.co.cytarix.android.comparators.JobsTypeComparator;
import uk.co.cytarix.android.comparators.MultiComparator;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

/**
 * Sorts the JobsList adapter by the category index passed as the first parameter. The comparator is
 * built in the background and the sort runs on the UI thread, which reads the adapter's list.
 */
public class SortJobActivityTask extends BetterAsyncTask<Integer, Void, Void> {

    private CharSequence[] sortCategories;
    private static final String TAG = "SortJobActivityTask";
    private int selectedSort;
    /**
     * Built by createComparator in the background step and read by after. It holds the single
     * comparator for the chosen index.
     */
    private MultiComparator multiComp;
    private JobNumberComparator jobsNumberComp;
    private JobsStatusComparator jobsStatusComp;
    private JobsTypeComparator jobsTypeComp;
    private JobsSiteInfoComparator siteInfoComp;
    private JobsSiteNameComparator siteNameComp;
    private JobsSortDateComparator jobsDateComp;

    public SortJobActivityTask(Context context) {
        super(context);

        // The label array depends on whether the job list uses site town. Its order must match the
        // indices used by getComparator and createComparator.
        if (SettingsTableManager.isJobListUseSiteTown())
            sortCategories = getCallingContext().getResources().getStringArray(R.array.jobListTownSort);
        else
            sortCategories = getCallingContext().getResources().getStringArray(R.array.jobListPostCodeSort);

    }

    @Override
    protected Void doCheckedInBackground(Context context, Integer... params) {
        Log.d(TAG, "started background task");
        Void result = null;
        // Only the first parameter is used; calling with no parameters throws here.
        selectedSort = params[0];
        createComparator(selectedSort);


        // The context must be a JobsList. The adapter is fetched from it again in after.
        JobsList callingInstance = (JobsList) context;
        ActivityJobListAdapter adapter = callingInstance.getOtherActivityListAdapter();
        // Notification is turned off so the adapter does not announce the sort. The after method
        // sorts on the UI thread, turns it back on and refreshes once.
        adapter.setNotifyOnChange(false);
        return result;
    }

    @Override
    protected void after(Context context, Void nul) {
        Log.d(TAG, "completed now in after processing");
        JobsList callingInstance = (JobsList) context;
        ActivityJobListAdapter adapter = callingInstance.getOtherActivityListAdapter();
        // If the index was outside 0 to 5, this run never set multiComp, so on a new task it is
        // still null here.
        adapter.sort(multiComp);
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleError(Context context, Exception e) {
        // Failures go to the JobsList's exception reporter, so the context must be a JobsList here
        // too.
        JobsList callingInstance = (JobsList) context;
        callingInstance.getExceptionReporter().reportException(e);
    }

    /**
     * Returns the labels loaded in the constructor, in the same index order used for sorting.
     */
    public CharSequence[] getSortCategories() {
        return sortCategories;
    }

    /**
     * This takes in an index that corresponds to the location of an element in the {@link SortJobActivityTask#sortCategories}
     * array and returns an appropriate Comparator.
     *
     * @param chosenSort integer representing index in {@link SortJobActivityTask#sortCategories}
     * @return an appropriate Comparator
     */
    public static Comparator<JobListDisplayBean> getComparator(int chosenSort) {
        // Example: 3 yields a status comparator. Any index outside 0 to 5, including a negative
        // one, falls back to the sort-date comparator, the same as 4.
        switch (chosenSort) {
            case 0:
                return new JobNumberComparator();
            case 1:
                return new JobsSiteInfoComparator();
            case 2:
                return new JobsSiteNameComparator();
            case 3:
                return new JobsStatusComparator();
            case 4:
                return new JobsSortDateComparator();
            case 5:
                return new JobsTypeComparator();
            default:
                return new JobsSortDateComparator();
        }
    }

    /**
     * Uses the same mapping as getComparator but wraps the result in a MultiComparator and keeps
     * each comparator in its own field. Unlike getComparator it has no default case, so an
     * out-of-range index leaves multiComp as it was.
     */
    private void createComparator(int chosenSort) {
        switch (chosenSort) {
            case 0:
                multiComp = new MultiComparator();
                jobsNumberComp = new JobNumberComparator();
                multiComp.addComparator(jobsNumberComp);
                break;
            case 1:
                multiComp = new MultiComparator();
                siteInfoComp = new JobsSiteInfoComparator();
                multiComp.addComparator(siteInfoComp);
                break;

            case 2:
                multiComp = new MultiComparator();
                siteNameComp = new JobsSiteNameComparator();
                multiComp.addComparator(siteNameComp);
                break;

            case 3:
                multiComp = new MultiComparator();
                jobsStatusComp = new JobsStatusComparator();
                multiComp.addComparator(jobsStatusComp);
                break;

            case 4:
                multiComp = new MultiComparator();
                jobsDateComp = new JobsSortDateComparator();
                multiComp.addComparator(jobsDateComp);
                break;

            case 5:
                multiComp = new MultiComparator();
                jobsTypeComp = new JobsTypeComparator();
                multiComp.addComparator(jobsTypeComp);
                break;

        }

    }
}
