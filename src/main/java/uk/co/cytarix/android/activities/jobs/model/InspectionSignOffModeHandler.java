/*
 * Builds the validation rules and database transaction for the inspection sign-off step.
 * setValidation reads the session's inspection bean and acts only on pre-visit inspections. When
 * the customer is present, it registers tasks that require a customer signature name and a
 * customer signature. It always registers an engineer-signature task for a pre-visit inspection.
 * Each task adds a message from the custSignOffMessages array and returns ERRORS, or returns
 * CLEAN. getDBTransaction just returns the inherited prepared transaction, and postTransaction
 * does nothing.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.util.Log;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.Inspection;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;

public class InspectionSignOffModeHandler extends ModeHandler {
	private static final String TAG = InspectionSignOffModeHandler.class.getSimpleName();
	private String[] messageList;
	public InspectionSignOffModeHandler() {
		super();
		dbFinishRequired = true;
		// Loaded once per handler. The tasks below read indexes 0, 1 and 3, so the array needs at
		// least four entries.
		messageList = CTX.getResources().getStringArray(R.array.custSignOffMessages);		
	}
	@Override
	public void setValidation(FormValidator validator) {
		SessionStateActivity.SessionStateFormData formData = (SessionStateActivity.SessionStateFormData)validator.getFormData();
		final Inspection.InspectionState stateData = (Inspection.InspectionState)formData.getSessionData();
		// The customer counts as present when the bean's customer-not-present flag is false.
		boolean custPresent = BooleanUtils.negate(stateData.inspectionBean.getCustomerNotPresent());
		boolean upFrontInspection = stateData.inspectionBean.isPreVisit();
		Log.d(TAG,"Validation for inspection sign off");
		// Inspections that are not pre-visit get no tasks, so sign-off validation adds nothing for
		// them.
		if(upFrontInspection) {
			if(custPresent) {
				validator.add(new ValidationTask() {
					
					@Override
					public FormValidationStatus validate(List<String> messages) {
						if (StringUtils.isBlank(stateData.inspectionBean.getCustomerSignatureName())) {
							messages.add(messageList[0]);
							return FormValidationStatus.ERRORS;
						}
						return FormValidationStatus.CLEAN;
					}
				});
				validator.add(new ValidationTask() {
					
					@Override
					public FormValidationStatus validate(List<String> messages) {
						// A signature of zero or one byte counts as missing. For example, a
						// one-byte array fails with message 1.
						if (stateData.inspectionBean.getCustomerSignature().length <=1) {
							messages.add(messageList[1]);
							return FormValidationStatus.ERRORS;
						}
						return FormValidationStatus.CLEAN;
					}
				});
			} 
			// This is outside the customer-present test, so every pre-visit sign-off needs an
			// engineer signature.
			validator.add(new ValidationTask() {
				
				@Override
				public FormValidationStatus validate(List<String> messages) {
					if (stateData.inspectionBean.getEngineerSignature().length <=1) {
						messages.add(messageList[3]);
						return FormValidationStatus.ERRORS;
					}
					return FormValidationStatus.CLEAN;
				}
			});
		}
	}

	@Override
	public DBTransaction getDBTransaction(
			SessionStateActivity.SessionStateFormData formData) {
		CompositeDBTransaction result=prepareTransaction();		
		return(result);
	}

	@Override
	public void postTransaction(SessionStateActivity.SessionStateFormData formData) {

	}

}
