/*
 * Runs a wrapped BetterAsyncTask and blocks the calling thread until the task finishes or the
 * inherited timeout passes. Both entry points start the task and wait on it with get. Failures go
 * to handleException, which posts a not-responding alert onto the UI thread when the context is an
 * Activity. Pressing OK on that alert removes the progress dialog and finishes the Activity when
 * the flags inherited from the parent wrappers ask for it.
 */
package uk.co.cytarix.android.utilclasses;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class ForegroundTimeoutTaskWrapper<Param, Progress, Return> extends TimeoutTaskWrapper<Param, Progress, Return> {
    private static final String TAG = ForegroundTimeoutTaskWrapper.class.getSimpleName();


    public ForegroundTimeoutTaskWrapper(Context ctx, BetterAsyncTask<Param, Progress, Return> task, int progressDialogId, boolean finish, long timeout) {
        super(ctx, task, progressDialogId, finish, timeout);
    }

    public ForegroundTimeoutTaskWrapper(Context ctx, BetterAsyncTask<Param, Progress, Return> task, int progressDialogMessageId, boolean finish) {
        super(ctx, task, progressDialogMessageId, finish);
    }

    public ForegroundTimeoutTaskWrapper(Context ctx, BetterAsyncTask<Param, Progress, Return> task, boolean finish) {
        super(ctx, task, finish);
    }


    /**
     * Any exception from execute or get, including the TimeoutException raised when the wait
     * exceeds timeoutPeriod, is logged and shown as the alert, and is never rethrown. Unlike
     * doTaskForResult, no progress dialog set-up is done first.
     */
    @Override
    public void doTask(Param... param) {
        try {
            Log.d(TAG, "before execute timeout = " + timeoutPeriod);
            long millis = System.currentTimeMillis();
            task.execute(param);
            // Waits at most timeoutPeriod milliseconds; with the default of 3500, a task that
            // needs four seconds ends here with a TimeoutException.
            task.get(timeoutPeriod, TimeUnit.MILLISECONDS);
            Log.d(TAG, "after get - duration = " + (System.currentTimeMillis() - millis));
        } catch (Exception e) {
            handleException(e);
        }
    }


    //can throw exception that context needs to deal with
    public Return doTaskForResult(Param... param) throws TimeoutException {
        // Called before execute so that the dialog choice is already in place when the task
        // starts.
        setProgressDialog();
        try {
            Log.v(TAG, "before execute ");
            task.execute(param);
            return task.get(timeoutPeriod, TimeUnit.MILLISECONDS);
        } catch (TimeoutException t) {
            handleException(t);
            throw t;
        } catch (CancellationException ce) {
            // A cancelled task also shows the alert and reaches the caller as a TimeoutException
            // carrying the cancellation message, so callers handle one checked type.
            handleException(ce);
            throw new TimeoutException(ce.getMessage());
        } catch (Throwable t) {
            // Any other failure from get, such as an ExecutionException or an interruption, is
            // wrapped as unchecked and shows no alert.
            throw new MiderelRuntimeException("Unexpected Error processing task", t);
        }
    }

    private void handleException(Exception e) {
        Log.e(TAG, "Error while running foreground task", e);
        boolean isRunningOnUIThread = false;
        // Only an Activity can host the alert; for any other context the error is only logged.
        if (context instanceof Activity) {
            isRunningOnUIThread = true;
            Activity activity = (Activity) context;
            // handleException may run on the thread waiting in get, so the dialog is built inside
            // runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MiderelAlertDialogBuilder.getBuilder(context)
                            .setTitle(context.getString(R.string.notResponding))
                            .setMessage(context.getString(R.string.miderelTooLongTryAgain))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (progressDialogRequired) {
                                        ((Activity) context).removeDialog(progressDialogId);
                                    }
                                    if (finishRequiredOnTimeout) {
                                        ((Activity) context).finish();
                                    }
                                }
                            })
                            .create().show();
                }
            });
        }
    }

}
