/*
 * Base holder that groups a Context, a BetterAsyncTask and a progress dialog id for subclasses,
 * whose doTask starts the task.
 */
package uk.co.cytarix.android.utilclasses;

import android.content.Context;

import com.github.droidfu.concurrent.BetterAsyncTask;

public abstract class BetterAsyncTaskWrapper<Param,Progress,Return> {

	
	private static final String TAG = BetterAsyncTaskWrapper.class.getSimpleName();
	public static final Integer DEFAULT_ASYNC_PROGRESS=999;
	public static final Integer NO_ASYNC_PROGRESS=-1;
	
	protected Context context;
	protected BetterAsyncTask<Param, Progress, Return> task;
	/**
	 * The -1 default is always replaced by the constructor's pDialog.
	 */
	protected int progressDialogId=NO_ASYNC_PROGRESS;
	/**
	 * Subclasses read this to decide whether to remove the progress dialog on timeout.
	 */
	protected boolean progressDialogRequired=true;
	
	/**
	 * Wraps a generic task together with its progress dialog id
	 */
	public BetterAsyncTaskWrapper(Context ctx, BetterAsyncTask<Param, Progress, Return> task, int pDialog) {
		this.context=ctx;
		this.progressDialogId=pDialog;
		this.task=task;
	}
	abstract public void doTask(Param... params);
	
}
