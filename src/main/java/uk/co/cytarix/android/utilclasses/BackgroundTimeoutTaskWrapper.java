/*
 * Runs a wrapped BetterAsyncTask with a watchdog. doTask sets up the progress dialog, starts the
 * task, then schedules a check after timeoutPeriod milliseconds on a Handler bound to the calling
 * thread's Looper. If the task is still running at that point, the check cancels it and messages
 * the same Handler. The Handler then shows a blocking alert whose OK button removes the progress
 * dialog and, when configured, finishes the Activity.
 */
package uk.co.cytarix.android.utilclasses;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

import uk.co.cytarix.android.R;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class BackgroundTimeoutTaskWrapper<Param, Progress, Return> extends TimeoutTaskWrapper<Param,Progress,Return> {
	
	private static final String TAG = BackgroundTimeoutTaskWrapper.class.getSimpleName();
	
	
	//provide timeout period in milliseconds
	public BackgroundTimeoutTaskWrapper(Context ctx, BetterAsyncTask<Param, Progress, Return> task,
			int dialogId, long timeout) {
		// Passes false, so with this constructor a timeout never finishes the Activity.
		super(ctx, task, dialogId, false, timeout);
	}
	
	//provide timeout period in milliseconds
	public BackgroundTimeoutTaskWrapper(Context ctx, BetterAsyncTask<Param, Progress, Return> task,int dialogId,boolean finishRequiredOnTimeout,
			long timeout) {
		super(ctx, task, dialogId, finishRequiredOnTimeout, timeout);
	}
		
	
	@Override
	public void doTask(Param... p) {
		setProgressDialog();
		task.execute(p);
		final Handler handler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==1) {
					
					//have waited too long
					Log.d(TAG, "handling message");
					MiderelAlertDialogBuilder.getBuilder(context)
					.setTitle(context.getString(R.string.notResponding))
					.setMessage(context.getString(R.string.miderelTooLongTryAgain))
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.OK),new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Both casts assume the wrapped Context is an Activity.
							if (progressDialogRequired) ((Activity)context).removeDialog(progressDialogId);
							if (finishRequiredOnTimeout) ((Activity)context).finish();
							
						}})
					.create()
					.show();
				}
				// Only what == 1 triggers the alert; any other message just gets the default
				// handling.
				super.handleMessage(msg);
			}
		};
		handler.postDelayed(new Runnable() {	
			
			@Override
			public void run() {
				 // Have waited too long...its over
				if (AsyncTask.Status.RUNNING==task.getStatus()) {
					task.cancel(true);
					handler.sendEmptyMessage(1);
				}
				
			}
		}, timeoutPeriod);
	}

}
