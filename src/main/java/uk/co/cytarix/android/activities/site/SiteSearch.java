/*
 * Lets the user search for a site by name, address or phone, and returns the chosen SiteBean to
 * the calling activity. A ViewSwitcher moves between the parameters page and the results list.
 * SearchState mirrors the three fields, the result list, the search parameters and the visible
 * page; it is copied from the widgets on pause and on save, and pushed back into them on resume. A
 * search wraps each entry in percent signs and runs SiteSearchTask. The task's callback fills the
 * adapter and moves to the results page, and it offers a show-all button when the result count
 * reaches the limit.
 */
package uk.co.cytarix.android.activities.site;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.baseclasses.MiderelActivity;
import uk.co.cytarix.utils.GUIUtils.Dialogs;

public class SiteSearch 
extends MiderelActivity
implements SiteSearchTask.SiteSearchListener, AdapterView.OnItemClickListener {
	
	private static final String TAG = SiteSearch.class.getSimpleName();

	private TextView title;
	private ViewSwitcher switcher;
	private EditText site, address, phone;
	private Button showAll;
	private ListView listView;
	private SiteListAdapter siteAdapter;

	private SearchState state = new SearchState();

	// Life Cycle

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitesearch);

		title = (TextView) findViewById(R.id.screentitle);
		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		site = (EditText) findViewById(R.id.site);
		address = (EditText) findViewById(R.id.address);
		phone = (EditText) findViewById(R.id.phone);
		listView = (ListView) findViewById(android.R.id.list);
		siteAdapter = new SiteListAdapter(this, R.layout.siterow);
		listView.setAdapter(siteAdapter);
		listView.setOnItemClickListener(this);
		title.setText(R.string.findSite);

		showAll = (Button) findViewById(R.id.showAll);

		// Records the page shown at start, so restoreState has a target page even when no saved
		// state exists.
		state.currentViewId = switcher.getCurrentView().getId();
	}
	
	@Override protected void onSaveInstanceState(Bundle outState) {
		saveState();
		outState.putSerializable(TAG, state);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces the whole state; onResume runs after this and pushes it back into the widgets
		// through restoreState.
		state = (SearchState) savedInstanceState.get(TAG);
	}

	@Override protected void onPause() {
		saveState();
		// The listeners are removed while paused and added again in onResume, so the keyboard's
		// search key starts a search only while the screen is in the foreground.
		site.setOnEditorActionListener(null);
		address.setOnEditorActionListener(null);
		phone.setOnEditorActionListener(null);
		super.onPause();
	}


	@Override protected void onResume() {
		super.onResume();
		site.setOnEditorActionListener(actionListener);
		address.setOnEditorActionListener(actionListener);
		phone.setOnEditorActionListener(actionListener);
		restoreState();
	}

	// Event Handling

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// The chosen site goes back to the caller under the "Site" extra with RESULT_OK, and the
		// screen closes.
		SiteBean selectedSite = (SiteBean) listView.getAdapter().getItem(pos);
		Intent data = new Intent();
		data.putExtra("Site", selectedSite);
		setResult(RESULT_OK, data);
		finish();
	}

	private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action starts a search; returning false for any other
			// action leaves it to default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				search(null);
				return true;
			} else {
				return false;
			}
		}
	};

	// Button Handlers

	public void search(View view) {

		saveState(); // Sync Data

		// construct the wildcards
		state.params.site = StringUtils.isNotBlank(state.site) ? StringUtils.join(new String[] { "%", state.site, "%" }) : state.site;
		state.params.address = StringUtils.isNotBlank(state.address) ? StringUtils.join(new String[] { "%", state.address, "%" }) : state.address;
		state.params.phone = StringUtils.isNotBlank(state.phone) ? StringUtils.join(new String[] { "%", state.phone, "%" }) : state.phone;

		if (state.params.queryWarning()){
			Dialogs.showMessageWithOK(this,R.string.enterSearchCriteria,R.string.noCriteriaSet, false);
		} else {
			// do lookup
			new SiteSearchTask(this, this).execute(state.params);
		}

	}

	private static final int LIMITED_RESULTS = 89;

	@Override protected Dialog onCreateDialog(int id, Bundle args) {
		// An activity builds each showDialog id once and then reuses it, so the message keeps the
		// record limit that was in force when the dialog was first created.
		if (id != LIMITED_RESULTS) return super.onCreateDialog(id, args);
		return Dialogs.newMessageWithOK(
				this,
				getString(R.string.siteSearchLimited,state.params.recordLimit),
				getString(R.string.searchResultsLimited), false);
	}

	public void reset(View view) {
		site.setText("");
		address.setText("");
		phone.setText("");
		state.params.recordLimit = 50;
	}

	public void showAll(View view) {
		// A limit of zero asks for every result. wasSearchLimited then matches only a zero-size
		// result, which onSiteSearchResult handles earlier, so the limited-results dialog does not
		// appear.
		state.params.recordLimit = 0;
		search(null);
	}

	public void refineSearch(View view) {
		switcher.showNext();
		title.setText(R.string.findSite);
		state.params.recordLimit = 50;

		// reset search results
		siteAdapter.clear();

		// focus on site in a moment
		site.requestFocus();
		// The keyboard is requested 200 ms after the focus request rather than at once.
		site.postDelayed(new Runnable() {
			@Override public void run() {
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(site, 0);
			}},200
		);

	}

	private void saveState() {
		state.site = site.getText().toString();
		state.address = address.getText().toString();
		state.phone = phone.getText().toString();
		// A copy is needed because restoreState passes this list to setSites, which clears the
		// adapter's own list before adding; sharing one list would empty it.
		state.sites = new ArrayList<SiteBean>(siteAdapter.items);
		state.currentViewId = switcher.getCurrentView().getId();
	}

	 private void restoreState() {
		site.setText(state.site);
		address.setText(state.address);
		phone.setText(state.phone);
		siteAdapter.setSites(state.sites);
		// One showNext call is used to reach the saved page whenever the current page differs from
		// it.
		if (switcher.getCurrentView().getId() != state.currentViewId)
			switcher.showNext();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// On the parameters page the keyboard is forced up for the site field; on the results page
		// it is hidden.
		if (R.id.parmspage == state.currentViewId) {
			imm.showSoftInput(site, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(site.getWindowToken(), 0);
		}

	}
	
	// Nested Classes
	
	static class SearchState implements SessionStateActivity.StateData {
		private static final long serialVersionUID = 1L;
		String site = "";
		String address = "";
		String phone = "";
		List<SiteBean> sites = new ArrayList<SiteBean>();
		SiteSearchParameters params = new SiteSearchParameters();
		int currentViewId;
	}

	static class SiteViewHolder {
		TextView name, address, phone;
		public SiteViewHolder(View row) {
			name = (TextView) row.findViewById(R.id.name);
			address = (TextView) row.findViewById(R.id.address);
			phone = (TextView) row.findViewById(R.id.phone);
		}
	}

	static class SiteListAdapter extends ArrayAdapter<SiteBean> {
		private List<SiteBean> items;
		private int layoutId;

		public SiteListAdapter(Context context, int layoutId) { this(context, layoutId, new ArrayList<SiteBean>()); }
		/**
		 * The list given to ArrayAdapter is kept as items, so changes to items change what the
		 * adapter shows, and setSites then calls notifyDataSetChanged to redraw the list.
		 */
		SiteListAdapter(Context context, int layoutId, List<SiteBean> objects) {
			super(context, layoutId, objects);
			this.items = objects;
			this.layoutId = layoutId;
		}

		public void setSites(List<SiteBean> result) {
			items.clear();
			items.addAll(result);
			notifyDataSetChanged();
		}
		
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// Each new row gets a view holder in its tag, so a recycled row skips the
				// findViewById lookups.
				row = ((Activity) getContext()).getLayoutInflater().inflate(layoutId, null);
				row.setTag(new SiteViewHolder(row));
			}

			SiteViewHolder holder = (SiteViewHolder) row.getTag();
			SiteBean bean = getItem(position);
			holder.name.setText(bean.name);
			holder.address.setText(bean.getSingleLineAddress());
			holder.phone.setText(StringUtils.trim(bean.phone));

			return row;
		}
		
	}

	@Override public void onSiteSearchResult(boolean serverClean, List<SiteBean> result) {
		// The checks run in order: an unreachable server, then a null result, then an empty list.
		// Each ends with a toast and leaves the current page as it is.
		if (!serverClean) {
			Toast.makeText(getApplicationContext(), R.string.unableToContactServer, Toast.LENGTH_LONG).show();
			return;
		} else if (result == null) {
			Toast.makeText(this, R.string.siteSearchHasNoResult, Toast.LENGTH_LONG).show();
			return;
		}
		
		int resultCount = result.size();
		Log.v(TAG, "No. of results:" + String.valueOf(resultCount));
		if (result.isEmpty()) {
			Toast.makeText(this, R.string.noSiteMatchingCriteria, Toast.LENGTH_LONG).show();
			return;
		}
		
		// A result count equal to the limit, such as 50 of 50, is treated as a cut-off list, so
		// the dialog and the show-all button appear; otherwise the button is hidden.
		if(state.params.wasSearchLimited(resultCount)) {
			showDialog(LIMITED_RESULTS);
			showAll.setVisibility(View.VISIBLE);
		}else{
			showAll.setVisibility(View.GONE);
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(site.getWindowToken(), 0);

		// Show results
		siteAdapter.setSites(result);

		title.setText(getString(R.string.findSiteP,resultCount));

		// Moves to the results page only from the parameters page, so a show-all search run from
		// the results page stays on the results page.
		if (switcher.getCurrentView().getId() == R.id.parmspage)
			switcher.showNext();

	}
	
}
