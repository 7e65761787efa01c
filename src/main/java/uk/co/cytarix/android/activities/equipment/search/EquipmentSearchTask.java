/*
 * Runs an equipment search off the UI thread while a cancellable progress dialog is shown.
 * before() creates that dialog and stores it in the progress field. doCheckedInBackground() checks
 * the client version, then runs the find with the first parameter object. One of after(),
 * onCancelled() or handleError() then closes the dialog through that field. Only after() reaches
 * the listener, and it always reports serverClean as true.
 */
package uk.co.cytarix.android.activities.equipment.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.usewebservice.utils.ClientVersionChecker;
import uk.co.cytarix.android.utils.webmethods.EquipmentFind;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

/** A better asynchronous task to asyncronously get equipment for the search
 *
 */
public class EquipmentSearchTask
	extends BetterAsyncTask<EquipmentSearchParameters, Void, List<EquipmentBean>>
{

	private final EquipmentSearchListener listener;

	public interface EquipmentSearchListener
	{
		void onEquipmentSearchResult(boolean serverClean, List<EquipmentBean> result);
	}

	private static final String TAG = EquipmentSearchTask.class.getSimpleName();
	private ProgressDialog progress;

	public EquipmentSearchTask(Context context, EquipmentSearchListener listener)
	{
		super(context);
		this.listener = listener;
		disableDialog();
	}

	@Override
	protected List<EquipmentBean> doCheckedInBackground(Context context, EquipmentSearchParameters... params)
		throws Exception
			{
			//getParams
			EquipmentSearchParameters param = params[0];
			List<EquipmentBean> result = null;
			//with the parameters passed, do a server search
			{
				//check the client version
				ClientVersionChecker.check();

				//return null if the task has been cancelled
				if (isCancelled())
				{
					// Cancelled before the server call, so null is returned instead of a list.
					return result;
				}

					//do the equipment find
					result = EquipmentFind.findEquipment(param.makeModel,
						param.siteId,
						param.serialNo,
						param.equipNo,
						param.custEquipNo,
						param.recordLimit);

					//if the task has been cancelled, return an empty list, otherwise return the result
					if (isCancelled())
					{
						// Cancelled after the server call, so the results are dropped and an empty
						// list is returned in their place.
						result =  new ArrayList<EquipmentBean>();
				}
					return result;
				}
			}

	@Override
	protected void before(Context context)
	{
		super.before(context);
		progress = PlainProgressDialog.retrievingData(context);
		progress.show();
		progress.setCancelable(true);
		// Cancelling the dialog, for example with the back key, also cancels the task with
		// interruption, so onCancelled runs instead of after.
		progress.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.cancel();
				EquipmentSearchTask.this.cancel(true);
			}
		});
	}

	@Override
	protected void after(Context context, List<EquipmentBean> result)
	{
		progress.dismiss();
		Log.d(TAG, "Notifying listener");
		if (listener != null)
		{
			listener.onEquipmentSearchResult(true, result);
		}
	}

	@Override
	protected void onCancelled()
	{
		progress.dismiss();
		// The calling context may be gone by now, so the toast is skipped when it is null.
		Context ctx = getCallingContext();
		if (ctx != null)
		{
			Toast.makeText(ctx, R.string.equipmentSearchCancelled, Toast.LENGTH_SHORT).show();
		}
		super.onCancelled();
		Log.d(TAG, "Task Cancelled!");
	}

	@Override
	protected void handleError(Context context, Exception exception)
	{
		// The dialog is cancelled here, not dismissed. A toast appears only when the exception
		// carries a message, but the exception is always logged.
		progress.cancel();
		if (exception.getMessage() != null)
		{
			Toast.makeText(context, exception.getMessage(), Toast.LENGTH_LONG).show();
		}
		Log.w(TAG, "Error has occurred", exception);
	}
}
