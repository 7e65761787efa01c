/*
 * Runs FastSync.doSync on a background thread through BetterAsyncTask, then on the caller's side
 * shows a long toast with the result message when a sync ran and its server status is not clean.
 */
package uk.co.cytarix.android.synchronization;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;

public class FastSyncAsyncTask extends BetterAsyncTask<Void, Void, MiderelSyncResult> {

	private static final String TAG="FastSyncAsyncTask";
	
	/**
	 * Constructor.
	 * @param context
	 *            The context to use.
	 */
	public FastSyncAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected MiderelSyncResult doCheckedInBackground(Context context, Void... params)	throws Exception {
		FastSync sync = new FastSync(context);
		// The one-argument constructor leaves scheduledRun false, so doSync ends by broadcasting a
		// request to reschedule all synchronizers.
		return sync.doSync();
	}

	@Override
	protected void before(Context context) {
		// NO-OP
	}
	
	@Override
	protected void after(Context context,MiderelSyncResult result) {
		if (result.didSyncRun()){
			// No server response recorded means nothing to report.
			if (result.getWSResponse() == null){
				return;
			}
			if (!result.getWSResponse().isServerClean()){
				Toast.makeText(context,  result.getResultMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void handleError(Context context, Exception e) {
		// The context must implement MiderelExceptionInterface for the cast below to succeed.
		Log.d(TAG,"Fast Sync Task - handling error");
		((MiderelExceptionInterface)context).reportException(e);
	}

}
