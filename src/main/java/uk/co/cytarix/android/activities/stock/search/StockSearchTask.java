/*
 * Searches stock in the background for one StockSearchParameters: first in local van stores when
 * the search mode asks for it, then in the remote stores through a web call when the mode's
 * needsRemoteSearch agrees. Remote headers are filtered by part mode, marked as non-local and
 * given their matching stock lines. before shows a cancelable progress dialog, onProgressUpdate
 * sets its text from each background step, and after hands the list and server status to the
 * listener. Cancellation or an error dismisses the dialog and shows a toast instead.
 */
package uk.co.cytarix.android.activities.stock.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.usewebservice.utils.ClientVersionChecker;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.data.DataTableNames;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;
import uk.co.cytarix.android.utils.webmethods.StockFindParts;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

/**
 * A background async task to perform the search for stock parts and return a list of StockHeaders. The task takes account of the
 * {@link StockSearchParameters.SearchMode}
 * 1.	Search van store if required.<br>
 * 2.	If remote search is required then perform it else return the van results.<br>
 * 3.	Search remote site and return results.
 */
public class StockSearchTask extends BetterAsyncTask<StockSearchParameters, String, List<StockHeadersTableBean>> implements DataTableNames {
	private final StockSearchListener				listener;
	private static final String						TAG	= StockSearchTask.class.getSimpleName();
	/**
	 * Created and shown in before; each later callback dismisses it or updates its text.
	 */
	private ProgressDialog					progress;
	/**
	 * Stays null unless a remote search ran; after treats null as a clean server.
	 */
	private WebServerAvailability			serverStatus;

	public StockSearchTask(final Context context, final StockSearchListener listener) {
		super(context);
		this.listener = listener;
		// Turns off the base task's own dialog, because before shows this task's progress dialog.
		disableDialog();
	}

	@Override
	protected List<StockHeadersTableBean> doCheckedInBackground(final Context context, final StockSearchParameters... params)
			throws Exception {

		// Only the first parameter set is used.
		final StockSearchParameters ssp = params[0];
		// Starts empty, so a mode that skips the local search reaches the remote check with no
		// hits.
		List<StockHeadersTableBean> result = new ArrayList<>();
		//search local van stores if we are required
		if (ssp.searchMode.needsLocalSearch()) {
			publishProgress(context.getString(R.string.searchingVan));
			result = StockHeadersTableBean.findParts(ssp.partNo, ssp.description, ssp.mfrPart, ssp.useWildcard, ssp.partMode);
		}
		// Cancelling from the progress dialog is checked between steps, so a cancelled task skips
		// the remote call.
		if (!isCancelled()) {
			// LOCAL never goes remote, REMOTE always does, and SOMEWHERE does only when the local
			// search found nothing.
			if (ssp.searchMode.needsRemoteSearch(result)) {
				publishProgress(context.getString(R.string.searchingStores));

				// Exceptions from this check or from the web call leave doCheckedInBackground and
				// are reported through handleError.
				ClientVersionChecker.check();
				if (!isCancelled()) {
					// The record limit caps the number of remote hits.
					final MiderelWebResponse webResponse = StockFindParts.partSearch(ssp.partNo, ssp.description, ssp.mfrPart, ssp.partMode, ssp.recordLimit);
					serverStatus = webResponse.serverStatus;
					// With an unclean server, a false result flag or empty headers, result keeps
					// the local hits (empty for REMOTE), and after reports the server status.
					if (serverStatus.isServerClean()) {
						final Boolean success = BooleanUtils.toBoolean(webResponse
								.getStringProperty("StockFindPartsResult"));
						if (success) {
							// Null table strings become empty strings, so missing headers skip
							// parsing and leave result unchanged.
							final String shdc = org.apache.commons.lang3.StringUtils.defaultString(webResponse.getStringProperty("StockHeaders"));

							final String slc = org.apache.commons.lang3.StringUtils.defaultString(webResponse.getStringProperty("StockLines"));

							//convert the strings to Arraylists
							if (org.apache.commons.lang3.StringUtils.isNotEmpty(shdc)) {
								final List<StockHeadersTableBean> rawHeaders = new DataTable(shdc).loadBeans(StockHeadersTableBean.class);
								final List<StockLinesTableBean> lines = new DataTable(slc).loadBeans(StockLinesTableBean.class);

								//get the headers back to check the part mode
								final ArrayList<StockHeadersTableBean> headers = new ArrayList<>();
								boolean isGood;
								for (StockHeadersTableBean header : rawHeaders) {
									// keep only headers matching the requested part mode
									isGood = false;
									// ALL keeps every header, NEW_SALE_ONLY and REPLACEMENT_ONLY
									// keep replacement parts, PART_ONLY keeps the rest, and SELECT
									// keeps none.
									switch (ssp.partMode) {

										case SELECT:
											break;
										case ALL:
											isGood = true;
											break;
										case NEW_SALE_ONLY: //fall through
										case REPLACEMENT_ONLY:
											isGood = header.isReplacementPart();
											break;
										case PART_ONLY:
											isGood = !header.isReplacementPart();
											break;
										default:
											break;
									}
									if(isGood) {
										// Remote headers are marked as non-local and as ADDED
										// records.
										header.setLocal(Boolean.FALSE);
										header.setRecordState(RecordState.ADDED);
										//get lines associated with the header
										final ArrayList<StockLinesTableBean> headerLines = new ArrayList<>();
										// Lines are matched to the header by stock header id, and
										// each matching line gets its parent set.
										for(StockLinesTableBean line : lines) {
											if(line.getStockHeaderID().equals(header.getStockHeaderID())) {
												line.setStockHeader(header); //fill parent
												headerLines.add(line);		//add line to header
											}
										}
										//attach child to parent
										header.setLines(headerLines);
										//remove found lines from master list
										lines.removeAll(headerLines);
										//add the fully resolved headers to the result
										headers.add(header);
									}

								}
								// Remote hits replace any local hits instead of being added to
								// them.
								result = headers;

							}
							// Frees the response's tables after parsing, whether or not any
							// headers were present.
							webResponse.clearTables();
						}
					}
				}
			}
		}
		Log.d(TAG, "Found :" + result.size() + " Stock Items");
		return result;
	}


