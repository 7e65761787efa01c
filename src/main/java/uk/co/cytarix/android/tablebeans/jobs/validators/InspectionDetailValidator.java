/*
 * Works like the mandatory variant but checks every detail. Each validate call folds one detail
 * into flags that only move one way, so one instance should see only one inspection's details.
 * Example: a coded first detail and an uncoded second give isNotStarted false and isNotComplete
 * true.
 */
package uk.co.cytarix.android.tablebeans.jobs.validators;

import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.InspectionDetailsTableBean;
import uk.co.cytarix.android.utilclasses.Validatable;

public class InspectionDetailValidator extends AbstractValidator<InspectionDetailsTableBean> {

	
	private boolean hasResults=false;
	private boolean isComplete=true;
	private boolean hasValidNotes=true;
	private boolean detailsExist=false;
	
	public InspectionDetailValidator(FormValidationStatus type) {
		super(type);
	}
	
	public boolean isNotStarted() {
		return !hasResults;
	}

	public boolean isNotComplete() {
		return !isComplete;
	}

	public boolean isComplete() {
		return isComplete;
	}
	
	public boolean doDetailsExist() {
		return detailsExist;
	}
	
	public boolean isMissingNotes() {
		return !hasValidNotes;
	}
	
	@Override
	public void validate(Validatable<InspectionDetailsTableBean> i) {
		InspectionDetailsTableBean id = (InspectionDetailsTableBean) i;
		detailsExist = true;		
		if (id.hasCode()) {
			hasResults=true;
		} else {
			isComplete=false;
		}
		if (!id.isNotesValid()) {
			hasValidNotes=false;
		}
	}

}
