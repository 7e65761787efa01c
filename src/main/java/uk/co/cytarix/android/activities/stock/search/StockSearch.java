/*
 * Collects part search criteria from three text fields, a van stock checkbox and an optional
 * replacement checkbox, or from a barcode scan, and runs a StockSearchTask in the background. The
 * task reports back through onStockSearchResult, which stores the hits in the shared SEARCH_RESULT
 * list and then shows a toast, opens a list or detail screen, or selects the first hit directly.
 * Picks that come back from those screens arrive in onActivityResult, where findBean resolves the
 * part number and the chosen bean is returned to the caller. onStart must run before any search,
 * since it loads the job id, validator and part mode from the launching intent.
 */
package uk.co.cytarix.android.activities.stock.search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.parts.validators.AbstractStockSelectionValidator;
import uk.co.cytarix.android.activities.stock.PartDetail;
import uk.co.cytarix.android.activities.stock.search.StockSearchParameters.PartMode;
import uk.co.cytarix.android.activities.stock.search.StockSearchParameters.SearchMode;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.tablebeans.jobs.PickListItemTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.utilclasses.BackgroundTimeoutTaskWrapper;
import uk.co.cytarix.android.utilclasses.ValidationResult;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class StockSearch extends MiderelActivity implements StockSearchTask.StockSearchListener, StockSelectionCallback {
	public static final int WARNING_DIALOG = 10;
	public static final int VERIFY_ADD_DIALOG = 11;

	private static final String	TAG			= StockSearch.class.getSimpleName();
	/**
	 * Bundle key under which VERIFY_ADD_DIALOG expects the Intent to complete with the chosen
	 * part.
	 */
	private final String		INTENT_DATA	= "IntentData";
	private CheckBox vanStock;
	private EditText partNo;
	private EditText description;
	private EditText mfrPart;
	private CheckBox replacementParts;
	private View replaceRow;
	/**
	 * Read from the "mode" extra in onStart: true means the caller wants a part chosen and
	 * returned (SELECT), false means details only (DETAILS).
	 */
	private boolean selectMode = true;
	/**
	 * Zero means no job, which onStart refuses in select mode.
	 */
	private int jobId = 0;
	private StockSearchParameters stockParams = new StockSearchParameters();
	private AbstractStockSelectionValidator validator;
	private Context ctx;
	/**
	 * Set in onStockSearchResult just before StockList is started.
	 */
	private int selectType;
	/**
	 * Set by a barcode scan and cleared by a typed search; onStockSearchResult reads it to skip
	 * the list and act on the first hit.
	 */
	boolean useScannedCode = false;
	/**
	 * Request codes: a PART_FOUND pick goes through the validator, while a PART_FOUND_FROM_LIST
	 * pick is returned as it is.
	 */
	public static final int PART_FOUND = 0;
	public static final int PART_FOUND_FROM_LIST = 1;
	/**
	 * Does the caller just want the details
	 */
	public static final boolean DETAILS	= false;
	/**
	 * Does the caller want to select a part
	 */
	public static final boolean SELECT	= true;
	/**
	 * Set by doScan to remember which field started the scan and cleared when the result arrives;
	 * a scan result with no listener is ignored.
	 */
	private ScanListener scanListener;
	/**
	 * Taken from the "PM" extra; when it is SELECT, the replacement checkbox chooses between
	 * replacement parts and plain parts.
	 */
	private PartMode partMode;

	/**
	 * Last search results
	 */
	public static List<StockHeadersTableBean> SEARCH_RESULT = new ArrayList<>();
	/**
	 * Extra key under which the current StockSearchParameters are passed to StockList.
	 */
	public static final String PARAMS = "PARAMS";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stocksearch);
		// Kept so the dialog button listeners can name this activity when they build the returned
		// intent.
		ctx = this;

		((TextView)findViewById(R.id.screentitle)).setText(org.apache.commons.lang3.StringUtils.defaultString(getIntent().getStringExtra("title"), getString(R.string.findPart)));
		partNo = (EditText) this.findViewById(R.id.partno);

		description = (EditText) this.findViewById(R.id.descr);
		mfrPart = (EditText) this.findViewById(R.id.mfrPartNo);
		vanStock = (CheckBox) this.findViewById(R.id.vanstock);
		// Searches default to van (local) stock, and reset restores this.
		vanStock.setChecked(true);

		// Row that holds the replacement checkbox; onStart shows it only in PartMode.SELECT.
		replaceRow = findViewById(R.id.replaceRow);
		replacementParts = (CheckBox) findViewById(R.id.replacementParts);

	}

	/* (non-Javadoc)
		 * @see android.app.Activity#onStart()
		 */
	@Override
	protected void onStart() {
		super.onStart();
		// Falls back to select mode when the caller passes no "mode" extra.
		selectMode = getIntent().getBooleanExtra("mode", true);
		//get the job id
		jobId = getIntent().getIntExtra("JobID", 0);

		// no point checking for job if details mode
		if (selectMode) {
			// Select mode must return a part for a job, so a missing JobID (default 0) ends here
			// with a runtime exception; details mode accepts 0.
			if (jobId == 0) {
				throw new MiderelRuntimeException("Stock search select mode and no job specified");
			}
		}
		// The job id travels with the parameters to the search task and to StockList.
		stockParams.jobId = jobId;

		// Used to vet a part picked after a scan in select mode, and passed on to StockList.
		validator = (AbstractStockSelectionValidator) getIntent().getSerializableExtra("validator");
		//set part mode
		partMode = (PartMode) getIntent().getSerializableExtra("PM");
		Log.d(TAG, "running in " + BooleanUtils.toString(selectMode, "Select Mode", "Details Mode"));
		// Pressing the keyboard search action in any of the three fields runs the same search as
		// the button.
		partNo.setOnEditorActionListener(actionListener);
		description.setOnEditorActionListener(actionListener);
		mfrPart.setOnEditorActionListener(actionListener);
		Log.d(TAG, "Multi-equip search :" + getIntent().getBooleanExtra("MultiEquip", Boolean.TRUE));
		//show the replace row if we are in part select mode
		replaceRow.setVisibility(PartMode.SELECT.equals(partMode) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Resolves a part number to a bean. It first takes an exact match from the last search result;
	 * otherwise it looks the part up in local stock headers, and that lookup must return exactly
	 * one bean or a MiderelRuntimeException is thrown.
	 */
	private static StockHeadersTableBean findBean(final String partNo) {
		StockHeadersTableBean result = null;
		//find the bean from last search result
		for(final StockHeadersTableBean bean : SEARCH_RESULT) {
			if(bean.getPartNo().equals(partNo)) {
				result = bean;
				break;
			}
		}
		//not found in the last search result
		if(result == null) {
			//look the part up in the local stock headers
			final List<StockHeadersTableBean> beans = StockHeadersTableBean.findParts(partNo, "", "", false, PartMode.PART_ONLY);
			if(beans.size() != 1) {
				throw new MiderelRuntimeException("Too many parts returned from stock headers for part num : " + partNo);
			}
			result = beans.get(0);
		}
		return result;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Covers a cancelled list, detail or scanner screen; nothing changes.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		IntentResult scanResult = null;
		// parseActivityResult returns null for request codes that did not come from the scanner,
		// so this branch handles picks from this screen's own paths, with the part number in the
		// "SELECTED" extra.
		if ((scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)) == null) {
			final String thePart = data.getStringExtra("SELECTED");
			Log.d(TAG, "Part Selected :" + thePart);
			// For example, a scan that finds part AB1 sends "AB1" here from onStockSearchResult,
			// and findBean returns the AB1 bean from SEARCH_RESULT.
			final StockHeadersTableBean selected = findBean(thePart);
			switch (requestCode) {
				// The validator reports back to this activity, which is a StockSelectionCallback,
				// visits the bean and stores its verdict for getResult.
				case PART_FOUND:
					//main selection mode after scanning a part
					validator.setCallback(this);
					//handle the selected part
					selected.accept(validator);
					// A clean result returns the bean, replacing the part-number string under the
					// same "SELECTED" key; otherwise the validator shows its messages and the
					// screen stays open.
					final ValidationResult result = validator.getResult();
					if (result.isClean()) {
						/*
						 * return the selected part as the result to the caller
						 */
						data.putExtra("SELECTED", selected);
						this.setResult(RESULT_OK, data);
						finish();
					} else {
						/*
						 * some sort of error
						 */
						validator.handleMessages();
					}
					break;
				// No validation runs on this path; the bean is returned exactly as picked.
				case PART_FOUND_FROM_LIST:
					//part found from list->add it to the result
					/*
					 * return the selected part as the result to the caller
					 */
					data.putExtra("SELECTED", selected);
					this.setResult(RESULT_OK, data);
					finish();
					break;
			}
		} else {
			/*
			 * result from the barcode scanner
			 */
			Log.d(TAG, "parsing scan result : Found " + scanResult.getContents());
			// A null listener means no scan is pending for a field, so the content is dropped.
			if (scanListener != null)
				scanListener.handleScanResult(scanResult.getContents());
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Tells the caller that no part was chosen.
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Builds the two dialogs this screen shows from the args bundle: both use "T" for the title
	 * and "M" for the message, and VERIFY_ADD_DIALOG also reads the "SH" bean and the IntentData
	 * intent.
	 */
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog dialog;
		switch (id) {
			case WARNING_DIALOG:
				dialog = MiderelAlertDialogBuilder.getBuilder(this)
						.setTitle(args.getString("T"))
						.setMessage(args.getString("M"))
						.setCancelable(false)
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										// removeDialog discards the cached dialog, so the next
										// showDialog builds it again with fresh args.
										removeDialog(id);
									}
								})
						.create();
				break;
			// Asks how an equipment part should be added: as a new sale, as retired when settings
			// allow it, or not at all.
			case VERIFY_ADD_DIALOG:
				final StockHeadersTableBean selected = (StockHeadersTableBean) args.getSerializable("SH");
				final Intent data = (Intent) args.getParcelable(INTENT_DATA);

				final AlertDialog.Builder alertDialog = MiderelAlertDialogBuilder.getBuilder(this);
				alertDialog.setTitle(args.getString("T")).setMessage(args.getString("M")).setCancelable(false)
				.setPositiveButton(R.string.newSale, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								data.putExtra("SELECTED", selected);
								Log.d(TAG, "New Sale selected");
								// The chosen mode id goes back with the bean, so the caller knows
								// how to add it.
								data.putExtra("addPartMode", PickListItemTableBean.AddPartMode.NEW_SALE.getId());
								data.setClass(ctx, getClass());
								setResult(RESULT_OK, data);
								removeDialog(id);
								finish();
							}
						});
				// The retired option appears only when SettingsTableManager.canRetireEquip allows
				// it.
				if (SettingsTableManager.canRetireEquip()) {
					alertDialog.setNeutralButton(R.string.retired, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									data.putExtra("SELECTED", selected);
									Log.d(TAG, "Retired selected");
									data.putExtra("addPartMode", PickListItemTableBean.AddPartMode.RETIRED.getId());
									data.setClass(ctx, getClass());
									setResult(RESULT_OK, data);
									removeDialog(id);
									finish();
								}
							});
				}
				// Cancel only closes the dialog and keeps the search screen open.
				alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								removeDialog(id);
							}
						});
				dialog = alertDialog.create();
				break;
			default:
				// Any other id falls back to the base activity's dialogs.
				dialog = super.onCreateDialog(id, args);
				break;
		}

		return dialog;
	}

	/**
	 * Called by StockSearchTask with the hits, which are saved to SEARCH_RESULT before any branch
	 * runs, even when the server could not be reached.
	 */
	@Override
	public void onStockSearchResult(final boolean serverClean, final List<StockHeadersTableBean> result) {
		SEARCH_RESULT = result;
		Log.v(TAG, "No. of results:" + String.valueOf(result.size()));
		if (!serverClean) {

			// A failed server contact only shows a toast, and the user stays on this screen.
			Toast.makeText(getApplicationContext(), R.string.unableToContactServer, Toast.LENGTH_LONG).show();
		} else {
			if (result.isEmpty()) {
				//no results from either
				Toast.makeText(this, R.string.noPartMatchingCriteria, Toast.LENGTH_LONG).show();
			} else {
				// A scan in select mode takes the first hit without showing a list and sends it
				// through the same validation as a part picked after a scan.
				if (useScannedCode && selectMode) {
					// ditch the list and select part in background
					final Intent data = new Intent();
					//set the selected part in the intent
					data.putExtra("SELECTED", result.get(0).getPartNo());
					//then emulate a part found result
					onActivityResult(PART_FOUND, RESULT_OK, data);
				} else {
					// A scan in details mode opens the first hit in PartDetail with request code
					// 803.
					if (useScannedCode) {
						final Intent i = new Intent(this, PartDetail.class);
						i.putExtra("SH", result.get(0));
						i.putExtra("JobID", stockParams.jobId);
						i.putExtra("mode", selectMode);

						i.putExtra("SiteID", getIntent().getIntExtra("SiteID", NumberUtils.INTEGER_ZERO));
						startActivityForResult(i, 803);

					} else {
						// A typed search shows every hit in StockList.
						final Intent i = new Intent(this, StockList.class);
						// list type: 1 part, 2 description, 3 manufacturer part
						selectType = 1;
						if (description.getText().toString().length() != 0) {
							selectType = 2;
						}
						// This check comes after the description check, so manufacturer part wins:
						// description "pump" with manufacturer part "X1" gives 3.
						if (mfrPart.getText().toString().length() != 0) {
							selectType = 3;
						}
						i.putExtra("SELECTED", selectType);
						i.putExtra("mode", selectMode);
						i.putExtra("SiteID", getIntent().getIntExtra("SiteID", NumberUtils.INTEGER_ZERO));
						// StockList gets the same parameters and validator, so it works with the
						// same criteria and checks.
						i.putExtra(PARAMS, stockParams);
						i.putExtra("validator", validator);
						i.putExtra("JobID", getIntent().getIntExtra("JobID", 0));
						startActivityForResult(i, PART_FOUND_FROM_LIST);
					}
				}
			}
		}
	}

	/**
	 * Runs a typed search from the button or from the keyboard search action; v is never read, so
	 * callers pass null.
	 */
	public void search(final View v) {
		final String partno = partNo.getText().toString().trim();
		final String partdesc = description.getText().toString().trim();
		final String mfrpart = mfrPart.getText().toString().trim();
		// Non-blank fields are trimmed and wrapped in % wildcards, so " abc " becomes "%abc%",
		// while a blank field is passed as an empty string.
		stockParams.partNo = StringUtils.isNotBlank(partno) ? StringUtils.join(new String[]{"%", partno , "%"}):partno;
		stockParams.description = StringUtils.isNotBlank(partdesc) ? StringUtils.join(new String[]{"%", partdesc , "%"}):partdesc;
		stockParams.mfrPart = StringUtils.isNotBlank(mfrpart) ? StringUtils.join(new String[]{"%", mfrpart , "%"}):mfrpart;
		stockParams.useWildcard = true;
		// Checked van stock searches locally only; unchecked searches the remote stores only.
		stockParams.searchMode = vanStock.isChecked() ? SearchMode.LOCAL : SearchMode.REMOTE;
		//general search, the replace row will not be visible
		if (selectMode && PartMode.SELECT.equals(partMode)) {
			// In select mode with PartMode.SELECT, the checkbox narrows results to replacement
			// parts or to plain parts; otherwise the caller's part mode is used as given.
			stockParams.partMode = replacementParts.isChecked() ? PartMode.REPLACEMENT_ONLY : PartMode.PART_ONLY;
		} else {
			stockParams.partMode = partMode;
		}
		//reset the scanned flag
		useScannedCode = false;
		// Clearing the flag makes a typed search always list its hits instead of selecting the
		// first one.
		searchStock();

	}


	/**
	 * Activate the search task
	 */
	private void searchStock() {
		/*
		 * Start a search only if criteria set
		 */
		if (stockParams.queryWarning()) {
			// A remote search with all three fields empty has no criteria, so the user is asked
			// for some; a local search runs even with none.
			Dialogs.showMessageWithOK(this, R.string.enterSearchCriteria, R.string.noCriteriaSet, false);
		} else {

			// The activity serves as both the task's context and its listener, so the hits for the
			// current parameters come back in onStockSearchResult.
			new BackgroundTimeoutTaskWrapper<>(this, new StockSearchTask(this, this), 900, 20000).doTask(stockParams);
		}
	}


	/**
	 * Reset the search parameters from view.
	 *
	 * @param v the view
	 */
	public void reset(final View v) {
		// Clears only the fields and the van checkbox; stockParams keeps its last values until the
		// next search or scan.
		partNo.setText("");
		description.setText("");
		mfrPart.setText("");
		vanStock.setChecked(true);
	}


	/**
	 * Action listener for the scan button
	 * @param view the button
	 */
	public void doScan(final View view) {
		// The scan button with id pscan fills the part number field, and any other scan button
		// fills the manufacturer part field.
		scanListener = new ScanListener(R.id.pscan == view.getId() ? partNo : mfrPart);
		// The scanner result comes back through onActivityResult, which hands it to this listener.
		new IntentIntegrator(this).initiateScan();
	}

	/*
	 * Handles the result of a barcode scan for the field that started the scan.
	 */
	private class ScanListener {
		/**
		 * Field that started the scan; it decides which parameter receives the scanned code.
		 */
		private final TextView myView;

		ScanListener(final TextView view) {
			this.myView = view;
		}

		void handleScanResult(final String value) {
			// Clearing the listener first means a repeated result is ignored.
			scanListener = null;
			// Clears every field and rechecks van stock, so only the scanned code is shown.
			reset(null);

			// A scan with no contents leaves the fields cleared and starts no search.
			if (value != null) {
				myView.setText(value);
				Log.v(TAG, "Scanned Code:" + value);
				useScannedCode = true;
				/* construct search parameters from the scanned value */
				stockParams.partNo = myView.equals(partNo) ? value : "";
				stockParams.description = "";
				stockParams.mfrPart = myView.equals(mfrPart) ? value : "";
				stockParams.useWildcard = false;
				//scanned part must be local
				stockParams.searchMode = SearchMode.LOCAL;
				searchStock();
			}

		}
	}

	/*
		 * Listener for the actions from the partno, description and mfr_part_no
		 * fields. If the action id is a search then perform a stock search
		 */
	private final TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
			// Only the search action is consumed; other editor actions keep their default
			// handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				search(null);
				return true;
			}
			return false;
		}
	};
}
