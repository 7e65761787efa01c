/*
 * Shows a job's equipment in an expandable list whose content comes from an
 * EquipListFilterController. The controller is rebuilt and registered on the Garage bus on each
 * resume and unregistered on pause. It shares the listAdapter and a JobEquipListState with this
 * activity. That state is saved and restored through the instance state, so filter choices survive
 * recreation. Tapping a child opens JobEquipment with the same job and read-only flag.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.adapters.ExpandableJobEquipListAdapter;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

/**
 * The equipment tab of a multi-equipment job being worked on. It lists the job's equipment with
 * the location, grouping and O/S-only filters, and opens the equipment screen for a tapped item.
 * For a completed session only that session's equipment is listed. The intent carries the job
 * under "job" and read-only mode under "mode".
 */
public class JobEquipmentList extends MiderelActivity implements EquipmentListCriteriaController.ExpandableListManager {

    private static final String TAG = JobEquipmentList.class.getSimpleName();

    private JobDisplayBean jobDisplayBean;
    private boolean readOnlyMode;
    private ExpandableListView list;
    private ExpandableJobEquipListAdapter listAdapter;
    private EquipListFilterController filterController;
    /**
     * Starts empty and is replaced by the saved copy on recreation. The same instance is handed to
     * every controller this activity builds.
     */
    private JobEquipListState state = new JobEquipListState();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jobequipmentlist);
        if (savedInstanceState != null) {
            // Restored before onResume builds the controller, so the rebuilt list uses the saved
            // filters.
            state = (JobEquipListState) savedInstanceState.getSerializable(TAG);
        }
        jobDisplayBean = (JobDisplayBean) getIntent().getSerializableExtra("job");
        readOnlyMode = getIntent().getBooleanExtra("mode", false);

        list = (ExpandableListView) findViewById(android.R.id.list);
        // Both indicators are cleared, so the list rows draw no expand arrows.
        list.setChildIndicator(null);
        list.setGroupIndicator(null);
        listAdapter = new ExpandableJobEquipListAdapter(this, R.layout.jobequipmentitem);
        list.setAdapter(listAdapter);
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(JobEquipmentList.this, JobEquipment.class);
                intent.putExtra("job", jobDisplayBean);
                // The child at the tapped group and child positions gives the id of the equipment
                // row to open.
                intent.putExtra("JobEquipID", listAdapter.getChild(groupPosition, childPosition).getJobEquipID());
                intent.putExtra("readOnly", readOnlyMode);
                startActivity(intent);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built on every resume, which reloads the list, so changes made on the equipment screen
        // show on return. The filter state carries over.
        filterController = new EquipListFilterController(this, jobDisplayBean.getJobID(),
                SessionsTableBean.getInstance(jobDisplayBean.getJobID(), jobDisplayBean.getSessionID()), listAdapter, state);
        // Registered only while resumed, and the same instance is unregistered in onPause, so
        // events never reach a controller from an earlier resume.
        Garage.getBus().register(filterController);
    }

    @Override
    protected void onPause() {
        Garage.getBus().unregister(filterController);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TAG, state);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // These dialog ids belong to the equipment filter.
        if (id == EquipListConstants.LOCATION_DIALOG || id == EquipListConstants.LIST_GROUPING_DIALOG) {
            // A dialog can be asked for before onResume has built a controller, e.g. when managed
            // dialogs are restored, so one is built here with the same arguments and state.
            if (filterController == null) {
                filterController = new EquipListFilterController(this, jobDisplayBean.getJobID(),
                        SessionsTableBean.getInstance(jobDisplayBean.getJobID(), jobDisplayBean.getSessionID()), listAdapter, state);
            }
            return filterController.onCreateDialog(id, args);
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * Gives the controller interface a Context without it holding the activity type.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Passes in the list and the shared state, so the adapter can expand the default group on the
     * view shown here.
     */
    @Override
    public void autoExpandDefaultGroup(boolean triggeredBySync) {
        listAdapter.autoExpandDefaultGroup(triggeredBySync, list, state);
    }
}
