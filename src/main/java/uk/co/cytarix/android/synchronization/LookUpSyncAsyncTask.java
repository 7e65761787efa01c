package uk.co.cytarix.android.synchronization;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.exceptions.MiderelStaticDataException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;

/** 
 * Force a Synchronization of master data
 */
public class LookUpSyncAsyncTask extends BetterAsyncTask<Void,Void,MiderelSyncResult> {
	
	private static final String TAG = LookUpSyncAsyncTask.class.getSimpleName();
	/**
	 * These are the message codes sent to the handler; 1 means the sync succeeded and 2 means it
	 * failed.
	 */
	public static final int LOOK_UP_SYNC_COMPLETED = 1;
	public static final int LOOK_UP_SYNC_FAILED = 2;
	private Handler handler;

	public LookUpSyncAsyncTask(Context context, Handler handler) {
		super(context);
		this.handler = handler;		
		Log.d(TAG,"created");
	}
	// Do a Look up Sync in the background
	@Override
	protected MiderelSyncResult doCheckedInBackground(Context ctx, Void... void1)
			throws Exception {
	  
		Log.d(TAG, "start background app Look up Sync");

		// doSync catches most failures itself and returns them in the result, so they reach
		// after() rather than handleError.
		LookUpSync lookUp = new LookUpSync(ctx);
     	MiderelSyncResult result = lookUp.doSync();

		return result;
	}

	// When all done, notify the handler whether the sync succeeded
	@Override
	protected void after(Context ctx, MiderelSyncResult result) {
		// The handler is optional; without one, the result is dropped.
		if (handler != null){
			Log.d(TAG, "In after of look up sync");
			handler.sendEmptyMessage(result.didSyncSucceed() ? LOOK_UP_SYNC_COMPLETED : LOOK_UP_SYNC_FAILED);
		}
	}

	// Handle the error cases
	@Override
	protected void handleError(Context ctx,Exception e) {
		((MiderelExceptionInterface) ctx).reportException(e);
			// Cater for data exceptions by telling the user to contact the admin
			if (e instanceof MiderelStaticDataException
		            || e instanceof MiderelSyncDataException) {
		          // Only data exceptions notify the handler with a failure. Other exceptions are
		          // just reported, and the handler hears nothing.
		          Toast.makeText(ctx, ctx.getString(R.string.serverErrorTellAdmin), Toast.LENGTH_LONG).show();
		          ((MiderelExceptionInterface) ctx).reportException(e);
			if (handler != null){
					handler.sendEmptyMessage(LOOK_UP_SYNC_FAILED);		
				}
		      }
		
	}
	
	
	
}
