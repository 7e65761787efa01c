/*
 * Abstract base whose validation registers nothing, whose transaction is null and whose post step
 * does nothing. Subclasses override whichever of these steps they use.
 */
package uk.co.cytarix.android.activities.jobs.model;

import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.utils.db.DBTransaction;

/**
 * 
 * Composite Pattern Class
 * 
 */
public abstract class CompositeModeHandler extends ModeHandler {

	public CompositeModeHandler() {
		super();
	}

	@Override
	public void setValidation(final FormValidator validator) {

	}

	@Override
	public DBTransaction getDBTransaction(final SessionStateActivity.SessionStateFormData formData) {
		return null;
	}

	@Override
	public void postTransaction(final SessionStateActivity.SessionStateFormData formData) {

	}

}
