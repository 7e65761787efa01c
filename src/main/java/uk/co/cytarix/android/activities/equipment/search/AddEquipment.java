/*
 * Collects the details of a new or replacement piece of site equipment, validates them, and writes
 * them to the database in a background task, then returns the equipment ID to the calling
 * activity. Intent extras build an EquipmentState on the first resume. EquipmentSupport owns the
 * on-screen fields and copies them into state.bean on every saveState call. The create path runs
 * createEquipment(View), then isValid, then the duplicate checks (dialogs 53 and 52), then
 * createNewEquipment with confirmation dialog 49 or 50, then createEquipment(), which starts
 * AddEquipmentTask. The task reports back through EquipAddListener.onAddComplete, which sets
 * RESULT_OK and finishes. Service types are edited in ServiceLastDoneList under request code 130
 * and stored back into state.bean.
 */
package uk.co.cytarix.android.activities.equipment.search;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.EquipmentSupport;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.ServiceLastDoneList;
import uk.co.cytarix.android.baseclasses.MiderelMutableActivity;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.equipment.EquipSvcTypeTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNosTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SiteLocationsTableBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Allows the user to create new jobEquipment.
 * Can create either new jobEquipment or replacement jobEquipment.
 * If replacement jobEquipment, we need the retired jobEquipment bean
 * for future reference.
 */
