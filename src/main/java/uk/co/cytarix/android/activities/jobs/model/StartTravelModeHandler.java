/*
 * Validates and saves the start of travel for a job session. setValidation registers three checks
 * that read the form's StartTravelStateData when they run. The two ETA checks are skipped when
 * allowUpdateEta is set, and the departure check only warns. getDBTransaction builds a composite
 * of one insert into job transactions and two updates, to sessions and to session info, both keyed
 * by job and session ID. postTransaction stores the departure time and start mileage in settings.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;
import android.util.Log;

import java.util.Date;
import java.util.List;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.activities.jobs.StartTravel;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class StartTravelModeHandler extends ModeHandler {

	private static final String TAG = StartTravelModeHandler.class.getSimpleName();
	/**
	 * Loaded once when the class initialises; the three checks below use indices 0, 1 and 2, so
	 * the string array must hold at least three entries.
	 */
	private static String[] MESSAGES = CTX.getResources().getStringArray(R.array.startTravelErrorMessages);

	
	@Override
	public void setValidation(final FormValidator validator) {
		final SessionStateActivity.SessionStateFormData formData = validator.getFormData();
		final StartTravel.StartTravelStateData data = (StartTravel.StartTravelStateData)formData.getSessionData();
		
		/* ETA before now */
		validator.add(new ValidationTask() {
			@Override
			public FormValidationStatus validate(List<String> messages) {
				// With allowUpdateEta set, the saved ETA is the departure time (see
				// getDBTransaction), so the entered ETA is not checked.
				if (data.allowUpdateEta)
					return FormValidationStatus.CLEAN; 
				
				LocalDateTime now = LocalDateTime.now();
				Log.d(TAG, "now :" + now.toDate() + " ETA:" + data.etaDate.toDate());
				// The test is strict: with now at 10:00, an ETA of 09:30 is an error but an ETA of
				// exactly 10:00 passes.
				if (data.etaDate.isBefore(now)) {
					messages.add(MESSAGES[0]); //NON-NLS
					return FormValidationStatus.ERRORS;
				}
				return FormValidationStatus.CLEAN;
			}
		});
			
		/* ETA before departure*/
		validator.add(new ValidationTask() {
			@Override
			public FormValidationStatus validate(List<String> messages) {
				
				if (data.allowUpdateEta)
					return FormValidationStatus.CLEAN; 
				
				// An ETA equal to the departure time passes; only a strictly earlier ETA fails.
				if (data.etaDate.isBefore(data.departureDate)) {
					messages.add(MESSAGES[1]); //NON-NLS
					return FormValidationStatus.ERRORS;
				}
				return FormValidationStatus.CLEAN;
			}
		});
		
		/* Departure time earlier than 15 mins ago */
		validator.add(new ValidationTask() {
			@Override
			public FormValidationStatus validate(List<String> messages) {
				// With now at 10:00 the cut-off is 09:45, so a departure at 09:40 warns and one at
				// 09:45 does not; this check yields WARNINGS, never ERRORS.
				LocalDateTime goBackTime = LocalDateTime.now().minusMinutes(15);
				LocalDateTime departed = data.departureDate;
				final boolean itsPast = departed.isBefore(goBackTime);
				if (itsPast) {
					messages.add(MESSAGES[2]); //NON-NLS
					return FormValidationStatus.WARNINGS;
				}
				
				return FormValidationStatus.CLEAN;
			}
		});
	}
	
	@Override
	public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {

		SessionsTableBean sessionBean = formData.getSessionBean();
		StartTravel.StartTravelStateData data = (StartTravel.StartTravelStateData)formData.getSessionData();

		ContentValues transaction = new ContentValues();
		transaction.put("JobID", sessionBean.getJobID());
		transaction.put("SessionID", sessionBean.getSessionId());
		ContentValues sessionInfo = new ContentValues();

		// Status and ETA must be set on the bean before getContentValues is called for the
		// sessions update, so that update carries ENROUTE and the chosen ETA.
		sessionBean.setStatus(SessionStatus.ENROUTE);
		/* Get the new ETA date depending on the state of the check box */
		sessionBean.setArrivalTimeEstimated(data.allowUpdateEta ? data.departureDate : data.etaDate);

		/* Session details */
		transaction.put("ArrivalTimeEstimated", sessionBean.getArrivalTimeEstimated().toString(DateUtility.INTERNAL_DATE_FORMAT));
		transaction.put("DepartureTime", data.departureDate.toString(DateUtility.INTERNAL_DATE_FORMAT));
		transaction.put("AllowUpdateETA", data.allowUpdateEta);

		/* Sync details*/
		transaction.put("Timestamp", new Date().getTime());
		// Identifies this row in the job transactions table as a start-travel entry.
		transaction.put("TransTypeID", JobTransactionType.STARTTRAVEL.getCode());

		/* Update SessionInfo */
		sessionInfo.put("VisitDate", DateUtility.stripTime(data.etaDate).toString(DateUtility.INTERNAL_DATE_FORMAT));

		// Job ID then session ID, shared by both updates so they touch the same session's rows.
		String[] whereArgs = LangUtils.getAsStringArray(sessionBean.getJobID(), sessionBean.getSessionId());

		DBTransactionUnit tx1 = new InsertTransaction(DBTable.JOB_TRANSACTIONS.getTableName(), transaction, 3);
		DBTransactionUnit tx2 = new UpdateTransaction(DBTable.SESSIONS.getTableName(), sessionBean.getContentValues(), JOB_SESSION_WHERE, whereArgs, DBTransaction.SINGLE_UPDATE, 3);
		DBTransactionUnit tx3 = new UpdateTransaction(DBTable.SESSION_INFO.getTableName(), sessionInfo, JOB_SESSION_WHERE, whereArgs, DBTransaction.SINGLE_UPDATE, 3);

		// The three units are appended in this order to the composite that prepareTransaction
		// supplies.
		CompositeDBTransaction result = prepareTransaction();
		result.addElement(tx1);
		result.addElement(tx2);
		result.addElement(tx3);
		return result;
	}

	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData) {
		StartTravel.StartTravelStateData data = (StartTravel.StartTravelStateData)formData.getSessionData();
		// Runs after the transaction, so the settings record the departure and mileage that were
		// just saved for the session.
		SettingsTableManager.setDepartureTime(DateUtility.getInternalDate(data.departureDate));
		SettingsTableManager.setStartMileage(data.startMileage);
	}

	
}
