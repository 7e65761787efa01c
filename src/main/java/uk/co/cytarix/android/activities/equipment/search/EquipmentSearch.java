/*
 * Lets the user find equipment for a site by make, model, serial number, equipment number or
 * customer equipment number, typed or barcode-scanned, and returns the chosen EquipmentBean to the
 * caller as the "Equip" extra with RESULT_OK. Criteria and results live in one serializable
 * SearchState: saveState copies widgets into it, and restoreState pushes it back. search and
 * ScanListener build state.params and hand them to EquipmentSearchTask, whose callback
 * onEquipmentSearchResult fills the list and flips the ViewSwitcher from the criteria page to the
 * results page. onCreate wires views, onStart builds cursors and adapters and reads intent extras,
 * onResume restores state before attaching listeners, and onPause detaches listeners before
 * saving.
 */
package uk.co.cytarix.android.activities.equipment.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.search.EquipmentSearchTask.EquipmentSearchListener;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity.StateData;
import uk.co.cytarix.android.activities.jobs.adapters.AutoCompleteListCursorAdapter;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobTableBean;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * <p>
 * Title: EquipmentSearch
 * </p>
 * <p/>
 * <p>
 * Description: Main operating class for searching for equipment based on
 * various criteria (make,model,serial no etc).
 * </p>
 *
 */
public class EquipmentSearch extends MiderelActivity implements EquipmentSearchListener, OnItemClickListener {
	/**
	 * Dialog ids passed to showDialog and mapped to messages in onCreateDialog.
	 */
	protected static final int LIMITED_RESULTS = 74;
	protected static final int WIDEN_SEARCH = 78;
	private static final String TAG = EquipmentSearch.class.getSimpleName();

	private AutoCompleteListCursorAdapter makeAdapter, modelAdapter;
	protected ListView listView;
	protected ViewSwitcher switcher;
	protected Button showAll, addEquipment;
	/** input fields for equipment search criteria */
	protected EditText serialNo, equipNo, custEquipNo;
	protected Spinner make, model;
	protected TableRow multiEquipJobSearch;
	protected EquipmentListAdapter equipAdapter;
	protected TextView title;
	protected OnItemSelectedListener makeListener, modelListener;
	protected ScanListener scanListener;
	protected SearchState state = new SearchState();