public class AddEquipment extends MiderelMutableActivity implements EquipAddListener {
	/**
	 * The tag is also the Bundle key under which the state is saved and restored.
	 */
	private static final String TAG = AddEquipment.class.getSimpleName();
	private TextView title;
	/**
	 * These are loaded from R.array.addEquipmentErrors, and isValid reads indices 0 to 5, so the
	 * array needs at least six entries.
	 */
	private String[] messages;	
	/** holds state */
	private EquipmentState state;
	private EquipmentSupport equipSupport;
	/**
	 * This is loaded from settings in onCreate. When true, the user must enter an equipment
	 * number, and isValid and createEquipment(View) check it against this site.
	 */
	private boolean mustSpecifyNewEquipNo = false;
	/**
	 * This stays -1 when the intent has no extras. state.jobId reads the same extra but defaults
	 * to 0 instead.
	 */
	private int jobID = -1;
	/**
	 * This and jobID are passed to AddEquipmentTask for the database updates.
	 */
	private int sessionID = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addequipment);
		// A "session" bean extra takes precedence. Without one, the "SessionID" int is used, which
		// Bundle.getInt gives as 0 when absent.
		if (getIntent().getExtras() != null) {
			jobID = getIntent().getIntExtra("JobID", -1);
			SessionsTableBean sessionsBean = (SessionsTableBean) getIntent().getExtras().get("session");
			if (sessionsBean != null) {
				sessionID = sessionsBean.getSessionId();
			} else {
				sessionID = getIntent().getExtras().getInt("SessionID");
			}
		}
		setUpWidgets();
		messages = getResources().getStringArray(R.array.addEquipmentErrors);
		mustSpecifyNewEquipNo = SettingsTableManager.mustSpecifyNewEquipNo();
	}

	private void setUpWidgets() {
		this.title = (TextView) findViewById(R.id.screentitle);
		// The support object is bound to the intent's SiteID, or 0 when none is given.
		equipSupport = new EquipmentSupport(this, getIntent().getIntExtra("SiteID", 0), false, true);
		title.setText(getString(R.string.addSiteEquipment,getIntent().getStringExtra("siteName")));
	}


	@Override
	protected void onSaveInstanceState(Bundle outState){
		Log.d(TAG,"SaveInstanceState");		
		// Field values are copied into state.bean first, so the saved bundle holds the user's
		// latest edits.
		saveState();
		outState.putSerializable(TAG, state);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG,"onRestoreInstanceState");
		
		// A restored state is non-null, so onResume keeps it instead of rebuilding from the
		// intent.
		state = (EquipmentState) savedInstanceState.get(TAG);
	}
	
	@Override
	protected void onPause(){
		equipSupport.onPause();
		// Copying the fields on every pause means edits survive the activity being stopped.
		saveState();
		super.onPause();
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
	
		// The state is null only on a fresh start with nothing restored.
		if (state == null){
			Log.d(TAG,"Creating new state record ");
			setNewState();
		}
		// The support object fills its widgets from state.bean.
		equipSupport.onResume(state.bean, null, false);
		// The attributes section is always hidden on this screen.
		findViewById(R.id.attributes).setVisibility(View.GONE);	
	}
	
	
	/**
	 * Builds the initial state from the intent. When an "Equip" extra is present, this is a
	 * replacement. The serial number, make and model, location, user refs and service types are
	 * then copied from the retired item and its replacement part. Otherwise the make and model
	 * come from the Make and Model extras.
	 */
	private void setNewState(){
		state = new EquipmentState();
		final Intent intent = getIntent();
		// This defaults to 0, unlike the jobID field, which defaults to -1.
		state.jobId = intent.getIntExtra("JobID", 0);
		state.bean.setSiteId(intent.getIntExtra("SiteID", 0));
		state.bean.setSerialNo(intent.getStringExtra("SerialNo"));
		state.bean.setSiteEquipID(intent.getStringExtra("SiteEquipID"));
		boolean isReplacement = intent.getBooleanExtra("replace", false);
		JobEquipTableBean retired = (JobEquipTableBean) intent.getSerializableExtra("Equip");
		
		if (retired != null){
			// replacement
			state.retired = retired;
			state.session = (SessionsTableBean) intent.getSerializableExtra("session");
			JobPartTableBean part = JobPartTableBean.getInstance(retired.getReplacementPartID());
			if (part.isSerialNoItem()){
				List<SerialNosTableBean> serialNos = SerialNosTableBean.getSerialNumbers(state.jobId, retired.getReplacementPartID());
				// Uses the first serial number recorded against the replacement part on this job.
				state.bean.setSerialNo(serialNos.get(0).getSerialNo());
			}
			state.bean.setMakeModel(MakeModelTableBean.getInstance(part.getMakeModel().getMake(),part.getMakeModel().getModel()));
			state.bean.setLocation(retired.getEquipment().getLocation());
			state.bean.setEquipUserRef1(retired.getEquipment().getEquipUserRef1());
			state.bean.setUserRef2Equip(retired.getEquipment().getUserRef2Equip());
			state.bean.setUserRef3Equip(retired.getEquipment().getUserRef3Equip());
			state.bean.setUserRef4Equip(retired.getEquipment().getUserRef4Equip());
			state.bean.setSvcTypes(EquipSvcTypeTableBean.getEquipSvcTypes(state.bean.getMakeModel()));
		}else{
			state.bean.setMakeModel(MakeModelTableBean.getInstance(intent.getStringExtra("Make"), intent.getStringExtra("Model")));
		}
		// The replace flag is tested separately from the retired extra. When both are set, the
		// Location, Make and Model extras overwrite the values copied from the retired item.
		if (isReplacement){
			state.bean.setLocation((SiteLocationsTableBean)intent.getSerializableExtra("Location"));
			state.bean.setMakeModel(MakeModelTableBean.getInstance(intent.getStringExtra("Make"), intent.getStringExtra("Model")));			
		}	
		// resetId is called on the make/model whichever branch ran.
		state.bean.getMakeModel().resetId();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so a cancelled service-type edit keeps the previous
		// service types.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		
		// 130 is the request code used by showServiceTypes.
		if (requestCode == 130) {				
			Log.d(TAG,"Activity result - setting svc state in state");
			state.bean.setSvcTypes((ArrayList<EquipSvcTypeTableBean>) data.getSerializableExtra("equipmentDoneService"));	
			return;
		}
		// Any other code is offered to the scan handling first; unhandled ones go to the
		// superclass.
		if (!equipSupport.handleScan(requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);		
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args){
		switch (id) {
		// Dialog 49 warns that service details are incomplete. Answering Yes still creates the
		// equipment.
		case 49 :
			return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.serviceDetailsIncomplete).setCancelable(false)
			.setMessage(R.string.serviceDetailNoLastDoneDate)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
									dialog.cancel();
									createEquipment();
								}
							})
				.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							})
			.create();
		// Dialog 50 is the plain confirmation shown when all service types are complete.
		case 50 :
			return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.addEquipment).setCancelable(false)
			.setMessage(R.string.areYouSure)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
									dialog.cancel();
									createEquipment();
								}
							})
				.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							})
			.create();			
		// Dialog 52 covers a match on make/model, serial number and site. Yes reuses that record
		// and returns its ID without writing anything.
		case 52 :
			return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.duplicateEquipmentCheck).setCancelable(false)
			.setMessage(R.string.equipmentAlreadyExistsForMakeModelUseAgain)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.cancel();
					state.bean = getExistingModelSerialNoSiteEquip();
					onAddComplete(state.bean.getEquipId());
				}
			})
			.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			.create();
		// Dialog 53 covers equipment with the same number already at this site. Yes reuses it, as
		// dialog 52 does.
		case 53 : 
			return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.duplicateEquipmentCheck).setCancelable(false)
				.setMessage(R.string.equipmentAlreadyExistsForEquipUseAgain)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
										state.bean = getExistingEquipSiteEquip();
										onAddComplete(state.bean.getEquipId());
									}
								})
					.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								})
					.create();
		// The placeholder message is replaced with the exception text in onPrepareDialog.
		case 747:
			return MiderelAlertDialogBuilder.getBuilder(this).setTitle(R.string.cannotCreateEquipment).setCancelable(false).setMessage("exception")
					.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.cancel();
							}
						})
						.create();
		// These IDs belong to EquipmentSupport, which builds them.
		case 80:
		case 81:
		case 801:		
		case 802:
			return equipSupport.onCreateDialog(id, args);
		default : 
			return super.onCreateDialog(id, args);
		}
		
	}	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {	
		switch (id) {
		case 747 :
			// Expects args to carry the Exception as a Serializable under the key "exception".
			Exception e = (Exception) args.getSerializable("exception");
			((AlertDialog)dialog).setMessage(e.getMessage());
			break;
		case 801:		
		case 802:
			equipSupport.onPrepareDialog(id, dialog, args);
			break;
		default :
			super.onPrepareDialog(id, dialog, args);
		}
		
	}
	/** 
	 * createEquipment - validate and if no problems then show confirmation dialog 
	 */	
	public void createEquipment(View view){
		/* ensure saved */
		saveState();
		// Chooses the route after validation. For example, with mustSpecifyNewEquipNo true and the
		// number found at this site, dialog 53 is shown. With no make/model/serial match, a new
		// record is created. With a match but an empty serial number, a new record is still
		// created. With a match and a serial number, dialog 52 asks whether to reuse the match.
		if (this.isValid()) {
			if (this.mustSpecifyNewEquipNo && getExistingEquipSiteEquip() != null) {
				showDialog(53);
			} else if (getExistingModelSerialNoSiteEquip() == null){
				createNewEquipment();
			}else{
				if (StringUtils.isEmpty(state.bean.getSerialNo())){
					createNewEquipment();
				}else{
					showDialog(52);
				}
			}
		}
	}
	

	public void createNewEquipment() {
		// Incomplete service types only change which confirmation is shown: 49 instead of 50.
		if (!state.bean.allSvcTypesCompleted()){
			/* service details incomplete so needs review */
			showDialog(49);
		}else{
			showDialog(50);
		}
	}
	
	@Override
	public void onAddComplete(Integer equipId) {
		Log.d(TAG, "Equipment Added - id = " + equipId);
		Intent data = new Intent();
		data.putExtra("EquipID", equipId);
		data.putExtra("replace",getIntent().getBooleanExtra("replace", false));
		setResult(RESULT_OK,data);
		finish();
	}
	
	@Override
	public void onAddFailed() {
		Log.d(TAG, "Listener called from db task completion");
		// Failure is signalled by throwing, with the errorUpdatingDatabase text as the message.
		throw new MiderelRuntimeException(getString(R.string.errorUpdatingDatabase));
	}
	public void doScan(View view){
		// The scan result comes back through onActivityResult and equipSupport.handleScan.
		equipSupport.doScan(view);
	}
	
	private EquipTableBean getExistingModelSerialNoSiteEquip(){
		Log.d(TAG,"Check for existing bean makemodel, serial, siteid " +  state.bean.getMakeModelID() + "," + state.bean.getSerialNo() + ", " + getIntent().getIntExtra("SiteID",0));
		// Matches on make/model ID, serial number and the intent's SiteID, which is 0 when absent.
		return EquipTableBean.getInstance(state.bean.getMakeModelID(), state.bean.getSerialNo(), getIntent().getIntExtra("SiteID",0));
	}
	
	private EquipTableBean getExistingEquipSiteEquip(){
		// Looks up by equipment number, but returns the record only if its site equals the
		// intent's SiteID; otherwise returns null.
		EquipTableBean eq = EquipTableBean.getInstance(state.bean.getEquip());
		if (eq != null && eq.getSiteId() == getIntent().getIntExtra("SiteID",0)){
			return eq;
		}
		return null;
	}
	
	private boolean isValid(){
		// Checks run in order, and the first failure shows its message and returns false. Messages
		// 3, 4 and 5 cover a blank number, a number at another site, and the job refusing the
		// equipment. Message 0 covers a make/model that is disallowed or incomplete, 1 covers no
		// service types, and 2 covers an incomplete classification.
		JobTableBean job = JobTableBean.getInstance(state.jobId);
		if (this.mustSpecifyNewEquipNo) {
			if (StringUtils.isBlank(state.bean.getEquip())) {
				Dialogs.showMessageWithOK(this, messages[3], getString(R.string.cannotCreateEquipment), false);
				return false;
			}
			EquipTableBean e = EquipTableBean.getInstance(state.bean.getEquip());
			if (e != null && e.getSiteId() != getIntent().getIntExtra("SiteID", 0)) {
				Dialogs.showMessageWithOK(this, messages[4], getString(R.string.cannotCreateEquipment), false);
				return false;
			}

			// An existing record must be accepted by job.canAddEquipment, which must return
			// ALLOWED.
			if (e != null && !JobTableBean.AddEquipmentValidation.ALLOWED.equals(job.canAddEquipment(e))) {
				Dialogs.showMessageWithOK(this, messages[5], getString(R.string.cannotCreateEquipment), false);
				return false;
			}
		}
		// A new make/model passes only when the settings allow creating one.
		if (state.bean.getMakeModel().isNew() && !SettingsTableManager.canCreateMakeModel()) {
			Dialogs.showMessageWithOK(this, messages[0], getString(R.string.cannotCreateEquipment), false);
			return false;
		}
		if (state.bean.getMakeModel().isIncomplete()) {
			Dialogs.showMessageWithOK(this, messages[0], getString(R.string.cannotCreateEquipment), false);
			return false;
		}
		
		if (!anyRequiredSvcTypesExist()){
			Dialogs.showMessageWithOK(this, messages[1], getString(R.string.cannotCreateEquipment), false);
			return false;
		}
		
		// The classification is checked only for a new make/model.
		if (state.bean.getMakeModel().isNew() && !state.bean.getMakeModel().getClassification().isComplete()){
			Dialogs.showMessageWithOK(this, messages[2], getString(R.string.cannotCreateEquipment), false);
			return false;
		}
		
		String serialNo = state.bean.getSerialNo();
		// An existing record with the same make/model and serial at the bean's site must also be
		// allowed by the job. An empty serial number skips this check.
		if (StringUtils.isNotEmpty(serialNo)) {
			EquipTableBean e = EquipTableBean.getInstance(state.bean.getMakeModelID(),serialNo,state.bean.getSiteId());
			if (e != null && !JobTableBean.AddEquipmentValidation.ALLOWED.equals(job.canAddEquipment(e))) {
				Dialogs.showMessageWithOK(this, messages[5], getString(R.string.cannotCreateEquipment), false);
				return false;
			}
		}
		return true;	
	}

	/** 
	 * createEquipment - runs the database updates in a background task
	 */
	private void createEquipment() {		
		EquipmentAddParameters params = new EquipmentAddParameters();
		params.equipment = state.bean;
		// This is null for a plain add, since state.retired is set only when a retired item was
		// supplied.
		params.retiredJobEquipment = state.retired;
		// The activity itself is the listener, so success reaches onAddComplete.
		new AddEquipmentTask(this, jobID, sessionID, this).execute(params);
	}
	
	public void showServiceTypes(View v){
		saveState();

		// These are the same make/model checks as isValid, shown under the
		// cannotViewServiceDetails title.
		if (state.bean.getMakeModel().isNew() && !SettingsTableManager.canCreateMakeModel()) {
			Dialogs.showMessageWithOK(this, messages[0], this.getString(R.string.cannotViewServiceDetails), false);
			return;
		}
		if (state.bean.getMakeModel().isIncomplete()) {
			Dialogs.showMessageWithOK(this, messages[0], this.getString(R.string.cannotViewServiceDetails), false);
			return;
		}
		
		Intent intent = new Intent(this, ServiceLastDoneList.class);
		// The current service types are sent, and the edited list returns under the same key with
		// request code 130.
		intent.putExtra("equipmentDoneService", state.bean.getSvcTypes());
		intent.putExtra("EquipID", state.bean.getEquipId());
		intent.putExtra("Equip","Add");
		intent.putExtra("readOnly", false);	
		startActivityForResult(intent, 130);
	}
	
	private void saveState(){
		// Requires a non-null state, which holds once onResume has run.
		equipSupport.saveState(state.bean);
	}
	
	public boolean anyRequiredSvcTypesExist(){
		// Without the "serviceType" extra, or with it false, nothing is required. With it true, at
		// least one service type is needed; for example, an empty list fails.
		boolean serviceTypeRequired = getIntent().getBooleanExtra("serviceType", false);
		if (!serviceTypeRequired){
			return true;
		}
		
		return state.bean.getSvcTypes().size() > 0;
		
	}
	
	private static class AddEquipmentTask extends BetterAsyncTask<EquipmentAddParameters,Void,Integer> {

		ProgressDialog progress;
		private EquipAddListener listener;
		private int jobID;
		private int sessionID;
		public AddEquipmentTask(Context parent, int jobID, int sessionID, EquipAddListener l) {
			super(parent);
			// The library's own dialog is turned off, and before() shows a plain progress dialog
			// instead.
			super.disableDialog();
			this.jobID = jobID;
			this.sessionID = sessionID;
			this.listener = l;
		}

		@Override
		protected Integer doCheckedInBackground(Context context, EquipmentAddParameters... bean) throws Exception {
			CompositeDBTransaction tx = new CompositeDBTransaction();
			// The updates are marked to run as one transaction.
			tx.setRequiresTransaction(true);
			EquipTableBean eq = bean[0].equipment;
			JobEquipTableBean retired = bean[0].retiredJobEquipment;
			// The equipment bean adds its updates for the new item, the retired item, the job and
			// the session to the transaction.
			tx = (CompositeDBTransaction) eq.addEquipmentUpdates(tx, retired, jobID, sessionID);
			boolean success = ApplicationContext.getContext().getDBManager().executeTransaction(tx, true);
			if (!success){
				// Throwing here carries the transaction results in the message, and
				// BetterAsyncTask routes it to handleError.
				throw new MiderelRuntimeException("unable to complete transaction :" + tx.getResults().toString());
			}
			
			// Returns the bean's equipment ID, read after the transaction has run.
			return eq.getEquipId();
		}

		@Override
		protected void before(Context context) {
			// The progress dialog created here is dismissed in both after() and handleError.
			progress = PlainProgressDialog.showWithMessage(context, context.getString(R.string.retrievingDialogMessage));
		}

		@Override
		protected void after(Context context,Integer equipId) {
			progress.dismiss();
			listener.onAddComplete(equipId);
		}

		@Override
		protected void handleError(Context context, Exception e) {
			// The context is cast to AddEquipment, so the task must be started from this activity.
			// On error the exception is only reported; the listener is not called and the activity
			// stays open.
			AddEquipment ctx = (AddEquipment)context;
			progress.dismiss();
			ctx.getExceptionReporter().reportException(e);
		}		
	}
	
	/**
	 * Bundles the equipment to add with the retired job equipment, if any, as the single task
	 * argument.
	 */
	public static class EquipmentAddParameters implements Serializable {	
		private static final long serialVersionUID = 1L;
		public EquipTableBean equipment;
		public JobEquipTableBean retiredJobEquipment;	
	}



}
