/*
 * Validates and saves a customer's completion of a job visit. setValidation registers two checks
 * on the shared sign-off state: the session status must not come before ALLOC, and, when
 * timesheets are used, the visit must not overlap another session. getDBTransaction then builds
 * one composite transaction. For multi-equipment jobs it first uses up van stock for the parts and
 * deletes their serial items. It then inserts a COMPLETE job transaction and updates the session's
 * status. postTransaction records a jobs sync event, and dbErrorHandler turns a failed expected
 * update into the "cannot save unassigned" message before falling back to the base handler.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.Interval;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.CustomerSignOff;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipPartTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNosTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockSerialItemsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class CustCompletionModeHandler extends ModeHandler {
	
	protected static final String TAG = CustCompletionModeHandler.class.getSimpleName();
	/**
	 * Loaded from custCompleteMessages. Index 0 is the status error, and index 1 is a format
	 * string that takes the overlapping job ID, its start time and its end time.
	 */
	private String[] messageList;

	public CustCompletionModeHandler() {
		dbFinishRequired = true;
		messageList = CTX.getResources().getStringArray(R.array.custCompleteMessages);
	}
	
	@Override
	public void setValidation(FormValidator validator) {
		final SessionStateActivity.SessionStateFormData formData = validator.getFormData();
		final CustomerSignOff.CustSignOffStateData stateData = (CustomerSignOff.CustSignOffStateData) formData.getSessionData();
		
		//check that the visit is allocated/en route/arrived
		validator.add(new ValidationTask() {
			@Override
			public FormValidationStatus validate(List<String> messages) {
				Log.d(TAG, "Doing Customer Completion validation");
				// compareTo on an enum compares declaration order, so any status declared before
				// ALLOC fails this check and blocks the save.
				if (stateData.session.getSessionStatus().compareTo(SessionStatus.ALLOC) < 0) {
					messages.add(messageList[0]);
					return FormValidationStatus.ERRORS;
				} else {
					return FormValidationStatus.CLEAN;
				}
			}
		});
		
		// check visit date ranges do not overlap with any other
		validator.add(new ValidationTask() {

			@Override
			public FormValidationStatus validate(List<String> messages) {
				// The overlap check runs only when the state says timesheets are in use; otherwise
				// this task always returns CLEAN.
				if (stateData.useTimesheets) {
					SessionInfoTableBean tempSessionInfoBean = stateData.sessionInfo;
					Log.d(TAG, "state visit date = " + tempSessionInfoBean);
					Log.d(TAG, "Calling check session overlap from CustCompletModeHandler");
					ArrayList<SessionInfoTableBean> overlaps = SessionInfoTableBean.getOverlappingSessions(tempSessionInfoBean);
					// Only the first overlapping session is reported, even when several overlap.
					if (overlaps.size() > 0) {
		                SessionInfoTableBean overlap = overlaps.get(0);
		                Interval visit = overlap.getVisitDateRange();
		                // The start and end times of the overlapping visit are formatted with
		                // SIMPLE_TIME_FORMAT to fill the message.
		                String msg = String.format(messageList[1], overlap.getJobID(), visit.getStart().toString(DateUtility.SIMPLE_TIME_FORMAT), visit.getEnd().toString(DateUtility.SIMPLE_TIME_FORMAT));
		                messages.add(msg);
		                return FormValidationStatus.ERRORS;
		            } 
				}
				return FormValidationStatus.CLEAN;
			}
		});
	}

	@Override
	public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
		SessionsTableBean sessionBean = formData.getSessionBean();
		CustomerSignOff.CustSignOffStateData stateData = (CustomerSignOff.CustSignOffStateData) formData.getSessionData();
		JobInfoTableBean jobInfoBean = stateData.jobInfo;
		// The arguments are the job ID then the session ID; they are used for the session update
		// at the end of this method.
		String[] whereArgs = LangUtils.getAsStringArray(
				sessionBean.getJobID(), sessionBean.getSessionId());
		DBTransactionUnit tx;
		
		CompositeDBTransaction result = prepareTransaction();
		
		// get the parts that have allocated stock, and deallocate them
		StockLinesTableBean line;
		if (jobInfoBean.isMultiEquip()) {
			List<JobEquipPartTableBean> jobEquipParts = JobEquipPartTableBean.getEquipmentPartsForDone(
					sessionBean.getJobID(), sessionBean.getSessionId());
			for (JobEquipPartTableBean jobEquipPart : jobEquipParts) {
				// The same line variable is used by the serial-item deletes below, whether or not
				// it is van stock.
				line = jobEquipPart.part.getStockLine();

				//Only decrement van stock
				if (line.isVanStock()){
					Log.d(TAG, "Updating qty for part "
							+ jobEquipPart.getPartID() + ", curr qty = "
							+ jobEquipPart.getQty());
					// Applies the part's quantity to the in-memory stock line, so that its content
					// values carry the new quantity into the update that follows.
					line.use(jobEquipPart.getQty());
					tx = new UpdateTransaction(StockLinesTableBean.TABLE,
							line.getContentValues(),
							StockLinesTableBean.STOCK_WHERE,
							LangUtils.getAsStringArray(
									line.getStockHeaderID(), line
											.getStockState().getId()),
											DBTransaction.SINGLE_UPDATE);
					result.addElement(tx);
				}

				// Serial numbers are looked up by job ID and part ID for every part, not only
				// van-stock parts.
				for (SerialNosTableBean stockSerialItem : SerialNosTableBean.getSerialNumbers(jobInfoBean.getJobID(), jobEquipPart.getPartID())){
					// Each delete matches the stock line's header ID and stock state, plus one
					// serial number, with the values written directly into the where clause.
					tx = new DeleteTransaction(StockSerialItemsTableBean.TABLE, String.format(" StockHeaderID = '%1$s' AND StockState = '%2$s' AND SerialNo = '%3$s' ",line.getStockHeaderID(), line.getStockState().getId(), stockSerialItem.getSerialNo()), null, null);
					result.addElement(tx);
				}
			}
		}
		
		// store completed transaction
		ContentValues transaction = new ContentValues();
		transaction.put("JobID", sessionBean.getJobID());
		transaction.put("SessionID", sessionBean.getSessionId());
		transaction.put("TransTypeID", JobTransactionType.COMPLETE.getCode());
		transaction.put("JobFinished", stateData.finished);
		// Epoch milliseconds at the moment the transaction is built, not when it is committed.
		transaction.put("Timestamp", new Date().getTime());
		transaction.put("ArrivalTimeEstimated", "Null");
		tx = new InsertTransaction(DBTable.JOB_TRANSACTIONS
				.getTableName(), transaction, 3);
		result.addElement(tx);

		// update job session
		sessionBean.setStatus(
				(SettingsTableManager.isCompletedVisitChangeAllowed() &&  stateData.detailsRequired)
				? SessionStatus.DETAILSREQ
				: SessionStatus.COMPLETE);
		// The bean's status was set just above: DETAILSREQ only when the settings allow completed
		// visits to change and the state says details are required, otherwise COMPLETE. Its
		// content values carry that status into this update.
		tx = new UpdateTransaction(DBTable.SESSIONS.getTableName(),
				sessionBean.getContentValues(), JOB_SESSION_WHERE, whereArgs,
				DBTransaction.SINGLE_UPDATE, 3);
		// The transaction holds any stock updates and serial deletes, then the job transaction
		// insert, then the session update, in that order.
		result.addElement(tx);
		return result;
	}
	
	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData) {
		SyncStatus.JOBS.setSyncEventOccurred();
	}

	@Override
	public void dbErrorHandler(List<DBTransactionUnit.TransactionResult> results, ArrayList<String> messages) {
		for (DBTransactionUnit.TransactionResult result : results) {
			if (!result.transactionSucceeded()){
				// The first failed result whose expected update failed adds the unassigned message
				// and returns, so the base handler is skipped; otherwise the base handler handles
				// all results.
				if (result.getExpectedResult() != null && result.expectedUpdateFailed()){
					messages.add(CTX.getString(R.string.cannotSaveUnassigned));
					return;
				}
			}
		}
		super.dbErrorHandler(results, messages);
		
	}
	
	
}
