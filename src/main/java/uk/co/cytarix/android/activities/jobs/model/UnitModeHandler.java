/*
 * Gives ModeHandler empty defaults: it registers no validation tasks, returns null instead of a
 * transaction, and does nothing after a transaction.
 */
package uk.co.cytarix.android.activities.jobs.model;

import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.utils.db.DBTransaction;

public abstract class UnitModeHandler extends ModeHandler {

	@Override
	public void setValidation(FormValidator validator) {
	}

	@Override
	public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
		return null;
	}

	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData) {
	
	}

	
}
