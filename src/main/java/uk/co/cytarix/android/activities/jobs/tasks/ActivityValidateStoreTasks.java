/*
 * Runs an activity form through validation and then stores, starts, finishes or cancels the
 * activity according to the form mode. rxProcessActivity validates on the subscribing thread and
 * collects the controller's messages. A clean result goes straight to rxProcessActivityDBTask,
 * errors open a blocking error dialog, and any other status opens a yes/no warning whose yes
 * button starts the same database step. The database step runs on a single background scheduler
 * and reports back through dbTaskListener, which shows errors, or on success sets the result and
 * finishes the screen when required and notifies the completion listener. The context is cast to
 * ActivityInterface or MiderelExceptionInterface, so it must implement them wherever those paths
 * run.
 */
package uk.co.cytarix.android.activities.jobs.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Pair;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.ActivityInterface;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityController;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityFormMode;
import uk.co.cytarix.android.enums.FormValidationStatus;
import uk.co.cytarix.android.exceptions.JobActivityException;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Validates an activity form and stores the activity data in the background.
 */
public class ActivityValidateStoreTasks {
    private static final String TAG = ActivityValidateStoreTasks.class.getSimpleName();
    /**
     * When true, a successful store puts the bean in the result intent and finishes the hosting
     * screen.
     */
    private boolean finishRequired;
    private Context context;
    private ActivityTableBean activityBean;
    private OtherActivityFormMode formMode;
    /**
     * The warning's yes button only runs the database step while this is true; it is reset at the
     * start of each rxProcessActivity call.
     */
    private boolean warningTriggeredFromFormValidation = false;
    /**
     * Set by each rxProcessActivity call; in NEW mode true starts the activity, while false only
     * stores it.
     */
    private boolean now;
    /**
     * True only after the background store reported success; it is read through didDataChange and
     * reset for each new run.
     */
    private boolean dataStoredAway = false;
    /**
     * May be null, and every call site checks it before use.
     */
    private ActivityTaskCompleteListener listener;

    public ActivityValidateStoreTasks(Context context, OtherActivityFormMode mode, ActivityTaskCompleteListener listener, boolean finishRequired) {
        this.context = context;
        formMode = mode;
        this.finishRequired = finishRequired;
        this.listener = listener;
    }

    /**
     * Constructor without a completion listener, so the callbacks only finish the screen or show
     * dialogs.
     */
    public ActivityValidateStoreTasks(Context context, OtherActivityFormMode formMode, boolean activityFinishRequired) {
        this(context, formMode, null, activityFinishRequired);
    }

    /**
     * Blocks until validation and the dispatch to a dialog or to the database step are done; the
     * database step itself still completes asynchronously, so didDataChange may not yet reflect it
     * when this returns.
     */
    public void processActivity(ActivityTableBean bean, boolean finishNow) {
        rxProcessActivity(bean, finishNow).blockingGet();
    }

    /**
     * Resets per-run state, then validates the bean and branches on the status. For example,
     * ERRORS with messages ["x"] shows the error dialog and emits false, and CLEAN with no
     * messages emits true. No subscribeOn is set, so the chain, including any dialog it shows,
     * runs on the subscribing thread.
     */
    public Single<Boolean> rxProcessActivity(ActivityTableBean bean, boolean finishNow)
    {
        warningTriggeredFromFormValidation = false;
        dataStoredAway = false;
        activityBean = bean;
        now = finishNow;
        // Collects the validation messages across the map steps; whether it is empty becomes the
        // emitted value.
        final ArrayList<String> result = new ArrayList<>();
       // The context only seeds the chain; each run creates a fresh controller.
       return Single.fromCallable(()->context)
                .map(c->{
                    Log.d(TAG, "started background processing of form validation for activity");
                   return new OtherActivityController();
                })
                .map(otherActivityController -> {
                    // Validation only, nothing is stored here; the messages are copied out because
                    // the controller is not kept beyond this chain.
                    FormValidationStatus status = otherActivityController.activityFormOnlyValidation(bean);
                    if (otherActivityController.getMessages() != null) {
                        result.addAll(otherActivityController.getMessages());
                    }
                    return status;
                })
                .map(formValidationStatus -> {
                    switch (formValidationStatus) {
                        case CLEAN:
                            Log.d(TAG, "Validation Good.");
                            // A clean status goes through handleValidationCompletion, which for
                            // CLEAN starts the background store.
                            handleValidationCompletion(formValidationStatus, result, bean);
                            break;
                        case ERRORS:
                            processError(result);
                            break;
                        default:
                            // Any status other than CLEAN or ERRORS is treated as a warning and
                            // marked as coming from validation, so a yes answer triggers the
                            // store.
                            warningTriggeredFromFormValidation = true;
                            processWarning(result, bean);
                    }
                    // True when validation produced no messages, even if a store was started; it
                    // does not report the outcome of the store.
                    return result.isEmpty();
                })
                .doOnError(throwable -> {
                    // Errors from the chain are mapped to IllegalArgumentException for a missing
                    // session context, or else logged and wrapped in MiderelRuntimeException.
                    if (throwable instanceof SessionContextNotFoundException)
                    {
                        throw new IllegalArgumentException("Unregistered Context class", throwable);
                    }
                    Log.wtf(TAG, throwable);
                    throw new MiderelRuntimeException("Something went wrong!", throwable);
                })
                ;
    }



