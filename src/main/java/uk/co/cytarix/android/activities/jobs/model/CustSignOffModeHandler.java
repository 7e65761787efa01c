/*
 * Validates and saves the customer sign-off screen for a visit. The checks depend on whether the
 * customer was present. If present, a signature name and a customer signature are required. A
 * missing order reference only warns, and only when an order number is required. An engineer
 * signature is always required. getDBTransaction updates session info and job info, and, when a
 * survey exists and is outstanding or the customer was absent, marks that inspection NOT_DONE
 * against this session.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.CustomerSignOff;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.enums.InspectionStatus;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class CustSignOffModeHandler extends ModeHandler {
		
	/**
	 * Loaded from custSignOffMessages; indexes 0 to 3 are the name, customer signature, order
	 * number and engineer signature messages.
	 */
	private String[] messageList;
	
	public CustSignOffModeHandler() {
		dbFinishRequired = true;
		messageList = CTX.getResources().getStringArray(R.array.custSignOffMessages);
	}

	@Override
	public void setValidation(final FormValidator validator) {
		final SessionStateActivity.SessionStateFormData formData = validator
				.getFormData();
		final CustomerSignOff.CustSignOffStateData stateData = (CustomerSignOff.CustSignOffStateData) formData
				.getSessionData();
		
		// Read once, when the tasks are set up, so the two checks below are registered or left out
		// at that point; a later change to the flag does not add or remove them.
		boolean custPresent = BooleanUtils.negate(stateData.sessionInfo.getCustomerNotPresent());
		
		if (custPresent) {
			//check that name is entered
			validator.add(new ValidationTask() {

				@Override
				public FormValidationStatus validate(List<String> messages) {
					if (StringUtils.isBlank(stateData.sessionInfo.getCustomerSignatureName())) {
						messages.add(messageList[0]);
						return FormValidationStatus.ERRORS;
					} else {
						return FormValidationStatus.CLEAN;
					} 
				}
			});
			
			//check that a customer sign is present
			validator.add(new ValidationTask() {

				@Override
				public FormValidationStatus validate(List<String> messages) {
					// A signature array of length 0 or 1 counts as missing.
					if (stateData.sessionInfo.getCustomerSignature().length <= 1) {
						messages.add(messageList[1]);
						return FormValidationStatus.ERRORS;
					} else {
						return FormValidationStatus.CLEAN;
					}    
				}
			});
		}
		//check that order no has been filled in
		validator.add(new ValidationTask() {

			@Override
			public FormValidationStatus validate(List<String> messages) {
				if(stateData.orderNumberRequired) {
					if(StringUtils.isBlank(stateData.jobInfo.getReference())) {
						messages.add(messageList[2]);
						// A missing reference returns WARNINGS rather than ERRORS, so it is
						// reported without being an error.
						return FormValidationStatus.WARNINGS;
					} else {
						return FormValidationStatus.CLEAN;
					}
				} else {
					return FormValidationStatus.CLEAN;
				}
			}
		});
		
		
		//check that an engineer sign is present
		validator.add(new ValidationTask() {

			@Override
			public FormValidationStatus validate(List<String> messages) {
				if (stateData.sessionInfo.getEngineerSignature().length <= 1) {
					messages.add(messageList[3]);
					return FormValidationStatus.ERRORS;
				} else {
					return FormValidationStatus.CLEAN;
				}
			}
		});
	}

	@Override
	public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
		formData.getSessionBean();
		CustomerSignOff.CustSignOffStateData stateData = (CustomerSignOff.CustSignOffStateData) formData
				.getSessionData();
		
		ContentValues sessionInfo = stateData.sessionInfo.getContentValues();
		ContentValues jobInfo = stateData.jobInfo.getContentValues();
		
		// The job and session IDs come from the session info bean and key both the session info
		// and job info updates.
		int jobId = stateData.sessionInfo.getJobID();
		int sessionId = stateData.sessionInfo.getSessionId();
		String[] whereArgs;
		DBTransactionUnit tx, jobInfoTx;
		CompositeDBTransaction result = prepareTransaction();

		// update session info with signatures, and job info
		whereArgs = LangUtils.getAsStringArray(jobId, sessionId);
		
		tx = new UpdateTransaction(DBTable.SESSION_INFO
				.getTableName(), sessionInfo, JOB_SESSION_WHERE,
				whereArgs, DBTransaction.SINGLE_UPDATE,
				3);
		// Job info is matched on job ID alone, so the update covers the whole job, not just this
		// session.
		jobInfoTx = new UpdateTransaction(DBTable.JOB_INFO
				.getTableName(), jobInfo, WHERE.JobId.clause,
				LangUtils.getAsStringArray(jobId),
				DBTransaction.SINGLE_UPDATE,
				3);
		
		result.addElement(tx);
		result.addElement(jobInfoTx);
		
		// The survey is changed only if it exists and is either still outstanding or the customer
		// was not present.
		if (stateData.survey != null
				&& (stateData.survey.isOutstanding() || stateData.getCustomerNotPresent())) {
			// Status, session ID and record state are set before getContentValues, so that the
			// inspection update carries them.
			stateData.survey.setStatus(InspectionStatus.NOT_DONE);
			stateData.survey.setSessionID(sessionId);
			stateData.survey.setRecordState(RecordState.UPDATED);
			ContentValues survey = stateData.survey.getContentValues();
			result.addElement(new UpdateTransaction(
					DBTable.INSPECTIONS.getTableName(), survey,
					WHERE.InspectId.clause, LangUtils.getAsStringArray(stateData.survey
							.getInspectID()), DBTransaction.SINGLE_UPDATE,
					3));
		}
		
		return result;
	}

	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData) {
		// Do nothing
	}
	
}