	/**
	 * Set true only by a scan-driven search and false by a typed search; when true, a single match
	 * is returned to the caller without showing the list.
	 */
	boolean useScannedCode = false;
	Cursor makeCursor, modelCursor;
	protected boolean canCreateEquipment = false;
	/** site name the equipment is being searched for - used in screen titles */
	protected String site;
	/**
	 * Forwarded to AddEquipment as "serviceType"; taken from the intent if present, otherwise from
	 * the job's type.
	 */
	private boolean isServiceJob;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipsearch);

		title = (TextView) findViewById(R.id.screentitle);

		switcher = (ViewSwitcher) findViewById(R.id.switcher);

		make = (Spinner) findViewById(R.id.make);
		model = (Spinner) findViewById(R.id.model);
		// Models depend on the chosen make, so the spinner stays disabled until a non-empty make
		// is selected in makeListener or restoreState.
		model.setEnabled(false);
		serialNo = (EditText) findViewById(R.id.serialno);
		equipNo = (EditText) findViewById(R.id.equipno);
		custEquipNo = (EditText) findViewById(R.id.custequipno);

		multiEquipJobSearch = (TableRow) findViewById(R.id.multiEquipSearch);
		multiEquipJobSearch.setVisibility(View.GONE);

		makeListener = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The adapter maps the spinner position back to the make value, which becomes the
				// filter for the model cursor.
				String selected = makeAdapter.getOriginalItem(pos);
				state.make = selected;
				// The previous model belongs to the old make, so it is cleared rather than kept.
				state.model = "";
				// reset model lookup
				Log.d(TAG, "resetting models for make " + state.make);
				// The old model cursor is closed before it is replaced, so each make change does
				// not leave an open cursor behind; endCursorManagement ignores null.
				endCursorManagement(modelCursor);

				modelCursor = MakeModelTableBean.getModelsCursor(state.make, StringUtils.EMPTY, true);

				startManagingCursor(modelCursor);
				// changeCursor swaps the model list shown by the spinner to the new make's models.
				modelAdapter.changeCursor(modelCursor);
				model.setEnabled(StringUtils.isNotEmpty(state.make));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing
			}

		};

		modelListener = new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				state.model = modelAdapter.getOriginalItem(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing

			}
		};

		listView = (ListView) findViewById(android.R.id.list);
		equipAdapter = new EquipmentListAdapter(this, R.layout.equiprow);
		listView.setAdapter(equipAdapter);
		listView.setOnItemClickListener(this);

		showAll = (Button) findViewById(R.id.showAll);
		addEquipment = (Button) findViewById(R.id.addEquipment);

		// Records the starting page so restoreState only flips the switcher when the saved page
		// differs.
		state.currentViewId = switcher.getCurrentView().getId();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Widget text is copied into state first, so the serialized object holds what is on screen
		// now.
		saveState();
		outState.putSerializable(TAG, state);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onStart and before onResume, so the saved object replaces the one onStart
		// filled, and restoreState in onResume then pushes it to the widgets.
		state = (SearchState) savedInstanceState.get(TAG);

	}

	/**
	 * Serializable snapshot of the screen: criteria text, selected make and model, current page,
	 * scan target and the last result list.
	 */
	public static class SearchState implements StateData {
		private static final long serialVersionUID = 1L;
		int currentViewId;
		String title = StringUtils.EMPTY;
		int siteId = 0;
		String make = StringUtils.EMPTY;
		String model = StringUtils.EMPTY;
		String serialNo = StringUtils.EMPTY;
		String equipNo = StringUtils.EMPTY;
		String custEquipNo = StringUtils.EMPTY;

		/**
		 * Id of the field a pending scan should fill, kept here so the scan result can still be
		 * routed if the activity is recreated while the scanner runs.
		 */
		int scanTextViewTargetId = 0;
		// holds search params and query variables
		EquipmentSearchParameters params = new EquipmentSearchParameters();
		List<EquipmentBean> equipment = new ArrayList<EquipmentBean>();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// create cursors for make and model
		makeCursor = MakeModelTableBean.getMakesCursor("", true);
		startManagingCursor(makeCursor);

		modelCursor = MakeModelTableBean.getModelsCursor("", "", true);
		startManagingCursor(modelCursor);

		makeAdapter = new AutoCompleteListCursorAdapter(this, android.R.layout.simple_spinner_item, makeCursor,
				new String[] { "Make" }, new int[] { android.R.id.text1 }, "Make");
		make.setAdapter(makeAdapter);
		modelAdapter = new AutoCompleteListCursorAdapter(this, android.R.layout.simple_spinner_item, modelCursor,
				new String[] { "Model" }, new int[] { android.R.id.text1 }, "Model");
		model.setAdapter(modelAdapter);
		// The query reads state.make when it runs, so typed model filtering is always restricted
		// to the make selected at that moment.
		modelAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			// filter the models of the currently selected make

			public Cursor runQuery(CharSequence constraint) {
				Log.d(TAG, "Firing cursor for models - " + state.make + ", " + constraint);
				Cursor c = MakeModelTableBean.getModelsCursor(state.make, constraint, true);
				return c;
			}
		});

		// site IDs and site name
		state.siteId = getIntent().getIntExtra("SiteID", 0);
		state.params.jobId = getIntent().getIntExtra("JobID", 0);
		state.params.jobDate = (LocalDate) getIntent().getSerializableExtra("jobDate");

		site = getIntent().getStringExtra("siteName");

		state.title = getString(R.string.findEquipment, getSiteTitle());

		canCreateEquipment = SettingsTableManager.canCreateEquipment();

		if (getIntent().hasExtra("serviceType")) {
			this.isServiceJob = getIntent().getBooleanExtra("serviceType", false);
		} else {
			// find from job table
			this.isServiceJob = JobTableBean.getInstance(state.params.jobId).jobInfo.getJobType().isService();
		}
	}

	@Override
	protected void onPause() {
		// Listeners are removed here and reattached in onResume only after restoreState has set
		// the spinners and text fields.
		make.setOnItemSelectedListener(null);
		model.setOnItemSelectedListener(null);

		serialNo.setOnEditorActionListener(null);
		equipNo.setOnEditorActionListener(null);
		custEquipNo.setOnEditorActionListener(null);
		// stop managing cursors
		stopManagingCursor(makeCursor);
		stopManagingCursor(modelCursor);

		saveState();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		restoreState();

		make.setOnItemSelectedListener(makeListener);
		model.setOnItemSelectedListener(modelListener);

		serialNo.setOnEditorActionListener(actionListener);
		equipNo.setOnEditorActionListener(actionListener);
		custEquipNo.setOnEditorActionListener(actionListener);

	}

	/**
	 * The keyboard's search action runs a typed search; any other action returns false so the
	 * field handles it normally.
	 */
	private OnEditorActionListener actionListener = new OnEditorActionListener() {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				search(null);
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Returns the tapped row's bean to the caller and closes the screen.
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// pass selected item back in the intent

		EquipmentBean equip = (EquipmentBean) listView.getAdapter().getItem(pos);
		Intent data = new Intent();
		data.putExtra("Equip", equip);
		setResult(RESULT_OK, data);
		finish();

	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog diag = null;
		switch (id) {
		case LIMITED_RESULTS:
			// The message includes the current record limit, for example 50.
			diag = Dialogs.newMessageWithOK(this, getString(R.string.limitedEquipmentSearch, state.params.recordLimit),
					getString(R.string.searchResultsLimited), false);
			break;
		case WIDEN_SEARCH:
			diag = Dialogs.newMessageWithOK(this, getString(R.string.widenEquipmentSearch),
					getString(R.string.noEquipmentFound), false);
			break;

		default:
			diag = super.onCreateDialog(id, args);
			break;
		}
		return diag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled scan or a cancelled add-equipment screen leaves this screen unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// attempt to parse Intent as a result from zxing
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

		if (scanResult != null) {
			Log.d(TAG, "parsing scan result : Found " + scanResult.getContents());
			// The listener is lost if the activity was recreated during the scan, so it is rebuilt
			// from the target id saved in state.
			if (scanListener == null)
				scanListener = new ScanListener(state.scanTextViewTargetId);

			scanListener.handleScanResult(scanResult.getContents());
		} else {
			switch (requestCode) {
			// 90 is the request code addEquipment uses; the new equipment's result Intent is
			// passed straight through to this screen's caller.
			case 90:
				// we created a new equipment so pass this back to the caller
				setResult(RESULT_OK, data);
				finish();
				break;

			default:
				// if we are here, we didn't recognize the result of the request, so punt it up the chain
				super.onActivityResult(requestCode, resultCode, data);
			}

		}
	}

	/**
	 * Null-safe: stops lifecycle management of the cursor and closes it.
	 */
	private void endCursorManagement(Cursor c) {
		if (c == null) {
			return;
		}
		stopManagingCursor(c);
		c.close();
	}

	private void saveState() {
		state.serialNo = serialNo.getText().toString();
		state.title = title.getText().toString();
		state.equipNo = equipNo.getText().toString();
		state.custEquipNo = custEquipNo.getText().toString();
		// Stores a reference to the adapter's own item list, not a copy.
		state.equipment = equipAdapter.items;
		state.currentViewId = switcher.getCurrentView().getId();
	}

	private void restoreState() {

		title.setText(state.title);
		serialNo.setText(state.serialNo);
		equipNo.setText(state.equipNo);
		custEquipNo.setText(state.custEquipNo);
		// getPosition finds the saved make's row so the make spinner shows it again.
		make.setSelection(makeAdapter.getPosition(state.make));

		Log.d(TAG, "Restore state ");
		// Rebuilds the model cursor for the restored make, as makeListener does when the user
		// picks a make.
		endCursorManagement(modelCursor);
		modelCursor = MakeModelTableBean.getModelsCursor(state.make, StringUtils.EMPTY, true);
		startManagingCursor(modelCursor);
		modelAdapter.changeCursor(modelCursor);
		model.setEnabled(StringUtils.isNotEmpty(state.make));

		equipAdapter.setEquipment(state.equipment);
		// Flips only when the visible page differs from the saved one.
		if (switcher.getCurrentView().getId() != state.currentViewId) {
			switcher.showNext();
		}

	}

	/**
	 * search based on current properties
	 *
	 */
	public void search(View view) {
		// Reads the current text of the fields into state before building the query parameters.
		saveState();
		// TODO consider using params to store null values instead of empty strings
		state.params.siteId = state.siteId;
		state.params.makeModel.setMake(state.make);
		state.params.makeModel.setModel(state.model);
		// Non-blank text is wrapped for substring matching, for example "123" becomes "%123%";
		// blank text is passed unchanged.
		state.params.serialNo = (StringUtils.isNotBlank(state.serialNo)) ? StringUtils.join(new String[] { "%",
				state.serialNo, "%" }) : state.serialNo;
		state.params.equipNo = (StringUtils.isNotBlank(state.equipNo)) ? StringUtils.join(new String[] { "%",
				state.equipNo, "%" }) : state.equipNo;
		state.params.custEquipNo = (StringUtils.isNotBlank(state.custEquipNo)) ? StringUtils.join(new String[] { "%",
				state.custEquipNo, "%" }) : state.custEquipNo;

		useScannedCode = false;
		// Typed searches use wildcards, unlike scans, which match the scanned field exactly.
		state.params.useWildcard = true;
		searchEquipment();
	}

	/**
	 * user clicked show all
	 *
	 */
	public void showAll(View view) {
		// Sets the limit to 0 and re-runs the same criteria; reset and refineSearch put the limit
		// back to 50.
		state.params.recordLimit = 0;
		// search again without a record limit
		search(null);

	}

	/**
	 * user clicked on the add equpiment button
	 *
	 */
	public void addEquipment(View v) {
		// With no site from the intent, the dialog either cancels back to the caller so a site can
		// be chosen, or returns to the criteria page.
		if (state.siteId < 1) {
			MiderelAlertDialogBuilder.getBuilder(EquipmentSearch.this).setTitle(R.string.noSiteSelected)
					.setCancelable(false).setMessage(R.string.chooseSiteMessage)
					.setPositiveButton(R.string.chooseSite, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

							EquipmentSearch.this.setResult(RESULT_CANCELED);
							EquipmentSearch.this.finish();
						}
					}).setNegativeButton(R.string.changeSearchCriteria, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							refineSearch(addEquipment);
						}
					}).create().show();

		} else {
			Log.d(TAG, "Creating new equipment");
			saveState();
			Intent addEquip = new Intent(this, AddEquipment.class);
			addEquip.putExtra("serviceType", isServiceJob);

			addEquip.putExtra("SiteID", state.siteId);
			addEquip.putExtra("siteName", site);
			addEquip.putExtra("Make", state.make);
			addEquip.putExtra("Model", state.model);
			addEquip.putExtra("SerialNo", state.serialNo);
			addEquip.putExtra("SiteEquipID", state.custEquipNo);
			addEquip.putExtra("JobID", state.params.jobId);
			// Request code 90 is what onActivityResult matches to pass the new equipment back to
			// the caller.
			this.startActivityForResult(addEquip, 90);
		}
	}

	/**
	 * initiate equipment search
	 */
	protected void searchEquipment() {
		// queryWarning is true only when make, model, the three numbers and the site id are all
		// empty or 0; a non-zero site alone, for example site 12, is enough to search.
		if (state.params.queryWarning()) {
			Dialogs.showMessageWithOK(EquipmentSearch.this, getString(R.string.enterSearchCriteria),
					getString(R.string.noCriteriaSet), false);
		} else {
			new EquipmentSearchTask(this, this).execute(state.params);
		}
	}

	/**
	 * user has pressed scan button
	 *
	 */
	public void doScan(View view) {
		// get text view target for scanner to write to

		TextView target = null;

		switch (view.getId()) {
		case R.id.cscan:
			target = custEquipNo;
			break;
		case R.id.escan:
			target = equipNo;
			break;
		case R.id.sscan:
			target = serialNo;
			break;
		}

		// The target id is stored in state so onActivityResult can rebuild the listener after
		// recreation.
		state.scanTextViewTargetId = target.getId();
		scanListener = new ScanListener(target.getId());

		new IntentIntegrator(this).initiateScan();

	}

	/**
	 * One-shot handler that writes a scanned code into its target field and immediately runs an
	 * exact-match search.
	 */
	private class ScanListener {
		private TextView myView;
		private final int myTextViewId;

		/**
		 * create listener and pass in the viewId for the text view to set when a scan has been completed
		 */
		ScanListener(int textViewId) {
			myTextViewId = textViewId;
		}

		void handleScanResult(String scannedCode) {
			// Clears the shared field first so the next scan result creates a fresh listener.
			scanListener = null;
			// A null code means the scan produced nothing, and no field or search is changed.
			if (scannedCode != null) {
				// set the scanned code on to the target view
				myView = (TextView) findViewById(myTextViewId);
				myView.setText(scannedCode);
				Log.v(TAG, "Scanned Code:" + scannedCode);
				switch (myTextViewId) {
				case R.id.serialno:
					state.serialNo = scannedCode;
					break;
				case R.id.equipno:
					state.equipNo = scannedCode;
					break;
				case R.id.custequipno:
					state.custEquipNo = scannedCode;
					break;
				}
				// Marks this search as scan-driven so a single match is returned directly in
				// onEquipmentSearchResult.
				useScannedCode = true;
				// set search params
				// Only strings with non blank values should end up in the search parameters
				state.params.equipNo = myView.equals(equipNo) ? scannedCode : StringUtils.isNotBlank(equipNo.getText()
						.toString()) ? StringUtils.join(new String[] { "%", equipNo.getText().toString(), "%" })
						: StringUtils.EMPTY;
				state.params.serialNo = myView.equals(serialNo) ? scannedCode : StringUtils.isNotBlank(serialNo
						.getText().toString()) ? StringUtils.join(new String[] { "%", serialNo.getText().toString(),
						"%" }) : StringUtils.EMPTY;
				state.params.custEquipNo = myView.equals(custEquipNo) ? scannedCode : StringUtils
						.isNotBlank(custEquipNo.getText().toString()) ?
						StringUtils.join(new String[] { "%", custEquipNo.getText().toString(), "%" })
						: StringUtils.EMPTY;

				// The scanned field is matched exactly, other non-blank fields get "%" wrapping
				// and blank ones become empty; for example, scanning serial "ABC" with equipment
				// number "7" typed gives serialNo "ABC" and equipNo "%7%". Make and model in
				// params stay as the last search set them.
				state.params.useWildcard = false;
				searchEquipment();
			}
		}

	}

	/**
	 * reset screen state
	 *
	 */
	public void reset(View view) {
		// Clears the text fields and moves both spinners to their first row, and sets the limit
		// back to 50.
		serialNo.setText("");
		equipNo.setText("");
		custEquipNo.setText("");
		make.setSelection(0);
		model.setSelection(0);
		state.params.recordLimit = 50;
	}

	/**
	 * refine the search
	 *
	 */
	public void refineSearch(View view) {
		// Flips the switcher to the other page, the criteria form, and clears the old results.
		switcher.showNext();

		title.setText(getString(R.string.findEquipment, getSiteTitle()));
		state.params.recordLimit = 50;
		equipAdapter.clear();

		// set focus on the serial number
		serialNo.requestFocus();
		// Showing the keyboard is posted 200 ms later, so it runs after the page switch and focus
		// request have been handled.
		serialNo.postDelayed(new Runnable() {

			@Override
			public void run() {
				// keyboard
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(serialNo, 0);

			}
		}, 200);
	}

	/**
	 * A null result means the task was cancelled; a false serverClean returns silently after
	 * logging the count.
	 */
	public void onEquipmentSearchResult(boolean serverClean, List<EquipmentBean> result) {
		if (result == null) {
			Toast.makeText(EquipmentSearch.this, R.string.equipmentSearchCancelled, Toast.LENGTH_LONG).show();
			return;
		}
		Log.v(TAG, "No. of results:" + String.valueOf(result.size()));

		if (!serverClean) {
			return;
		}

		// Limited means the count equals recordLimit exactly, for example 50 results with a limit
		// of 50, which reveals the show-all button.
		if (state.params.wasSearchLimited(result.size())) {
			showAll.setVisibility(View.VISIBLE);

			showDialog(LIMITED_RESULTS);

		} else {
			showAll.setVisibility(View.GONE);
		}
		// An empty result still falls through to the branch below, showing an empty list under the
		// widen-search dialog.
		if (result.isEmpty()) {
			showDialog(WIDEN_SEARCH);
		}
		// A scan that found exactly one item returns it immediately, as a row tap would.
		if (result.size() == 1 && useScannedCode) {
			// pass selected item back in the intent
			Intent data = new Intent();
			data.putExtra("Equip", result.get(0));
			setResult(RESULT_OK, data);
			finish();
		} else {
			equipAdapter.setEquipment(result);

			// hide soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(serialNo.getWindowToken(), 0);

			title.setText(getString(R.string.findEquipmentListTitle, getSiteTitle(), result.size()));
			// Only flips when the criteria page is showing, so repeated searches from the results
			// page stay there.
			if (switcher.getCurrentView().getId() == R.id.parmspage) {
				switcher.showNext();
			}
		}

	}

	protected String getSiteTitle() {
		// For example, site "North" gives "- North", and a null or empty site gives "".
		return StringUtils.isNotEmpty(site) ? "- " + site : "";
	}

	/**
	 * Holds the views of a single equipment row in the result list.
	 *
	 */
	static class EquipViewHolder {
		/**
		 * Cached on each row's tag so recycled rows skip repeated findViewById lookups.
		 */
		TextView makemodel, serialno, equip, custEquip;

		public EquipViewHolder(View row) {
			makemodel = (TextView) row.findViewById(R.id.makemodel);
			serialno = (TextView) row.findViewById(R.id.serialno);
			equip = (TextView) row.findViewById(R.id.equip);
			custEquip = (TextView) row.findViewById(R.id.custequipno);

		}
	}

	/**
	 * items is the same list handed to ArrayAdapter, so clearing or filling it changes what the
	 * list shows.
	 */
	static class EquipmentListAdapter extends ArrayAdapter<EquipmentBean> {
		private List<EquipmentBean> items;
		private int layoutId;

		EquipmentListAdapter(Context context, int layoutResource, List<EquipmentBean> objects) {
			super(context, layoutResource, objects);
			this.items = objects;
			this.layoutId = layoutResource;
		}

		public EquipmentListAdapter(Context context, int textViewResourceId) {
			this(context, textViewResourceId, new ArrayList<EquipmentBean>());
		}

		public void setEquipment(List<EquipmentBean> result) {
			// copy first, the given list may be this adapter's own item list
			List<EquipmentBean> newItems = new ArrayList<EquipmentBean>(result);
			// Clearing and refilling the shared list keeps ArrayAdapter's backing list and items
			// the same object.
			this.items.clear();
			items.addAll(newItems);
			notifyDataSetChanged();
		}

		/**
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				// getContext must be an Activity here, because the inflater is taken from it.
				row = ((Activity) getContext()).getLayoutInflater().inflate(this.layoutId, null);
				// New rows get a holder as their tag; recycled rows reuse it below.
				row.setTag(new EquipViewHolder(row));
			}

			EquipViewHolder holder = (EquipViewHolder) row.getTag();

			// Get the data item for this position
			EquipmentBean bean = getItem(position);

			holder.makemodel.setText(bean.makeModel.getMakeModel());
			holder.serialno.setText(bean.getSerialNo());
			holder.equip.setText(bean.getEquip());
			holder.custEquip.setText(bean.getSiteEquipID());

			return row;
		}

	}// end EquipmentListAdapter

}
