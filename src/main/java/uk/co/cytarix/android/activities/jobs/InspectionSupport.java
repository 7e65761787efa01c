/*
 * Drives the inspection-selection flow for a job. It queries inspection records through
 * InspectionsTableBean, filters and sorts them, and then either opens a single match directly or
 * shows a list dialog. Picking a row may first show an informational dialog and then launches the
 * Inspection activity. The add-new row leads to a template picker that launches Inspection in add
 * mode. The mode chosen at construction decides which extras and request code go with each launch,
 * and whether cancelling a list finishes the host activity. The host activity, job id and session
 * id are held for the instance's life.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.adapters.InspectionListDialogAdapter;
import uk.co.cytarix.android.activities.jobs.adapters.InspectionsListRow;
import uk.co.cytarix.android.comparators.InspectionComparator;
import uk.co.cytarix.android.comparators.InspectionDependentComparator;
import uk.co.cytarix.android.enums.InspectionStatus;
import uk.co.cytarix.android.tablebeans.jobs.InspectionDetailsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectAttributeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.InspectTemplateTableBean;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class InspectionSupport implements IntentConstants {
	/**
	 * Resolved once, when the class loads, so the application context must already exist by then.
	 * The list code compares entries to this text to spot the add-new row, so a template with the
	 * same name would be treated as that row.
	 */
	public static final String ADD_NEW = ApplicationContext.getContext().getString(R.string.addNew);
	private final String TAG = InspectionSupport.class.getSimpleName();

	private Activity context = null;
	private Integer sessionId = null;
	private Integer jobId = null;
	/**
	 * Stays in-visit unless the four-argument constructor supplies a type. The private helpers at
	 * the end derive pre-visit, post-visit and survey handling from this value.
	 */
	private InspectTemplateTableBean.InspectTemplateType mode = InspectTemplateTableBean.InspectTemplateType.IN_VISIT;

	/**
	 * Consulted by showInspectionActivity only after the pre-visit check, so in pre-visit mode it
	 * has no effect.
	 */
	private boolean passFailProcessing = false;
	/**
	 * Set by a selection in the outstanding-inspections dialog and never cleared here, so every
	 * later launch from this instance also finishes the host activity.
	 */
	private boolean finishOnOpen = false;

	public InspectionSupport(Activity context, Integer sessionId, Integer jobId) {
		this.context = context;
		this.sessionId = sessionId;
		this.jobId = jobId;
	}

	public InspectionSupport(Activity context, InspectTemplateTableBean.InspectTemplateType inspectionType, Integer sessionId, Integer jobId) {
		this.context = context;
		mode = inspectionType;
		this.sessionId = sessionId;
		this.jobId = jobId;
	}

	public void setPassFailProcessing(boolean value) {
		passFailProcessing = value;
	}

	/**
	 * The sessionId parameter shadows the field and is the one used to filter the
	 * awaiting-confirmation inspections. With no matches it returns silently; with one it opens
	 * that inspection directly; with several it shows a sorted list.
	 */
	public void processPreVisit(int sessionId, boolean readOnly) {
		ArrayList<InspectionsTableBean> beans = InspectionsTableBean.getAwaitingConfirmation(InspectionsTableBean.getPreVisitInspections(jobId), sessionId);
		if (beans.size() == 0)
			return;

		Collections.sort(beans, new InspectionComparator());

		Log.d(TAG, "Upfront - getting ready to show inspection activity");

		// || process bean list for names
		ArrayList<String> sorted = new ArrayList<String>(beans.size());
		for (InspectionsTableBean bean : beans)
			sorted.add(bean.getTemplateName());
		String[] listValues = sorted.toArray(new String[beans.size()]);

		// The names were built from the sorted beans in the same order, so listValues[i] is the
		// name of beans.get(i) when the list dialog maps a click back to a bean.
		if (beans.size() == 1) {
			showInspectionActivity(beans.get(0).getInspectID(), readOnly);
		}
		else {
			// The list holds no add-new entry, so the -1 equipment id only travels into the dialog
			// and never reaches the template picker.
			showInspections(beans, listValues, readOnly, -1);
		}
	}

	/**
	 * Only the first awaiting post-visit inspection is opened, with no chooser, and always in
	 * editable mode.
	 */
	public void processPostVisit(int sessionId) {
		ArrayList<InspectionsTableBean> beans = InspectionsTableBean.getAwaitingConfirmation(InspectionsTableBean.getPostVisitInspections(jobId), sessionId);
		if (beans.size() == 0)
			return;

		showInspectionActivity(beans.get(0).getInspectID(), false);
	}

	/**
	 * Same pattern as processPreVisit, but over outstanding inspections for one equipment item,
	 * and a multi-item list gets the outstanding-inspections title.
	 */
	public void processEquipOutstanding(int jobEquipId, boolean readOnly) {
		ArrayList<InspectionsTableBean> beans = InspectionsTableBean.getOutstanding(InspectionsTableBean.getInspections(jobId, jobEquipId));
		if (beans.size() == 0)
			return;

		Collections.sort(beans, new InspectionComparator());

		// process bean list for names
		ArrayList<String> sorted = new ArrayList<String>(beans.size());
		for (InspectionsTableBean bean : beans)
			sorted.add(bean.getTemplateName());
		String[] listValues = sorted.toArray(new String[beans.size()]);

		if (beans.size() == 1) {
			showInspectionActivity(beans.get(0).getInspectID(), readOnly);
		}
		else {
			showInspections(beans, listValues, readOnly, jobEquipId, ApplicationContext.getContext().getString(R.string.inspectionsOutstanding));
		}
	}

	/**
	 * Runs the same query as processPreVisit, so it is true exactly when processPreVisit would
	 * open or list something for that session.
	 */
	public boolean preVisitInspectionsToProcess(int sessionId) {
		return InspectionsTableBean.getAwaitingConfirmation(InspectionsTableBean.getPreVisitInspections(jobId), sessionId).size() != 0 ? true : false;
	}

	/**
	 * Scans the job's outstanding inspections, passing 0 as the equipment id as the other
	 * job-level calls here do. It stops at the first one that lacks a template or refers to an
	 * attribute the lookup cannot find.
	 */
	public boolean inspectionsWithMissingInformation() {
		ArrayList<InspectionsTableBean> inspections = InspectionsTableBean.getOutstanding(InspectionsTableBean.getInspections(jobId, 0));
		for (InspectionsTableBean inspect : inspections) {
			// an inspection without its template is missing information
			if (inspect.template == null) {
				return true;
			}
			if (inspectionWithMissingInformation(inspect.getInspectID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false when the inspection is not found or has no details. Details whose attribute id
	 * is null are skipped, so only a non-null id with no matching attribute counts as missing.
	 */
	public boolean inspectionWithMissingInformation(int inspectID) {
		InspectionsTableBean inspect = InspectionsTableBean.getInstance(inspectID);
		if (inspect != null && inspect.details != null && inspect.details.size() > 0) {
			for (InspectionDetailsTableBean detailsTableBean : inspect.details) {
				if (detailsTableBean.getAttributeID() != null && InspectAttributeTableBean.getInstance(detailsTableBean.getAttributeID()) == null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The dialog can be left only through OK, because both back and outside touches are disabled,
	 * and OK finishes the given activity.
	 */
	public static void showInspectionMissingInformationDialog(final Activity context) {
		android.support.v7.app.AlertDialog informUserDeviceNeedsFullSync = MiderelAlertDialogBuilder.getBuilder(context).create();
		informUserDeviceNeedsFullSync.setTitle(context.getString(R.string.need_to_full_sync_title));
		informUserDeviceNeedsFullSync.setMessage(context.getString(R.string.need_to_full_sync_message));
		informUserDeviceNeedsFullSync.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.finish();
			}
		});
		informUserDeviceNeedsFullSync.setCanceledOnTouchOutside(false);
		informUserDeviceNeedsFullSync.setCancelable(false);
		informUserDeviceNeedsFullSync.show();
	}

	/**
	 * Collects the matches only to test whether there are any. A type argument of null would throw
	 * on the equals call.
	 */
	public boolean outstandingInspections(InspectTemplateTableBean.InspectTemplateType type) {
		ArrayList<InspectionsTableBean> beans = new ArrayList<>();
		for (InspectionsTableBean inspect : InspectionsTableBean.getOutstanding(InspectionsTableBean.getInspections(jobId, 0))) {
			if (type.equals(inspect.getType())) {
				beans.add(inspect);
			}
		}

		return beans.size() != 0 ? true : false;
	}

	public boolean outstandingEquipmentInspections(int jobEquipId) {
		ArrayList<InspectionsTableBean> beans = InspectionsTableBean.getOutstanding(InspectionsTableBean.getInspections(jobId, jobEquipId));
		return beans.size() != 0 ? true : false;
	}

	public void handleInspections(boolean readOnly, Integer sessionId) {
		handleInspections(0, readOnly, sessionId);
	}

	/**
	 * A non-zero jobEquipId lists that equipment's inspections. Zero means job level, where
	 * several queries are merged. In edit mode, post-visit inspections are dropped from every
	 * source.
	 */
	public void handleInspections(int jobEquipId, boolean readOnly, Integer sessionId) {

		// retrieve list
		ArrayList<InspectionsTableBean> beans = new ArrayList<>();
		Set<InspectionsTableBean> temp = new HashSet<InspectionsTableBean>();
		if (jobEquipId != 0) {
			for (InspectionsTableBean bean : InspectionsTableBean.getInspectionsForEquipment(jobId, jobEquipId)) {
				if ((bean.isPostVisit() && !readOnly)) {
					continue;
				}
				beans.add(bean);
			}
		}
		else {
			if (!readOnly) {
				// Unsessioned and completed-session inspections are gathered only for editing.
				// Read-only job-level views draw only on the current session's query.
				for (InspectionsTableBean bean : InspectionsTableBean.getJobInspectionsWithNoSessionID(jobId, jobEquipId)) {
					if ((bean.isPostVisit() && !readOnly)) {
						continue;
					}
					beans.add(bean);
				}
			}
			for (InspectionsTableBean sessionBean : InspectionsTableBean.getSessionInspections(jobId, jobEquipId, sessionId)) {
				if ((sessionBean.isPostVisit() && !readOnly)) {
					continue;
				}
				beans.add(sessionBean);
			}

			if (!readOnly) {
				for (InspectionsTableBean completedBean : InspectionsTableBean.getCompletedSessionsInspections(jobId, jobEquipId, sessionId)) {
					if ((completedBean.isPostVisit() && !readOnly)) {
						continue;
					}
					beans.add(completedBean);
				}
			}
			beans.size();
			// Passing through the set removes entries it treats as equal, since the sources can
			// overlap. The set does not keep order, which is why sorting comes after this step.
			temp.addAll(beans);
			beans.clear();
			beans.addAll(temp);
		}

		// The comparator orders dependent inspections. The dialog later picks beans by the same
		// index as these names.
		Collections.sort(beans, new InspectionDependentComparator(true));
		// process bean list for names
		ArrayList<String> sorted = new ArrayList<String>(beans.size());
		for (InspectionsTableBean bean : beans) {
			// Editing shows every name. Read-only shows a name only when the bean belongs to the
			// given session, or when an equipment item is being viewed.
			if ((!readOnly || ((readOnly && sessionId.equals(bean.getSessionID())) || (readOnly && jobEquipId > 0)))) {
				sorted.add(bean.getTemplateName());
			}
		}

		String[] templateNames = sorted.toArray(new String[sorted.size()]);
		String[] addNew = { ADD_NEW };

		String[] listValues;
		if (readOnly) {
			listValues = templateNames;
		}
		else {
			// Add-new is appended last, so in edit mode the list is never empty. For example,
			// three inspections give [a, b, c, ADD_NEW].
			listValues = (String[]) ArrayUtils.addAll(templateNames, addNew);
		}
		// If we have no specific inspection elements and we are being asked to
		// show them, then simply return
		if (listValues.length == 0) {
			// This can only happen in read-only mode, because edit mode always has the add-new
			// entry.
			Toast.makeText(context, R.string.noInspectionsShow, Toast.LENGTH_LONG).show(); // Show
																							// toast
																							// to
																							// inform
			return;
		}

		showInspections(beans, listValues, readOnly, jobEquipId);
	}

	public void handleMultipleInspections(Integer sessionId, List<InspectionsTableBean> outstandingInspections) {
		handleMultipleInspections(0, false, sessionId, outstandingInspections);
	}

	/**
	 * In pre-visit, in-visit and survey modes, post-visit inspections are dropped unless
	 * read-only. Other modes, such as post-visit, keep the whole supplied list.
	 */
	public void handleMultipleInspections(int jobEquipId, boolean readOnly, Integer sessionId, List<InspectionsTableBean> outstandingInspections) {

		ArrayList<InspectionsTableBean> beans = new ArrayList<>();

		if (mode != InspectTemplateTableBean.InspectTemplateType.PRE_VISIT && mode != InspectTemplateTableBean.InspectTemplateType.IN_VISIT && mode != InspectTemplateTableBean.InspectTemplateType.CUSTOMER_SURVEY) {
			beans.addAll(outstandingInspections);
		}
		else {
			for (InspectionsTableBean bean : outstandingInspections) {
				if ((bean.isPostVisit() && !readOnly)) {
					continue;
				}
				beans.add(bean);
			}
		}

		Collections.sort(beans, new InspectionDependentComparator(true));
		// process bean list for names
		ArrayList<String> sorted = new ArrayList<String>(beans.size());
		for (InspectionsTableBean bean : beans) {
			if ((!readOnly || ((readOnly && sessionId.equals(bean.getSessionID())) || (readOnly && jobEquipId > 0)))) {
				sorted.add(bean.getTemplateName());
			}
		}

		String[] templateNames = sorted.toArray(new String[sorted.size()]);

		// No add-new entry is added, so this dialog offers only existing inspections.
		String[] listValues = templateNames;

		showMultipleInspectionsDialog(beans, listValues, readOnly, jobEquipId);
	}

	private void showInspections(final ArrayList<InspectionsTableBean> beans, final String[] listValues, final boolean readOnly, final int jobEquipId, String title) {

		ContextThemeWrapper ctw = new ContextThemeWrapper(context, android.R.style.Theme);

		// || show dialog with list of inspections
		AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(ctw);
		builder.setTitle(title);

		// || build a row for each entry holding the inspection and its text
		ArrayList<InspectionsListRow> rows = new ArrayList<InspectionsListRow>();
		// Rows pair name i with bean i. The add-new text gets a null bean because it sits past the
		// last bean, as in [a, b, c, ADD_NEW], where row 3 has no bean.
		for (int i = 0; i < listValues.length; i++) {
			if (listValues[i].equals(ADD_NEW)) {
				rows.add(new InspectionsListRow(null, listValues[i]));
			}
			else {
				rows.add(new InspectionsListRow(beans.get(i), listValues[i]));
			}
		}

		// || implement and set the adapter to show icon and richer data fields
		InspectionListDialogAdapter dialogadapter = new InspectionListDialogAdapter(ctw, R.id.inspectionList, rows);

		// || hook the adapter up to the dialog
		builder.setAdapter(dialogadapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int selectedValue) {
				// The click index is the row index, so the add-new row opens the template picker
				// and any other row looks up the bean at the same position.
				if (listValues[selectedValue].equals(ADD_NEW)) {
					showTemplatesForNew(jobEquipId);
				}
				else {
					showInfoDialogForInspection(beans.get(selectedValue), readOnly);
				}

				dialog.dismiss();
			}
		});

		// In pre-visit mode, dismissing the chooser finishes the host activity. In other modes,
		// cancelling just closes it.
		builder.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Log.d(TAG, "Cancelling Inspection selector");
				if (InspectTemplateTableBean.InspectTemplateType.PRE_VISIT.equals(mode)) {
					context.finish();
				}
			}
		});

		// || create the dialog from the builder and show using it
		builder.create().show();
	}

	/**
	 * Lists existing inspections only. Rows whose text matches the add-new label are skipped.
	 */
	private void showMultipleInspectionsDialog(final ArrayList<InspectionsTableBean> beans, final String[] listValues, final boolean readOnly, final int jobEquipId) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(context, android.R.style.Theme);

		AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(ctw);
		builder.setTitle(R.string.outstanding_inspections);

		ArrayList<InspectionsListRow> rows = new ArrayList<InspectionsListRow>();
		for (int i = 0; i < listValues.length; i++) {
			if (!listValues[i].equals(ADD_NEW)) {
				rows.add(new InspectionsListRow(beans.get(i), listValues[i]));
			}
		}

		// || implement and set the adapter to show icon and richer data fields
		InspectionListDialogAdapter dialogadapter = new InspectionListDialogAdapter(ctw, R.id.inspectionList, rows);

		builder.setAdapter(dialogadapter, new DialogInterface.OnClickListener() {
			// The calling activity is finished once the chosen inspection is opened.
			public void onClick(DialogInterface dialog, int selectedValue) {
				finishOnOpen = true;
				showInfoDialogForInspection(beans.get(selectedValue), readOnly);
				dialog.dismiss();
			}
		});

		builder.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (InspectTemplateTableBean.InspectTemplateType.PRE_VISIT.equals(mode)) {
					context.finish();
				}
			}
		});

		// || create the dialog from the builder and show using it
		AlertDialog dialog = builder.create();
		// Applied after create, so it overrides the builder's cancelable setting: back and outside
		// touches cannot close this dialog, and the user must pick an inspection.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void showInspections(final ArrayList<InspectionsTableBean> beans, final String[] listValues, final boolean readOnly, final int jobEquipId) {
		showInspections(beans, listValues, readOnly, jobEquipId, ApplicationContext.getContext().getString(R.string.inspections));
	}

	/**
	 * Copies the host activity's extras first, then sets the display-mode, id and add flag, so
	 * these keys override any copied values of the same name.
	 */
	public void showInspectionActivity(Integer inspectId, boolean readOnly) {

		Intent intent = new Intent(context, Inspection.class);
		intent.putExtras(context.getIntent().getExtras());

		intent.putExtra("listDisplayMode", readOnly);
		intent.putExtra("ExtraInspectId", inspectId);
		intent.putExtra("ExtraAddInspection", false);

		// The branches are checked in order, and the first match wins: pre-visit, then pass/fail,
		// then post-visit, then survey. Each uses its own request code so the result returns to
		// the host tagged. Only the final branch starts without expecting a result.
		if (preVisitProcessing()) {
			Log.d(TAG, "Starting Inspection for Result");
			intent.putExtra("ExtraPreVisit", preVisitProcessing());
			context.startActivityForResult(intent, 122);
		}
		else if (passFailProcessing) {
			Log.d(TAG, "Starting Inspection for Result");
			context.startActivityForResult(intent, 123);
		}
		else if (postVisitProcessing()) {
			Log.d(TAG, "Starting Inspection for Result");
			intent.putExtra("ExtraPostVisit", postVisitProcessing());
			context.startActivityForResult(intent, 124);
		}
		else if (surveyProcessing()) {
			intent.putExtra("ExtraSurvey", surveyProcessing());
			context.startActivityForResult(intent, 126);
		}
		else {
			context.startActivity(intent);
		}
		// Runs after the launch, so the Inspection activity is started before the host is
		// finished.
		if (finishOnOpen) {
			context.finish();
		}
	}

	private void showInfoDialogForInspection(final InspectionsTableBean inspection, final boolean readOnly) {
		String upFrontMsg = ApplicationContext.getContext().getString(R.string.inspectionUpFrontMsg);
		String completedMsg = ApplicationContext.getContext().getString(R.string.inspectionCompletedMsg);
		String message = "";
		// No message is ever shown in pre-visit mode. Otherwise a pre-visit inspection gets the
		// up-front message, and a completed one from another session gets the completed message.
		if (!preVisitProcessing()) {
			if (inspection.isPreVisit()) {
				message = upFrontMsg;
			}
			else if (inspection.getInspectionStatus() == InspectionStatus.COMPLETED && ObjectUtils.notEqual(ObjectUtils.defaultIfNull(inspection.getSessionID(), sessionId), sessionId)) {
				message = completedMsg;
			}
		}
		if (StringUtils.isNotEmpty(message)) {
			AlertDialog showInfo = MiderelAlertDialogBuilder.getBuilder(context).setTitle(R.string.inspection).setMessage(message).setCancelable(false).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					showInspectionActivity(inspection.getInspectID(), readOnly);
					dialog.dismiss();
				}
			}).create();
			showInfo.show();
		}
		else {
			showInspectionActivity(inspection.getInspectID(), readOnly);
		}
	}

	/**
	 * Marks each outstanding inspection for the equipment that passes the auto-confirm check as
	 * completed in the given session, and writes it back straight away.
	 */
	public void autoConfirmInspections(final Activity context, final JobEquipTableBean jobEquipBean, int sessionId) {
		ArrayList<InspectionsTableBean> beans = InspectionsTableBean.getOutstanding(InspectionsTableBean.getInspections(jobEquipBean.getJobID(), jobEquipBean.getJobEquipID()));
		for (InspectionsTableBean bean : beans) {
			if (bean.isPassForAutoConfirm()) {
				bean.setCompleted(sessionId);
				bean.update();
			}
		}
	}

	/**
	 * Offers only in-visit templates, sorted by name. They are keyed by name, so when two
	 * templates share a name the later one replaces the earlier.
	 */
	private void showTemplatesForNew(final int jobEquipId) {
		ArrayList<InspectTemplateTableBean> beans = (ArrayList) InspectTemplateTableBean.getTemplateBeans();
		final Hashtable<String, InspectTemplateTableBean> map = new Hashtable<String, InspectTemplateTableBean>();

		for (InspectTemplateTableBean bean : beans) {
			if (!bean.isInVisit()) {
				continue;
			}
			map.put(bean.getInspectTemplate(), bean);
		}
		ArrayList<String> sorted = new ArrayList<String>(map.keySet());
		Collections.sort(sorted);
		final String[] listValues = sorted.toArray(new String[map.size()]);
		AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(context);
		builder.setTitle(R.string.inspectionTemplates);

		// The first template starts selected, but nothing launches until the user taps an item.
		builder.setSingleChoiceItems(listValues, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int selectedValue) {
				InspectTemplateTableBean templateBean = map.get(listValues[selectedValue]);
				// For a template that disallows multiples and already has an inspection on this
				// job and equipment, the warning is shown and the picker stays open. Any other
				// choice launches the new inspection and closes the picker.
				if (templateBean.multiplesNotAllowed() && InspectionsTableBean.inspectionAlreadyExistsForTemplate(templateBean.getInspectTemplateID(), jobId, jobEquipId)) {
					showInspectionExistsDialog();
				}
				else {
					showNewInspectionActivity(map.get(listValues[selectedValue]), jobEquipId);
					dialog.cancel();
				}
			}
		});

		builder.setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Log.d(TAG, "Cancelling Template selector");
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Protected, so a subclass can replace the duplicate-template warning.
	 */
	protected void showInspectionExistsDialog() {
		Dialogs.showMessageWithOK(context, R.string.inspectionForTemplateExists, R.string.inspectionDuplicatesNotAllowed, false);
	}

	/**
	 * Starts Inspection in add mode with the template and equipment id, without expecting a
	 * result, whatever the current mode.
	 */
	private void showNewInspectionActivity(InspectTemplateTableBean inspectTemplateTableBean, Integer jobEquipId) {
		Intent intent = new Intent(context, Inspection.class);
		intent.putExtras(context.getIntent().getExtras());
		intent.putExtra("listDisplayMode", false);
		intent.putExtra("ExtraTemplateId", inspectTemplateTableBean.getInspectTemplateID());
		intent.putExtra("ExtraAddInspection", true);
		intent.putExtra("JobEquipID", jobEquipId);
		context.startActivity(intent);
	}

	/**
	 * This and the next two helpers compare the constant against mode, so a null mode simply
	 * yields false.
	 */
	private boolean preVisitProcessing() {
		return InspectTemplateTableBean.InspectTemplateType.PRE_VISIT.equals(mode);
	}

	private boolean postVisitProcessing() {
		return InspectTemplateTableBean.InspectTemplateType.POST_VISIT.equals(mode);
	}

	private boolean surveyProcessing() {
		return InspectTemplateTableBean.InspectTemplateType.CUSTOMER_SURVEY.equals(mode);
	}
}
