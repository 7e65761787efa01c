/*
 * Adds a finish-on-timeout flag and a wait limit in milliseconds, 3500 unless one is given, to the
 * inherited task wrapper. It also maps the wrapper's progress dialog id onto the task's dialog
 * settings before the task runs.
 */
package uk.co.cytarix.android.utilclasses;

import android.content.Context;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

public abstract class TimeoutTaskWrapper<Param, Progress, Return> extends BetterAsyncTaskWrapper<Param, Progress, Return> {
    protected boolean finishRequiredOnTimeout = false;
    protected long timeoutPeriod = 3500;

    public TimeoutTaskWrapper(Context ctx, BetterAsyncTask<Param, Progress, Return> task, int progressDialogMessageId, boolean finish) {
        super(ctx, task, progressDialogMessageId);
        this.finishRequiredOnTimeout = finish;
    }

    public TimeoutTaskWrapper(Context ctx, BetterAsyncTask<Param, Progress, Return> task, int progressDialogMessageId, boolean finish, long timeout) {
        super(ctx, task, progressDialogMessageId);
        this.finishRequiredOnTimeout = finish;
        this.timeoutPeriod = timeout;
    }

    public TimeoutTaskWrapper(Context ctx, BetterAsyncTask<Param, Progress, Return> task, boolean finish) {
        // Without an id, the wrapper uses DEFAULT_ASYNC_PROGRESS, so setProgressDialog never calls
        // useCustomDialog for it.
        super(ctx, task, DEFAULT_ASYNC_PROGRESS);
        this.finishRequiredOnTimeout = finish;
    }


    protected void setProgressDialog() {
        // NO_ASYNC_PROGRESS disables the dialog, and so does any dialog not flagged as required. A
        // required specific id switches to that custom dialog, while DEFAULT_ASYNC_PROGRESS
        // changes nothing.
        if (progressDialogId == NO_ASYNC_PROGRESS) {
            task.disableDialog();
        } else {
            if (progressDialogRequired) {
                if (progressDialogId != DEFAULT_ASYNC_PROGRESS) {
                    Log.d("TimeoutTaskWrapper", "using a specific dialog = " + progressDialogId);
                    task.useCustomDialog(progressDialogId);
                }
            } else {

                Log.d("TimeoutTaskWrapper", "no dialog flagged as required");
                task.disableDialog();

            }
        }

    }
}
