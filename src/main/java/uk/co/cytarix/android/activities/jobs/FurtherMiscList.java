/*
 * Lists the further miscellaneous items of one job session, either for the whole job or for one
 * job equipment item when a JobEquipID extra is given. onStart reads the intent extras, sets the
 * title, creates an empty adapter and enables or disables editing. onResume then loads the rows
 * from the table through the adapter's refresh. Adding and editing both open JobMisc for a result,
 * and deleting through the context menu removes the bean and reloads the list.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.tablebeans.jobs.FurtherMiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

public class FurtherMiscList extends MiderelActivity {
    private static final String TAG = FurtherMiscList.class.getSimpleName();
    private ListView listView;
    private JobMiscListAdapter myListAdapter;
    private SessionsTableBean sessionBean;
    private boolean readOnly;
    /**
     * Set to -1 when the intent has no JobEquipID, which selects the whole-job list and title.
     */
    private int jobEquipId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.jobmisclist);
        RelativeLayout jobLabor = (RelativeLayout) findViewById(R.id.miscpage);
        // The list is found inside the miscpage layout and registered for a context menu straight
        // away; onStart may unregister it again.
        listView = (ListView) jobLabor.findViewById(R.id.misclist);
        registerForContextMenu(listView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        readOnly = this.getIntent().getBooleanExtra("readOnly", false);
        // The "job" extra must be a JobDisplayBean; it supplies the job and session IDs used to
        // load the session.
        JobDisplayBean jobDisplayBean = (JobDisplayBean) getIntent().getSerializableExtra("job");
        int jobId = jobDisplayBean.getJobID();
        int sessionId = jobDisplayBean.getSessionID();
        jobEquipId = getIntent().getIntExtra("JobEquipID", -1);
        sessionBean = SessionsTableBean.getInstance(jobId, sessionId);
        Log.d(TAG, "Working with job:" + jobId + " session:" + sessionId);
        String title;
        // A negative equipment ID gives a job title formatted with the job ID. Otherwise the title
        // names the equipment of that job equipment record.
        if (jobEquipId < 0) {
            title = getString(R.string.furtherJobMisc, jobId);
        } else {
            title = getString(R.string.furtherEquipMisc, JobEquipTableBean.getInstance(jobEquipId).getEquipment().getEquip());
        }
        TextView screenTitle = (TextView) findViewById(R.id.screentitle);
        screenTitle.setText(title);
        // The adapter is recreated empty on each start. onResume, which runs after onStart, fills
        // it by calling refresh.
        myListAdapter = new JobMiscListAdapter(this, R.layout.partslistitem, sessionBean, jobEquipId);
        listView.setAdapter(myListAdapter);
        // Tapping a row opens it for editing only when the session is still open and the screen is
        // not read-only.
        if (!sessionBean.isComplete() && !readOnly) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                    // Get a FurtherMiscTableBean
                    FurtherMiscTableBean misc = (FurtherMiscTableBean) ((JobMiscListAdapter) listView.getAdapter()).getItem(position);
                    editMisc(misc);
                }
            });
        }
        // The same condition controls the context menu. In the read-only or completed case, the
        // add button is also disabled.
        if (!sessionBean.isComplete() && !readOnly) {
            registerForContextMenu(listView);
        } else {
            unregisterForContextMenu(listView);
            findViewById(R.id.addButton).setEnabled(false);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.basic_function, menu);
        // Now get the item that was selected
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Get a FurtherMiscTableBean
        FurtherMiscTableBean misc = ((JobMiscListAdapter) listView.getAdapter()).getItem(info.position);
        menu.setHeaderTitle(getString(R.string.miscItem, misc.getDescription()));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Now get the item that was selected
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Get a FurtherMiscTableBean
        FurtherMiscTableBean misc = ((JobMiscListAdapter) listView.getAdapter()).getItem(info.position);
        // Edit opens the item in JobMisc. Delete removes the bean and then reloads the list from
        // the table, so the rows reflect stored data rather than an in-memory removal.
        switch (item.getItemId()) {
            case R.id.edit:
                editMisc(misc);
                break;
            case R.id.delete:
                misc.delete();
                ((JobMiscListAdapter) listView.getAdapter()).refresh();
                break;
        }
        // Returns true for every menu item, including unrecognised ones.
        return true;
    }

    @Override
    protected void onResume() {
        // Reloads the rows each time the screen returns, for example after JobMisc finishes an add
        // or edit.
        super.onResume();
        ((JobMiscListAdapter) listView.getAdapter()).refresh();
    }

    @SuppressWarnings("unused")
    public void doAddMisc(View source) {
        Intent iJobMisc = new Intent(this, JobMisc.class);
        // The job extra is passed on unchanged, along with the session's job and session IDs.
        iJobMisc.putExtra("job", getIntent().getSerializableExtra("job"));
        iJobMisc.putExtra("JobID", sessionBean.getJobID());
        iJobMisc.putExtra("SessionID", sessionBean.getSessionId());
        // The equipment ID is passed so that a new item belongs to the same scope (job or
        // equipment) as this list; mode 2 is also used as the request code.
        iJobMisc.putExtra("EquipID", jobEquipId);
        iJobMisc.putExtra("mode", 2);
        startActivityForResult(iJobMisc, 2);
    }

    private void editMisc(FurtherMiscTableBean misc) {
        Intent iJobMisc = new Intent(this, JobMisc.class);
        iJobMisc.putExtra("job", getIntent().getSerializableExtra("job"));
        iJobMisc.putExtra("JobID", sessionBean.getJobID());
        iJobMisc.putExtra("SessionID", sessionBean.getSessionId());
        // Editing uses mode 4, also as the request code, and passes the bean itself rather than an
        // equipment ID.
        iJobMisc.putExtra("mode", 4);
        iJobMisc.putExtra("misc", misc);
        startActivityForResult(iJobMisc, 4);
    }

    /**
     * Caches the description view of a list row in the row's tag.
     */
    static class MiscViewHolder {
        TextView description;

        public MiscViewHolder(View row) {
            description = (TextView) row.findViewById(R.id.miscdescription);
        }

    }

    /**
     * Holds the items of one session, filtered by equipItemId, and reloads them only when refresh
     * is called.
     */
    public static class JobMiscListAdapter extends ArrayAdapter<FurtherMiscTableBean> {
        private SessionsTableBean session;
        private int equipItemId;
        private LayoutInflater inflater;

        public JobMiscListAdapter(Context context, int textViewResourceId, List<FurtherMiscTableBean> objects) {
            super(context, textViewResourceId, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Starts with an empty list; rows appear only after refresh.
         */
        public JobMiscListAdapter(Context context, int textViewResourceId, SessionsTableBean sessionBean, int equipItemId) {
            this(context, textViewResourceId, new ArrayList<FurtherMiscTableBean>());
            session = sessionBean;
            this.equipItemId = equipItemId;
        }

        /**
         * Clears the list, then adds every item stored for this job, session and equipment ID
         * before notifying the list view.
         */
        public void refresh() {
            clear();
            for (FurtherMiscTableBean bean : FurtherMiscTableBean.getFurtherMisc(session.getJobID(), session.getSessionId(), equipItemId)) {
                add(bean);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Rows are inflated from misclistitem and reused whenever a recycled view is passed
            // in.
            if (row == null) {
                row = inflater.inflate(R.layout.misclistitem, null);
                row.setTag(new MiscViewHolder(row));
            }
            MiscViewHolder holder = (MiscViewHolder) row.getTag();
            FurtherMiscTableBean testBean = getItem(position);
            holder.description.setText(testBean.getDescription());
            return row;
        }
    }
}
