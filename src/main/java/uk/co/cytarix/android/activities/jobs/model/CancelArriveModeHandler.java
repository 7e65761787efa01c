/*
 * Handles cancelling an arrival on a job session. Its single validation task always returns CLEAN,
 * so this form never fails validation. getDBTransaction moves the session back to ALLOC and groups
 * three units. These are an insert of a CANCELARRIVE job transaction, an update of the session
 * row, and an insert of an outbox message carrying the user's text under a subject naming the job.
 * postTransaction clears the saved departure time.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.CancelArrive;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.DocumentType;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.enums.MessageType;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.messages.MessageRecipientGroupBean;
import uk.co.cytarix.android.tablebeans.messages.OutboxMessageBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class CancelArriveModeHandler extends ModeHandler {

	private static final String TAG = CancelArriveModeHandler.class
			.getSimpleName();

	@Override
	public void setValidation(final FormValidator validator) {
		validator.add(new ValidationTask() {
			@Override
			public FormValidationStatus validate(final List<String> messages) {
				return FormValidationStatus.CLEAN;
			}
		});
	}

	@Override
	public DBTransaction getDBTransaction(final SessionStateActivity.SessionStateFormData formData) {
		// Setup
		final SessionsTableBean sessionBean = formData.getSessionBean();
		// The job ID fills the arrivalCancelled string resource as its format argument.
		final String messageSubject = CTX.getString(
				R.string.arrivalCancelled, sessionBean.getJobID());
		final ContentValues transaction = new ContentValues();
		transaction.put("JobID", sessionBean.getJobID());
		transaction.put("SessionID", sessionBean.getSessionId());
		final CancelArrive.CancelArriveStateData cData = (CancelArrive.CancelArriveStateData) formData
				.getSessionData();

		// Populate current sessionBean (i.e. status change)
		sessionBean.setStatus(SessionStatus.ALLOC);

		// Populate Transaction
		transaction.put("TransTypeID", JobTransactionType.CANCELARRIVE.getCode());
		transaction.put("Timestamp", new Date().getTime());
		// One formatted timestamp serves as both created and sent time, and the message row is
		// stored already marked SENT.
		final String now = LocalDateTime.now().toString(
				DateUtility.INTERNAL_DATE_FORMAT);

		// Populate message
		final UUID id = UUID.randomUUID();
		// Each call gets a fresh random GUID, so two cancellations give two distinct messages.
		// MessageID stays null.
		final ContentValues message = new ContentValues();
		message.put("MessageGUID", id.toString());
		message.putNull("MessageID");
		message.put("Subject", messageSubject);
		message.put("Body", cData.message);
		message.put("CreatedTime", now);
		message.put("SentTime", now);
		message.put("Status", OutboxMessageBean.Status.SENT.code);
		message.put("DocTypeID", DocumentType.JOB.code);
		// The message is tied to the job through document type JOB and the job ID.
		message.put("DocumentID", sessionBean.getJobID());
		message.put("DeliveryReceipt", false);
		message.put("ReadReceipt", false);
		message.put("MessageTypeID", MessageType.ORIGINAL.code);
		final MessageRecipientGroupBean mrg = MessageRecipientGroupBean
				.getInstance(sessionBean.getRecipientGroupId());
		// When no recipient group is found for the session's group ID, the recipient columns are
		// left out of the row.
		if (mrg != null) {
			message.put("RecipientList", mrg.getRecipientGroup());
			message.put("RecipientIDs", mrg.getRecipientGroupID());
		}

		// Job and session IDs, in that order, are bound to JOB_SESSION_WHERE so the update touches
		// only this session's row.
		final String[] whereArgs = LangUtils.getAsStringArray(
				sessionBean.getJobID(), sessionBean.getSessionId());

		final DBTransactionUnit tx1 = new InsertTransaction(
				DBTable.JOB_TRANSACTIONS.getTableName(), transaction,
				3);
		// This unit is built after setStatus(ALLOC), so getContentValues carries the reverted
		// status. Reordering those two steps would save the old status.
		final DBTransactionUnit tx2 = new UpdateTransaction(
				DBTable.SESSIONS.getTableName(),
				sessionBean.getContentValues(), JOB_SESSION_WHERE, whereArgs,
				DBTransaction.SINGLE_UPDATE, 3);
		final DBTransactionUnit tx4 = new InsertTransaction(
				DBTable.OUTBOX_MESSAGE.getTableName(), message,
				3);
		final CompositeDBTransaction result = prepareTransaction();
		result.addElement(tx1);
		result.addElement(tx2);
		result.addElement(tx4);
		return result;
	}

	@Override
	public void postTransaction(final SessionStateActivity.SessionStateFormData formData) {
		// Reset departure
		SettingsTableManager.setDepartureTime("");
	}

}
