/*
 * Validates and saves one miscellaneous item line on a job session. setValidation registers two
 * tasks that strip the description in place, then reject it if blank or longer than 255
 * characters; getDBTransaction stamps the item's modified time and record state, then wraps either
 * an insert under a fresh local id or an update by misc id in the prepared composite transaction.
 * dbErrorHandler turns a failed expected update into a single message.
 */
package uk.co.cytarix.android.activities.jobs.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.JobMisc;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class JobMiscModeHandler extends ModeHandler {

    /**
     * Messages from R.array.jobMiscMessages; indexes 1 and 2 are used, so the array needs at least
     * three entries.
     */
    private String[] messageList;

    public JobMiscModeHandler() {
        super();
        this.dbFinishRequired = true;
        this.messageList = CTX.getResources().getStringArray(R.array.jobMiscMessages);
    }

    /** {@inheritDoc} */
    @Override
    public void setValidation(FormValidator v) {
        final SessionStateActivity.SessionStateFormData formData = v.getFormData();
        final JobMisc.JobMiscStateData stateData = (JobMisc.JobMiscStateData) formData.getSessionData();

        v.add(new ValidationTask() {
            @Override
            public FormValidationStatus validate(List<String> messages) {
                // Stripping writes the trimmed text back onto the bean, so the saved description
                // is the trimmed one; a null description stays null and counts as blank.
                stateData.misc.setDescription(StringUtils.strip(stateData.misc.getDescription()));

                if(StringUtils.isBlank(stateData.misc.getDescription())) {
                    messages.add(messageList[2]);
                    return FormValidationStatus.ERRORS;
                }

                return FormValidationStatus.CLEAN;
            }
        });

        v.add(new ValidationTask() {

            @Override
            public FormValidationStatus validate(List<String> messages){
                // Strips again so this task gives the same result whichever task runs first; the
                // limit applies after trimming, so 256 characters of text fail.
                stateData.misc.setDescription(StringUtils.strip(stateData.misc.getDescription()));

                if (stateData.misc.getDescription().length() > 255) {
                    messages.add(messageList[1]);
                    return FormValidationStatus.ERRORS;

                }

                return FormValidationStatus.CLEAN;
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
        SessionsTableBean sessionBean = formData.getSessionBean();
        JobMisc.JobMiscStateData stateData = (JobMisc.JobMiscStateData) formData.getSessionData();

        MiscTableBean bean = stateData.misc;
        bean.setRecordModified(LocalDateTime.now());
        // The record state is ADDED while isLocalDataOnly holds and UPDATED otherwise, so an item
        // not yet held elsewhere stays ADDED when edited again.
        bean.setRecordState(bean.isLocalDataOnly() ? RecordState.ADDED : RecordState.UPDATED);

        final DBTransactionUnit tx;

        // Mode 1 is insert: the item gets a new id from SettingsTableManager.getLocalId and is
        // tied to this job and session, and a jobEquipId of zero or less leaves the equipment link
        // unset.
        if (1 == stateData.mode) { // Insert mode
            stateData.misc.setMiscID(SettingsTableManager.getLocalId());
            bean.setMiscID(stateData.misc.getMiscID());
            bean.setJobID(sessionBean.getJobID());
            bean.setSessionID(sessionBean.getSessionId());
            bean.setSessionZero(false);
            bean.setDescription(stateData.misc.getDescription());
            bean.setEngineerPurchase(stateData.misc.getEngineerPurchase());
            if (stateData.jobEquipId > 0) {
                bean.setJobEquipID(stateData.jobEquipId);
            }
            // An engineer purchase keeps the cost entered on the form; otherwise the misc type's
            // own cost is applied, the same rule as in the update branch.
            bean.setCostAndCalculatedPrice(bean.getEngineerPurchase() ? stateData.misc.getCost() : bean.getMiscType().getCost());
            tx = new InsertTransaction(DBTable.MISC.getTableName(), bean.getContentValues(), true);
        } else {
            bean.setCostAndCalculatedPrice(bean.getEngineerPurchase() ? stateData.misc.getCost() : bean.getMiscType().getCost());

            // Any mode other than 1 updates the existing row matched by its misc id.
            tx = new UpdateTransaction(DBTable.MISC.getTableName(), bean.getContentValues(),
                    WHERE.MiscId.clause, LangUtils.getAsStringArray(stateData.misc.getMiscID()), DBTransaction.SINGLE_UPDATE, 3);
        }

        CompositeDBTransaction result = prepareTransaction();
        result.addElement(tx);

        return result;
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
