/*
 * Shows one piece of job equipment as four tabs: report, equipment definition, parts and misc.
 * Each tab is a child activity started with the same intent extras this activity received. The
 * visible tab survives recreation through the saved state, and the job equipment is reloaded on
 * each start. Status dialogs are delegated to a JobEquipmentDoneStatusSupport that calls back
 * through statusChanged. While resumed, the activity listens on the event bus for its equipment
 * being re-identified and then asks the user to reload.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.EnumSet;

import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.AddEquipmentContext;
import uk.co.cytarix.android.activities.general.EquipmentAddedToJobEvent;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.JobEquipmentDoneStatusSupport;
import uk.co.cytarix.android.activities.jobs.parts.JobEquipPartsList;
import uk.co.cytarix.android.baseclasses.MiderelTabActivity;
import uk.co.cytarix.android.enums.JobEquipStatus;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.EquipmentContextBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Displays a tab based view for a jobs equipment.
 */
public class JobEquipment extends MiderelTabActivity implements TabHost.OnTabChangeListener, EquipListConstants, JobEquipmentDoneStatusSupport.StatusChangedListener, AddEquipmentContext{

	/**
	 * Each constant's tab string is the TabHost tag for that tab. The declaration order must match
	 * the order the tabs are added in onCreate, because onStart selects a tab by ordinal.
	 */
	public enum TabDetail {
		REPORT("Report"){
			@Override
			public CharSequence getHeader(Context ctx, String id) {
				return ctx.getString(R.string.equipReport, id);
			}
		}, 
		EQUIP("Equip"){
			@Override
			public CharSequence getHeader(Context ctx, String id) {
				return ctx.getString(R.string.equipDetails, id);
			}}, 
		PARTS("Parts") {
			@Override
			public CharSequence getHeader(Context ctx, String id) {
				return ctx.getString(R.string.equipParts, id);
			}
		 }, 
		MISC("Misc") {
			@Override
			public CharSequence getHeader(Context ctx, String id) {
				return ctx.getString(R.string.equipMisc, id);
			}
		 }; 
				
				String tab;
				TabDetail(String tab){
					this.tab = tab;
				}
				
				/**
				 * Does a linear, case-sensitive match on the tag: "Parts" gives PARTS, while
				 * "parts" or any unknown tag gives null.
				 */
				public static TabDetail get(String tab) {
					for(TabDetail t : EnumSet.allOf(TabDetail.class)) {
						if (t.tab.equals(tab)) {
							return t;
						}
					}
					return null;					
				}
				/**
				 * Each constant formats its own string resource with the equipment identifier,
				 * giving the screen title shown for that tab.
				 */
				public abstract CharSequence getHeader(Context ctx, String id);
	};
	
	private static final String TAG = JobEquipment.class.getSimpleName();
	
