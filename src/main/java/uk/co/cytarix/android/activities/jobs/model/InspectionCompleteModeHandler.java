/*
 * Checks and saves the sign-off of an inspection as completed. setValidation registers an error
 * check and then a warning check, both running an InspectionValidator over the inspection bean,
 * and then adds the parent's validation. getDBTransaction marks the bean completed for the current
 * session. It then writes all of the bean's content values to the inspections row with that
 * InspectID.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;
import android.util.Log;

import java.util.List;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.Inspection;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.InspectionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.validators.InspectionValidator;
import uk.co.cytarix.android.utilclasses.ValidationResult;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 * Mode handler for sign off of inspection Completed status.
 */
public class InspectionCompleteModeHandler extends
		InspectionSignOffModeHandler {

	private static final String TAG = InspectionCompleteModeHandler.class
			.getSimpleName();

	@Override
	public void setValidation(FormValidator validator) {
		SessionStateActivity.SessionStateFormData formData = validator.getFormData();
		final Inspection.InspectionState stateData = (Inspection.InspectionState) formData
				.getSessionData();
		// check errors
		validator.add(new ValidationTask() {
			public FormValidationStatus validate(List<String> messages) {
				// The validator is built for the ERRORS level, and only an error result fails the
				// task. Its results are joined into one message through ValidationResult.toString.
				InspectionValidator iv = new InspectionValidator(
						FormValidationStatus.ERRORS);
				stateData.inspectionBean.accept(iv);
				ValidationResult result = new ValidationResult();
				if (iv.getResult().isError()) {
					result.addAll(iv.getResult().getResults());
					messages.add(result.toString());
					return FormValidationStatus.ERRORS;
				}
				return FormValidationStatus.CLEAN;
			}
		});

		// check warnings
		validator.add(new ValidationTask() {
			public FormValidationStatus validate(List<String> messages) {
				// This check is registered after the error check, so under STOP_FIRST warnings are
				// reported only when no errors were found. A warning yields WARNINGS rather than
				// ERRORS.
				InspectionValidator iv = new InspectionValidator(
						FormValidationStatus.WARNINGS);
				stateData.inspectionBean.accept(iv);
				ValidationResult result = new ValidationResult();
				if (iv.getResult().isWarning()) {
					result.addAll(iv.getResult().getResults());
					messages.add(result.toString());
					return FormValidationStatus.WARNINGS;
				}
				return FormValidationStatus.CLEAN;
			}
		});
		// The parent's tasks are added last, so they run after both inspection checks.
		super.setValidation(validator);
	}

	@Override
	public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
		final Inspection.InspectionState stateData = (Inspection.InspectionState) formData
				.getSessionData();
		int sessionId = stateData.sessionInfo.getSessionId();

		// set the inspection sessionID and completed values
		InspectionsTableBean inspectionBean = stateData.inspectionBean;
		// This call must come before getContentValues, which reads the bean, so that the completed
		// session is part of the saved values.
		inspectionBean.setCompleted(sessionId);
		ContentValues values = stateData.inspectionBean.getContentValues();

		Log.d(TAG, "DBTask for inspection sign off");
		CompositeDBTransaction result = prepareTransaction();
		// The update is keyed only on InspectID, which is formatted into the clause, so no
		// where-arguments are passed.
		DBTransactionUnit tx = new UpdateTransaction(
				DBTable.INSPECTIONS.getTableName(), values, String.format(
						"InspectID = %s ", inspectionBean.getInspectID()),
				null, DBTransaction.SINGLE_UPDATE, 3);
		result.addElement(tx);
		return result;
	}

	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData) {
		// no op
	}

}
