/*
 * Base class for BetterAsyncTasks that log how long they ran: before stores the start time, and
 * after logs the time elapsed since then. The constructors record the progress dialog id and the
 * finish flag, treating NO_ASYNC_PROGRESS as meaning no dialog.
 */
package uk.co.cytarix.android.utilclasses;

import android.content.Context;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

/**
 * Wraps a BetterAsyncTask and logs the duration of the task.
 */
public abstract class TimeOutWrappedBetterAsyncTask<Param, Progress, Return> extends BetterAsyncTask<Param, Progress, Return> {
    private static final String TAG = TimeOutWrappedBetterAsyncTask.class.getSimpleName();
    public static final Integer DEFAULT_ASYNC_PROGRESS = 999;
    public static final Integer NO_ASYNC_PROGRESS = -1;
    private long millis;
    private boolean finishRequiredOnTimeout = false;
    private boolean progressDialogRequired = true;
    private int progressDialogId = NO_ASYNC_PROGRESS;
    private Context context;


    public TimeOutWrappedBetterAsyncTask(Context ctx, int progressDialogMessageId, boolean finish) {
        super(ctx);
        this.context = ctx;
        progressDialogId = progressDialogMessageId;
        // Any id other than NO_ASYNC_PROGRESS, which is -1, marks a progress dialog as required;
        // this includes DEFAULT_ASYNC_PROGRESS.
        progressDialogRequired = progressDialogId != NO_ASYNC_PROGRESS;
        this.finishRequiredOnTimeout = finish;
    }

    public TimeOutWrappedBetterAsyncTask(Context ctx, boolean finish) {
        this(ctx, NO_ASYNC_PROGRESS, finish);
    }


    @Override
    protected void after(Context context, Return result) {
        Log.d(TAG, "after get - duration = " + (System.currentTimeMillis() - millis));
    }


    @Override
    protected void before(Context context) {
        // The parent's before runs first, so the start time is taken after its set-up.
        super.before(context);

        Log.d(TAG, "before execute ");
        millis = System.currentTimeMillis();

    }


    /**
     * No longer supported; always throws.
     */
    public void doTask(Param... param) {
        throw new UnsupportedOperationException("This should no longer be used");
    }

}
