/*
 * Runs the stock level request off the main thread and reports the outcome to an optional
 * listener. The background step checks the client version, calls StockGetPart and keeps the server
 * status in a field. after then reads that field on the main thread. Exceptions skip after and go
 * to handleError, which shows a toast only.
 */
package uk.co.cytarix.android.activities.stock.search;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.utils.ClientVersionChecker;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utils.data.SyncDataTable;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.android.utils.webmethods.StockGetPart;

/**
 * A background task that fetches the stock levels of one part in every store from the server.
 * StockGetPart replaces the stored stock levels with them, ready for OtherStores to list. Only the
 * part number of the parameters is used.
 */
public class StockLevelsSearchTask extends BetterAsyncTask<StockSearchParameters, Void, Boolean> {
	private static final String TAG = StockLevelsSearchTask.class.getSimpleName();
	private final StockLevelsListener listener;
	/**
	 * Written in the background step and read in after; it is null if the request never returned.
	 */
	private WebServerAvailability serverStatus;

	public StockLevelsSearchTask(final Context context, final StockLevelsListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * @return true when the server returned stock levels for the part
	 */
	@Override
	protected Boolean doCheckedInBackground(final Context context, final StockSearchParameters... params) throws Exception {
		// Checked before the request; an exception from it ends the task in handleError.
		ClientVersionChecker.check();
		final MiderelWebResponse webResponse = StockGetPart.getStockLevels(params[0].partNo);
		serverStatus = webResponse.serverStatus;
		// A response counts as found only when the server reports clean and the stock levels table
		// is present, e.g. a clean response with no table gives false.
		final boolean found = serverStatus.isServerClean() && webResponse.getDataTable(SyncDataTable.STOCK_LEVELS) != null;
		Log.d(TAG, "Stock levels found for " + params[0].partNo + " : " + found);
		return found;
	}

	@Override
	protected void after(final Context context, final Boolean foundStock) {
		if (listener != null) {
			// A missing server status is reported to the listener as clean.
			listener.onStockSearchResult(serverStatus == null ? true : serverStatus.isServerClean(), foundStock);
		}
	}

	@Override
	protected void handleError(final Context context, final Exception exception) {
		if (exception instanceof MiderelRemoteDataException) {
			// For remote data errors the toast shows the last error message from the
			// application-wide server status rather than the exception's own message.
			Toast.makeText(context, ApplicationContext.serverStatus.getLastErrorMessage(), Toast.LENGTH_LONG).show();
		} else if (exception.getMessage() != null) {
			Toast.makeText(context, exception.getMessage(), Toast.LENGTH_LONG).show();
		} else {
			// When the exception has no message its toString is placed in the administrator notice
			// instead.
			Toast.makeText(context, context.getString(R.string.exceptionInformAdministrator, exception.toString()), Toast.LENGTH_LONG)
					.show();
		}
		Log.w(TAG, "Error has occurred", exception);
	}

	/**
	 * Given the server's cleanness and whether stock levels came back; not called when the task
	 * fails.
	 */
	public interface StockLevelsListener {
		public void onStockSearchResult(boolean serverClean, Boolean foundStock);
	}
}
