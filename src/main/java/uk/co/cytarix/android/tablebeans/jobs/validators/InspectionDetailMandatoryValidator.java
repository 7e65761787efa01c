/*
 * Folds inspection details into flags one validate call at a time, counting only details marked
 * mandatory. The getters then report whether any mandatory detail has a code, whether any lacks
 * one, and whether any has invalid notes.
 */
package uk.co.cytarix.android.tablebeans.jobs.validators;

import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.InspectionDetailsTableBean;
import uk.co.cytarix.android.utilclasses.Validatable;

public class InspectionDetailMandatoryValidator extends AbstractValidator<InspectionDetailsTableBean> {

	
	private boolean hasResults=false;
	/**
	 * Starts true and only ever turns false, so with no mandatory details the set counts as
	 * complete yet not started.
	 */
	private boolean isComplete=true;
	private boolean hasValidNotes=true;
	private boolean detailsExist=false;
	
	public InspectionDetailMandatoryValidator(FormValidationStatus type) {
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
		// Set for every detail, mandatory or not.
		detailsExist = true;		
		if (id.getMandatory()) {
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

}
