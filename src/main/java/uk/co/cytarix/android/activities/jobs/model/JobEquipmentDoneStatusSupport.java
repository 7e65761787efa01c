/*
 * Runs the chain of checks that must pass before a job's equipment item changes status, and builds
 * the dialogs that interrupt that chain. The usual path is checkMeterReadings, then
 * checkInspections, then checkPartsAndMisc, then checkEquipCondition, then setEquipStatus.
 * setEquipStatus either marks the item DONE or opens text capture for a not-done reason. Any step
 * that needs the user calls showDialog with an id (12, 6, 5 or 11). The matching get…Dialog
 * builder's buttons remove that same id and resume or stop the chain. The finishRequired flag, set
 * by the three-argument entry points, makes those buttons finish the activity.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.AddEquipmentContext;
import uk.co.cytarix.android.activities.equipment.EquipmentConditionHelper;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.activities.jobs.EquipListConstants;
import uk.co.cytarix.android.activities.jobs.InspectionSupport;
import uk.co.cytarix.android.activities.jobs.JobEquipment;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.enums.JobEquipStatus;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectTemplateTableBean;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;
import uk.co.cytarix.utils.GUIUtils.TextCapture;

public class JobEquipmentDoneStatusSupport implements IntentConstants, EquipListConstants {
	private static final String TAG = JobEquipmentDoneStatusSupport.class.getSimpleName();
	private final Activity context;
	/**
	 * Passed to InspectionSupport.processEquipOutstanding and sent as the readOnly extra when
	 * JobEquipment is opened.
	 */
	private boolean readMode = false;
	/**
	 * Set only by the three-argument checkInspections and checkMeterReadings. Its value stays in
	 * force for every later dialog callback until one of them sets it again.
	 */
	private boolean finishRequired = false;
	/**
	 * Notified after setToDone marks an item DONE with doNotify on, and when the parts/misc dialog
	 * is cancelled.
	 */
	private StatusChangedListener statusChangeListener;
	private JobTableBean job;

	public interface StatusChangedListener {
		public void statusChanged();
	}

	public JobEquipmentDoneStatusSupport(Activity context, JobTableBean job,
			boolean readMode, StatusChangedListener statusChangeListener) {
		super();
		this.readMode = readMode;
		this.statusChangeListener = statusChangeListener;
		this.context = context;
		this.job = job;
	}

	/**
	 * A null specificStatus falls back to the bean's allowed status change. Any status other than
	 * DONE goes to the not-done reason editor. For retired equipment, that editor is pre-filled
	 * with the equipmentRetired text.
	 */
	public void setEquipStatus(JobEquipTableBean jobEquipBean, int lastSessionId, JobEquipStatus specificStatus) {
		final JobEquipStatus statusToProcess;
		if (specificStatus == null) {
			statusToProcess = jobEquipBean.getAllowedStatusChange();
		} else {
			statusToProcess = specificStatus;
		}

		switch (statusToProcess) {
			case DONE:
				setToDone(jobEquipBean, lastSessionId,true);
			break;
			default:
				String defaultReason = ""; //NON-NLS
				if(jobEquipBean.isEquipRetired()) {
					defaultReason = context.getString(R.string.equipmentRetired);
				}
				notDoneReasonCodeEditor(jobEquipBean, defaultReason);
			break;
		}
	}

	/**
	 * Re-checks for outstanding pre-visit inspections first. If any remain, they are handed to
	 * InspectionSupport and the status is left unchanged. DONE is only set, with the not-done
	 * reason cleared, once none are outstanding.
	 */
	public void setToDone(JobEquipTableBean jobEquipBean, int sessionId, boolean doNotify) {
		InspectionSupport inspectionSupport = new InspectionSupport(context,
				InspectTemplateTableBean.InspectTemplateType.PRE_VISIT, Integer.valueOf(sessionId),
				jobEquipBean.getJobID());
		if (inspectionSupport.outstandingEquipmentInspections(jobEquipBean
				.getJobEquipID())) {
			inspectionSupport.processEquipOutstanding(
					jobEquipBean.getJobEquipID(), readMode);
		} else {
			jobEquipBean.setReasonNotDone("");
			jobEquipBean.modifyStatus(sessionId, JobEquipStatus.DONE);
			if(doNotify) {
				statusChangeListener.statusChanged();
			} 
		}
	}

	public void notDoneReasonCodeEditor(JobEquipTableBean bean, String reason) {
		// When the host is the JobEquipment screen, the bean is stored on it before text capture
		// starts. The reason comes back through the activity result for request code 410.
		if (context instanceof JobEquipment) {
			JobEquipment equipScreen = (JobEquipment) context;
			equipScreen.setJobEquip(bean);
		}
		Intent intent = new Intent(context, TextCapture.class);
		intent.putExtra("TextValue", StringUtils.defaultString(reason));
		intent.putExtra("TextLabel", context.getString(R.string.enterReasonNotDone));
		// The reason is mandatory and limited to 255 characters.
		intent.putExtra("MandatoryText", true);
		intent.putExtra("TextMaxLength", 255);
		context.startActivityForResult(intent, 410);
	}

	/**
	 * The three-argument overloads only record finishRequired and then run the two-argument check.
	 */
	public void checkInspections(JobEquipTableBean jobEquipBean, int sessionId, boolean doFinish) {
		finishRequired = doFinish;
		checkInspections(jobEquipBean, sessionId);
	}
	public void checkMeterReadings(JobEquipTableBean jobEquipBean, int sessionId, boolean doFinish) {
		finishRequired = doFinish;
		checkMeterReadings(jobEquipBean, sessionId);
	}
	
	public void checkMeterReadings(JobEquipTableBean jobEquipBean, int sessionId) {
		// Prompts only when the setting is on and at least one meter lacks a reading. Otherwise
		// the chain moves straight on to inspections.
		if(SettingsTableManager.isPromptNoMeterRead() && jobEquipBean.getMetersWithoutReadings().size()>0) {
			Bundle b=new Bundle();
			b.putSerializable("Equip",jobEquipBean);
			context.showDialog(12,b);
		} else {
			//No meter readings - proceed to inspections
			checkInspections(jobEquipBean, sessionId);
		}
	}
	
	public void checkInspections(JobEquipTableBean jobEquipBean, int sessionId) {
		InspectionSupport inspectionSupport = new InspectionSupport(context,
				InspectTemplateTableBean.InspectTemplateType.PRE_VISIT, Integer.valueOf(sessionId),
				jobEquipBean.getJobID());
		if (inspectionSupport.outstandingEquipmentInspections(jobEquipBean
				.getJobEquipID())) {
			Bundle b = new Bundle();
			b.putSerializable("Equip", jobEquipBean);
			// getInspectionsOS builds the dialog shown for id 6.
			context.showDialog(6, b);
		} else {
			// Passes the bean's allowed status change so that the later steps apply that status.
			checkPartsAndMisc(jobEquipBean, sessionId, jobEquipBean.getAllowedStatusChange());
		}
	}

	/**
	 * The parts/misc prompt takes priority. Otherwise, retired equipment that has a replacement
	 * part and is not yet replaced gets the replacement prompt. Everything else goes to the
	 * condition check.
	 */
	public void checkPartsAndMisc(JobEquipTableBean jobEquipBean, int sessionId, JobEquipStatus status) {
		PartMiscCheckResult checkResult=JobEquipmentDoneStatusSupport.queryPartsAndMiscForPrompt(jobEquipBean, sessionId);
		if(checkResult.dialogCheckRequired()) {
			promptForEquipmentCheck(jobEquipBean,checkResult, status);
		} else {
			if (jobEquipBean.isEquipRetired() && jobEquipBean.hasReplacementPart() && !jobEquipBean.isReplaced()) {
				promptForReplaceEquipment(jobEquipBean, sessionId, status);
			} else {
				checkEquipCondition(jobEquipBean, sessionId, status);
			}
		}
	}
	
	/**
	 * The condition check finishes through a callback, and setEquipStatus runs only from
	 * onFinished.
	 */
	private void checkEquipCondition(final JobEquipTableBean jobEquipBean, final int sessionId, final JobEquipStatus status) {
		EquipmentConditionHelper.finalCheckSingleEquipCondition(context, job.getJobID(), sessionId, jobEquipBean.getEquipment().getEquipId(), new EquipmentConditionHelper.OnValidationTasksFinished() {
			@Override
			public void onFinished() {
				setEquipStatus(jobEquipBean,sessionId,status);
			}
		});
	}
	
	/**
	 * Retired or new-sale equipment never triggers the prompt and gets a (0,0) result.
	 */
	public static PartMiscCheckResult queryPartsAndMiscForPrompt(JobEquipTableBean jobEquipBean,int sessionId) {
		if(jobEquipBean.isEquipRetired() || jobEquipBean.isNewSale()) {
			return new PartMiscCheckResult(0,0);
		}
		// For example, job 12, job equipment 7 and session 3 give the key "12:7:3".
		String partMiscCheck=jobEquipBean.getJobID()+":"+jobEquipBean.getJobEquipID()+":"+sessionId;
		// The first call stores the key and queries. A second call with the same key clears it and
		// skips the prompt, so the user is asked once per key. A different key overwrites the
		// stored one.
		if(Preferences.getStringValue("partsMiscCheck","").equals(partMiscCheck)) {
			Preferences.putStringValue("partsMiscCheck", "");
			return new PartMiscCheckResult(0,0);
		} else {
			Preferences.putStringValue("partsMiscCheck", partMiscCheck);
		}
		return queryPartsAndMisc(jobEquipBean,sessionId);
	}
	
	public static PartMiscCheckResult queryPartsAndMisc(JobEquipTableBean jobEquipBean,int sessionId) {
		//TODO replacement parts
		ArrayList<JobEquipPartTableBean> equipParts = JobEquipPartTableBean.getEquipmentParts(jobEquipBean.getJobEquipID());
		Collection<? extends MiscTableBean> equipMisc = jobEquipBean.getMiscWhenOutstanding(sessionId);
		// The result is built from the two sizes. Its unchanged counts stay 0 unless
		// setUnchangedCounts is called.
		PartMiscCheckResult checkResult=new PartMiscCheckResult(equipParts.size(),equipMisc.size());
		for(JobEquipPartTableBean partBean : equipParts) {
			if (partBean.part.isReplacementPart()) {
			}
		}
		int miscUnchanged = 0;
		for(MiscTableBean miscBean : equipMisc) {
			miscUnchanged += miscBean.getRecordState() == RecordState.UNCHANGED ? 1 : 0;
		}
		return(checkResult);
	}

	/**
	 * Holds how many parts and misc items exist and how many of each are unchanged. These counts
	 * decide whether the prompt is shown and which tab opens.
	 */
	public static class PartMiscCheckResult {
		public int partCount=0;
		public int miscCount=0;
		public int partsUnchanged=0;
		public int miscUnchanged=0;
		public PartMiscCheckResult(int parts, int misc) {
			partCount=parts;
			miscCount=misc;
		}
		public void setUnchangedCounts(int uParts,int uMisc) {
			partsUnchanged=uParts;
			miscUnchanged=uMisc;
		}
		/**
		 * Returns false when there are no parts or misc items. Otherwise it returns true if either
		 * total differs from its unchanged count. For example, 2 parts with 2 unchanged and 1 misc
		 * with 0 unchanged returns true.
		 */
		public boolean dialogCheckRequired() {
			if(partCount==0 && miscCount==0) {
				return(false);
			}
			return(partCount!=partsUnchanged || miscCount!=miscUnchanged);
		}
		
		/**
		 * Returns 85 when every misc item is unchanged and 86 otherwise. prepareJobEquipDisplay
		 * turns 85 into the PARTS tab and any other value into MISC.
		 */
		public int getTabToShow() {
			boolean noMiscChanged=miscCount==miscUnchanged;
			return(noMiscChanged?85:86);
		}
	}
	
	public void promptForEquipmentCheck(JobEquipTableBean jobEquipBean,PartMiscCheckResult checkResult, JobEquipStatus statusToSet) {
		Bundle b = new Bundle();
		b.putSerializable("Equip", jobEquipBean);
		b.putSerializable("Status", statusToSet);
		b.putInt("equipmentCheck", checkResult.getTabToShow());
		// Removing the dialog first makes showDialog build a fresh dialog from this bundle instead
		// of reusing a cached one with an older bundle. Any exception from the removal is ignored.
		try {
			context.removeDialog(5);
		} catch (Exception e) {
		}
		context.showDialog(5, b);
	}

	
	public void promptForReplaceEquipment(JobEquipTableBean jobEquipBean, int id, JobEquipStatus statusToSet) {
		Bundle b = new Bundle();
		b.putSerializable("Equip", jobEquipBean);
		b.putSerializable("Status", statusToSet);
		b.putInt("SessionID", id);
		b.putSerializable("job", job);
		try {
			context.removeDialog(11);
		} catch (Exception e) {
		}
		context.showDialog(11, b);
	}

	
	/**
	 * Yes opens JobEquipment on the chosen tab. No applies the stored status through
	 * setEquipStatus. Cancel reverts the item to a transient OUTSTANDING status and clears the
	 * partsMiscCheck key so the next attempt prompts again.
	 */
	public Dialog getCheckDialog(final Bundle args,final JobDisplayBean jobDisplayBean) {
        AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(context);
        builder.setTitle(R.string.equipment);
        builder.setMessage(R.string.partsMiscExist);
        builder.setPositiveButton(R.string.yes,
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int selectedValue) {
        				prepareJobEquipDisplay(jobDisplayBean, args);
                        dialog.dismiss();
        				context.removeDialog(5);
        			}
        		}
        		);
        builder.setNeutralButton(R.string.no,
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int selectedValue) {
        				final JobEquipStatus statusToSet = (JobEquipStatus) args.getSerializable("Status");
        				setEquipStatus((JobEquipTableBean)args.getSerializable("Equip"),jobDisplayBean.getSessionID(),statusToSet);
        				dialog.dismiss();
        				context.removeDialog(5);
        			}
        		}
        		);
        builder.setNegativeButton(R.string.cancel,
        		new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int selectedValue) {
        				try {
        					((JobEquipTableBean)args.getSerializable("Equip")).setForTransientStatusChange(JobEquipStatus.OUTSTANDING, null);
        					statusChangeListener.statusChanged();
        					Preferences.putStringValue("partsMiscCheck","");
        				} finally {
        					dialog.dismiss();
        					context.removeDialog(5);
        				}
        			}
        		}
        		);
        AlertDialog dialog = builder.create();
		return dialog;
	}
	/**
	 * Either button marks the item DONE through setToDone without notifying, and only the positive
	 * button adds the "replace" extra.
	 */
	public Dialog getReplaceEquipmentDialog(final Bundle args) {
		final JobEquipTableBean bean = (JobEquipTableBean) args.getSerializable("Equip");

		final int sessionId = args.getInt("SessionID");
		return Dialogs.newYesNoDialog(context,
				R.string.addReplacementEquipmentHeader,
				R.string.addReplacementEquipmentDetail,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent data = new Intent();
						boolean doReplace = false;
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE :
								Log.d(TAG,"Replacing equipment");
								doReplace = true;
								data.putExtra("replace", doReplace);
								break;

							default :
								break;
						}
						setToDone(bean, sessionId,false);
						context.removeDialog(11);
						// With finishRequired set, the choice is returned as an OK result and the
						// activity finishes. Otherwise the context is cast to AddEquipmentContext
						// or StatusChangedListener, so the host must implement whichever interface
						// the chosen button needs.
						if (finishRequired) {
							context.setResult(Activity.RESULT_OK, data);
							context.finish();
						} else {
							if(doReplace){
							AddEquipmentContext addEquip=(AddEquipmentContext) context;
							addEquip.addEquipment(bean, true);
							} else {
								JobEquipmentDoneStatusSupport.StatusChangedListener equip=(JobEquipmentDoneStatusSupport.StatusChangedListener) context;
								equip.statusChanged();
							}
						}
					}
		});
	}

	

	private void prepareJobEquipDisplay(JobDisplayBean jobDisplayBean, Bundle args) {
		JobEquipment.TabDetail tabToUse = JobEquipment.TabDetail.MISC;
		if (args.getInt("equipmentCheck") == 85)
			tabToUse = JobEquipment.TabDetail.PARTS;
		startJobEquipment(jobDisplayBean, (JobEquipTableBean)args.getSerializable("Equip"), tabToUse);		
	}

	/**
	 * OK processes the outstanding inspections, and Cancel undoes any transient status on the
	 * bean. Both remove dialog 6 and finish the activity when finishRequired is set.
	 */
	public Dialog getInspectionsOS(final Bundle args, final int sessionId) {
		final JobEquipTableBean jobEquipBean = (JobEquipTableBean) args.getSerializable("Equip");
		return Dialogs.newOkCancelDialog(
				context,
				R.string.inspections,
				R.string.inspectionsToConfirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE :
								InspectionSupport inspectionSupport = new InspectionSupport(
										context,
										InspectTemplateTableBean.InspectTemplateType.PRE_VISIT,
										Integer.valueOf(sessionId), jobEquipBean
												.getJobID());
								inspectionSupport
										.processEquipOutstanding(
												jobEquipBean
														.getJobEquipID(),
												readMode);
								context
										.removeDialog(6);
								if(finishRequired) {
									context.finish();
								}
								break;

							case DialogInterface.BUTTON_NEGATIVE :
								jobEquipBean.resetIfTransientStatus();
								context
										.removeDialog(6);
								if(finishRequired) {
									context.finish();
								}
								break;
						}
					}
				});
	}
	
	/**
	 * Cancel leaves the item in a transient OUTSTANDING status. OK continues the chain through
	 * checkInspections and only then finishes when finishRequired is set.
	 */
	public Dialog getCheckReadingDialog(final Bundle args, final int sessionId) {
		final JobEquipTableBean jobEquipBean = (JobEquipTableBean) args.getSerializable("Equip");
		return Dialogs.newOkCancelDialog(
				context,
				R.string.meters,
				R.string.metersWithoutReadingsContinue,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE :
								jobEquipBean.setForTransientStatusChange(JobEquipStatus.OUTSTANDING, null);
								context.removeDialog(12);
								if (finishRequired) {
									context.finish();
								}
								break;
							case DialogInterface.BUTTON_POSITIVE :
								context.removeDialog(12);
								checkInspections(jobEquipBean, sessionId);
								if (finishRequired) {
									context.finish();
								}
								break;								
						}				
					}
				});
		
	}



	/**
	 * Opens JobEquipment for this item with the job, the read-only flag and the tab to show first.
	 */
	private void startJobEquipment(JobDisplayBean jobDisplayBean, JobEquipTableBean jobEquipBean, JobEquipment.TabDetail tab) {
		Intent intent = new Intent(context, JobEquipment.class);
		intent.putExtra("job", jobDisplayBean); //NON-NLS
		intent.putExtra("JobEquipID", jobEquipBean.getJobEquipID()); //NON-NLS
		intent.putExtra("readOnly", readMode);
		intent.putExtra("InitialTabForJobEquipment", tab);
		context.startActivity(intent);

	}

}
