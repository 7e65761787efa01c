/*
 * Validates an inspection's detail codes and notes according to the completion mode from settings.
 * The errors step runs a fresh InspectionDetailValidator over the inspection's details. It then
 * turns the detail flags into error outcomes for blank codes and for missing required notes.
 * ALL_OR_NOTHING tolerates an inspection where no detail has a code yet; MUST_COMPLETE does not.
 */
package uk.co.cytarix.android.tablebeans.jobs.validators;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.InspectionDetailsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.utilclasses.Validatable;
import uk.co.cytarix.android.utilclasses.ValidationOutcome;
import uk.co.cytarix.android.utilclasses.ValidationResult;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.SettingsTableManager.InspectionCompletion;

public class InspectionValidator extends AbstractValidator<InspectionsTableBean> {

	private InspectionCompletion completionMode;
	
	public InspectionValidator(FormValidationStatus validationType, ValidationResult result) {
		super(validationType, result);
		completionMode = SettingsTableManager.getInspectionCompletionMode();
	}

	public InspectionValidator(FormValidationStatus validationType) {
		this(validationType, new ValidationResult());
	}

	@Override
	public void validate(Validatable<InspectionsTableBean> i) {
		// As in the sign-off check, ERRORS falls through into WARNINGS.
		switch (this.type) {
			case ERRORS:			
				errors(i);
			case WARNINGS:
				warnings(i);
				break;
			default:
				break;
		}
	}

	private void errors(Validatable<InspectionsTableBean> i) {
		InspectionsTableBean inspection = (InspectionsTableBean)i;	
		//If not in a visit the inspection has to be complete
		if (!inspection.isInVisit()) {
			// Overwrites the stored mode, so the change holds for the rest of this call and for
			// any later call on this instance.
			completionMode = InspectionCompletion.MUST_COMPLETE;
		}
		//No errors in ALLOW_PARTIAL mode
		if (InspectionCompletion.ALLOW_PARTIAL.equals(completionMode)) return;

		//No errors if no details
		if (inspection.details.size()==0) return;

		// Made anew on each call because its flags only latch one way and would otherwise carry
		// over from a previous inspection.
		InspectionDetailValidator validator = new InspectionDetailValidator(type);
		for (InspectionDetailsTableBean detail : inspection.details) {
			detail.accept(validator);
		}

		if (InspectionCompletion.ALL_OR_NOTHING.equals(completionMode) ) {
			//No errors as nothing started
			if (validator.isNotStarted()) return;
		} 
		
		if (validator.isNotComplete()) {
			result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, ApplicationContext.getContext().getString(R.string.dashBlankInspectionCodes)));
		}
		
		if (validator.isMissingNotes()) {
			result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, ApplicationContext.getContext().getString(R.string.dashInspectionNotesReqd)));
		}
	}

	
	private void warnings(Validatable<InspectionsTableBean> i) {		
		if (InspectionCompletion.ALLOW_PARTIAL.equals(completionMode) ){
			InspectionsTableBean inspection = (InspectionsTableBean)i;
			//No warnings if no details
			if (inspection.details.size()==0) return;
		}
	}
	
}
