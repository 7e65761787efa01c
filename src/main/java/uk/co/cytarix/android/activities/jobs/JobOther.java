/*
 * Hosts the equipment tab of a job session. Equipment viewing and editing go to an
 * EquipmentSupport helper, while this activity keeps a JobOtherStateData snapshot of the job info
 * and equipment across pause and resume. onStart creates the helper, onResume rebuilds or reuses
 * the snapshot and feeds it to the helper, and onPause pulls the helper's edits back through
 * getCurrentFormState before leaving the event bus. Choosing new equipment rewrites the job row,
 * the session meters and the attribute rows in one transaction; if the job type changes as a
 * result, a dialog makes the user restart the job. Pressing back or changing tab can be held by a
 * prompt while a required meter reading is still missing.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.EquipmentSupport;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.EquipmentUpdateEvent;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.tablebeans.equipment.EquipSvcTypeTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.EquipAttributesInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionMetersTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class JobOther extends TabAwareSessionStateActivity {
	private static final String TAG = JobOther.class.getSimpleName();
	// Messages to display once screen has loaded.
	private int[] messages = new int[0];

	// support class for handling equipment specific functionality
	private EquipmentSupport equipSupport;
	private TextView headerTitle;

	// set when the job type has changed, so the job must be restarted
	private boolean flagExit = false;
	private Toolbar toolbar;

	/**
	 * Remembers what the user was doing when the missing-meter prompt (dialog 605) was raised, so
	 * performRequestedAction can resume it if the user continues. The no-arg form means a back
	 * press, and the int form means a change to the tab at that index.
	 */
	private static class MeterDialogAction {
		private boolean back = true;
		private int index = -1;

		public MeterDialogAction() {
		}

		public MeterDialogAction(int index) {
			this.back = false;
			this.index = index;
		}

		public boolean backRequested() {
			return back;
		}

		public int getRequestedTabIndex() {
			return index;
		}
	}

	/**
	 * Defaults to a back request and is replaced each time before dialog 605 is shown.
	 */
	private MeterDialogAction meterDialogAction = new MeterDialogAction();

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		delegate.setContentView(R.layout.jobother);
		headerTitle = findViewById(R.id.screentitle);
		toolbar = findViewById(R.id.titletoolbar);
		delegate.setSupportActionBar(toolbar);
		// Hide create button - not used in this screen
		findViewById(R.id.create).setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Built only on the first start, so the same helper, bound to jobBean's site id, is reused
		// across stop and start cycles.
		if (equipSupport == null) {
			equipSupport = new EquipmentSupport(this, jobBean.getSiteID(), true,
					false);
		}

	}

	@Override
	protected void onPause() {
		// Captures the helper's current edits into state before the helper pauses. Unregistering
		// then stops bus delivery, so equipUpdated only fires while the activity is resumed.
		state = getCurrentFormState();
		equipSupport.onPause();
		Garage.getBus().unregister(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Casting a null state is legal; the null check below then creates a fresh snapshot.
		JobOtherStateData myState = (JobOtherStateData) state;

		if (state == null) {
			myState = new JobOtherStateData();
			state = myState;
		}
		myState.jobInfo = jobBean.jobInfo;
		// Keeps equipment carried over from an earlier pause. A null jobEquip, either from fresh
		// state or after setEquipment, falls back to the equipment loaded with the job info.
		myState.jobEquip = myState.jobEquip != null ? myState.jobEquip
				: jobBean.jobInfo.getEquipment();
		equipSupport.onResume(myState.jobEquip, sessionBean.getSessionInfo(),
				sessionBean.isComplete());
		// Editing is turned off whenever isComplete() reports true.
		equipSupport.setEnabled(!isComplete());
		myState.hasMeter = equipSupport.hasMeter();
		headerTitle.setText(getString(R.string.jobEquipment, jobBean.getJobID()));
		// Registered last, so equipment update events only arrive once the helper and state are
		// ready.
		Garage.getBus().register(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (messages != null && messages.length > 0) {
			for (int i = 0; i < messages.length; i++) {
				Toast.makeText(this, messages[i], Toast.LENGTH_LONG).show();
			}
			messages = new int[0];
		}

		// Set by setEquipment when the job type changed; dialog 43 then ends this screen with a
		// restart request.
		if (flagExit) {
			showDialog(43);

		}
	}

	@Override
	protected Class<? extends Activity> getEffectiveActivity() {
		return JobCompleteScreen.class;
	}

	/**
	 * Display the 'job type changed re enter details' dialog
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle savedInstanceState) {
		Dialog dialog;
		switch (id) {
			case 96:
				// Shown by equipUpdated. The helper is paused and resumed around reloadEquipment,
				// so it is bound to the newly loaded equipment bean rather than the old one.
				dialog = MiderelAlertDialogBuilder
						.getBuilder(this)
						.setTitle("Equipment Details changed")
						.setCancelable(false)
						.setMessage(
								"This equipment has been updated remotely.  Now reloading")
						.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										dialog.cancel();
										equipSupport.onPause();
										final JobOtherStateData myData = (JobOtherStateData) state;
										myData.jobInfo.reloadEquipment();
										equipSupport.onResume(
												myData.jobInfo.getEquipment(),
												sessionBean.getSessionInfo(),
												sessionBean.isComplete());
									}
								}).create();
				break;
			case 43:
				// Not cancelable, so the only way out is OK. OK returns a restart flag through the
				// parent activity's result and finishes this screen.
				dialog = MiderelAlertDialogBuilder
						.getBuilder(this)
						.setTitle(R.string.jobTypeChanged)
						.setCancelable(false)
						.setMessage(
								"Please check that the Job Type is correct.")
						.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										dialog.cancel();
										final Intent data = new Intent();
										data.putExtra("restart", true);
										getParent().setResult(Activity.RESULT_OK, data);
										finish();
									}
								}).create();
				break;
			case 51:
			case 80:
			case 81:
			case 601:
			case 801:
			case 802:
				// Equipment-specific dialogs are built by the helper.
				return equipSupport.onCreateDialog(id, savedInstanceState);
			case 605:
				// Missing-meter prompt. Continue carries out the back press or tab change saved in
				// meterDialogAction, and Back only closes the prompt and stays on this tab.
				return MiderelAlertDialogBuilder.getBuilder(this)
						.setTitle(R.string.pleaseRespond)
						.setMessage(R.string.meterNotRead)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setCancelable(false)
						.setPositiveButton(R.string.Continue,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										performRequestedAction();
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.back,
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										dialog.dismiss();
									}
								}).create();
			default:
				return super.onCreateDialog(id, savedInstanceState);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
			// delegate to equipSupport class for all of these
			case 51:
			case 601:
			case 801:
			case 802:
				// Only these ids are re-prepared by the helper each time they are shown; 900 gets
				// no preparation and skips the superclass.
				equipSupport.onPrepareDialog(id, dialog, args);
				break;
			case 900:
				break;

			default:
				super.onPrepareDialog(id, dialog, args);
		}

	}

	public void equipSearch(final View view) {
		equipSupport.equipSearch(sessionBean.getSessionId());
	}

	public void doScan(final View view) {
		equipSupport.doScan(view);
	}

	public void showMeter(final View v) {
		equipSupport.showMeter();
	}

	public void showManuals(final View v) {
		equipSupport.showManuals();
	}

	public void showServiceTypes(final View view) {
		// Pulls pending edits from the helper before the equipment's service types and ids are
		// copied into the intent.
		final JobOtherStateData myState = (JobOtherStateData) getCurrentFormState();
		final Intent intent = new Intent(this, ServiceLastDoneList.class);
		intent.putExtra("equipmentDoneService", myState.jobInfo
				.getEquipment().getSvcTypes());
		intent.putExtra("EquipID", myState.jobInfo.getEquipment().getEquipId());
		intent.putExtra("readOnly", sessionBean.isComplete());
		intent.putExtra("Equip", myState.jobInfo.getEquipment().getEquip());
		// Unsaved changes are validated and saved first, and the list only opens once the save
		// succeeds. Its result comes back as request 130.
		if (isFormChanged()) {
			performValidationAndSave(getActivityMode(), new SaveCompletionHandler() {
				@Override
				public void saveOk(final Intent i) {
					startActivityForResult(intent, 130);
				}
			});
		} else {
			startActivityForResult(intent, 130);
		}
	}

	@Override
	protected void reloadSession() {
		Log.d(TAG, "Doing reload session specific to JobOther");
		// After the superclass reloads the beans, the snapshot is pointed at the new job info so
		// later reads don't use the stale one.
		super.reloadSession();
		((JobOtherStateData) state).jobInfo = jobBean.jobInfo;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(final int requestCode,
									final int resultCode, final Intent data) {
		// Checked before the cancel test, so a manual path change is kept whatever the result
		// code, as long as data came back.
		if (requestCode == 75) {
			// Signals that the manual preferences have changed, so save the manual preference.
			if (data == null)
				return;
			((JobOtherStateData) state).jobInfo.getEquipment()
					.getMakeModel()
					.setManualPath(data.getStringExtra("manualPath"));
			return;
		}

		if (resultCode == Activity.RESULT_CANCELED) {
			return; // ignore cancelled activities
		}

		switch (requestCode) {
			case 130:
				// The edited service type list replaces the equipment's list and is written at
				// once in its own transaction. On failure only a toast is shown, and the in-memory
				// list keeps the edit.
				ArrayList<EquipSvcTypeTableBean> svcTypes = (ArrayList<EquipSvcTypeTableBean>) data
						.getSerializableExtra("equipmentDoneService");

				((JobOtherStateData) state).jobInfo.getEquipment()
						.setSvcTypes(svcTypes);
				DBTransaction tx = ((JobOtherStateData) state).jobInfo
						.getEquipment().addEquipmentUpdates(
								new CompositeDBTransaction(), null,
								((JobOtherStateData) state).jobInfo.getJobID(),
								sessionBean.getSessionId());
				final boolean result = ApplicationContext.getContext()
						.getDBManager().executeTransaction(tx, true);
				if (!result) {
					Toast.makeText(JobOther.this, JobOther.this.getText(R.string.noUpdate),
							Toast.LENGTH_LONG).show();
				}
				break;

			case 37809:
				equipSupport.handleScan(requestCode, resultCode, data);
				break;

			case 89:
				// Equipment chosen from search; a missing EquipID extra arrives as -1 and a
				// missing Warranty extra as false.
				setEquipment(data.getIntExtra("EquipID", -1), data.getBooleanExtra("Warranty", false));
				break;
			case 400:
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void attributeList(final View view) {
		equipSupport.attributeList();
	}

	public void otherMeters(final View view) {
		equipSupport.otherMeters();
	}


	@Override
	public void onBackPressed() {
		// Back is held while a meter reading is required. The prompt's Continue later calls
		// super.onBackPressed through performRequestedAction.
		if (meterReadingRequired()) {
			meterDialogAction = new MeterDialogAction();
			showDialog(605);
		} else {
			super.onBackPressed();
		}
	}

	private boolean meterReadingRequired() {
		// The check only applies when meter billing or the no-meter-read prompt setting is on. A
		// reading is then required when the equipment has a meter and the session's primary meter
		// has no value. Example: with both settings off, this returns false even if the meter is
		// empty.
		boolean effectiveRequired = SettingsTableManager.isMeterBilling() || SettingsTableManager.isPromptNoMeterRead();
		if (!effectiveRequired) {
			return false;
		}
		SessionInfoTableBean info = sessionBean.getSessionInfo();
		if (equipSupport.hasMeter() && info.getPrimaryMeter().getMeter() == null) {
			return true;
		}
		return false;
	}

	@Override
	public void beforeChangeTab(final int index) {
		// Same hold as onBackPressed, but the chosen tab index is stored so Continue can still
		// switch to it.
		if (meterReadingRequired()) {
			meterDialogAction = new MeterDialogAction(index);
			showDialog(605);
		} else {
			super.beforeChangeTab(index);
		}
	}

	private void performRequestedAction() {
		// Calls the superclass versions directly so the meter check is not run again and the
		// prompt cannot reappear.
		if (meterDialogAction.backRequested()) {
			super.onBackPressed();
		} else {
			super.beforeChangeTab(meterDialogAction.getRequestedTabIndex());
		}

	}

	protected StateData getCurrentFormState() {
		final JobOtherStateData myState = (JobOtherStateData) state;
		// Copies the helper's form values into the job info's equipment bean and makes that bean
		// the snapshot's jobEquip. onResume then gets the edited equipment back instead of
		// reloading it.
		equipSupport.saveState(myState.jobInfo.getEquipment());
		myState.jobEquip = myState.jobInfo.getEquipment();
		return myState;
	}

	@Override
	protected String getInstanceIdentifier() {
		return TAG;
	}

	/**
	 * Snapshot kept in state between pause and resume. jobInfo is re-pointed at jobBean's job info
	 * on every resume, while jobEquip survives so unsaved equipment edits are kept.
	 */
	public static class JobOtherStateData implements StateData {
		private static final long serialVersionUID = 1L;
		public JobInfoTableBean jobInfo;
		public EquipTableBean jobEquip;
		public int textPosition = 0;
		public boolean hasMeter = false;
	}

	@Override
	public ActivityMode getActivityMode() {
		return ActivityMode.JOB_OTHER;
	}

	public EquipmentSupport getEquipSupport() {
		return equipSupport;
	}

	@Subscribe
	public void equipUpdated(final EquipmentUpdateEvent evt) {
		final JobOtherStateData myState = (JobOtherStateData) state;
		final Integer updatedEquip = evt.getEquipId();
		// Null-safe id comparison; updates to any other equipment are ignored.
		if (ObjectUtils.equals(updatedEquip, myState.jobInfo.getEquipID())) {
			Log.v(TAG, "Equipment Updated! Forcing reload.");
			// The event may be delivered on a non-UI thread, so the reload dialog is posted to the
			// UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(96);
				}
			});
		}
	}

	private void setEquipment(final Integer equipId, final boolean useWarranty) {
		// Every step goes into one composite transaction, so the job row, meters and attributes
		// are replaced together.
		final CompositeDBTransaction tx = new CompositeDBTransaction();
		final JobOtherStateData myState = (JobOtherStateData) state;
		final Integer jobId = jobBean.getJobID();
		final Integer sessionId = sessionBean.getSessionId();
		final JobTableBean job = JobTableBean.getInstance(jobId);
		final EquipTableBean equip = EquipTableBean.getInstance(equipId);
		// Starts from the job info's current column values and overrides only the equipment, job
		// type and service type columns.
		final ContentValues jobInfo = myState.jobInfo.getContentValues();
		jobInfo.put("EquipID", equipId);
		final Integer warrantyId = SettingsTableManager.getWarrantyJobTypeId();
		// The new equipment picks a job type from the current one, the job's due date and the
		// warranty choice. If warranty was asked for but a different type came back, a message is
		// queued for onPostResume.
		final JobTypeTableBean newJobType = equip.getDefaultJobType(
				myState.jobInfo.getJobType(), job.getDueDate(), useWarranty,
				warrantyId);
		if (useWarranty
				&& !newJobType.getJobTypeID().equals(warrantyId)) {
			messages = ArrayUtils.add(messages, R.string.cannotSetWarrantyJobType);
		}
		// Any change of job type sets flagExit, so onPostResume shows the restart dialog.
		if (ObjectUtils.notEqual(myState.jobInfo.getJobType(), newJobType)) {
			flagExit = true;
		}
		final SvcTypeTableBean newSvcType = equip.getDefaultSvcType(newJobType,
				myState.jobInfo.serviceType);
		jobInfo.put("JobTypeID", newJobType.getJobTypeID());
		// If the new job type has no default service type, the column is cleared.
		if (newSvcType == null) {
			jobInfo.putNull("SvcTypeID");
		} else {
			jobInfo.put("SvcTypeID", newSvcType.getId());
		}
		final UpdateTransaction transaction;
		transaction = new UpdateTransaction(JobInfoTableBean.TABLE, jobInfo,
				WHERE.JobId.clause, LangUtils.getAsStringArray(jobId),
				DBTransaction.SINGLE_UPDATE, 3);
		tx.addElement(transaction);
		// Meter rows for this job and session are deleted, then re-inserted for the new equipment
		// by the SQL in insertSessionMetersForEquipment, bound to the job, session and equipment
		// ids.
		tx.addElement(new DeleteTransaction(SessionMetersTableBean.TABLE,
				WHERE.and(WHERE.JobId, WHERE.SessionId), LangUtils
				.getAsStringArray(jobId, sessionId), null));
		tx.addElement(new InsertTransaction(
				getString(R.string.insertSessionMetersForEquipment), LangUtils
				.getAsStringArray(jobId, sessionId, equipId), null));
		// Attribute rows for the whole job are replaced the same way; equipId is bound twice, and
		// the new rows get RecordState.UNCHANGED's code.
		tx.addElement(new DeleteTransaction(EquipAttributesInfoTableBean.TABLE,
				"JobID = ?", LangUtils.getAsStringArray(jobId), null));
		tx.addElement(new InsertTransaction(
				getString(R.string.insertAttributesInfoForEquipment),
				LangUtils.getAsStringArray(jobId, sessionId, equipId,
						RecordState.UNCHANGED.code, equipId), null));
		boolean result = ApplicationContext.getContext().getDBManager()
				.executeTransaction(tx, true);
		// On success the session and job beans are re-read so later screens see the stored values.
		// jobEquip is cleared so onResume takes the new equipment from the job info.
		if (result) {
			sessionBean = SessionsTableBean.getInstance(jobId, sessionId);
			jobBean = JobTableBean.getInstance(jobId);
			myState.jobInfo = jobBean.jobInfo;
			myState.jobEquip = null;
		} else {
			Toast.makeText(JobOther.this, JobOther.this.getText(R.string.noUpdate),
					Toast.LENGTH_LONG).show();
		}
	}

	public void saveStateNow() {
		// Runs only for its side effect of copying the helper's edits into the snapshot.
		getCurrentFormState();

	}

}
