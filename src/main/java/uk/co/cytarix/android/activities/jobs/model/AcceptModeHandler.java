/*
 * Handles the accept step of a job session. Validation registers a task that rejects an estimated
 * arrival time earlier than the current time. getDBTransaction builds one composite transaction
 * with three parts. It inserts an ACCEPT row into the job transactions table. It then rewrites the
 * session row with status ALLOC. Finally it resets the session info times around the estimated
 * arrival. postTransaction does nothing for this mode.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Date;
import java.util.List;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class AcceptModeHandler extends ModeHandler {

	private static final String TAG = AcceptModeHandler.class.getSimpleName();
	
	@Override
	public void setValidation(FormValidator validator) {
		// Captured as final for the anonymous task. The estimated arrival is read when validation
		// runs, not when the task is registered.
		final SessionStateActivity.SessionStateFormData formData = validator.getFormData();
		
		validator.add(new ValidationTask() {

			@Override
			public FormValidationStatus validate(List<String> messages) {

				LocalDateTime now = LocalDateTime.now();
				LocalDateTime eta = formData.getSessionBean().getArrivalTimeEstimated();
				Log.d(TAG, "now :" + now.toDate() + " ETA:" +eta.toDate());
				// Only an estimate strictly before now fails. For example, now 10:00 and estimate
				// 09:45 adds etaPast and returns ERRORS, while an estimate equal to now passes.
				if (eta.isBefore(now)) {
					messages.add(CTX.getString(R.string.etaPast));
					return FormValidationStatus.ERRORS;
				}
				return FormValidationStatus.CLEAN;
			}
			
		});
		
	}

	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData) {
	}

	@Override
	public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {

		SessionsTableBean sessionBean = formData.getSessionBean();
		ContentValues transaction  = new ContentValues();

		transaction.put("JobID", sessionBean.getJobID());
		transaction.put("SessionID", sessionBean.getSessionId());

		
		ContentValues sessionInfo = new ContentValues();
		LocalDateTime eta = sessionBean.getArrivalTimeEstimated();
		// The status is set on the in-memory bean before getContentValues is called for the
		// session update. Because of this order, the written row carries ALLOC.
		sessionBean.setStatus(SessionStatus.ALLOC);
		
		transaction.put("TransTypeID", JobTransactionType.ACCEPT.getCode());
		transaction.put("ArrivalTimeEstimated", eta.toString(DateUtility.INTERNAL_DATE_FORMAT));
		transaction.put("Timestamp", new Date().getTime());

		// The estimate is split into two parts. Its time goes to TimeOn1 and its date, with the
		// time stripped, goes to VisitDate. The other on/off slots are nulled, so earlier times
		// are cleared.
		sessionInfo.put("TimeOn1", DateUtility.getInternalTime(eta.toLocalTime()));
		sessionInfo.putNull("TimeOff1");
		sessionInfo.putNull("TimeOn2");
		sessionInfo.putNull("TimeOff2");
		sessionInfo.put("VisitDate", DateUtility.stripTime(eta).toString(DateUtility.INTERNAL_DATE_FORMAT));
		
		// The same job and session ID arguments select the row in both updates.
		String[] whereArgs = LangUtils.getAsStringArray(sessionBean.getJobID(), sessionBean.getSessionId());

		DBTransactionUnit tx1 = new InsertTransaction(DBTable.JOB_TRANSACTIONS.getTableName(),
				transaction, SQLiteDatabase.CONFLICT_FAIL);
		DBTransactionUnit tx2 = new UpdateTransaction(DBTable.SESSIONS.getTableName(), sessionBean.getContentValues(), 
				JOB_SESSION_WHERE, whereArgs, DBTransaction.SINGLE_UPDATE, SQLiteDatabase.CONFLICT_FAIL);
		DBTransactionUnit tx3 = new UpdateTransaction(DBTable.SESSION_INFO.getTableName(),
				sessionInfo, JOB_SESSION_WHERE, whereArgs, DBTransaction.SINGLE_UPDATE, SQLiteDatabase.CONFLICT_FAIL);
		
		// The units are appended to the base class's prepared transaction in this order: insert,
		// session update, session info update. Each unit uses CONFLICT_FAIL.
		CompositeDBTransaction result = prepareTransaction();
		result.addElement(tx1);
		result.addElement(tx2);
		result.addElement(tx3);
		
		return result;
	}
}
