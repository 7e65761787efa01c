package uk.co.cytarix.android.activities.jobs.model;

import java.util.List;

import uk.co.cytarix.android.enums.FormValidationStatus;

/**
 * Standard interface for form validation. Anything implementing this
 * can do validation logic
 */
public interface ValidationTask {

	/**
	 * Return ERRORS if a problem exists 
	 * @param messages list to which validation messages are added
	 * @return the resulting validation status
	 */
	public FormValidationStatus validate(List<String> messages);
}
