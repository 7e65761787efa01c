/*
 * Decides whether an inspection's details are complete enough to proceed and, when they are not,
 * tells the user through a dialog or a toast. The completion mode is fixed to SURVEY_OPTIONAL for
 * surveys and otherwise read from settings. One validator is then run over every detail. The mode,
 * the validator's flags and whether a job equipment ID is set together choose the response. Every
 * branch that shows a dialog or toast also makes allDetailsComplete return false, so callers only
 * need the boolean.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.jobs.InspectionDetailsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.validators.InspectionDetailValidator;
import uk.co.cytarix.android.utils.IntentConstants;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.SettingsTableManager.InspectionCompletion;

/**
 * This class is used when an inspection has been dealt with on the handset.
 * Various considerations are taken into account. Where the inspection has not been completed, for the required
 * definition of complete, the appropriate dialogs or messages are used.
 */
public class InspectionCompletenessChecker implements IntentConstants {

	private Activity					context;

	private InspectionsTableBean		inspection;

	public InspectionCompletenessChecker(Activity ctx, InspectionsTableBean inspection) {
		this.inspection = inspection;
		context = ctx;
	}

	/**
	 * Checks the inspection details against the applicable completion mode, showing a dialog or message when
	 * they are not complete enough.
	 * 
	 * @return true if the inspection details are complete enough to proceed
	 */
	public boolean allDetailsComplete() {
		// Starts true, so any mode and flag combination not caught below lets the inspection
		// proceed.
		boolean result = true;
		InspectionCompletion completionMode = null;

		// Surveys bypass the stored setting, so a survey that has a job equipment ID reaches the
		// SURVEY_OPTIONAL case of the first switch and throws.
		if (inspection.isSurvey()) {
			completionMode = InspectionCompletion.SURVEY_OPTIONAL;
		} else {
			completionMode = SettingsTableManager.getInspectionCompletionMode();
		}

		// A single validator visits every detail, so the flags read below summarise the whole
		// inspection rather than any one detail.
		InspectionDetailValidator errorValidator = new InspectionDetailValidator(FormValidationStatus.ERRORS);

		for (final InspectionDetailsTableBean detail : inspection.details) {
			detail.accept(errorValidator);
		}

		// Inspections tied to a job equipment ID use dialog 430 without a bundle; the rest use
		// dialogs 420 or 425.
		if (inspection.getJobEquipID() != null) {
			switch (completionMode) {
				case ALL_OR_NOTHING:
					if (errorValidator.isNotStarted()) {
						result = false;
						context.showDialog(430);
					} else if (errorValidator.isNotComplete()) {
						Toast.makeText(context, R.string.inspectionMustFullyComplete, Toast.LENGTH_LONG).show();
						result = false;
					}
					break;
				case ALLOW_PARTIAL:
					// Unlike ALL_OR_NOTHING and MUST_COMPLETE, this mode also treats missing notes
					// as a reason to stop.
					if (errorValidator.isNotStarted() || errorValidator.isNotComplete()
						|| errorValidator.isMissingNotes()) {
						result = false;
						context.showDialog(430);
					}
					break;
				case MUST_COMPLETE:
					if (errorValidator.isNotStarted() || errorValidator.isNotComplete()) {
						Toast.makeText(context, R.string.inspectionMustFullyComplete, Toast.LENGTH_LONG).show();
						result = false;
					}
					break;
				case SURVEY_OPTIONAL:
					// Survey mode is valid only for inspections without a job equipment ID.
					throw new MiderelRuntimeException("Inappropriate use of Survey Completion Mode");
			}
		} else {
			switch (completionMode) {
				case ALL_OR_NOTHING:
					if (errorValidator.isNotStarted()) {
						result = false;
						// The bundle gives dialog 420 the ActivityMode name under "inspectionFill"
						// and the question text under "inspectionFillMsg".
						Bundle b = new Bundle();
						b.putString("inspectionFill", ActivityMode.INSPECTION_NOT_DONE.name());
						b.putString("inspectionFillMsg", context.getString(R.string.inspectionNotFilledCompleteQ));
						context.showDialog(420, b);
					} else {
						if (errorValidator.isNotComplete()) {
							Toast.makeText(context, R.string.inspectionMustFullyComplete, Toast.LENGTH_LONG).show();
							result = false;
						}
					}
					break;
				case ALLOW_PARTIAL:
					if (errorValidator.isNotStarted() || errorValidator.isNotComplete()
						|| errorValidator.isMissingNotes()) {
						result = false;
						Bundle b = new Bundle();
						// Same dialog as the ALL_OR_NOTHING case, but carrying INSPECTION_COMPLETE
						// and the finish-later question instead of INSPECTION_NOT_DONE.
						b.putString("inspectionFill", ActivityMode.INSPECTION_COMPLETE.name());
						b.putString("inspectionFillMsg", context.getString(R.string.inspectionNotFilledFinishLaterQ));
						context.showDialog(420, b);
					}
					break;
				case MUST_COMPLETE:
					if (errorValidator.isNotStarted() || errorValidator.isNotComplete()) {
						Toast.makeText(context, R.string.inspectionMustFullyComplete, Toast.LENGTH_LONG).show();
						result = false;
					}
					break;
				case SURVEY_OPTIONAL:
					if (errorValidator.isNotStarted() || errorValidator.isNotComplete()
						|| errorValidator.isMissingNotes()) {
						result = false;
						// Dialog 425 is shown with no bundle.
						context.showDialog(425, null);
					}
					break;
			}
		}
		return result;
	}

}
