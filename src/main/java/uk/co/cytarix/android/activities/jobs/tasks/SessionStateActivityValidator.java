/*
 * Validates a job session form for the current ActivityMode and then handles the result. A clean
 * form is either saved to the database or passed straight to the SaveCompletionHandler. Errors
 * show one blocking dialog, and warnings show one dialog or a cascade of confirm dialogs before
 * saving. processSession runs rxProcessSession synchronously, which looks up the SessionContext
 * for the mode and stores it and the form data in fields. The dialog callbacks, rxJobDBTask and
 * processCompletionHandler read those fields later, so a validation must run before any of them.
 * The database save runs on a background scheduler, and its outcome arrives on the main thread
 * after processSession has already returned.
 */
package uk.co.cytarix.android.activities.jobs.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.EnumSet;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.AcceptJob;
import uk.co.cytarix.android.activities.jobs.ArriveOnSite;
import uk.co.cytarix.android.activities.jobs.CancelArrive;
import uk.co.cytarix.android.activities.jobs.CancelTravel;
import uk.co.cytarix.android.activities.jobs.CustomerSignOff;
import uk.co.cytarix.android.activities.jobs.EquipmentDefinition;
import uk.co.cytarix.android.activities.jobs.EquipmentDetail;
import uk.co.cytarix.android.activities.jobs.Inspection;
import uk.co.cytarix.android.activities.jobs.JobLabour;
import uk.co.cytarix.android.activities.jobs.JobMisc;
import uk.co.cytarix.android.activities.jobs.JobOther;
import uk.co.cytarix.android.activities.jobs.JobReport;
import uk.co.cytarix.android.activities.jobs.PreSignOffValidatorActivity;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.activities.jobs.StartTravel;
import uk.co.cytarix.android.activities.jobs.displaybeans.JobDisplayBean;
import uk.co.cytarix.android.activities.jobs.model.ActivityMode;
import uk.co.cytarix.android.activities.jobs.model.ModeHandler;
import uk.co.cytarix.android.activities.jobs.model.SaveCompletionHandler;
import uk.co.cytarix.android.activities.jobs.model.SessionStateActivityController;
import uk.co.cytarix.android.activities.jobs.parts.JobPart;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.exceptions.JobActivityException;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class SessionStateActivityValidator {

    private static final String TAG = SessionStateActivityValidator.class.getSimpleName();
    /**
     * Messages from form validation when it returned warnings. The warning dialogs step through
     * them using currentWarningPosition.
     */
    private ArrayList<String> warningMessages;
    /**
     * How many warning dialogs to show before saving: all messages when the mode cascades
     * warnings, otherwise 1.
     */
    private int numberOfWarnings;
    private JobDisplayBean mJobDisplayBean;
    private ActivityMode mMode;
    /**
     * Resolved from mMode on each rxProcessSession call. It supplies dialog titles, button text
     * and whether a database save follows. It is null until the first validation runs, and the
     * dialog methods rely on it being set.
     */
    private SessionContext sessionContext;
    private SaveCompletionHandler mHandler;
    /**
     * Set only when validation yields warnings. The positive warning button advances and saves
     * only while this is true. Every validation resets it to false at the start.
     */
    private boolean warningTriggeredFromFormValidation;
    private int currentWarningPosition;
    /**
     * Holds the boolean from the last doUpdate. It stays false until a save succeeds.
     */
    private boolean dataStoredAway;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SessionStateActivity mContext;
    private long taskTimeout = 3500;
    /**
     * Form data from the latest processSession call. The completion handler and the background
     * save read it later.
     */
    private SessionStateActivity.SessionStateFormData mFormData;

    /**
     * The display bean is read from the activity once, here. Later calls put the session bean onto
     * this same object.
     */
    public SessionStateActivityValidator(SessionStateActivity context, ActivityMode mode, SaveCompletionHandler handler) {
        super();
        mContext = context;
        mJobDisplayBean = context.getJobDisplayBean();
        mMode = mode;
        mHandler = handler;
    }

    public SessionStateActivityValidator(SessionStateActivity context, ActivityMode mode) {
        // Falls back to the default handler that SaveCompletionHandler provides for this activity.
        this(context, mode, SaveCompletionHandler.getDefaultHandler(context));
    }

    public void setTaskTimeout(long timeout) {
        this.taskTimeout = timeout;
    }

    public boolean processSession(SessionStateActivity.SessionStateFormData formData) {
        // blockingGet subscribes and waits on the calling thread. The chain has no scheduler of
        // its own, so validation and any dialogs it shows run on this thread. Returns true only
        // when validation produced no messages; this says nothing about a later database save.
        return rxProcessSession(formData).blockingGet();
    }

    private void processError(ArrayList<String> errors) {
        // The mode decides whether the activity closes after the error is acknowledged.
        processError(errors, this.mMode.isActivityFinishRequired());
    }

    private void processError(ArrayList<String> errors, boolean finish) {
        final boolean finishRequired = finish;
        Log.d(TAG, "About to display db error");
        // With no message to show, the problem goes to the activity's exception reporting instead
        // of a dialog.
        if (errors.isEmpty()) {
            processException(new JobActivityException("An error situation occured, but no error message was provided"));
        } else {
            // Only the first message is shown, even when several errors were collected.
            String errorMessage = errors.get(0);
            MiderelAlertDialogBuilder.getBuilder(mContext)
                    .setTitle(sessionContext.errorTitle)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(errorMessage)
                    .setCancelable(false)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // finishRequired is captured as final so the listener sees the value
                            // that was passed in. For example, rxJobDBTask passes the mode's
                            // finish-after-DB-error flag rather than the normal finish flag.
                            if (finishRequired) {
                                mContext.finish();
                            }
                        }
                    }).create().show();
            Log.d(TAG, "Errors shown");
        }
    }

    private void processWarning() {
        // Example: three messages in a cascading mode give numberOfWarnings 3, shown as three
        // dialogs in turn. A non-cascading mode shows only the first message. warningMessages must
        // be non-empty, or get(0) throws.
        if (this.mMode.cascadeWarnings()) {
            this.numberOfWarnings = warningMessages.size();
        } else {
            this.numberOfWarnings = 1;
        }
        currentWarningPosition = 0;
        processSingleWarning(warningMessages.get(currentWarningPosition));
    }

    private void processSingleWarning(String warning) {
        Log.d(TAG, "About to display warning");
        MiderelAlertDialogBuilder.getBuilder(mContext)
                .setTitle(this.sessionContext.warningTitle)
                .setMessage(warning)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setPositiveButton(sessionContext.positiveButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting a warning moves on only for validation warnings; otherwise the
                        // button just dismisses.
                        if (warningTriggeredFromFormValidation) {
                            Log.d(TAG, "validation warnings accepted");
                            currentWarningPosition++;
                            // With cascade and 3 warnings, the first two clicks leave the position
                            // at 1 and 2 and show the next message. The third click makes it 3,
                            // equal to numberOfWarnings, so the save goes ahead. Without cascade,
                            // the first click is always the last.
                            boolean lastWarning = (mMode.cascadeWarnings() && currentWarningPosition == numberOfWarnings) ? true : !mMode.cascadeWarnings();
                            if (lastWarning) {
                                // Accepting the final warning continues exactly as a clean
                                // validation would.
                                if (sessionContext.isDbTaskRequired) {
                                    rxJobDBTask(mContext);
                                } else {
                                    processCompletionHandler();
                                }
                            } else {
                                processSingleWarning(warningMessages.get(currentWarningPosition));
                            }
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(sessionContext.negativeButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining a warning never saves; it only closes the activity if the mode
                        // says so.
                        if (mMode.isActivityFinishRequired()) {
                            mContext.finish();
                        }
                    }
                })
                .create().show();
        Log.d(TAG, "Warnings shown");
    }

    private void processException(JobActivityException e) {
        this.mContext.reportException(e);
    }

    private void processCompletionHandler() {
        // Attaches the session bean from the validated form to the job before it is sent back.
        // This needs mFormData from the current validation.
        mJobDisplayBean.setSessionsTableBean(mFormData.getSessionBean());
        Intent i = new Intent();
        // The updated job travels in the Intent under the key "job", and saveOk receives that
        // Intent.
        i.putExtra("job", mJobDisplayBean);
        mHandler.saveOk(i);
    }

    private Single<Boolean> rxProcessSession(SessionStateActivity.SessionStateFormData formData) {
        // Both flags are cleared so the previous run's warning or save state does not carry into
        // this one.
        this.warningTriggeredFromFormValidation = false;
        dataStoredAway = false;

        mFormData = formData;
        final ArrayList<String> result = new ArrayList<>();

        Log.v(TAG, "Validating :" + mFormData);

        // If the mode is not registered, the lookup throws SessionContextNotFoundException inside
        // the callable, which reaches doOnError below.
        return Single.fromCallable(() -> SessionContext.getContext(mMode))
                .map(sessionCtx -> {
                    // Stored on the validator because the dialog callbacks and rxJobDBTask later
                    // read titles, button labels and isDbTaskRequired from it.
                    this.sessionContext = sessionCtx;
                    return new SessionStateActivityController(sessionCtx);
                })
                .map(controller -> {
                    FormValidationStatus status = controller.formOnlyValidation(formData);
                    // A null message list is treated as no messages.
                    if (controller.getMessages() != null) {
                        result.addAll(controller.getMessages());
                    }
                    return status;
                })
                .map(formValidationStatus -> {
                    // Any status other than CLEAN and ERRORS is handled as warnings that need
                    // confirmation.
                    switch (formValidationStatus) {
                        case CLEAN:
                            Log.d(TAG, "Validation Good.");
                            if (this.sessionContext.isDbTaskRequired) {
                                // Starts the save without waiting for it; its outcome is shown
                                // later from the main thread.
                                rxJobDBTask(mContext);
                            } else {
                                processCompletionHandler();
                            }
                            break;
                        case ERRORS:
                            processError(result);
                            break;
                        default:
                            this.warningTriggeredFromFormValidation = true;
                            warningMessages = result;
                            processWarning();
                            break;
                    }
                    // True means validation produced no messages at all. A warnings status returns
                    // false even if the user goes on to accept the warnings and save.
                    return result.isEmpty();
                })
                .doOnError(throwable -> {
                    // An unregistered mode is rethrown as IllegalArgumentException. Every other
                    // failure is logged with Log.wtf and rethrown as MiderelRuntimeException.
                    if (throwable instanceof SessionContextNotFoundException) {
                        throw new IllegalArgumentException("Unregistered Context class", throwable);
                    }
                    Log.wtf(TAG, throwable);
                    throw new MiderelRuntimeException("Something went wrong!", throwable);
                });
    }


    /**
     * Runs doUpdate on the single background scheduler, then switches to the main thread to
     * dismiss the progress dialog and show the result. The context must implement
     * MiderelExceptionInterface for the error path to work.
     */
    private void rxJobDBTask(Context context) {
        // The progress dialog is shown before the work is scheduled, and both the success and
        // error paths dismiss it.
        final ProgressDialog progress = PlainProgressDialog.loadingData(context);
        progress.show();
        // A fresh controller is built for the save, using the session context chosen during
        // validation.
        Single.fromCallable(() -> new SessionStateActivityController(this.sessionContext))
                .subscribeOn(Schedulers.single())
                .map(sessionStateActivityController -> {
                    // doUpdate runs off the main thread. Its boolean and the controller's messages
                    // travel together as a Pair.
                    boolean status = sessionStateActivityController.doUpdate(mFormData);
                    return Pair.create(status, sessionStateActivityController.getMessages());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    // On error, the dialog is closed and the failure is handed to the context. The
                    // context must implement MiderelExceptionInterface, or the cast throws.
                    dismissProgress(progress);
                    ((MiderelExceptionInterface) context).reportException(new Exception(throwable));
                })
                .flatMapCompletable(
                        booleanArrayListPair -> {
                            dismissProgress(progress);
                            // The pair's first value is the save result. When it is false, the
                            // second value supplies the messages for the error dialog.
                            dataStoredAway = booleanArrayListPair.first;
                            Log.d(TAG, "Data stored away = " + dataStoredAway);

                            if (booleanArrayListPair.first) {
                                processCompletionHandler();
                            } else {
                                // After a failed save, the ModeHandler for this mode decides
                                // whether the activity closes, not the mode's normal finish flag.
                                processError(booleanArrayListPair.second, ModeHandler.getModeHandler(mMode).finishRequiredAfterDBError());
                            }
                            return Completable.complete();
                        }
                )
                .subscribe(() -> {
                }, throwable -> Log.w(TAG, "Database update failed", throwable));
    }

    private void dismissProgress(ProgressDialog progress) {
        // Dismissing is skipped if the dialog is null or no longer showing. Exceptions thrown by
        // dismiss, such as IllegalArgumentException, are logged rather than raised.
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Error dismissing progress dialog", e);
            } catch (Exception e) {
                Log.w(TAG, "Error dismissing progress dialog", e);
            }
        }

    }

    /**
     * Maps each supported ActivityMode to the activity class that handles it. Several modes share
     * one class; for example, all four inspection modes use Inspection. Each mode appears once, so
     * looking up by mode is unambiguous.
     */
    public enum SessionContext {

        ACCEPT(ActivityMode.ACCEPT, AcceptJob.class),
        ARRIVED(ActivityMode.ARRIVED, ArriveOnSite.class),
        START_TRAVEL(ActivityMode.START_TRAVEL, StartTravel.class),
        CANCEL_TRAVEL(ActivityMode.CANCEL_TRAVEL, CancelTravel.class),
        EDIT_JOB_PART(ActivityMode.EDIT_JOB_PART, JobPart.class),
        EDIT_FURTHER_PART(ActivityMode.EDIT_FURTHER_JOB_PART, JobPart.class),
        EDIT_JOB_MISC(ActivityMode.EDIT_JOB_MISC, JobMisc.class),
        EDIT_FURTHER_JOB_MISC(ActivityMode.EDIT_FURTHER_JOB_MISC, JobMisc.class),
        EQUIPMENT_DEFINITION(ActivityMode.EQUIPMENT_DEFINITION, EquipmentDefinition.class),
        EQUIPMENT_DETAIL(ActivityMode.EQUIPMENT_DETAIL, EquipmentDetail.class),
        JOB_LABOUR(ActivityMode.JOB_LABOUR, JobLabour.class),
        JOB_REPORT(ActivityMode.JOB_REPORT, JobReport.class),
        JOB_OTHER(ActivityMode.JOB_OTHER, JobOther.class),
        CUSTOMER_OK_TO_SIGN_OFF(ActivityMode.CUSTOMER_OK_TO_SIGN_OFF, PreSignOffValidatorActivity.class),
        SIGN_OFF_RETAIN(ActivityMode.SIGN_OFF_RETAIN, CustomerSignOff.class),
        CUSTOMER_SIGN_OFF(ActivityMode.CUSTOMER_SIGN_OFF, CustomerSignOff.class),
        INSPECTION(ActivityMode.INSPECTION, Inspection.class),
        INSPECTION_NOT_DONE(ActivityMode.INSPECTION_NOT_DONE, Inspection.class),
        INSPECTION_NOT_DONE_WITH_UPDATE(ActivityMode.INSPECTION_NOT_DONE_WITH_UPDATE, Inspection.class),
        INSPECTION_COMPLETE(ActivityMode.INSPECTION_COMPLETE, Inspection.class),
        CUSTOMER_COMPLETE(ActivityMode.CUSTOMER_COMPLETE, CustomerSignOff.class),
        CANCEL_ARRIVE(ActivityMode.CANCEL_ARRIVE, CancelArrive.class);
        ActivityMode mMode;
        Class<? extends SessionStateActivity> mClass;
        public String errorTitle;
        public String warningTitle;
        public boolean isDbTaskRequired;
        public String positiveButtonText;
        public String negativeButtonText;

        /**
         * Dialog titles, button labels and the database flag are copied from the mode once, when
         * the enum is initialised.
         */
        SessionContext(ActivityMode mode, Class<? extends SessionStateActivity> context) {
            this.mMode = mode;
            this.mClass = context;
            this.errorTitle = mode.getErrorTitle();
            this.warningTitle = mode.getWarningTitle();
            this.isDbTaskRequired = mode.isDBTaskRequired();
            this.positiveButtonText = mode.getPositiveButtonText();
            this.negativeButtonText = mode.getNegativeButtonText();
        }

        public Class<? extends SessionStateActivity> getBaseClass() {
            return this.mClass;
        }

        public ActivityMode getActivityMode() {
            return this.mMode;
        }

        public static SessionContext getContext(ActivityMode mode) throws SessionContextNotFoundException {
            // Scans all constants in order and returns the first whose mode is the same instance.
            for (SessionContext me : EnumSet.allOf(SessionContext.class))
                if (me.mMode == mode) {
                    return me;
                }
            // A null mode matches nothing, so it fails on mode.name() with a NullPointerException
            // instead of this exception.
            throw new SessionContextNotFoundException("Mode :" + mode.name());
        }
    }
}
