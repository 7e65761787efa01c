/*
 * Saves the job report screen. Before saving, it blocks the form when further work is flagged as
 * required but has no description. On save, it builds a composite marked as needing a transaction,
 * holding three updates: the session's report fields, the job's type and cause fields, and the
 * site notes. All three are skipped once the session is complete. A failed expected update is
 * reported as one dedicated message instead of going through the base error handling. The screen
 * is also asked to finish after any database error.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.JobReport;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.EquipmentContextBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class JobReportModeHandler extends ModeHandler {

    protected static final String TAG = JobReportModeHandler.class.getSimpleName();

    public JobReportModeHandler() {
        // Makes finishRequiredAfterDBError return true, so the caller also closes the screen after
        // a database error.
        dbFinishRequired = true;
    }

    @Override
    public void setValidation(final FormValidator validator) {
        SessionStateActivity.SessionStateFormData formData = validator.getFormData();
        // The session data is cast to JobReportStateData, so this handler only works with forms
        // built from the JobReport screen; any other state type fails with ClassCastException.
        final JobReport.JobReportStateData data = (JobReport.JobReportStateData) formData.getSessionData();
        final SessionInfoTableBean sessionInfo = data.sessionInfo;
        validator.add(new ValidationTask() {

            @Override
            public FormValidationStatus validate(List<String> messages) {
                // Fails only when both conditions hold. For example, further work required with a
                // description of "  " gives ERRORS, while no further work with an empty
                // description is CLEAN. isBlank treats null, empty and whitespace-only text alike.
                if (StringUtils.isBlank(sessionInfo.getFurtherWorkDescription()) && sessionInfo.getFurtherWorkRequired()) {
                    messages.add(CTX.getResources().getString(R.string.furtherWorkDescMissing));
                    return FormValidationStatus.ERRORS;
                } else {
                    return FormValidationStatus.CLEAN;
                }
            }
        });

    }

    @Override
    public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
        SessionsTableBean sessionBean = formData.getSessionBean();
        // The units added below go into one composite that is flagged as requiring a database
        // transaction.
        CompositeDBTransaction result = prepareTransaction();

        // A completed session gets no updates, but the empty composite is still returned to the
        // caller.
        if (!sessionBean.isComplete()) {

            JobReport.JobReportStateData sessionData = (JobReport.JobReportStateData) formData.getSessionData();

            ContentValues sessionInfo = new ContentValues();
            AbstractBean.putValue("WorkReport", sessionData.sessionInfo.getWorkReport(), sessionInfo);
            AbstractBean.putValue("FollowUpVisit", sessionData.sessionInfo.getFollowUpVisit(), sessionInfo);
            AbstractBean.putValue("FurtherWorkRequired", sessionData.sessionInfo.getFurtherWorkRequired(), sessionInfo);
            AbstractBean.putValue("FurtherWorkDescription", sessionData.sessionInfo.getFurtherWorkDescription(), sessionInfo);

            // The argument order must follow JOB_SESSION_WHERE: job id first, then session id.
            String[] whereArgs = LangUtils.getAsStringArray(sessionBean.getJobID(), sessionBean.getSessionId());

            // Writes only the four report columns put above; the other session info columns keep
            // their stored values.
            DBTransactionUnit tx1 = new UpdateTransaction(DBTable.SESSION_INFO.getTableName(), sessionInfo, JOB_SESSION_WHERE, whereArgs,
                    DBTransaction.SINGLE_UPDATE, 3);
            result.addElement(tx1);

            ContentValues jobInfo = new ContentValues();
            // The job type is stored by its id, so getJobType() must return a non-null type here
            // or this line throws.
            AbstractBean.putValue("JobTypeID", sessionData.jobInfo.getJobType().getJobTypeID(), jobInfo);
            AbstractBean.putValue("JobActionID", sessionData.jobInfo.getJobActionID(), jobInfo);
            AbstractBean.putValue("JobCauseID", sessionData.jobInfo.getJobCauseID(), jobInfo);
            AbstractBean.putValue("JobFaultID", sessionData.jobInfo.getJobFaultID(), jobInfo);
            AbstractBean.putValue("SvcTypeID", sessionData.jobInfo.getSvcTypeID(), jobInfo);
            // The site notes are saved into the job's Directions column and, by the third unit
            // below, against the site as well.
            AbstractBean.putValue("Directions", sessionData.jobInfo.getSiteNotes(), jobInfo);

            EquipmentContextBean info = sessionData.jobInfo;
            DBTransactionUnit tx2 = new UpdateTransaction(DBTable.JOB_INFO.getTableName(), jobInfo, WHERE.JobId.clause, LangUtils
                    .getAsStringArray(info.getJobID()), DBTransaction.SINGLE_UPDATE, 3);
            result.addElement(tx2);

            // Runs the SQL held in the updateSiteNotes string resource. Its two arguments are the
            // site notes and then the site id, in that order.
            DBTransactionUnit tx3 = new UpdateTransaction(CTX.getString(R.string.updateSiteNotes), LangUtils.getAsStringArray(
                    sessionData.jobInfo.getSiteNotes(), info.getSiteId()), null);
            result.addElement(tx3);

            sessionData.jobInfo.getJobType();

        }
        return result;
    }

    @Override
    public void postTransaction(SessionStateActivity.SessionStateFormData formData) {
    }

    @Override
    public void dbErrorHandler(List<DBTransactionUnit.TransactionResult> results, ArrayList<String> messages) {
        for (DBTransactionUnit.TransactionResult result : results) {
            // Special-cases only failed results that have an expected result and whose expected
            // update failed. The first such result adds the single cannot-save message and
            // returns, so the base handler, which would throw for that same result, is never
            // reached.
            if (!result.transactionSucceeded() && result.getExpectedResult() != null && result.expectedUpdateFailed()) {
                messages.add(ModeHandler.CTX.getString(R.string.cannotSaveUnassigned));
                return; // otherwise we have series of messages
            }
        }
        // Any other failure, for example an unexpected row count, goes to the base handler, which
        // either throws or adds the generic error message.
        super.dbErrorHandler(results, messages);
    }

}
