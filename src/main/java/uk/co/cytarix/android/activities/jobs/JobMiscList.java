/*
 * Lists the miscellaneous items for one job session and equipment item, shown as a tab inside a
 * parent tab activity. onCreate finds the list view, and onStart reads the job, equipment id and
 * read-only flag from the launching intent, then binds a fresh adapter, so onCreate must run
 * first. onResume registers on the event bus and reloads the list, and onPause unregisters.
 * Tapping an item or using the context menu opens JobMisc read-only or editable, depending on
 * whether the item is locked down. A fast-sync event reloads the list only while the stock sync
 * flag is set.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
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

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.synchronization.events.FastSyncCompletedEvent;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;

/**
 * Implements ValidatableTab so the parent ValidatingTabHost can hand tab changes to this screen,
 * which passes them straight back to the host.
 */
public class JobMiscList extends MiderelActivity
                         implements ValidatingTabHost.ValidatableTab
{
    private JobMiscListAdapter  myListAdapter;
    private ListView            listView;


    private TextView headerTitle;
    private Toolbar toolbar;

    /**
     * jobId, sessionId, jobEquipId, sessionBean and readOnlyMode are reset from the intent on
     * every onStart.
     */
    private int   jobId;
    private int   sessionId;
    private int   jobEquipId;
    private SessionsTableBean   sessionBean;
    private boolean             readOnlyMode;

    public static final String MISC_BEAN = "miscBean";
    private static final String TAG = JobMiscList.class.getSimpleName();


    /**
     * Holds the row's description view so a recycled row does not need another findViewById.
     */
    static class MiscViewHolder
    {
        TextView description;

        public MiscViewHolder(View row)
        {
            description = (TextView)row.findViewById(R.id.miscdescription);
        }
    }

    public static class JobMiscListAdapter extends ArrayAdapter<MiscTableBean>
    {
        private LayoutInflater inflater;
        private SessionsTableBean session;
        private int equipItemId;

        public JobMiscListAdapter(Context context, int resource, List<MiscTableBean> objects)
        {
            super(context, resource, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        /**
         * Starts with an empty list, which is filled only by refresh.
         */
        public JobMiscListAdapter(Context context, int resource, SessionsTableBean sessionBean, int equipItemId)
        {
            this(context, resource, new ArrayList<MiscTableBean>());
            session = sessionBean;
            this.equipItemId = equipItemId;
        }
        /**
         * Rebuilds the whole list from getAvailableMisc, using the job and session ids of the
         * stored session and the equipment item id. It relies on the session set by the
         * four-argument constructor.
         */
        public void refresh()
        {
            clear();
            List<MiscTableBean> miscBeans = MiscTableBean.getAvailableMisc(session.getJobID(),
                    session.getSessionId(), this.equipItemId);
            for (MiscTableBean miscBean : miscBeans)
            {
                this.add(miscBean);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;

            // A row is inflated only when there is no recycled view, and its holder is stored as
            // the tag for later reuse.
            if (row == null)
            {
                row = inflater.inflate(R.layout.misclistitem,null);
                row.setTag(new MiscViewHolder(row));
            }

            MiscViewHolder holder = (MiscViewHolder)row.getTag();
            MiscTableBean miscBean;

            miscBean = this.getItem(position);
            holder.description.setText(miscBean.getDescription());

            return row;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.jobmisclist);
        headerTitle = (TextView)findViewById(R.id.screentitle);
        toolbar = (Toolbar)findViewById(R.id.titletoolbar);
        delegate.setSupportActionBar(this.toolbar);

        //set up list view
        RelativeLayout miscLayout = (RelativeLayout)findViewById(R.id.miscpage);
        // The list view is kept in a field because onStart attaches the adapter to it later.
        listView = (ListView)miscLayout.findViewById(R.id.misclist);

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The "job" extra must be a JobDisplayBean, because its job and session ids key the
        // session lookup.
        JobDisplayBean joBean = (JobDisplayBean)getIntent().getSerializableExtra("job");

        this.jobId = joBean.getJobID();
        this.sessionId = joBean.getSessionID();
        this.sessionBean = SessionsTableBean.getInstance(this.jobId, this.sessionId);
        // When absent, JobEquipID defaults to 0 and "mode" defaults to false, which makes the
        // screen editable.
        this.jobEquipId = getIntent().getIntExtra("JobEquipID", 0);
        this.readOnlyMode = getIntent().getBooleanExtra("mode", false);

        Log.d(TAG, "Working with job:" + this.jobId + " session:" + this.sessionId + " equipId:" + this.jobEquipId);




        // A new adapter is built on each onStart, so the list is rebound whenever the activity
        // comes back from the stopped state.
        myListAdapter = new JobMiscListAdapter(this, R.layout.misclistitem,
                                               this.sessionBean, this.jobEquipId);
        listView.setAdapter(myListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
            {
                MiscTableBean miscBean = myListAdapter.getItem(position);
                // Locked-down items open for viewing only, and all others open for editing.
                if (miscBean.getStatus().isLockedDown())
                {
                    startView(miscBean);
                }
                else
                {
                    startEdit(miscBean);
                }
            }
        });

        // For a completed session no context menu is registered and the add button is disabled, so
        // a user can only tap items open.
        if (!this.sessionBean.isComplete())
        {
            registerForContextMenu(this.listView);
        }
        else
        {
            findViewById(R.id.addButton).setEnabled(false);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.headerTitle.setText(getString(R.string.jobMisc,this.jobId));

        // The bus registration here pairs with the unregister in onPause, so sync events arrive
        // only while the screen is in the foreground. The refresh also picks up changes saved in
        // JobMisc.
        Garage.getBus().register(this);
        myListAdapter.refresh();
    }
    @Override
    protected void onPause()
    {
        Garage.getBus().unregister(this);
        super.onPause();
    }

    @Override
    protected Class<? extends Activity> getEffectiveActivity()
    {
        // Reports the parent tab activity's class, not this tab's, as the effective activity.
        return (Class<? extends Activity>)this.getParent().getClass();
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.misc_basic_function, menu);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        MiscTableBean miscBean = this.myListAdapter.getItem(info.position);
        // A description longer than 13 characters becomes its first 12 characters plus "...". For
        // example, "Replacement filter" (18 characters) becomes "Replacement ...", while a
        // 13-character description is shown whole.
        String desc = (miscBean.getDescription().length()> 13) ? miscBean.getDescription().substring(0, 12) + "..." : miscBean.getDescription();
        menu.setHeaderTitle(desc);

        //Remove items based upon the context of the session
        menu.removeItem(R.id.assignment);//only items in the Equipment List Tab
        menu.removeItem(R.id.unassignment);//only items in the Equipment List Tab
        // Either edit or view is left in the menu, matching what a plain tap on the same item
        // would do.
        if (miscBean.getStatus().isLockedDown())
        {
            menu.removeItem(R.id.edit);
        }
        else
        {
            menu.removeItem(R.id.view);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        MiscTableBean miscBean = this.myListAdapter.getItem(info.position);

        switch (item.getItemId())
        {
            case R.id.edit:
                startEdit(miscBean);
                break;
            case R.id.view:
                startView(miscBean);
               break;
            case R.id.delete:
                // In read-only mode the delete is skipped, but the list is still reloaded.
                if (!this.readOnlyMode)
                {
                    miscBean.delete();
                }
                this.myListAdapter.refresh();
                break;
            default:
                break;
        }

        // Returns true for every item id, including unhandled ones, so the selection is always
        // reported as consumed.
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    private void startView(MiscTableBean miscBean)
    {
        startJobMisc(miscBean, true);
    }

    private void startEdit(MiscTableBean miscBean)
    {
        startJobMisc(miscBean, false);
    }

    /**
     * startView passes true and startEdit passes false, and this flag is ORed with the screen's
     * read-only mode.
     */
    private void startJobMisc(MiscTableBean miscBean, boolean miscLockDown)
    {
        Intent i = new Intent(this, JobMisc.class);
        boolean miscReadOnly = readOnlyMode || miscLockDown;
        i.putExtra("job", getIntent().getSerializableExtra("job"));
        i.putExtra("JobID", this.sessionBean.getJobID());
        i.putExtra("SessionID", this.sessionBean.getSessionId());
        // Mode 5 marks a read-only open and mode 3 an editable one. For example, with readOnlyMode
        // false and a locked item, mode is 5 and readOnly is true. Request code 3 is matched in
        // onActivityResult.
        i.putExtra("mode", readOnlyMode || miscLockDown ? 5 : 3);
        i.putExtra("misc", miscBean);
        i.putExtra("readOnly", miscReadOnly);
        startActivityForResult(i, 3);
    }

    public void doAddMisc(View view) {
        // Nothing is launched in read-only mode.
        if (this.readOnlyMode)
        {
            return;
        }

        Intent i = new Intent(this,JobMisc.class);
        i.putExtra("job", getIntent().getSerializableExtra("job"));
        i.putExtra("JobID", this.sessionBean.getJobID());
        // Mode 1 opens JobMisc to create a new item, and EquipID ties that item to this equipment.
        // Request code 1 is matched in onActivityResult.
        i.putExtra("mode", 1);
        i.putExtra("SessionID", this.sessionBean.getSessionId());
        i.putExtra("EquipID", this.jobEquipId);
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       // Request codes 3 and 1 come from startJobMisc and doAddMisc. A result other than OK is
       // only logged, and an OK result needs no work here because onResume reloads the list
       // afterwards.
       switch (requestCode)
       {
           case 3:
               if (resultCode == Activity.RESULT_OK)
               {
                 // Operation succeeded
               }
               else
               {
                 Log.i(TAG, "==> result " + resultCode + " from subactivity!  Ignoring...");
                 return;
               }
           break;

           case 1:
              if (resultCode == Activity.RESULT_OK)
              {
                // Operation succeeded
              }
              else
              {
                Log.i(TAG, "==> result " + resultCode + " from subactivity!  Ignoring...");
                return;
              }
           break;

           default:
               break;
       }
    }


 //Unused ValidatableTab method
    @Override
    public void onTabChanged()
    {

    }
    @Override
    public ValidatingTabHost getTabHost()
    {
        //need to specifically get the parent tab host, thus we are unable to use
        // 'super' but need to call 'getParent'
        return (ValidatingTabHost)((TabActivity)getParent()).getTabHost();
    }
    @Override
    public void beforeChangeTab(int tabId)
    {
        // Passes the change straight to the parent's tab host, so this tab never blocks a tab
        // change.
        getTabHost().changeTab(tabId);
    }


    @Subscribe
    public void onFastSyncCompleted(FastSyncCompletedEvent event)
    {
        // Reloads only when a stock sync has been flagged, then clears the flag so the same sync
        // does not trigger a second reload.
        if (SyncStatus.STOCK.hasSyncEventOccurred()){
            Log.d(TAG, "Fast sync complete broadcast received - preparing job list");
            myListAdapter.refresh();
            SyncStatus.STOCK.clearSyncEventStatus();
        }
    }

}
