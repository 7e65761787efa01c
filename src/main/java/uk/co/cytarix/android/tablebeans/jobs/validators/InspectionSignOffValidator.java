/*
 * Checks whether an inspection is still outstanding, against the inspection completion mode read
 * from settings when the validator is built. With ALL_OR_NOTHING or MUST_COMPLETE an outstanding
 * inspection yields an error outcome; with ALLOW_PARTIAL it yields a warning instead. Outcomes go
 * into the result held by the base class, so a caller that shares one result sees them merged.
 */
package uk.co.cytarix.android.tablebeans.jobs.validators;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.utilclasses.Validatable;
import uk.co.cytarix.android.utilclasses.ValidationOutcome;
import uk.co.cytarix.android.utilclasses.ValidationResult;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.SettingsTableManager.InspectionCompletion;

public class InspectionSignOffValidator extends AbstractValidator<InspectionsTableBean> {

	private InspectionCompletion completionMode;
	
	public InspectionSignOffValidator(FormValidationStatus validationType, ValidationResult result) {
		super(validationType, result);
		completionMode = SettingsTableManager.getInspectionCompletionMode();
	}

	public InspectionSignOffValidator(FormValidationStatus validationType) {
		this(validationType, new ValidationResult());
	}

	@Override
	public void validate(Validatable<InspectionsTableBean> i) {
		// ERRORS has no break, so an errors pass also runs the warnings step, while a WARNINGS
		// pass runs only the warnings step. The two steps test disjoint modes, so a call adds at
		// most one outcome.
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
		//No errors in ALLOW_PARTIAL mode
		if (InspectionCompletion.ALLOW_PARTIAL.equals(completionMode)) return;
	
		InspectionsTableBean inspection = (InspectionsTableBean)i;
		
		if (InspectionCompletion.ALL_OR_NOTHING.equals(completionMode) ) {
			if (inspection.isOutstanding()) {
				result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, ApplicationContext.getContext().getString(R.string.dashUnconfirmedInspections)));
			}
		}
		
		if (InspectionCompletion.MUST_COMPLETE.equals(completionMode) ){
			if (inspection.isOutstanding()) {
				result.addToResult(new ValidationOutcome(FormValidationStatus.ERRORS, ApplicationContext.getContext().getString(R.string.dashUnconfirmedInspections)));
			}
		}
		
	}
	
	private void warnings(Validatable<InspectionsTableBean> i) {
		
		InspectionsTableBean inspection = (InspectionsTableBean)i;
		
		if (InspectionCompletion.ALLOW_PARTIAL.equals(completionMode) ){
			if (inspection.isOutstanding()) {
				// Reached only in ALLOW_PARTIAL mode, where the errors step returned early.
				result.addToResult(new ValidationOutcome(FormValidationStatus.WARNINGS, ApplicationContext.getContext().getString(R.string.anInspectionNotConfirmed)));
			}
		}
	}
	
}
