package uk.co.cytarix.android.activities.equipment.search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.JobEquipListState;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.utils.GUIUtils.Dialogs;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * Equipment search that can first check the job's local equipment before searching the site list.
 * The result of the search is returned to the caller in the result intent.
 *
 */
public class MultiEquipmentSearch extends EquipmentSearch
{
	/** server side search confirmation dialog */
	protected static final int DO_SITE_LIST_SEARCH = 82;

	/** Dialog to warn user that an item is already present on the site*/
	protected static final int EXISTS_ALREADY = 86;

	private CheckBox localSearch;
	private JobEquipListState jobEquipListState;
	private TableRow localSearchRow;

	/** If set, only the local search is available */
	private boolean localSearchOnly = false;

	private static final String TAG = MultiEquipmentSearch.class.getSimpleName();

	/** If we're doing a local search, set to true if we've matched items in the supplied equip list */
	private boolean matchedLocal = false;

	/** Set to true if we've matched items with the filter applied */
	private boolean matchedFiltered = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		localSearchRow = (TableRow) findViewById(R.id.multiEquipSearch);
		localSearch = (CheckBox) findViewById(R.id.localsearch);
		localSearchRow.setVisibility(TableRow.VISIBLE);
	}

	/**
	 * Restore any previous search state passed in the intent
	 */
	@Override
	protected void onStart()
	{
		SearchState previousSearchState = (SearchState) this.getIntent().getSerializableExtra("equipSearchState");

		localSearchOnly = getIntent().getBooleanExtra("equipSearchLocalReadOnly", false);
		// Local-only mode forces the local search on and locks the checkbox.
		localSearch.setChecked(localSearchOnly);
		localSearch.setEnabled(!localSearchOnly);

		if (previousSearchState != null)
		{
			// This must happen before super.onStart() so the base class works from the restored
			// state.
			state = previousSearchState;
		}

		super.onStart();
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle bundle)
	{

		switch (id)
		{
			case EXISTS_ALREADY:
				AlertDialog.Builder checkAdd = MiderelAlertDialogBuilder.getBuilder(this);
				checkAdd.setTitle(R.string.equipmentAlreadyExists)
					.setMessage(R.string.addAgain);
				checkAdd.setCancelable(false);
				// The bundle is the one passed to showDialog() from onItemClick().
				final EquipmentBean equip = (EquipmentBean) bundle.getSerializable("Equip");

				checkAdd.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						Intent data = new Intent();
						data.putExtra("Equip", equip);
						data.putExtra("searchMatchedLocal", matchedLocal);
						data.putExtra("searchMatchedFiltered", matchedFiltered);

						setResult(RESULT_OK, data);
						finish();

					}
				});
				checkAdd.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();

					}
				});
				return checkAdd.create();
			case DO_SITE_LIST_SEARCH:
				AlertDialog.Builder builder = MiderelAlertDialogBuilder.getBuilder(this);
				builder.setTitle(R.string.equipmentNotFound).setMessage(R.string.searchOnServer);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						doSiteListSearch();

					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();

					}
				});
				return builder.create();
				default:
					return super.onCreateDialog(id, bundle);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result code of 0 means cancelled; nothing is passed back to the caller.
		if (resultCode == 0)
		{
			return;
		}

		switch (requestCode)
		{
			// 90 is the request code used by doSiteListSearch(). The pick came from the site list,
			// so both local-match flags are sent as false.
			case 90:
				//need to push value back up the chain - provide bogus values for the local search
				setResult(RESULT_OK, data);
				data.putExtra("searchMatchedLocal", false);
				data.putExtra("searchMatchedFiltered", false);
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
	{
		final EquipmentBean equip = (EquipmentBean) listView.getAdapter().getItem(pos);

		//if the equipment exists, inform the user
		if (matchesLocalEquip(equip))
		{
			Bundle b = new Bundle();
			b.putSerializable("Equip", equip);
			removeDialog(EXISTS_ALREADY);
			showDialog(EXISTS_ALREADY, b);
		}
		else
		{
			Intent data = new Intent();
			data.putExtra("Equip", equip);
			data.putExtra("searchMatchedLocal", false);
			data.putExtra("searchMatchedFiltered", false);
			setResult(RESULT_OK, data);
			finish();
		}

	}

	private boolean matchesLocalEquip(EquipmentBean equip)
	{
		// True when the job already holds this equipment.
		return JobEquipTableBean.equipmentExists(state.params.jobId, equip);
	}

	/**
	 * Search the job's local equipment or the site list
	 */
	@Override
	protected void searchEquipment()
	{
		// A local search needs some criteria. The site list search proceeds without this check.
		if (localSearch.isChecked() && state.params.queryWarningScreenValues())
		{
			//tell the user they must enter some search criteria
			Dialogs.showMessageWithOK(this,
				getString(R.string.enterSearchCriteria),
				getString(R.string.noCriteriaSet),
				false);
			return;
		}
		// Cleared on every search so flags from an earlier search cannot leak into this result.
		matchedLocal = false;
		matchedFiltered = false;
		jobEquipListState = (JobEquipListState) this.getIntent().getSerializableExtra("jobEquipListState");
		if (localSearch.isChecked())
		{
			// Whenever the local search is checked, the intent must carry jobEquipListState, or
			// this line fails.
			Log.d(TAG, "job Equip List state = " + jobEquipListState.toString());
			// The filtered search only sets the flags. The unfiltered search below always runs,
			// and its matches are what get returned.
			if (jobEquipListState.isFiltered())
			{
				//do a search with the filter applied
				if (JobEquipTableBean.getEquipmentByCriteriaAndSearch(state.params.jobId, state.params, jobEquipListState).size() > 0)
				{
					matchedLocal = true;
					matchedFiltered = true;
				}
			}

			//do a search without a filter
			JobEquipListState unfiltered = new JobEquipListState();
			ArrayList<JobEquipTableBean> discoveredEquip = JobEquipTableBean.getEquipmentByCriteriaAndSearch(state.params.jobId, state.params, unfiltered);

			if (discoveredEquip.size() > 0)
			{
				matchedLocal = true;
			}

			// matchedFiltered is only ever set together with matchedLocal, so in effect this tests
			// matchedLocal.
			if (matchedLocal || matchedFiltered)
			{
				//do the callback straight away
				onEquipmentDiscovered(discoveredEquip);
				// Returns straight away; no site list search follows a local match.
				return;
			}
			else
			{
				//offer a site list search unless local search only mode is active
				if (!localSearchOnly)
				{
					//nothing found - show dialog offering the site list search
					this.showDialog(DO_SITE_LIST_SEARCH);
				}
				else
				{
					Toast.makeText(this, getString(R.string.noEquipmentFound), Toast.LENGTH_LONG).show();
				}
			}
		}
		else //search the site list
		{
			doSiteListSearch();
		}

	}

	/**
	 * do a site equipment list search
	 */
	private void doSiteListSearch()
	{
		Intent intent = new Intent(this, SiteEquipmentList.class);
		// The intent extras must be present, as getExtras() is used without a null check.
		intent.putExtra("SiteID", getIntent().getExtras().getInt("SiteID"));
		intent.putExtra("siteName", getIntent().getExtras().getString("siteName"));
		intent.putExtra("JobID", getIntent().getExtras().getInt("JobID"));
		intent.putExtra("SessionID", getIntent().getExtras().getInt("SessionID"));
		intent.putExtra("jobDate", getIntent().getExtras().getSerializable("jobDate"));
		intent.putExtra("parameters", state.params);
		// Request code 90 must match the case in onActivityResult().
		this.startActivityForResult(intent, 90);
	}

	public void onEquipmentDiscovered(List<JobEquipTableBean> result)
	{
		Log.v(TAG, "No. of local results:" + String.valueOf(result.size()));
		showAll.setVisibility(View.GONE);
		addEquipment.setVisibility((canCreateEquipment) ? View.VISIBLE : View.GONE);

		// One slot per match, e.g. three local matches give three job equipment IDs.
		int[] matchingIds = new int[result.size()];
		int i = 0;

		//the ID list
		for (JobEquipTableBean equipTableBean : result)
		{
			Log.d(TAG, "processing equip " + equipTableBean.toString());
			matchingIds[i++] = equipTableBean.getJobEquipID();
		}

		Intent data = new Intent();
		data.putExtra("searchMatchedLocal", matchedLocal);
		data.putExtra("searchMatchedFiltered", matchedFiltered);
		// The search state goes back so the caller can pass it in again as equipSearchState.
		data.putExtra("equipSearchState", state);
		data.putExtra("searchMatchedIds", matchingIds);

		setResult(RESULT_OK, data);
		finish();
	}

	/** 
	 * Update the ui based on the search result passed from
	 * the server
	 */
	@Override
	public void onEquipmentSearchResult(boolean serverClean, List<EquipmentBean> result)
	{
		// Null comes from EquipmentSearchTask when it is cancelled before the server call.
		if (result == null) //search was cancelled
		{
			Toast.makeText(this, R.string.equipmentSearchCancelled, Toast.LENGTH_LONG).show();
			return;
		}
		Log.v(TAG, "No. of results:" + String.valueOf(result.size()));
		// EquipmentSearchTask always passes true, so this branch serves only other callers.
		if (!serverClean)
		{
			Toast.makeText(getApplicationContext(), R.string.unableToContactServer, Toast.LENGTH_LONG).show();
			return;
		}
		else if (state.params.wasSearchLimited(result.size()))
		{
			showAll.setVisibility(View.VISIBLE);
			addEquipment.setVisibility(View.GONE);
			showDialog(74);
		}
		else
		{
			showAll.setVisibility(View.GONE);
			addEquipment.setVisibility((canCreateEquipment) ? View.VISIBLE : View.GONE);
		}
		// An empty result still updates the list, title and page below.
		if (result.isEmpty())
		{
			showDialog(78);
		}
		//set the adapter's equipment
		equipAdapter.setEquipment(result);

		//hide the keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(serialNo.getWindowToken(), 0);
		title.setText(getString(R.string.findEquipmentListTitle, getSiteTitle(), result.size()));
		// Flips to the results page only while the parameters page is showing, so a repeat result
		// does not move past it.
		if (switcher.getCurrentView().getId() == R.id.parmspage)
		{
			switcher.showNext();
		}
	}
}
