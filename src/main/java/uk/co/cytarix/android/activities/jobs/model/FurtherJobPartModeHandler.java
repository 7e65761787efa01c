/*
 * Validates and saves a further part requested against a job session. Validation requires a
 * description and rejects a zero quantity. In add mode it also rejects a part whose stock header
 * is already recorded for the same job, session and equipment. getDBTransaction writes the part
 * row; in add mode the stock line's remote stock transaction is added first. dbErrorHandler maps
 * an update that missed its expected result to a specific message.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.activities.jobs.parts.JobPart;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.FurtherPartsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class FurtherJobPartModeHandler extends ModeHandler {
	/**
	 * Message texts come from resources: index 0 for a missing description, 1 for a duplicate part
	 * and 2 for a zero quantity.
	 */
	String[] messageList;

	public FurtherJobPartModeHandler() {
		dbFinishRequired = true;
		messageList = CTX.getResources().getStringArray(R.array.jobPartMessages);
	}

	@Override
	public void setValidation(FormValidator validator) {
		final SessionStateActivity.SessionStateFormData formData = validator.getFormData();
		final JobPart.JobPartStateData stateData = (JobPart.JobPartStateData) formData.getSessionData();

		validator.add(new ValidationTask() {
			public FormValidationStatus validate(List<String> messages) {
				// isEmpty does not strip, so a description made only of spaces passes this check.
				if (StringUtils.isEmpty(stateData.part.getDescription())) {
					messages.add(FurtherJobPartModeHandler.this.messageList[0]);
					return FormValidationStatus.ERRORS;
				}
				return FormValidationStatus.CLEAN;
			}
		});

		// The duplicate check is registered only when adding. An edit updates the very row this
		// lookup would find.
		if (JobPart.JobPartMode.ADD_FURTHER_PART.equals(stateData.mode))
			validator.add(new ValidationTask() {
				public FormValidationStatus validate(List<String> messages) {
					// A jobEquipId of zero or less is passed as null, so the lookup targets parts
					// that are not tied to equipment.
					SessionsTableBean session = formData.getSessionBean();
					// Ensure part does not already exist against session/job
					FurtherPartsTableBean existing = FurtherPartsTableBean.getInstance(session.getJobID(),
							session.getSessionId(), stateData.part.getStockLine().getStockHeaderID(),
							stateData.jobEquipId > 0 ? stateData.jobEquipId : null);
					if (existing != null) {
						messages.add(FurtherJobPartModeHandler.this.messageList[1]);
						return FormValidationStatus.ERRORS;
					}
					return FormValidationStatus.CLEAN;
				}
			});

		validator.add(new ValidationTask() {
			public FormValidationStatus validate(List<String> messages) {
				// Only a quantity exactly equal to zero is rejected here.
				if (BigInteger.ZERO.equals(stateData.qty)) {
					messages.add(FurtherJobPartModeHandler.this.messageList[2]);
					return FormValidationStatus.ERRORS;
				}
				return FormValidationStatus.CLEAN;
			}
		});

	}

	@Override
	public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {

		SessionsTableBean sessionBean = formData.getSessionBean();
		JobPart.JobPartStateData stateData = (JobPart.JobPartStateData) formData.getSessionData();

		ContentValues furtherPart = new ContentValues();
		CompositeDBTransaction result = prepareTransaction();
		AbstractBean.putValue("JobID", sessionBean.getJobID(), furtherPart);
		AbstractBean.putValue("SessionID", sessionBean.getSessionId(), furtherPart);
		AbstractBean.putValue("PartNo", stateData.part.getPartNo(), furtherPart);
		AbstractBean.putValue("Description", stateData.part.getDescription(), furtherPart);
		AbstractBean.putValue("StockHeaderID", stateData.part.getStockLine().getStockHeaderID(),
				furtherPart);
		AbstractBean.putValue("Qty", stateData.qty, furtherPart);
		AbstractBean.putValue("StockUnitID", stateData.part.getStockUnitID(), furtherPart);
		// Equipment is involved only for a positive jobEquipId. For example, 12 adds JobEquipID to
		// the values and makes the edit use it as a key, while 0 leaves it out.
		boolean isEquip = (stateData.jobEquipId.compareTo(NumberUtils.INTEGER_ZERO) > 0);

		if (isEquip)
			AbstractBean.putValue("JobEquipID", stateData.jobEquipId, furtherPart);

		DBTransactionUnit tx = null;
		String table = FurtherPartsTableBean.TABLE;

		// In add mode the remote stock transaction is added to the composite before the insert.
		if (JobPart.JobPartMode.ADD_FURTHER_PART.equals(stateData.mode)) {
			result.addElement(stateData.part.getStockLine().getRemoteStockTransaction());
			tx = new InsertTransaction(table, furtherPart, true);
		} else {
			String where = null;
			String[] whereArgs = null;
			// An edit matches the row by job, session, stock header and equipment, the same key
			// the duplicate check uses when adding.
			if (isEquip) {
				where = WHERE.and(WHERE.JobId, WHERE.SessionId, WHERE.StockHeaderId, WHERE.JobEquipId);
				whereArgs = LangUtils.getAsStringArray(sessionBean.getJobID(), sessionBean.getSessionId(),
						stateData.part.getStockLine().getStockHeaderID(), stateData.jobEquipId);
			} else {
				where = String.format(WHERE.and(WHERE.JobId, WHERE.SessionId, WHERE.StockHeaderId, WHERE.ColumnIsNull),
						"JobEquipID");
				// Without equipment, the clause formatted above tests JobEquipID for null instead
				// of binding it, so only three arguments follow.
				whereArgs = LangUtils.getAsStringArray(sessionBean.getJobID(), sessionBean.getSessionId(),
						stateData.part.getStockLine().getStockHeaderID());
			}

			tx = new UpdateTransaction(table, furtherPart, where, whereArgs, DBTransaction.SINGLE_UPDATE,
					3);
		}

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
			// message. Every other failure is passed to the inherited handler.
			if (!r.transactionSucceeded() && r.getExpectedResult() != null && r.expectedUpdateFailed()) {
				messages.add(CTX.getString(R.string.cannotSaveUnassigned));
				return;
			}
		}
		super.dbErrorHandler(result, messages);
	}
}
