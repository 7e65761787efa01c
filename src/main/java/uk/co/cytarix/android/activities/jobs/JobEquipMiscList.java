/*
 * Lists the misc items of one job session, either for the whole job or restricted to a single job
 * equipment item, inside a tab of a parent activity. onStart reads the "job" extra, loads the
 * session and builds an empty adapter, and onResume fills it through resetView and registers for
 * fast-sync broadcasts, so onStart must run before the later handlers that use sessionBean,
 * jobEquipId and readOnlyMode. A row click or the context menu starts JobMisc in view or edit
 * mode. The context menu also deletes items or assigns and unassigns them to outstanding
 * equipment, with assignment going through a managed dialog fed by a Bundle.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.MiscTypeTableBean;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class JobEquipMiscList extends MiderelActivity implements
		ValidatingTabHost.ValidatableTab {

	private static final String TAG = JobEquipMiscList.class.getSimpleName();

	public static final String MISC_BEAN = "miscBean";

	/**
	 * Managed dialog id for choosing the equipment to assign; the three Bundle keys below carry
	 * the option labels, the matching job equipment ids and the misc bean into onCreateDialog.
	 */
	private static final int EQUIP_ASSIGN_DIALOG = 10;

	private static final String	EQUIP_ASSIGN_IDS	= "AssignIds";
	private static final String	MISC_ASSIGNEE		= "MiscBeanAssignee";

	private static final String	EQUIP_ASSIGN_OPTIONS	= "AssignOptions";

	private ListView listView;
	private JobMiscListAdapter myListAdapter;
	private int jobId;
	private int sessionId;
	private SessionsTableBean sessionBean;
	private int jobEquipId;
	private boolean readOnlyMode;
	private Button addButton;
	/**
	 * jobEquipId keeps this value when the "JobEquipID" extra is absent, which leaves the list
	 * unrestricted; it is passed unchanged to the adapter and to the add intent as "EquipID".
	 */
	private static final int NOT_EQUIP_SPECIFIC = 0;
	private boolean isEquipRetired;
	private TextView headerTitle;
	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		delegate.setContentView(R.layout.jobmisclist);
		headerTitle = (TextView) findViewById(R.id.screentitle);
		// The toolbar becomes the action bar only when the parent is JobCompleteScreen; any other
		// host has the first child of the toolbar holder hidden instead.
		if (getParent() instanceof JobCompleteScreen) {
			toolbar = (Toolbar) findViewById(R.id.titletoolbar);

			delegate.setSupportActionBar(toolbar);
		} else {
			// Not hosted by the job complete screen - hide the toolbar
			((LinearLayout)findViewById(R.id.toolbarholder)).getChildAt(0).setVisibility(View.GONE);
		}

		RelativeLayout root = (RelativeLayout) findViewById(R.id.miscpage);
		listView = (ListView) root.findViewById(R.id.misclist);
		addButton = (Button) findViewById(R.id.addButton);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Extras are re-read on every start, so job, session and read-only state are current each
		// time; readOnlyMode is true when the "readOnly" extra says so or when the session is
		// already complete.
		JobDisplayBean displayBean = (JobDisplayBean) getIntent()
				.getSerializableExtra("job");
		jobId = displayBean.getJobID();
		sessionId = displayBean.getSessionID();
		sessionBean = SessionsTableBean.getInstance(jobId, sessionId);
		jobEquipId = getIntent().getIntExtra("JobEquipID",
				NOT_EQUIP_SPECIFIC);
		readOnlyMode = getIntent().getBooleanExtra("readOnly", false)
				|| sessionBean.isComplete();
		Log.d(TAG, "Working with job:" + jobId + " session:" + sessionId
				+ " equipItemId:" + jobEquipId);

		// The adapter starts empty and is only filled by refresh, which onResume reaches through
		// resetView.
		myListAdapter = new JobMiscListAdapter(this,
				R.layout.misclistitem, sessionBean, jobEquipId);
		listView.setAdapter(myListAdapter);

		// Locked down items are viewed, others edited
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				MiscTableBean misc = myListAdapter.getItem(position);
				if (misc.getStatus().isLockedDown()) {
					startView(misc);
				} else {
					startEdit(misc);
				}
			}
		});

		// Without the context menu, delete, assign and unassign cannot be reached, so read-only
		// mode only allows viewing and editing through row clicks, and the add button is disabled.
		if (!readOnlyMode) {
			// Only register context menu when in write mode
			registerForContextMenu(listView);
		} else {
			// in view only mode so disable Add Misc button
			findViewById(R.id.addButton).setEnabled(false);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
    	// Registered here and unregistered in onPause so the pair stays balanced on every resume
    	// and pause.
    	registerReceiver(fastSyncReceiver,  new IntentFilter("uk.co.cytarix.android.synchronization.FAST_SYNC_COMPLETED"));
    	if (getParent() instanceof JobCompleteScreen) {
    		headerTitle.setText(getString(R.string.jobMisc, jobId));
    	}
		resetView();
	}

	private void resetView() {

		// With no equipment restriction the retired flag is simply false; otherwise it is read
		// from the job equipment record.
		if (jobEquipId != NOT_EQUIP_SPECIFIC) {
			isEquipRetired = JobEquipTableBean.getInstance(jobEquipId)
					.isEquipRetired();
		} else {
			isEquipRetired = false;
		}
		myListAdapter.refresh();

	}
	
	@Override
	protected void onPause() {
		unregisterReceiver(fastSyncReceiver);
		super.onPause();
	}

	@Override
	protected Dialog onCreateDialog(final int id, Bundle args) {
		// All dialog content comes from the args Bundle given to showDialog; calling removeDialog
		// on select and on cancel drops the cached dialog, so the next assignment builds a fresh
		// one with new options instead of reusing the old list.
		final AlertDialog alertDialog;
		switch (id) {
		case EQUIP_ASSIGN_DIALOG:
			AlertDialog.Builder builder = MiderelAlertDialogBuilder
					.getBuilder(JobEquipMiscList.this);
			builder.setTitle(args.getString("Description"));
			MutableInt mi = new MutableInt(-1);

			final String[] listValues = args.getStringArray(EQUIP_ASSIGN_OPTIONS);
			final int[] equipItemIds = args.getIntArray(EQUIP_ASSIGN_IDS);
			final MiscTableBean miscBean = (MiscTableBean) args
					.getSerializable(MISC_ASSIGNEE);
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					JobEquipMiscList.this,
					android.R.layout.select_dialog_item, listValues);
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int selectedValue) {
					// selectedValue indexes both arrays, which were filled in the same loop, so
					// option i always maps to job equipment id i. The bean is marked UPDATED with
					// a new modified time before it is saved and the list reloaded.
					miscBean.setJobEquipID(equipItemIds[selectedValue]);
					miscBean.setRecordState(RecordState.UPDATED);
					miscBean.setRecordModified(LocalDateTime.now());
					miscBean.update();
					myListAdapter.refresh();
					removeDialog(EQUIP_ASSIGN_DIALOG);
					dialog.cancel();
				}
			});
			// On cancel listener
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(EQUIP_ASSIGN_DIALOG);
					dialog.cancel();
				}
			});

			alertDialog = builder.create();
			return alertDialog;
		default :
			return super.onCreateDialog(id, args);
		}

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Nothing to prepare for the assign dialog, since its content is fixed when it is created.
		switch (id) {
		case EQUIP_ASSIGN_DIALOG:
			break;
		default :
			super.onPrepareDialog(id, dialog, args);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected Class<? extends Activity> getEffectiveActivity() {
		// Returns the class of the hosting tab activity, which the menu and back handling use to
		// tell the equipment-level screen (JobEquipment) from the top-level one.
		return (Class<? extends Activity>)getParent().getClass();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.misc_basic_function, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		MiscTableBean misc = (MiscTableBean) myListAdapter.getItem(info.position);
		String desc;
		// Long descriptions are cut for the menu header: a 20-character description becomes its
		// first 12 characters plus "..." (15 characters), while one of exactly 13 characters is
		// shown in full.
		if (misc.getDescription().length() > 13) {
			desc = misc.getDescription().substring(0, 12) + "...";
		} else {
			desc = misc.getDescription();
		}
		menu.setHeaderTitle(desc);
		// Keeps the menu consistent with row clicks: locked-down items offer only View, others
		// only Edit.
		if (misc.getStatus().isLockedDown()) {
			menu.removeItem(R.id.edit);
		} else {
			menu.removeItem(R.id.view);
		}
		
		// Under JobEquipment only unassignment is offered; at top level only assignment is
		// offered, and even that is removed when the job has no outstanding equipment.
		if (getEffectiveActivity() == JobEquipment.class ) {
			
			//If EDITING via the equipment detail at the bottom level
			//the assignment is NOT included.
			menu.removeItem(R.id.assignment);
		} else {
			//Editing from top level screen
			menu.removeItem(R.id.unassignment);
			ArrayList<JobEquipTableBean> equipment = JobEquipTableBean.getOutstandingEquipment(jobId);
			if( equipment.size() == 0 ) {
				menu.removeItem(R.id.assignment);
			}		
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		MiscTableBean misc = (MiscTableBean) myListAdapter.getItem(info.position);

		switch (item.getItemId()) {
		case R.id.view:
			startView(misc);
			break;
		case R.id.edit:
			startEdit(misc);
			break;
		case R.id.delete:
			misc.delete();
			myListAdapter.refresh();
			break;
		case R.id.assignment:
			ArrayList<JobEquipTableBean> equipment = JobEquipTableBean
					.getOutstandingEquipment(jobId);
			
			if( equipment.size() == 0 ) {
				//No Equip available for assignment
				return true;
			}
			
			//We can only assign to non-retired equipment
			ArrayList<JobEquipTableBean> filtered = new ArrayList<JobEquipTableBean>();
			// Retired items are dropped, so the options hold only outstanding, non-retired
			// equipment.
			for (JobEquipTableBean equipItem : equipment) {
				
				if (equipItem.isEquipRetired()) {
					continue;
				}
				
				filtered.add(equipItem);
			}
			
			equipment = filtered;

			String[] equip = new String[equipment.size()];
			int[] itemId = new int[equipment.size()];
			for (int i = 0; i < equipment.size(); i++) {
				JobEquipTableBean equipBean = equipment.get(i);
				EquipTableBean etb = equipBean.getEquipment();
				itemId[i] = equipBean.getJobEquipID();
				// Label format is "equip - make/model - serial", with the serial part left out
				// when blank, e.g. equip "P1", model "X200", blank serial gives "P1 - X200".
				equip[i] = etb.getEquip()
						+ " - "
						+ etb.getMakeModel().getMakeModel()
						+ (StringUtils.isNotBlank(etb.getSerialNo()) ? " - "
								+ etb.getSerialNo() : "");
			}
			// Payload for onCreateDialog, keyed by the constants it reads back.
			Bundle b = new Bundle();
			b.putString("Description", misc.getDescription());
			b.putIntArray(EQUIP_ASSIGN_IDS, itemId);
			b.putStringArray(EQUIP_ASSIGN_OPTIONS, equip);
			b.putSerializable(MISC_ASSIGNEE, misc);
			this.showDialog(EQUIP_ASSIGN_DIALOG, b);

			break;
		case R.id.unassignment:
			// Clears the equipment link, saves the record and reloads the list.
			misc.setJobEquipID(null);
			misc.update();
			myListAdapter.refresh();
			break;
		}

		return true;
	}

	// Handle back press
	@Override
	public void onBackPressed() {
		// Possible we are on bottom level screen - if so we need to confirm if
		// there are more misc to add
		if (getEffectiveActivity() == JobEquipment.class) {
			// At equipment level the default back runs when the session is complete or the
			// equipment is not outstanding; otherwise the parent is asked to show its dialog 96
			// with a "backRequested" flag and handles the back itself.
			JobEquipTableBean jobEquipBean = JobEquipTableBean
					.getInstance(jobEquipId);
			if (sessionBean.isComplete() || !jobEquipBean.isOS()) {
				// Just back - no change/in read only mode
				// Call activity implementation
				super.onBackPressed();
			} else {
				// Ask
				Bundle b = new Bundle();
				b.putBoolean("backRequested", true);
				getParent().showDialog(96, b);
			}
		} else {
			// Top level - just do default
			super.onBackPressed();
		}
	}

	private void startView(MiscTableBean misc) {
		startJobMisc(misc, true);
	}

	private void startEdit(MiscTableBean misc) {
		startJobMisc(misc, false);
	}

	/**
	 * Items open read-only when the whole screen is read-only or the item is locked down; request
	 * code 3 matches the update branch of onActivityResult.
	 */
	private void startJobMisc(MiscTableBean misc, boolean miscLockdown) {
		Intent intent = new Intent(this, JobMisc.class);
		boolean miscReadOnly = readOnlyMode || miscLockdown;
		intent.putExtra("job", getIntent().getSerializableExtra("job"));
		intent.putExtra("JobID", sessionBean.getJobID());
		intent.putExtra("SessionID", sessionBean.getSessionId());
		// 5 = view mode, 3 = update mode
		intent.putExtra("mode", miscReadOnly ? 5
				: 3);
		intent.putExtra("misc", misc);
		intent.putExtra("readOnly", miscReadOnly);
		startActivityForResult(intent, 3);
	}

	/**
	 * Takes a View, matching a layout click handler; the readOnlyMode check guards it even though
	 * the button is also disabled in onStart.
	 */
	public void doAddMisc(View view) {
		// Add a Misc Item
		if (readOnlyMode) {
			return;
		}


		// Adding needs at least one misc type that engineers may add; otherwise a long toast with
		// centred text explains why nothing opens. Request code 1 matches the add branch of
		// onActivityResult.
		if (MiscTypeTableBean.engineerAddCount() > 0) {
			Intent i = new Intent(JobEquipMiscList.this, JobMisc.class);
			i.putExtra("job", getIntent().getSerializableExtra("job"));
			i.putExtra("JobID", sessionBean.getJobID());
			// 1 = add mode
			i.putExtra("mode", 1);
			i.putExtra("SessionID", sessionBean.getSessionId());
			i.putExtra("EquipID", jobEquipId);
			startActivityForResult(i, 1);
		}
		else {
			Toast toast = Toast.makeText(getApplicationContext(), "You cannot add Misc Items as there are no Misc Types flagged as PDA.\nPlease contact your System Administrator.", Toast.LENGTH_LONG);
			  TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
			  if( v != null) v.setGravity(Gravity.CENTER);
			  toast.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are only logged when not OK; no reload happens here because onResume refreshes
		// the list when this activity comes back after the child closes.
		switch (requestCode) {
		case 1:
			if (resultCode != Activity.RESULT_OK) {
				Log.i(TAG, "==> result " + resultCode
						+ " from subactivity!  Ignoring...");
				return;
			}

			break;
		case 3:
			if (resultCode != Activity.RESULT_OK) {
				Log.i(TAG, "==> result " + resultCode
						+ " from subactivity!  Ignoring...");
				return;
			}
			break;

		}
	}

	/**
	 * Caches the description view of a row so getView avoids a lookup each time a row is reused.
	 */
	static class MiscViewHolder {
		TextView description;

		public MiscViewHolder(View row) {
			this.description = (TextView) row.findViewById(R.id.miscdescription);
		}
	}

	public static class JobMiscListAdapter extends ArrayAdapter<MiscTableBean> {

		private LayoutInflater inflater;
		private SessionsTableBean session;
		private int equipItemId;

		public JobMiscListAdapter(Context context, int layoutId,
				List<MiscTableBean> objects) {
			super(context, layoutId, objects);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The session and equipment id are kept for refresh, which queries available misc with
		 * them on every call.
		 */
		public JobMiscListAdapter(Context context, int layoutId,
				SessionsTableBean sessionBean, int equipItemId) {
			this(context, layoutId, new ArrayList<MiscTableBean>());
			this.session = sessionBean;
			this.equipItemId = equipItemId;
		}

		/**
		 * Rebuilds the list from scratch on each call, so deletes, assignments and sync changes
		 * all appear after one refresh.
		 */
		public void refresh() {
			clear();
			for (MiscTableBean bean : MiscTableBean.getAvailableMisc(
					session.getJobID(), session.getSessionId(), equipItemId)) {
				add(bean);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Reuses recycled rows and only inflates and attaches a holder when there is no row to
			// reuse.
			if (row == null) {
				row = inflater.inflate(R.layout.misclistitem, null);
				row.setTag(new MiscViewHolder(row));
			}
			MiscViewHolder holder = (MiscViewHolder) row.getTag();
			MiscTableBean bean = getItem(position);
			holder.description.setText(bean.getDescription());
			return row;
		}

	}

	@Override
	public ValidatingTabHost getTabHost() {
		// Requires the parent to be a TabActivity whose tab host is a ValidatingTabHost; any other
		// host fails the casts.
		return (ValidatingTabHost) ((TabActivity) getParent()).getTabHost();
	}

	@Override
	public void beforeChangeTab(int index) {
		// No validation - just change tab
		getTabHost().changeTab(index);
	}

	@Override
	public void onTabChanged() {
		//Just a stub for compatibility with ValidatableTab
	}

	private final BroadcastReceiver fastSyncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
	    final String mAction  = intent.getAction();
	    Log.d(TAG, "Received broadcast - action = " + mAction);

	    // Refreshes only when the stock sync event flag is set, then clears the flag so the same
	    // event is not handled twice.
	    if (mAction.equals("uk.co.cytarix.android.synchronization.FAST_SYNC_COMPLETED")) {
	    	if (SyncStatus.STOCK.hasSyncEventOccurred()) {
	    		Log.d(TAG,"Fast sync complete broadcast received - preparing job list");
	    		myListAdapter.refresh();
	    		SyncStatus.STOCK.clearSyncEventStatus();
	    	}
	    }
		}
	};

}
