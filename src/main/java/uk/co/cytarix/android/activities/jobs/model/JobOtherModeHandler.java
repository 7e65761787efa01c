/*
 * Validates and saves the equipment details recorded on a job session. setValidation checks the
 * equipment's make/model in one of two ways, depending on whether the settings allow a make/model
 * to be created, and getDBTransaction leaves the saving to the equipment object, which adds its
 * updates to the prepared composite transaction. A failed expected update is reported with a
 * single message.
 */
package uk.co.cytarix.android.activities.jobs.model;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.JobOther;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.ColumnNames;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class JobOtherModeHandler extends ModeHandler implements ColumnNames{


    public JobOtherModeHandler() {
        dbFinishRequired = true;
    }

    /** {@inheritDoc} */
    @Override
    public void setValidation(FormValidator v) {
        JobOther.JobOtherStateData sessionData = (JobOther.JobOtherStateData) v.getFormData().getSessionData();


        // The make/model is read once here, so the tasks check the object the equipment held when
        // validation was set up; a null make/model passes either task.
        final MakeModelTableBean makeModel = sessionData.jobInfo.getEquipment().getMakeModel();

        // When creation is allowed, an unclassified make/model fails first and an incomplete one
        // second, so at most one message is added per run.
        if (SettingsTableManager.canCreateMakeModel()) {
            v.add(new ValidationTask() {
                @Override
                public FormValidationStatus validate(List<String> messages) {
                    if (makeModel != null) {
                        if (!makeModel.getClassification().isComplete()) {
                            messages.add(CTX.getString(R.string.makeModelNotClassified));
                            return FormValidationStatus.ERRORS;
                        }
                        else if (makeModel.isIncomplete()) {
                            messages.add(CTX.getString(R.string.pleaseSelectMakeModel));
                            return FormValidationStatus.ERRORS;
                        }
                    }
                    return FormValidationStatus.CLEAN;
                }
            });

        } else {

            // When creation is not allowed, any make/model flagged as new is rejected, whatever
            // its classification.
            v.add(new ValidationTask() {
                @Override
                public FormValidationStatus validate(List<String> messages) {
                        if (makeModel != null && makeModel.isNew()) {
                            messages.add(CTX.getString(R.string.pleaseSelectMakeModel));
                            return FormValidationStatus.ERRORS;
                        }
                    return FormValidationStatus.CLEAN;
                }
            });
        }
    }


    /** {@inheritDoc} */
    @Override
    public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
        JobOther.JobOtherStateData sessionData = (JobOther.JobOtherStateData) formData.getSessionData();

        CompositeDBTransaction result = prepareTransaction();
        // A completed session saves nothing beyond the prepared transaction.
        if(formData.getSessionBean().isComplete()){
            return result;
        }

        // The equipment appends its own updates to result for this job and session, with null as
        // the second argument, and its return value is used as the transaction.
        return sessionData.jobInfo.getEquipment().addEquipmentUpdates(result, null, sessionData.jobInfo.getJobID(), formData.getSessionBean().getSessionId());
    }

    /** {@inheritDoc} */
    @Override
    public void dbErrorHandler(List<DBTransactionUnit.TransactionResult> results, ArrayList<String> messages) {
        for(DBTransactionUnit.TransactionResult r : results){
            // The first failed result with an unmet expected outcome adds only
            // cannotSaveUnassigned and stops; otherwise the base handler reports the errors.
            if(!r.transactionSucceeded() && r.getExpectedResult() != null && r.expectedUpdateFailed()){
                messages.add(CTX.getString(R.string.cannotSaveUnassigned));
                return;
            }
        }
        super.dbErrorHandler(results, messages);
    }

    /** {@inheritDoc} */
    @Override
    public void postTransaction(SessionStateActivity.SessionStateFormData data) {
        // no-op
    }
}
