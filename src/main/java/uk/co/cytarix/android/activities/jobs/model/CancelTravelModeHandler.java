/*
 * Handles cancelling travel to a job, with a new estimated arrival time given on the form.
 * Validation rejects an ETA earlier than the current time. getDBTransaction sets the session back
 * to ALLOC with the new ETA. It then groups four units: a CANCELTRAVEL job-transaction insert
 * recording that ETA, updates to the session and session-info rows, and an outbox message with the
 * user's text. postTransaction clears the saved departure time.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;
import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.CancelTravel;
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

public class CancelTravelModeHandler extends ModeHandler {

	private static final String TAG = CancelTravelModeHandler.class
			.getSimpleName();

	@Override
	public void setValidation(final FormValidator validator) {
		// Some code common to all anonymous classes
		final SessionStateActivity.SessionStateFormData formData = validator.getFormData();

		validator.add(new ValidationTask() {
			@Override
			public FormValidationStatus validate(final List<String> messages) {
				FormValidationStatus val;

				// The form's ETA must be non-null, since the log line dereferences it before
				// the comparison.
				final LocalDateTime now = LocalDateTime.now();
				final LocalDateTime eta = ((CancelTravel.CancelTravelStateData) formData
						.getSessionData()).etaDate;
				Log.d(TAG, "now :" + now.toDate() + " ETA:" + eta.toDate());

				// Only an ETA strictly earlier than the moment read above fails. For example, an
				// ETA one minute ahead passes.
				if (eta.isBefore(now)) {
					messages.add(CTX.getString(R.string.etaPast));
					val = FormValidationStatus.ERRORS;
				} else {
					val = FormValidationStatus.CLEAN;
				}

				return val;
			}
		});
	}

	@Override
	public DBTransaction getDBTransaction(final SessionStateActivity.SessionStateFormData formData) {
		// Setup
		final SessionsTableBean sessionBean = formData.getSessionBean();
		final String messageSubject = CTX.getString(R.string.cancelled,
				sessionBean.getJobID());
		final ContentValues transaction = new ContentValues();
		transaction.put("JobID", sessionBean.getJobID());
		transaction.put("SessionID", sessionBean.getSessionId());
		final ContentValues sessionInfo = new ContentValues();
		final CancelTravel.CancelTravelStateData cData = (CancelTravel.CancelTravelStateData) formData
				.getSessionData();

		// Populate current sessionBean (i.e. status change)
		sessionBean.setStatus(SessionStatus.ALLOC);
		// Status and ETA both go onto the bean before getContentValues is read for the sessions
		// update below, so that update carries both.
		sessionBean.setArrivalTimeEstimated(cData.etaDate);

		// Populate Transaction
		transaction.put("TransTypeID", JobTransactionType.CANCELTRAVEL.getCode());
		transaction.put("Timestamp", new Date().getTime());
		// The same ETA is stored three ways: as a full date-time here, on the session bean, and as
		// a date-only VisitDate in session info.
		transaction.put("ArrivalTimeEstimated",
				cData.etaDate.toString(DateUtility.INTERNAL_DATE_FORMAT));

		// Populate SessionInfo (ETA)
		sessionInfo.put("VisitDate", DateUtility.stripTime(cData.etaDate).toString(
				DateUtility.INTERNAL_DATE_FORMAT));

		// Populate message
		final String now = LocalDateTime.now().toString(
				DateUtility.INTERNAL_DATE_FORMAT);
		// One formatted "now" fills both created and sent time, and each call gets a fresh random
		// GUID. The message row is stored already marked SENT.
		final UUID id = UUID.randomUUID();
		final ContentValues message = new ContentValues();
		message.put("MessageGUID", id.toString());
		message.putNull("MessageID");
		message.put("Subject", messageSubject);
		message.put("Body", cData.message);
		message.put("CreatedTime", now);
		message.put("SentTime", now);
		message.put("Status", OutboxMessageBean.Status.SENT.code);
		message.put("DocTypeID", DocumentType.JOB.code);
		message.put("DocumentID", sessionBean.getJobID());
		message.put("DeliveryReceipt", false);
		message.put("ReadReceipt", false);
		message.put("MessageTypeID", MessageType.ORIGINAL.code);
		final MessageRecipientGroupBean mrg = MessageRecipientGroupBean
				.getInstance(sessionBean.getRecipientGroupId());
		// Without a recipient group for the session's group ID, the recipient columns are left out
		// of the message row.
		if (mrg != null) {
			message.put("RecipientList", mrg.getRecipientGroup());
			message.put("RecipientIDs", mrg.getRecipientGroupID());
		}

		// Job and session IDs, in that order, are bound to JOB_SESSION_WHERE in both updates.
		final String[] whereArgs = LangUtils.getAsStringArray(
				sessionBean.getJobID(), sessionBean.getSessionId());

		final DBTransactionUnit tx1 = new InsertTransaction(
				DBTable.JOB_TRANSACTIONS.getTableName(), transaction,
				3);
		final DBTransactionUnit tx2 = new UpdateTransaction(
				DBTable.SESSIONS.getTableName(),
				sessionBean.getContentValues(), JOB_SESSION_WHERE, whereArgs,
				DBTransaction.SINGLE_UPDATE, 3);
		// Session info is given only the VisitDate column here.
		final DBTransactionUnit tx3 = new UpdateTransaction(
				DBTable.SESSION_INFO.getTableName(), sessionInfo,
				JOB_SESSION_WHERE, whereArgs, DBTransaction.SINGLE_UPDATE,
				3);
		final DBTransactionUnit tx4 = new InsertTransaction(
				DBTable.OUTBOX_MESSAGE.getTableName(), message,
				3);
		// The units are added in order: transaction insert, session update, session-info update,
		// message insert.
		final CompositeDBTransaction result = prepareTransaction();
		result.addElement(tx1);
		result.addElement(tx2);
		result.addElement(tx3);
		result.addElement(tx4);
		return result;
	}

	@Override
	public void postTransaction(final SessionStateActivity.SessionStateFormData formData) {
		// Reset departure
		SettingsTableManager.setDepartureTime("");
	}

}
