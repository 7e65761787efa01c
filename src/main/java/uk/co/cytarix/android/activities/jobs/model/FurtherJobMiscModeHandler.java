/*
 * Validates and saves a further miscellaneous item recorded against a job session. The validation
 * tasks strip the description and check that it is present and at most 255 characters long.
 * getDBTransaction then inserts or updates the further-misc row inside the composite from
 * prepareTransaction. dbErrorHandler turns an update that missed its expected result into a
 * specific message.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.JobMisc;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.FurtherMiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class FurtherJobMiscModeHandler extends ModeHandler {
	/**
	 * Message texts are loaded once from resources. Index 0 is used for a blank description and
	 * index 1 for one that is too long.
	 */
	String[] messageList;

	public FurtherJobMiscModeHandler() {
		dbFinishRequired = true;
		messageList = CTX.getResources().getStringArray(R.array.jobMiscMessages);
	}

	@Override
	public void setValidation(FormValidator validator) {
		SessionStateActivity.SessionStateFormData formData = validator.getFormData();
		final JobMisc.JobMiscStateData stateData = (JobMisc.JobMiscStateData) formData.getSessionData();

		validator.add(new ValidationTask() {
			public FormValidationStatus validate(List<String> messages) {
				// Stripping writes back to the bean, so the saved description has no leading or
				// trailing whitespace.
				stateData.misc.setDescription(StringUtils.strip(stateData.misc.getDescription()));
				if (StringUtils.isBlank(stateData.misc.getDescription())) {
					messages.add(FurtherJobMiscModeHandler.this.messageList[0]);
					return FormValidationStatus.ERRORS;
				}
				return FormValidationStatus.CLEAN;
			}
		});

		validator.add(new ValidationTask() {
			public FormValidationStatus validate(List<String> messages) {
				stateData.misc.setDescription(StringUtils.strip(stateData.misc.getDescription()));
				// Length is measured after stripping, so a 250-character description with ten
				// trailing spaces passes. When the validator stops at the first failure, this task
				// runs only after the blank check has passed.
				if (stateData.misc.getDescription().length() > 255) {
					messages.add(FurtherJobMiscModeHandler.this.messageList[1]);
					return FormValidationStatus.ERRORS;
				}
				return FormValidationStatus.CLEAN;
			}
		});

	}

	@Override
	public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {

		SessionsTableBean sessionBean = formData.getSessionBean();
		JobMisc.JobMiscStateData stateData = (JobMisc.JobMiscStateData) formData.getSessionData();

		// save misc
		ContentValues misc = new ContentValues();
		misc.put("JobID", sessionBean.getJobID());
		misc.put("SessionID", sessionBean.getSessionId());
		misc.put("Description", stateData.misc.getDescription());
		// A jobEquipId of zero or less leaves JobEquipID out, so the item is tied to the job and
		// session only.
		if (stateData.jobEquipId > 0)
			misc.put("JobEquipID", stateData.jobEquipId);

		// construct transaction based on mode
		DBTransactionUnit tx = null;
		String table = FurtherMiscTableBean.TABLE;
		// Mode 2 inserts a new row. Any other mode updates the existing row matched by MiscID.
		if (2 == stateData.mode)
			tx = new InsertTransaction(table, misc, true);
		else {
			String where = String.format("MiscID = %s", stateData.misc.getMiscID());
			tx = new UpdateTransaction(table, misc, where, null, DBTransaction.SINGLE_UPDATE, 3);
		}

		CompositeDBTransaction result = prepareTransaction();

		result.addElement(tx);

		return result;
	}

	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData) {

	}

	@Override
	public void dbErrorHandler(List<DBTransactionUnit.TransactionResult> result, ArrayList<String> messages) {
		for (DBTransactionUnit.TransactionResult r : result) {
			// Only the first failed result whose expected update did not happen produces this
			// message. Every other failure falls through to the inherited handling.
			if (!r.transactionSucceeded() && r.getExpectedResult() != null && r.expectedUpdateFailed()) {
				messages.add(CTX.getString(R.string.cannotSaveUnassigned));
				return;
			}
		}
		super.dbErrorHandler(result, messages);

	}

}
