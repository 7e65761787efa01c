/*
 * Builds the jobs list from the local database in the background and fills the calling JobsList
 * screen's adapter with it. The background step loads every activity as an ActivityDisplayBean,
 * then appends one JobDisplayBean per session row chosen by the saved selector, completed-jobs and
 * ETA settings for the current employee. On the main thread the adapter contents are replaced, the
 * previously selected item is marked again and swapped for its fresh copy, and the list is sorted
 * with the sort sequence passed as the first parameter. The context must be a JobsList.
 */
package uk.co.cytarix.android.activities.jobs.tasks;

import android.content.Context;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.jobs.JobsList;
import uk.co.cytarix.android.activities.jobs.adapters.ActivityJobListAdapter;
import uk.co.cytarix.android.activities.jobs.db.JobsHelperMethods;
import uk.co.cytarix.android.activities.jobs.displaybeans.ActivityDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobListDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.JobListSelector;
import uk.co.cytarix.android.tablebeans.jobs.SessionListViewBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

/**
 * This aysnctask queries the db for all data that makes up the jobslist and returns an array of data beans (either activities or sessions)
 */
public class GetJobsListDataDBTask extends BetterAsyncTask<Integer, Void, ArrayList<JobListDisplayBean>> {
    private static final String TAG = "GetJobsListDataDBTask";
    /**
     * Set in the background step and read in after to pick the comparator.
     */
    private int sortSequence;

    public GetJobsListDataDBTask(Context ctx) {
        super(ctx);
    }

    @Override
    protected ArrayList<JobListDisplayBean> doCheckedInBackground(Context ctx, Integer... params) throws Exception {
        Log.d(TAG, "started background task");
        sortSequence = params[0];
        ArrayList<JobListDisplayBean> result = new ArrayList<>();
        try {
            final List<ActivityTableBean> activityBeanList = JobsHelperMethods.getActivitiesFromDB();
            for (int i = 0; i < activityBeanList.size(); i++) {
                result.add(new ActivityDisplayBean(activityBeanList.get(i), false));
            }
            result.addAll(getJobDisplayBeansFromDB());
        } catch (Throwable throwable) {
            // Wraps any throwable, including errors, so that it reaches handleError as an
            // Exception.
            throw new Exception(throwable);
        }
        return result;
    }

    @Override
    protected void after(Context ctx, ArrayList<JobListDisplayBean> jobListDisplayBeans) {
        Log.d(TAG, "completed now in after processing");
        JobsList callingInstance = (JobsList) ctx;
        ActivityJobListAdapter adapter = callingInstance.getOtherActivityListAdapter();

        if (jobListDisplayBeans != null) {
            adapter.clear();
            for (int i = 0; i < jobListDisplayBeans.size(); i++) {
                JobListDisplayBean bean = jobListDisplayBeans.get(i);
                // Replaces the screen's selected item with the freshly loaded bean that matches
                // it, so later actions use current data.
                if (callingInstance.jobListItem != null && callingInstance.jobListItem.matches(bean)) {
                    //set highlight for updated selected item and ensure you are holding the latest version
                    bean.setSelected(true);
                    callingInstance.jobListItem = bean;
                }
                adapter.add(bean);
            }
        }

        Log.d(TAG, "Adapter list size = " + adapter.getCount());
        Log.d(TAG, "Sorting the jobslist");
        // Sorting happens after all beans are added, so the order of activities and jobs comes
        // from the comparator, not from the load order.
        adapter.sort(SortJobActivityTask.getComparator(sortSequence));
        adapter.notifyDataSetChanged();

        // The title shows the adapter's job count after the refresh.
        int totals = callingInstance.getOtherActivityListAdapter().getJobCount();
        callingInstance.setTitleCount(totals);
    }

    @Override
    protected void handleError(Context ctx, Exception e) {
        JobsList callingInstance = (JobsList) ctx;
        callingInstance.getExceptionReporter().reportException(e);

    }

    /**
     * Queries session rows for the employee id held in settings. Each row loads its session,
     * copies the list details onto a display bean and finishes setup with postQuerySetup.
     */
    private static List<JobDisplayBean> getJobDisplayBeansFromDB() {
        List<JobDisplayBean> result = new ArrayList<>();
        boolean showCompleted = Preferences.getJoblistCompletedOption();
        JobListSelector selectorUsed = JobListSelector.getSelector(Preferences.getJoblistSelector());
        for (SessionListViewBean listBean : SessionListViewBean.getBeans(Integer.valueOf(SettingsTableManager.getEmployeeID()),
                selectorUsed, SettingsTableManager.isJobListUseETA(), showCompleted)) {
            SessionsTableBean session = SessionsTableBean.getInstance(listBean.getJobId(), listBean.getSessionId());
            JobDisplayBean displayBean = new JobDisplayBean(session);
            displayBean.setDetails(listBean);
            displayBean.postQuerySetup();
            result.add(displayBean);
        }
        return result;
    }
}