	private TabHost equipmentTabs;
	private JobTableBean job;
	private EquipmentContextBean jobEquip;
	private TextView title;
	/**
	 * Starts as REPORT but is overwritten in onCreate, then kept in step with the selected tab by
	 * onTabChanged.
	 */
	private TabDetail currentTab = TabDetail.REPORT;
	private TabDetail startTab = TabDetail.REPORT;
	private JobEquipmentDoneStatusSupport doneStatusSupport;
	private boolean readOnly;
	private JobDisplayBean jobDisplayBean;
	/**
	 * Set from the dialog arguments each time dialog 96 is shown. When true, statusChanged closes
	 * the screen once a status change completes.
	 */
	private boolean backRequested = false;
	private int jobEquipId;
	private int jobId;
	private EquipTableBean equip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.validating_tab_content);
        
        equipmentTabs = this.getTabHost();
        
        // The extras must hold a serialized JobDisplayBean under "job" and the "JobEquipID" int.
        // The whole bundle is forwarded to every tab's activity.
        Bundle content = getIntent().getExtras();
        jobDisplayBean = (JobDisplayBean) content.getSerializable("job");
        jobId = jobDisplayBean.getJobID();
        job = JobTableBean.getInstance(jobId);
        jobEquipId = content.getInt("JobEquipID");
        
        // The tabs are added in TabDetail declaration order so that a constant's ordinal equals
        // its tab index.
        equipmentTabs.addTab(equipmentTabs.newTabSpec(TabDetail.REPORT.tab)
        	.setIndicator(createIndicator(this, R.string.report))
        	.setContent(new Intent(this, EquipmentDetail.class).putExtras(content)));
        
        equipmentTabs.addTab(equipmentTabs.newTabSpec(TabDetail.EQUIP.tab)
        	.setIndicator(createIndicator(this, R.string.equip))
        	.setContent(new Intent(this, EquipmentDefinition.class).putExtras(content)));
        
        equipmentTabs.addTab(equipmentTabs.newTabSpec(TabDetail.PARTS.tab)
            .setIndicator(createIndicator(this, R.string.parts))
            .setContent(new Intent(this, JobEquipPartsList.class).putExtras(content)));
        
        equipmentTabs.addTab(equipmentTabs.newTabSpec(TabDetail.MISC.tab)
            	.setIndicator(createIndicator(this, R.string.misc))
            	.setContent(new Intent(this, JobEquipMiscList.class).putExtras(content)));
        
        equipmentTabs.setOnTabChangedListener(this);
        
		// below moves tab widget to the top.
		FrameLayout tabContent = equipmentTabs.getTabContentView();
		// Removing the content frame and re-adding it at index 0 makes it the first child of its
		// parent container.
		ViewGroup parent = (ViewGroup) tabContent.getParent();
		parent.removeView(tabContent); 
		parent.addView(tabContent, 0);
        
        title = (TextView) findViewById(R.id.screentitle);
        readOnly = getIntent().getBooleanExtra("readOnly", false);
        
        // Falls back to REPORT when the caller supplied no initial tab.
        startTab = (TabDetail) ObjectUtils.firstNonNull(content.getSerializable("InitialTabForJobEquipment"),TabDetail.REPORT);
        
        // On recreation, the tab is restored by its saved tag rather than reset to the caller's
        // start tab.
        if (savedInstanceState != null) {
        	currentTab = TabDetail.get(savedInstanceState.getString("currentTab"));
        } else {
        	currentTab = startTab;
        }
	}
	
	/**
	 * Loads the job equipment and selects the current tab.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        
        // Reloaded on every start so changes made while the screen was stopped are picked up.
        // equip must be set before initialiseTabOnStart, because the title uses its identifier.
        jobEquip = JobEquipTableBean.getInstance(jobEquipId);
        equip = jobEquip.getEquipment();
        initialiseTabOnStart(currentTab.tab);
        
        // Recreated on each start with this activity as the status listener. Dialogs 5, 6, 11, 12
        // and 96 depend on it, so they assume onStart has already run.
        doneStatusSupport = new JobEquipmentDoneStatusSupport(this, job, readOnly, this);
        // Selecting by ordinal relies on the tab order set in onCreate. When this changes the
        // selected tab, TabHost invokes onTabChanged.
        equipmentTabs.setCurrentTab(currentTab.ordinal());
	}
	
	@Override
	public void onBackPressed() {
		// Back is forwarded to the child activity of the visible tab. The default behaviour is
		// used only when there is no child activity.
		Activity currentActivity = getLocalActivityManager().getCurrentActivity();
		if (currentActivity != null) {
			currentActivity.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}	
	@Override
	protected void onPause() {
		// Unregistering here and registering in onResume means bus events, and so jobEquipAdded,
		// are received only while the screen is in the foreground.
		Garage.getBus().unregister(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Garage.getBus().register(this);
	}
	@Override
	protected Dialog onCreateDialog(final int id, Bundle args) {
		// Each branch returns, so no case falls through into another dialog.
		switch (id) {
		case 5:
			return doneStatusSupport.getCheckDialog(args, jobDisplayBean);
		case 6:
			Log.d(TAG,"Creating dialog for " + "INSPECT_OS_DIALOG - session ID = " + jobDisplayBean.getSessionID());
			return doneStatusSupport.getInspectionsOS(args,jobDisplayBean.getSessionID());
		case 12:
			return doneStatusSupport.getCheckReadingDialog(args,jobDisplayBean.getSessionID());
		case 11:
			return doneStatusSupport.getReplaceEquipmentDialog(args);
		case 90:
			// Dialog 90 returns RESULT_CANCELED with an "EquipIdChanged" flag, so the caller can
			// tell a reload is needed rather than an ordinary cancel.
			return MiderelAlertDialogBuilder.getBuilder(this)
			.setTitle(R.string.syncCompleted)
			.setMessage(R.string.equipModifiedDoReload)
			.setCancelable(false)
			.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					Intent data = new Intent();
					data.putExtra("EquipIdChanged", true);
					setResult(RESULT_CANCELED, data);
					JobEquipment.this.finish();
				}
			}).create();				
		case 96:
			final JobEquipTableBean equipBean = JobEquipTableBean.getInstance(jobEquipId);
			// Outstanding inspections take priority: if any remain, the user is only asked whether
			// to close anyway, and the status prompt is not reached.
			ArrayList<InspectionsTableBean> equipInspections = InspectionsTableBean.getOutstandingForEquipment(jobId,jobEquipId); 
			if(equipInspections.size() > 0)
		    {
				return uk.co.cytarix.utils.GUIUtils.Dialogs.newYesNoDialog(this, R.string.equipment, R.string.inspectionsToConfirmConinueClose, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				        	removeDialog(id);
				        	finish();
				        	break;
				        case DialogInterface.BUTTON_NEGATIVE:
				        	removeDialog(id);
				        	break;
				        }
					}
				});
			}

			String statusChangePrompt = equipBean.getStatusChangePromptText();
			// When the prompt text is not allowed, only a warning is shown. Otherwise the user is
			// asked to confirm a change of status described by that text.
			if(JobEquipTableBean.PassFailStatus.isNotAllowed(statusChangePrompt))
			{        	
		    	return MiderelAlertDialogBuilder.getBuilder(this)
					.setTitle(R.string.warning)
					.setMessage(R.string.inspectionsInconsistent)
					.setCancelable(false)
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							removeDialog(96);				
						}
					}).create();				
			} else {
				return uk.co.cytarix.utils.GUIUtils.Dialogs.newYesNoDialog(this, getString(R.string.statusOutstanding),
						getString(R.string.changeStatus, statusChangePrompt), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							// The status is first set transiently to ATTEMPTED_DONE, then meter
							// readings are checked. Completion is reported through statusChanged,
							// which may finish the screen if back was requested.
							equipBean.setForTransientStatusChange(JobEquipStatus.ATTEMPTED_DONE, jobDisplayBean.getSessionID());
							doneStatusSupport.checkMeterReadings(equipBean, jobDisplayBean.getSessionID(),false);
							removeDialog(id);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							removeDialog(id);
							// Declining the status change still closes the screen.
							finish();
							break;
						}
					}});			
			}
		default:
			return super.onCreateDialog(id,args);
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 96:
			// Defaults to false when the arguments carry no flag, so a prompt shown without back
			// intent does not close the screen afterwards.
			backRequested = args.getBoolean("backRequested",false);	
			break;
		default:
			super.onPrepareDialog(id, dialog, args);
			break;
		}		
	}
	

	@Override
	public void onTabChanged(String tab) {
		Log.v(TAG,tab);
		// Keeps the title and currentTab in step with the selection. The same lookup runs in
		// initialiseTabOnStart.
		TabDetail tabDetail = TabDetail.get(tab);
		title.setText(tabDetail.getHeader(this, equip.getEquip()));
		currentTab = tabDetail;			
		
		Activity currentActivity = this.getCurrentActivity();
		// Only tab activities that implement ValidatableTab are told about the change.
		if (currentActivity instanceof ValidatingTabHost.ValidatableTab) {
			((ValidatingTabHost.ValidatableTab) currentActivity).onTabChanged();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled results are ignored entirely, and the superclass is not called for them.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		
		switch (requestCode) {
			case 410:
				// Request 410 returns the reason text under "TextValue". Storing it before setting
				// NOT_DONE keeps the reason with the new status, and statusChanged then decides
				// whether to close.
				String reason = data.getStringExtra("TextValue");
				((JobEquipTableBean) jobEquip).setReasonNotDone(reason);
				((JobEquipTableBean) jobEquip).modifyStatus(jobDisplayBean.getSessionID(), JobEquipStatus.NOT_DONE);
				statusChanged();
				return;
			case 90:
				// The child's result data is passed straight back to this activity's caller.
				setResult(RESULT_OK, data);
				finish(); 
				break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Subscribe
	public void jobEquipAdded(EquipmentAddedToJobEvent evt) {
		Log.v(TAG,"Equipment Added.");
		// Only an event whose old ID matches this screen's equipment matters. For example, if the
		// old ID is 42 and jobEquipId is 42, the reload dialog is shown.
		int oldId = evt.getOldId().intValue();
		if (oldId == jobEquipId) {
			Log.d(TAG, "EquipItemId changed from " + jobEquipId + " to " + evt.getNewId());
			// The dialog is posted to the UI thread, whichever thread delivered the bus event.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					showDialog(90);
				}
				
			});
		}
	}

	@Override
	public void finish() {
		Log.v(TAG,"finish called");
		super.finish();
	}
	
	/**
	 * Sets the title and currentTab the same way onTabChanged does, but without notifying the
	 * child activity.
	 */
	private void initialiseTabOnStart(String tab) {
		Log.v(TAG,tab);
		TabDetail tabDetail = TabDetail.get(tab);
		title.setText(tabDetail.getHeader(this, equip.getEquip()));
		currentTab = tabDetail;			
	}

	public void setJobEquip(JobEquipTableBean jobEquip) {
		// onStart reloads jobEquip from jobEquipId, so a value set here lasts only until the next
		// start.
		this.jobEquip = jobEquip;
	}

	@Override
	public void addEquipment(JobEquipTableBean equip, boolean isReplacement) {
		Log.d(TAG,"Creating new equipment");
		// The job and the current session are passed along with the equipment, and the
		// isReplacement flag is forwarded as given.
		JobEquipTableBean.addEquipment(this, job, jobDisplayBean.getSessionTableBean(), equip, isReplacement);
	}

	@Override
	public void statusChanged() {
		// Closes the screen only when dialog 96 was opened with backRequested set; otherwise the
		// user stays on the screen.
		if (backRequested) {
			finish();
		}		
	}
}
