/*
 * Checks a session before customer sign-off and can also save its session info. For an open
 * session it registers two checks. The error check combines the bean's own error validation with a
 * SessionInfoValidator pass. The warning check does the same for warnings and also queries the
 * attached sync database for remote stock rows for the job and session. A completed session gets
 * no checks and a DummyTransaction. The class serves as the DatabaseConnector when the sync
 * database is attached and detached around that query.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.database.Cursor;
import android.util.Log;

import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DatabaseConnector;
import uk.co.cytarix.android.activities.jobs.PreSignOffValidatorActivity;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.jobs.SessionsTableBean;
import uk.co.cytarix.android.tablebeans.jobs.validators.SessionInfoValidator;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.ValidationResult;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DummyTransaction;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class OkToSignOffModeHandler extends ModeHandler implements DatabaseConnector {
    private static final String TAG = OkToSignOffModeHandler.class.getSimpleName();

    public OkToSignOffModeHandler() {
        super();
    }

    @Override
    public void setValidation(final FormValidator validator) {
        SessionStateActivity.SessionStateFormData formData = validator.getFormData();
        // The form data must hold PreSignOffStateData; its session decides whether any checks are
        // registered.
        final PreSignOffValidatorActivity.PreSignOffStateData stateData = (PreSignOffValidatorActivity.PreSignOffStateData) formData.getSessionData();

        if (stateData.session.isComplete()) {
            Log.d(TAG, "Session is complete - no validations");
        } else {
            // check for warnings/errors
            validator.add(new ValidationTask() {

                public FormValidationStatus validate(List<String> messages) {
                    // Results from the bean's own checks and from the visitor are merged, so
                    // either source alone can fail the form.
                    ValidationResult result = stateData.sessionInfo.validateAllErrors();

                    // check for validation from SessionInfo Validator
                    SessionInfoValidator sv = new SessionInfoValidator(FormValidationStatus.ERRORS);
                    stateData.sessionInfo.accept(sv);
                    if (sv.getResult().isError()) {
                        result.addAll(sv.getResult().getResults());
                    }

                    if (result.isError()) {
                        // All error results go in as one message built by toString, whereas the
                        // warning task adds each message separately.
                        messages.add(result.toString());
                        return FormValidationStatus.ERRORS;
                    } else {
                        return FormValidationStatus.CLEAN;
                    }

                }

            });

            validator.add(new ValidationTask() {

                public FormValidationStatus validate(List<String> messages) {
                    ValidationResult result = stateData.sessionInfo.validateAllWarnings();

                    SessionInfoValidator sv = new SessionInfoValidator(FormValidationStatus.WARNINGS);
                    stateData.sessionInfo.accept(sv);
                    if (sv.getResult().isWarning()) {
                        result.addAll(sv.getResult().getResults());
                    }
                    if (result.isWarning()) {
                        // Warning messages are added before the stock check, so they still appear
                        // when the stock warning is also raised.
                        messages.addAll(result.getMessageList());
                    }

                    // check remote stock quantities
                    DBManager dbManager = ApplicationContext.getContext().getDBManager();
                    String sql = CTX.getString(R.string.checkRemoteStockQuantities);
                    Cursor c = null;
                    boolean stockWarning = false;

                    try {
                        // The sync database is attached only for this query. The finally block
                        // closes the cursor and detaches it again, even if the query throws.
                        dbManager.attachSyncDatabase(OkToSignOffModeHandler.this);
                        c = dbManager.execSQLForResult(sql, LangUtils.getAsStringArray(stateData.sessionInfo.getJobID(),
                                stateData.sessionInfo.getSessionId()));
                        // Any returned row counts as a stock problem; the rows themselves are
                        // never read.
                        int count = c.getCount();
                        stockWarning = count > 0;

                    } finally {
                        LangUtils.closeQuietly(c);
                        dbManager.detachSyncDatabase(OkToSignOffModeHandler.this);
                    }

                    // Either kind of warning yields WARNINGS. For example, no validator warnings
                    // but two stock rows still returns WARNINGS, with only the stock message
                    // added.
                    if (stockWarning) {
                        messages.add(CTX.getString(R.string.remoteStockWarning));
                        return FormValidationStatus.WARNINGS;
                    } else if (result.isWarning()) {
                        return FormValidationStatus.WARNINGS;
                    } else {
                        return FormValidationStatus.CLEAN;
                    }

                }

            });
        }
    }

    @Override
    public DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData) {
        SessionsTableBean sessionBean = ((PreSignOffValidatorActivity.PreSignOffStateData) formData.getSessionData()).session;

        // Completed sessions are not written again; a DummyTransaction is returned so the caller
        // still receives a transaction object.
        if (sessionBean.isComplete()) {
            Log.d(TAG, "Session is complete - no validations");
            return new DummyTransaction();
        }
        // Created directly rather than through prepareTransaction, and returned empty when the
        // visit-time-off setting is off.
        DBTransaction tx = new CompositeDBTransaction();

        // With the auto visit-time-off setting on, this replaces the composite with one update.
        // The update writes all of the session info bean's content values to the row for this job
        // and session.
        if (SettingsTableManager.autoSetVisitTimeOff()) {
            SessionInfoTableBean infoBean = ((PreSignOffValidatorActivity.PreSignOffStateData) formData.getSessionData()).sessionInfo;
            String whereArgs[] = LangUtils.getAsStringArray(infoBean.getJobID(), infoBean.getSessionId());
            tx = new UpdateTransaction(SessionInfoTableBean.TABLE, infoBean.getContentValues(), JOB_SESSION_WHERE, whereArgs,
                    DBTransaction.SINGLE_UPDATE, 3);
        }

        return tx;
    }

    @Override
    public void postTransaction(SessionStateActivity.SessionStateFormData formData) {

    }

}
