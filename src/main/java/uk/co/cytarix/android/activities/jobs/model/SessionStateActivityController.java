/*
 * Runs validation and saving for a session-state form, handing the mode-specific parts to a
 * ModeHandler chosen once from the session context's activity mode. formOnlyValidation lets the
 * handler add tasks to a FormValidator and then runs it. doUpdate takes a DBTransaction from the
 * handler and runs it through DBManager; after success it calls the handler's postTransaction,
 * after failure the handler turns the transaction results into messages.
 */
package uk.co.cytarix.android.activities.jobs.model;

import java.util.ArrayList;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.activities.jobs.tasks.SessionStateActivityValidator;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.valueobjects.ServiceSingleton;

/**
 * 
 * Controller for a {@link SessionStateActivity} session
 * 
 */

public class SessionStateActivityController {
	private final SessionStateActivityValidator.SessionContext mode;
	private ArrayList<String> messages;
	private ModeHandler modeHandler;

	public SessionStateActivityController(SessionStateActivityValidator.SessionContext sessionContext) {
		mode = sessionContext;
		// The handler is fixed when the controller is built; a later change to the context's mode
		// does not change it.
		modeHandler = ModeHandler.getModeHandler(mode.getActivityMode());
	}

	/**
	 * Returns the list made by the most recent call to formOnlyValidation or doUpdate, or null
	 * before either has run.
	 */
	public ArrayList<String> getMessages() {
		return messages;
	}

	public FormValidationStatus formOnlyValidation(
			SessionStateActivity.SessionStateFormData formData) {
		FormValidationStatus status = FormValidationStatus.CLEAN;
		messages = new ArrayList<String>();
		FormValidator validator = new FormValidator(formData, 0);
		// The handler must add its tasks before validate runs, or they are not checked.
		modeHandler.setValidation(validator);
		status = validator.validate(messages);
		return status;
	}

	public boolean doUpdate(SessionStateActivity.SessionStateFormData formData) {
		DBTransaction dbTransaction = modeHandler.getDBTransaction(formData);
		boolean updateOK = false;
		messages = new ArrayList<String>();
		ServiceSingleton.getInstance();
		DBManager db = ApplicationContext.getContext()
				.getDBManager();
		if (db.executeTransaction(dbTransaction)) {
			updateOK = true;
			// postTransaction is called only after executeTransaction reports success.
			modeHandler.postTransaction(formData);
		} else {
			modeHandler.dbErrorHandler(dbTransaction.getResults(), messages);
		}
		return updateOK;
	}

}