	@Override
	protected void handleError(final Context context, final Exception exception) {
		// Dismisses the progress dialog before the message is shown.
		progress.cancel();
		// Remote data errors show the last server error message, other errors show their own
		// message, and errors with no message show a generic text naming the exception.
		if (exception instanceof MiderelRemoteDataException) {
			Toast.makeText(context, ApplicationContext.serverStatus.getLastErrorMessage(), Toast.LENGTH_LONG).show();
		}else if(exception.getMessage()!=null){
			Toast.makeText(context, exception.getMessage(), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, context.getString(R.string.exceptionInformAdministrator, exception.toString()), Toast.LENGTH_LONG)
					.show();
		}
		Log.w(TAG, "Error has occurred", exception);

	}

	@Override
	protected void before(final Context context) {
		super.before(context);
		progress = PlainProgressDialog.loadingData(context);
		progress.show();
		// Backing out of the dialog cancels the task and interrupts the background work, which
		// then ends in onCancelled.
		progress.setCancelable(true);
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				dialog.cancel();
				cancel(true);
			}
		});
	}


	@Override
	protected void after(final Context context, final List<StockHeadersTableBean> result) {
		progress.dismiss();
		Log.d(TAG, "Notifying listener");
		if (listener != null) {
			// No remote search means no server status, which is reported as clean so the listener
			// acts on the local hits.
			listener.onStockSearchResult(serverStatus == null ? true : serverStatus.isServerClean(), result);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.github.droidfu.concurrent.BetterAsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		progress.dismiss();
		// The calling context may be gone by now, so the toast is shown only when it is present.
		final Context ctx = getCallingContext();
		if (ctx != null) {
			//post toast
			Toast.makeText(ctx, R.string.stockSearchCancelled, Toast.LENGTH_SHORT).show();
		} else {
			Log.w(TAG, "Lost Context! Not publishing cancellation message.");
		}

		super.onCancelled();
		Log.d(TAG, "Task Cancelled!");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.github.droidfu.concurrent.BetterAsyncTask#onProgressUpdate(Progress[])
	 */
	@Override
	protected void onProgressUpdate(final String... values) {
		// values[0] is the status text published before each search step.
		progress.setMessage(values[0]);
	}


	/**
	 * Implemented by StockSearch to receive the hits once the task finishes.
	 */
	public interface StockSearchListener {
		public void onStockSearchResult(boolean serverClean, List<StockHeadersTableBean> result);
	}
}
