/*
 * Stand-in for droid-fu's BetterAsyncTask (not served by any registry), written from its callers in
 * this project: an AsyncTask that runs doCheckedInBackground with the calling context, shows the
 * calling activity's progress dialog while it runs, and hands the result to after, or an exception
 * thrown in the background to handleError.
 */
package com.github.droidfu.concurrent;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.github.droidfu.activities.BetterActivity;

import java.lang.ref.WeakReference;

public abstract class BetterAsyncTask<ParameterT, ProgressT, ReturnT> extends
        AsyncTask<ParameterT, ProgressT, ReturnT> {

    private final WeakReference<Context> callingContext;
    private int dialogId = BetterActivity.PROGRESS_DIALOG;
    private boolean dialogEnabled = true;
    private Exception error;

    public BetterAsyncTask(Context context) {
        callingContext = new WeakReference<Context>(context);
    }

    public Context getCallingContext() {
        return callingContext.get();
    }

    public void disableDialog() {
        dialogEnabled = false;
    }

    public void useCustomDialog(int dialogId) {
        this.dialogId = dialogId;
    }

    @Override
    protected final void onPreExecute() {
        Context context = getCallingContext();
        if (dialogEnabled && context instanceof Activity) {
            ((Activity) context).showDialog(dialogId);
        }
        before(context);
    }

    protected void before(Context context) {
    }

    @Override
    protected final ReturnT doInBackground(ParameterT... params) {
        try {
            return doCheckedInBackground(getCallingContext(), params);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    protected abstract ReturnT doCheckedInBackground(Context context, ParameterT... params)
            throws Exception;

    @Override
    protected final void onPostExecute(ReturnT result) {
        Context context = getCallingContext();
        if (dialogEnabled && context instanceof Activity) {
            try {
                ((Activity) context).dismissDialog(dialogId);
            } catch (IllegalArgumentException notShown) {
                // the activity was recreated and the dialog is gone with it
            }
        }
        if (error != null) {
            handleError(context, error);
        } else {
            after(context, result);
        }
    }

    protected abstract void after(Context context, ReturnT result);

    protected abstract void handleError(Context context, Exception error);
}
