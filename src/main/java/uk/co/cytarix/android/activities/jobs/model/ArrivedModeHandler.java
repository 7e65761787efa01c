/*
 * Turns an arrive-on-site form into database work for a job session. setValidation registers five
 * checks on the form's arrival data. Four are errors: arrival before the stored departure, travel
 * starting on an earlier day, mileage too large, and odometer below the saved start mileage. The
 * fifth is a warning for high mileage. getDBTransaction marks the session ONSITE and bundles a
 * job-transaction insert with updates to the session and session-info rows. postTransaction clears
 * the saved departure time and saves the arrival odometer reading as the start mileage, which the
 * odometer check reads on the next arrival.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;

import java.util.Date;
import java.util.List;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.ArriveOnSite;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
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

public class ArrivedModeHandler extends ModeHandler {

	/**
	 * Error texts come from the arriveErrorMessages resource array. The checks use indexes 0 to 4,
	 * so the array needs at least five entries, and entries 0 and 4 are String.format patterns.
	 */
	private static String[] MESSAGES = CTX.getApplicationContext()
			.getResources().getStringArray(R.array.arriveErrorMessages);

	@Override
	public void setValidation(final FormValidator validator) {
		// Some code common to all anonymous classes
		final SessionStateActivity.SessionStateFormData formData = validator.getFormData();

		// Error: Initial departure time
		validator.add(new ValidationTask() {
			@Override
			public FormValidationStatus validate(final List<String> messages) {
				FormValidationStatus val;
				final ArriveOnSite.ArriveOnSiteStateData data = (ArriveOnSite.ArriveOnSiteStateData) formData
						.getSessionData();
				// With no recorded departure time this check passes. Otherwise only an arrival
				// strictly before departure is an error, so equal times pass.
				if (data.departureDateTime != null
						&& data.arrivalDateTime.isBefore(data.departureDateTime)) {
					messages.add(String.format(MESSAGES[0],
							data.departureDateTime
									.toString(DateUtility.DISPLAY_DATE_TIME_FORMAT)));
					val = FormValidationStatus.ERRORS;
				} else {
					val = FormValidationStatus.CLEAN;
				}
				return val;
			}
		});

		// Error: Arrived next day
		validator.add(new ValidationTask() {
			@Override
			public FormValidationStatus validate(final List<String> messages) {
				FormValidationStatus val;
				final ArriveOnSite.ArriveOnSiteStateData data = (ArriveOnSite.ArriveOnSiteStateData) formData
						.getSessionData();
				// Travel start is arrival minus travel time. For example, arrival 00:30 with 01:00
				// of travel gives 23:30 on the previous day, so the dates differ and the arrival
				// is rejected.
				final LocalDateTime startTime = data.arrivalDateTime
						.minus(data.travelTime);
				if (!startTime.toLocalDate().equals(
						data.arrivalDateTime.toLocalDate())) {
					messages.add(MESSAGES[1]);
					val = FormValidationStatus.ERRORS;
				} else {
					val = FormValidationStatus.CLEAN;
				}
				return val;
			}
		});

		// Error: Miles too Big!
		validator.add(new ValidationTask() {
			@Override
			public FormValidationStatus validate(final List<String> messages) {
				FormValidationStatus val;
				final ArriveOnSite.ArriveOnSiteStateData data = (ArriveOnSite.ArriveOnSiteStateData) formData
						.getSessionData();
				// Anything above 32767, the largest short value, is rejected. A value of 40000
				// fails here and also exceeds the 500-mile warning threshold below.
				if (data.milesTravelled.intValue() > Short.MAX_VALUE) {
					messages.add(MESSAGES[2]);
					val = FormValidationStatus.ERRORS;
				} else {
					val = FormValidationStatus.CLEAN;
				}
				return val;
			}
		});

		// Error: Mileage < Home Mileage
		validator.add(new ValidationTask() {
			@Override
			public FormValidationStatus validate(final List<String> messages) {
				FormValidationStatus val;
				final ArriveOnSite.ArriveOnSiteStateData data = (ArriveOnSite.ArriveOnSiteStateData) formData
						.getSessionData();
				// postTransaction writes this start mileage after each arrival, so each odometer
				// reading must be at least the last arrival's reading. The message appends that
				// number.
				final int mileage = SettingsTableManager.getStartMileage();
				if (data.arrivalMileage.intValue() < mileage) {
					messages.add(MESSAGES[3] + mileage);
					val = FormValidationStatus.ERRORS;
				} else {
					val = FormValidationStatus.CLEAN;
				}
				return val;
			}
		});

		// Warning: Suspiciously high mileage
		validator.add(new ValidationTask() {
			@Override
			public FormValidationStatus validate(final List<String> messages) {
				FormValidationStatus val;
				final ArriveOnSite.ArriveOnSiteStateData data = (ArriveOnSite.ArriveOnSiteStateData) formData
						.getSessionData();
				// Values from 501 upward only warn, giving WARNINGS rather than ERRORS.
				if (data.milesTravelled.intValue() > 500) {
					messages.add(String.format(MESSAGES[4],
							data.milesTravelled));
					val = FormValidationStatus.WARNINGS;
				} else {
					val = FormValidationStatus.CLEAN;
				}
				return val;
			}
		});
	}

	@Override
	public DBTransaction getDBTransaction(final SessionStateActivity.SessionStateFormData formData) {
		// Init
		final SessionsTableBean sessionBean = formData.getSessionBean();
		final ContentValues transaction = new ContentValues();
		transaction.put("JobID", sessionBean.getJobID());
		transaction.put("SessionID", sessionBean.getSessionId());
		final ContentValues sessionInfo = new ContentValues();
		final ArriveOnSite.ArriveOnSiteStateData data = (ArriveOnSite.ArriveOnSiteStateData) formData
				.getSessionData();
		final LocalDateTime arrival = data.arrivalDateTime;

		// Populate current sessionBean (i.e. status change)
		sessionBean.setStatus(SessionStatus.ONSITE);

		// Populate Transaction
		transaction.put("TransTypeID", JobTransactionType.ARRIVED.getCode());
		// Holds the epoch milliseconds of the moment the transaction is built, not the arrival
		// time, which goes in the next field.
		transaction.put("Timestamp", new Date().getTime());
		transaction.put("ArrivalTimeEstimated",
				arrival.toString(DateUtility.INTERNAL_DATE_FORMAT));

		// Populate SessionInfo (Arrival)
		sessionInfo.put("VisitDate", DateUtility.stripTime(arrival).toString(
				DateUtility.INTERNAL_DATE_FORMAT));
		sessionInfo.put("TimeOn1", DateUtility.getInternalTime(arrival.toLocalTime()));
		// The later on/off times are cleared, so the session-info row holds only this arrival as
		// its first time on site.
		sessionInfo.putNull("TimeOff1");
		sessionInfo.putNull("TimeOn2");
		sessionInfo.putNull("TimeOff2");
		sessionInfo.put("TravelTime1Actual",
				DateUtility.getInternalTime(data.travelTime));
		sessionInfo.put("MileageActual", data.milesTravelled);

		// Job and session IDs, in that order, are bound to JOB_SESSION_WHERE in both updates so
		// they touch only this session's rows.
		final String[] whereArgs = LangUtils.getAsStringArray(
				sessionBean.getJobID(), sessionBean.getSessionId());

		final DBTransactionUnit tx1 = new InsertTransaction(
				DBTable.JOB_TRANSACTIONS.getTableName(), transaction,
				3);
		// This unit is built after the bean's status was set to ONSITE, so getContentValues
		// carries the new status. Moving the setStatus call below this line would save the old
		// status.
		final DBTransactionUnit tx2 = new UpdateTransaction(
				DBTable.SESSIONS.getTableName(),
				sessionBean.getContentValues(), JOB_SESSION_WHERE, whereArgs,
				DBTransaction.SINGLE_UPDATE, 3);
		final DBTransactionUnit tx3 = new UpdateTransaction(
				DBTable.SESSION_INFO.getTableName(), sessionInfo,
				JOB_SESSION_WHERE, whereArgs, DBTransaction.SINGLE_UPDATE,
				3);
		// The units are added in order: transaction insert, session update, session-info update.
		final CompositeDBTransaction result = prepareTransaction();
		result.addElement(tx1);
		result.addElement(tx2);
		result.addElement(tx3);

		return result;
	}

	@Override
	public void postTransaction(final SessionStateActivity.SessionStateFormData formData) {
		final ArriveOnSite.ArriveOnSiteStateData data = (ArriveOnSite.ArriveOnSiteStateData) formData
				.getSessionData();
		// Reset departure
		SettingsTableManager.setDepartureTime("");
		// Save for next time
		SettingsTableManager.setStartMileage(data.arrivalMileage);
	}
}
