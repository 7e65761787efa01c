/*
 * Base for the save behaviour of each screen mode; the static factory picks the concrete handler
 * from an ActivityMode. Each subclass supplies validation tasks for its form, the database work
 * for a save, and work to run after that transaction. The subclasses share the application
 * context, a WHERE clause matching job and session, and a helper that builds a transactional
 * composite. Shared error handling either throws on a failed expected result or adds a generic
 * message. The finish flag tells the caller whether to close the screen after a database error.
 */
package uk.co.cytarix.android.activities.jobs.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.activities.jobs.parts.JobPartModeHandler;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;

/**
 * Contains the validations, updates etc. that are specific to the particular mode.
 * 
 */
public abstract class ModeHandler {

    /**
     * Matches one row by job id and session id, so where arguments must be given in that order.
     */
    static final String JOB_SESSION_WHERE = WHERE.and(WHERE.JobId, WHERE.SessionId);

    /**
     * Read once when the class is loaded, so the application context must already exist by then.
     */
    protected static Context CTX = ApplicationContext.getContext();

    /**
     * Stays false unless a subclass sets it, as the job report handler does in its constructor.
     */
    protected boolean dbFinishRequired = false;

    /**
     * Returns a new handler on every call. Both inspection-not-done modes share one handler type,
     * and any mode not listed throws MiderelRuntimeException.
     */
    public static ModeHandler getModeHandler(ActivityMode mode) {
        switch (mode) {
        case ACCEPT:
            return new AcceptModeHandler();
        case START_TRAVEL:
            return new StartTravelModeHandler();
        case ARRIVED:
            return new ArrivedModeHandler();
        case CANCEL_TRAVEL:
            return new CancelTravelModeHandler();
        case CANCEL_ARRIVE:
            return new CancelArriveModeHandler();
        case JOB_REPORT:
            return new JobReportModeHandler();
        case EDIT_JOB_PART:
            return new JobPartModeHandler();
        case EDIT_FURTHER_JOB_PART:
            return new FurtherJobPartModeHandler();
        case EDIT_JOB_MISC:
            return new JobMiscModeHandler();
        case EDIT_FURTHER_JOB_MISC:
            return new FurtherJobMiscModeHandler();
        case JOB_LABOUR:
            return new JobLabourModeHandler();
        case JOB_OTHER:
            return new JobOtherModeHandler();
        case CUSTOMER_OK_TO_SIGN_OFF:
            return new OkToSignOffModeHandler();
        case SIGN_OFF_RETAIN:
            return new SignOffSaveModeHandler();
        case CUSTOMER_SIGN_OFF:
            return new CustSignOffModeHandler();
        case INSPECTION_COMPLETE:
            return new InspectionCompleteModeHandler();
        case INSPECTION_NOT_DONE:
            // fall through
        case INSPECTION_NOT_DONE_WITH_UPDATE:
            return new InspectionNotDoneModeHandler();
        case CUSTOMER_COMPLETE:
            return new CustCompletionModeHandler();
        case EQUIPMENT_DETAIL:
            return new EquipmentDetailModeHandler();
        case EQUIPMENT_DEFINITION:
            return new EquipmentDefinitionModeHandler();
        default:
            throw new MiderelRuntimeException("Unexpected Activity Mode :" + mode);
        }

    }

    protected static CompositeDBTransaction prepareTransaction() {
        CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
        // Composites from this helper are flagged as needing a database transaction; a
        // CompositeDBTransaction created directly does not get this flag.
        dbTransaction.setRequiresTransaction(true);
        return dbTransaction;
    }

    /**
     * Throws with the result's details for the first failed result that has an expected result and
     * whose insert, update or row count missed it. Only when no result matches is the generic
     * error message added, once, however many results failed.
     */
    public void dbErrorHandler(List<DBTransactionUnit.TransactionResult> results, ArrayList<String> messages) {
        for (DBTransactionUnit.TransactionResult result : results) {
            if (!result.transactionSucceeded() && result.getExpectedResult() != null) {
                if (result.expectedInsertFailed() || result.expectedUpdateFailed() || result.unexpectedNumberOfRecordsProcessed()) {
                    throw new MiderelRuntimeException("Problem updating database", result.toString());
                }
            }
        }
        messages.add(CTX.getString(R.string.errorUpdatingDatabase));
    }

    /**
     * Adds the caller's message unchanged; msg must not be null.
     */
    public void dbErrorHandler(CharSequence msg, ArrayList<String> messages) {
        messages.add(msg.toString());
    }

    /**
     * Return true if the finish method should be called after a database error. (If database errors are handled using exceptions, it is necessary for the
     * finish method to be called to ensure screen closes)
     */
    public boolean finishRequiredAfterDBError() {
        return dbFinishRequired;
    }

    /** used to add validation to form */
    public abstract void setValidation(final FormValidator validator);

    /** return transaction required to implement functionality */
    public abstract DBTransaction getDBTransaction(SessionStateActivity.SessionStateFormData formData);

    /** method required to run after the transaction */
    public abstract void postTransaction(SessionStateActivity.SessionStateFormData formData);

}
