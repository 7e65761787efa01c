/*
 * Loads a job's equipment list, the locations in use and done/outstanding counts on background
 * tasks. refreshList copies the filter criteria, then starts the list and locations tasks, which
 * run independently. When the list task finishes, it fills the adapter, expands the default group
 * and starts the stats task. That task posts the formatted counts as a JobEquipStatsEvent on the
 * bus.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.Context;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.adapters.ExpandableJobEquipListAdapter;
import uk.co.cytarix.android.enums.JobEquipStatus;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

public class EquipmentListCriteriaController {
    private static final String TAG = EquipmentListCriteriaController.class.getSimpleName();

    /**
     * The category, location, grouping, oS and sync flag fields are overwritten by each
     * refreshList call and read later by the tasks it starts.
     */
    private String equipCat = null;

    private Integer locationID = null;
    private EquipListFilterController.SupplyType supplyType = null;

    private SessionsTableBean session;

    private Boolean oS = false;

    /**
     * Null until the locations task's after step runs, so getLocationsUsed needs that task to have
     * finished.
     */
    public Hashtable<String, Integer> locations;

    private Integer jobId = null;

    private ExpandableJobEquipListAdapter listAdapter;

    private ExpandableListManager expandableManager;

    private boolean triggeredBySync;

    private ExpandableJobEquipListAdapter.JobEquipGroupingType grouping = null;

    /**
     * Supplies the Context each task runs with and expands the default group once the list is
     * loaded.
     */
    public interface ExpandableListManager {
        void autoExpandDefaultGroup(boolean onBottomSync);

        Context getContext();
    }

    public interface EquipListPositionDisplay {
        void setDisplayPosition(int i);
    }

    public EquipmentListCriteriaController(ExpandableListManager ctx, Integer job, SessionsTableBean session, ExpandableJobEquipListAdapter adapter) {
        super();
        jobId = job;
        this.session = session;
        this.expandableManager = ctx;
        this.listAdapter = adapter;
    }

    public void refreshList(boolean triggeredByFastSync, JobEquipListState state) {
        this.oS = state.currentOsCriteria;
        this.equipCat = state.currentEquipCat;
        this.locationID = state.currentLocationId;
        this.grouping = state.currentGrouping;
        this.triggeredBySync = triggeredByFastSync;
        RetrieveJobEquipTask tasker = new RetrieveJobEquipTask(expandableManager);
        // disableDialog turns off BetterAsyncTask's progress dialog, so the refresh runs without a
        // dialog.
        tasker.disableDialog();
        tasker.execute();

        RetrieveJobEquipLocationsTask locationsTask = new RetrieveJobEquipLocationsTask(expandableManager);
        locationsTask.disableDialog();
        locationsTask.execute();
    }

    /**
     * Returns every location key except "No Location", in the Hashtable's unspecified key order.
     */
    public ArrayList<String> getLocationsUsed() {
        ArrayList<String> results = new ArrayList<String>();

        for (String location : locations.keySet()) {
            if (location.equals("No Location")) continue;
            results.add(location);
        }

        return results;
    }

    private class RetrieveJobEquipTask extends BetterAsyncTask<Void, Void, ArrayList<JobEquipTableBean>> {

        private static final String TAG = "RetrieveJobEquipTask";

        public RetrieveJobEquipTask(ExpandableListManager context) {
            super(context.getContext());
        }

        @Override
        protected ArrayList<JobEquipTableBean> doCheckedInBackground(final Context context, final Void... args) throws Exception {
            Log.d(TAG, "Time begin background equip " + LocalDateTime.now().getSecondOfMinute());

            Integer sessionId = null;
            // The session filter applies only when the session is complete and the manager's class
            // is exactly JobEquipmentList, not a subclass. Otherwise null is passed.
            if (session.isComplete() && (JobEquipmentList.class.equals(expandableManager.getClass()))) {
                sessionId = session.getSessionId();
            }
            ArrayList<JobEquipTableBean> result = JobEquipTableBean.getEquipmentByCriteria(jobId,sessionId, locationID,
                    equipCat, oS);

            Log.d(TAG, "Time end background equip" + LocalDateTime.now().getSecondOfMinute());
            return result;
        }

        @Override
        protected void after(final Context context, ArrayList<JobEquipTableBean> list) {
            Log.d(TAG, "Time start after equip" + LocalDateTime.now().getSecondOfMinute());

            Log.d(TAG, "List will contain " + list.size() + " rows");

            // after runs on the UI thread, so the adapter is filled there before the default group
            // is expanded.
            listAdapter.initialise(list, grouping);

            expandableManager.autoExpandDefaultGroup(triggeredBySync);

            Log.d(TAG, "Time end after equip" + LocalDateTime.now().getSecondOfMinute());

            //Create the stats display in the footer
            createStatsInFooter();
        }

        @Override
        protected void handleError(final Context context, final Exception e) {

            ((MiderelExceptionInterface) context).reportException(e);

        }
    }

    private class RetrieveJobEquipLocationsTask extends BetterAsyncTask<Void, Void, Hashtable<String, Integer>> {

        private static final String TAG = "RetrieveJobEquipTask";

        public RetrieveJobEquipLocationsTask(ExpandableListManager context) {
            super(context.getContext());
        }

        @Override
        protected Hashtable<String, Integer> doCheckedInBackground(final Context context, final Void... args)
                throws Exception {
            return JobEquipTableBean.getLocationsInUse(jobId);
        }

        @Override
        protected void after(final Context context, final Hashtable<String, Integer> result) {
            locations = result;

        }

        @Override
        protected void handleError(final Context context, final Exception e) {
            ((MiderelExceptionInterface) context).reportException(e);

        }
    }

    public void createStatsInFooter() {
        RetrieveJobEquipStatsTask statsTask = new RetrieveJobEquipStatsTask(expandableManager);
        statsTask.disableDialog();
        statsTask.execute();
    }

    private class RetrieveJobEquipStatsTask extends BetterAsyncTask<Void, Void, Hashtable<JobEquipStatus, Integer>> {

        private static final String TAG = "RetrieveJobEquipTask";

        public RetrieveJobEquipStatsTask(ExpandableListManager context) {
            super(context.getContext());
        }

        @Override
        protected Hashtable<JobEquipStatus, Integer> doCheckedInBackground(final Context context, final Void... args)
                throws Exception {
            return JobEquipTableBean.getStatsByStatus(jobId);
        }

        @Override
        protected void after(final Context context, final Hashtable<JobEquipStatus, Integer> statsTable) {

            int doneEquip = 0;
            int todoEquip = 0;
            String repeatingString = "%1$d (%2$d%%)";
            String doneString = "";
            String todoString = "";

            Iterator<Map.Entry<JobEquipStatus, Integer>>  it = statsTable.entrySet().iterator();

            // OUTSTANDING adds to the to-do count. Every other status counts as done.
            while (it.hasNext()) {
                Map.Entry<JobEquipStatus, Integer> thisStatus = it.next();
                JobEquipStatus eStatus = thisStatus.getKey();
                switch (eStatus) {
                    case OUTSTANDING:
                        todoEquip = todoEquip + thisStatus.getValue().intValue();
                        break;
                    default:
                        doneEquip = doneEquip + thisStatus.getValue().intValue();
                        break;
                }
            }

            int totalEquip = doneEquip + todoEquip;

            double totalE = (double) totalEquip;

            // Example: 3 done and 4 outstanding gives total 7 and 300/7 = 42.86, rounded to 43.
            // The strings are "3 (43%)" and "4 (57%)".
            long percent1 = Math.round((doneEquip * 100.0) / totalE);

            // With a total of 0 the division gives NaN, so both percentages are forced to 0
            // instead of using percent1.
            doneString = String.format(repeatingString, doneEquip, totalEquip > 0 ? percent1 : 0);
            todoString = String.format(repeatingString, todoEquip, totalEquip > 0 ? (100 - percent1) : 0);

            // The counts reach the footer only through subscribers to this bus event.
            Garage.getBus().post(new JobEquipStatsEvent(doneString, todoString));

        }

        @Override
        protected void handleError(final Context context, final Exception e) {
            ((MiderelExceptionInterface) context).reportException(e);

        }
    }

}
