/*
 * Base for validators that carry a status type, which subclasses read to choose error or warning
 * checks, and a result that collects their outcomes.
 */
package uk.co.cytarix.android.tablebeans.jobs.validators;

import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.utilclasses.ValidationResult;
import uk.co.cytarix.android.utilclasses.Validator;

public abstract class AbstractValidator<T> implements Validator<T> {

	protected FormValidationStatus type;
	protected ValidationResult result;
	
	public AbstractValidator(FormValidationStatus validationType, ValidationResult result) {
		this.type = validationType;
		this.result = result;
	}
	
	/**
	 * Gives the validator a new result of its own; the two-argument form lets callers share one
	 * result.
	 */
	public AbstractValidator(FormValidationStatus validationType) {
		this(validationType, new ValidationResult());
	}

	@Override
	public ValidationResult getResult() {
		return this.result;
	}

}