    /**
     * Routes a status to the store, the error dialog or the warning dialog; the switch in
     * rxProcessActivity only calls it for CLEAN.
     */
    private void handleValidationCompletion(FormValidationStatus status, ArrayList<String> messages, ActivityTableBean bean) {
        if (status == FormValidationStatus.CLEAN) {
            rxProcessActivityDBTask(bean);
        }
        else {
            if (status == FormValidationStatus.ERRORS) {
                processError(messages);
            }
            else {
                warningTriggeredFromFormValidation = true;
                processWarning(messages, bean);
            }
        }
    }

    /**
     * Shows a progress dialog, runs the controller call for the form mode on Schedulers.single and
     * switches back to the main thread for the result. NEW uses the now flag to choose between
     * starting and storing. A mode that is not listed leaves storedOk false, which is then
     * reported as errors with the controller's messages.
     */
    private void rxProcessActivityDBTask(ActivityTableBean bean)
    {
        // Shown before subscribing and dismissed on both success and error.
        final ProgressDialog progress = PlainProgressDialog.loadingData(context);
        progress.show();
        Single.fromCallable(()->new OtherActivityController())
                .subscribeOn(Schedulers.single())
                .map(sessionStateActivityController -> {
                    boolean storedOk=false;
                    switch (formMode) {
                        case NEW:
                            if (now) {
                                storedOk = sessionStateActivityController.startActivity(bean);
                            } else {
                                storedOk = sessionStateActivityController.storeActivity(bean);
                            }
                            break;
                        case EDIT:
                            storedOk = sessionStateActivityController.storeActivity(bean);
                            break;
                        case START:
                            storedOk = sessionStateActivityController.startActivity(bean);
                            break;
                        case FINISH:
                            storedOk = sessionStateActivityController.finishActivity(bean);
                            break;
                        case CANCEL:
                            storedOk = sessionStateActivityController.cancelActivity(bean);
                            break;
                    }
                    // Pairs the store outcome with the messages so both reach the main thread
                    // together.
                    return Pair.create(storedOk, sessionStateActivityController.getMessages());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> {
                    // The context must implement MiderelExceptionInterface. The progress dialog is
                    // dismissed before the report.
                    dismissProgress(progress);
                    ((MiderelExceptionInterface)context).reportException(new Exception(throwable));
                })
                .flatMapCompletable(booleanArrayListPair -> {
                            dismissProgress(progress);
                            // Recorded before the listener runs, so didDataChange already reflects
                            // the outcome inside the callbacks.
                            dataStoredAway = booleanArrayListPair.first;
                            Log.d(TAG, "Data stored away = " + dataStoredAway);
                            if (booleanArrayListPair.first) {
                                dbTaskListener.databaseUpdated();
                            } else {
                                dbTaskListener.errors(booleanArrayListPair.second);
                            }
                            return Completable.complete();
                        })
                .subscribe(() -> {}, throwable -> Log.w(TAG, "Storing activity data failed", throwable));
    }


    /**
     * Reports whether the latest run's background store succeeded; it stays false until that step
     * finishes.
     */
    public boolean didDataChange() {
        return dataStoredAway;
    }


    /**
     * Requires the context to implement ActivityInterface.
     */
    private void processException(Exception e) {
        //display useful message to user
        ((ActivityInterface) context).reportException(e);
    }

    /**
     * Shows the first error in a non-cancellable dialog titled with the mode. An empty list is
     * also reported as an exception, after which the dialog shows a generic message.
     */
    private void processError(final ArrayList<String> errors) {
        Log.d(TAG, "About to display error");
        if (errors.size() == 0) {
            processException(new JobActivityException("An error occurred, but no error message was provided"));
        }
        String title;
        // NEW and EDIT share a save title; other modes put the mode's name into the same string.
        switch (formMode) {
            case NEW:
            case EDIT:
                title = context.getString(R.string.cannot, context.getString(R.string.save));
                break;
            default:
                title = context.getString(R.string.cannot, (formMode.toString()));
                break;
        }

        final String errorMessage;
        if (errors.size() > 0) {
            errorMessage = errors.get(0);
        }
        else {
            errorMessage = "An error occurred";
        }
        AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(context);
        builder.setTitle(title).setMessage(errorMessage);
        builder.setCancelable(false)
                .setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismissing the dialog also closes the screen only when the message
                        // equals the entry at index 15 of activityErrorMessages.
                        if (context.getResources().getStringArray(R.array.activityErrorMessages)[15].equals(errorMessage)) {
                            //close current activity
                            ((ActivityInterface) context).finish();
                        }
                        // The listener gets null to signal that the task ended without a stored
                        // bean.
                        if (listener != null) {
                            listener.onTaskComplete(null);
                        }
                    }
                });
        builder.create().show();

        Log.d(TAG, "Errors shown");
    }

    /**
     * Shows the first message as a yes/no question that cannot be cancelled; the list must contain
     * at least one message. Yes runs the store when the warning came from validation, and no ends
     * the task with a null result for the listener.
     */
    private void processWarning(final ArrayList<String> errors, final ActivityTableBean bean)
    {
        Log.d(TAG, "About to display warning");
        String errorMessage = errors.get(0);

        AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(context);
        builder.setTitle(context.getString(R.string.pleaseRespond)).setMessage(errorMessage);
        builder.setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //if this warning was from form validation task, we will do the store away part. Otherwise, just close message
                        if (warningTriggeredFromFormValidation ) {
                            Log.d(TAG, "About to perform DB update after warning");
                            rxProcessActivityDBTask(bean);
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onTaskComplete(null);
                }
            }
        });
        builder.create().show();
        Log.d(TAG, "Warnings shown");
    }

    /**
     * Dismisses only a dialog that is showing, and logs any exception from dismiss instead of
     * throwing so the result callbacks still run.
     */
    private void dismissProgress(ProgressDialog progress)
    {
        if (progress !=null && progress.isShowing())
        {
            try{
                progress.dismiss();
            }
            catch (IllegalArgumentException ie)
            {
                Log.w(TAG, "Error dismissing progress dialog", ie);
            }
            catch (Exception e)
            {
                //suppress and log
                Log.w(TAG, "Error dismissing progress dialog", e);
            }
        }
    }

    /**
     * Receives the background store's outcome on the main thread. On success, when finishRequired
     * is set, it sets RESULT_OK with the bean under the "Activity" extra and finishes the screen,
     * then passes the bean to the listener. On failure it shows the messages through processError.
     */
    private DBListener dbTaskListener = new DBListener() {
        @Override
        public void errors(ArrayList<String> messages) {
            processError(messages);
        }

        @Override
        public void databaseUpdated() {
            if (finishRequired) {
                    Intent i = new Intent();
                    i.putExtra("Activity",activityBean);
                    ((ActivityInterface)context).setResult(Activity.RESULT_OK, i);
                    ((ActivityInterface)context).finish();
            }
            if (listener != null) {
                listener.onTaskComplete(activityBean);
            }
        }
    };

    public interface ActivityTaskCompleteListener{
        void onTaskComplete (ActivityTableBean activityBean);
    }

    public interface ValidationListener
    {
        void validationComplete(FormValidationStatus status, ArrayList<String> messages);
    }

    public interface DBListener{
        void errors(ArrayList<String> messages);
        void databaseUpdated();
    }
}
