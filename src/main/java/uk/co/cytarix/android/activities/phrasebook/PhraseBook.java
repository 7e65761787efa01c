/*
 * Shows stored phrases filtered by the phrase type chosen in a spinner, and returns the tapped
 * phrase to the calling activity. The launch extras choose the mode. A PHRASE_TYPE_ID extra only
 * sets the filter. A PHRASE bean instead makes onStart open PhraseBookEditor at once, and
 * onActivityResult passes the editor's result back. reloadAdapter builds a where clause from
 * phraseTypeID and runs LoadDatabaseBeans against myAdapter. The caller receives SELECTED for a
 * tapped row, CHANGED after an edit, or RESULT_CANCELED after back or a cancelled edit.
 */
package uk.co.cytarix.android.activities.phrasebook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.tablebeans.settings.PhraseBookTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class PhraseBook extends MiderelListActivity {

	private static final String TAG = PhraseBook.class.getSimpleName();
	public static final String PHRASE = "PHRASE";
	public static final String USE_PHRASE = "USEPHRASE";
	public static final String PHRASE_TYPE_ID = "PHRASETYPEID";
	/**
	 * ALL is spinner position 0 and tells reloadAdapter to load every phrase with no type filter.
	 */
	public static final int ALL = 0;
	public static final int MESSAGES = 1;
	public static final int JOBS = 2;
	public static final int INSPECTIONS = 3;
	public static final int ACTIVITIES = 4;
	/**
	 * CHANGED is the request code used for the editor and the result code returned after an edit.
	 * SELECTED is returned when a row is tapped. PhraseBookListener compares results against both
	 * values.
	 */
	public static final int CHANGED = 9;
	public static final int SELECTED = 10;

	Spinner phraseTypeSpinner;
	private AbstractDatabaseBean.LoadParameters<PhraseBookTableBean> phraseParms = new AbstractDatabaseBean.LoadParameters<PhraseBookTableBean>(PhraseBookTableBean.class);
	/**
	 * Holds both the spinner position and the type filter. 0 loads all phrases and disables the
	 * first options menu item.
	 */
	private int phraseTypeID = 0;
	/**
	 * Set only when launched with a PHRASE bean and no PHRASE_TYPE_ID. While it is set, onResume
	 * loads no list.
	 */
	private PhraseBookTableBean bean;
	/**
	 * Stops onStart from opening the editor again when this activity restarts, for example on
	 * return from the editor.
	 */
	private boolean editorStarted;
	private AdapterView.OnItemSelectedListener typeListener;
	private PhraseListAdapter myAdapter;
	private Toolbar toolbar;
	private String[] messages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setProgressDialogMsgId(R.string.checkingDialogMessage);
		setProgressDialogTitleId(R.string.waitingDialogTitle);
		setContentView(R.layout.phrasebook);
		toolbar = (Toolbar) findViewById(R.id.titletoolbar);
		setSupportActionBar(toolbar);
		((TextView)this.findViewById(R.id.screentitle)).setText(getString(R.string.phrasebook));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(PHRASE_TYPE_ID)) {
				phraseTypeID = extras.getInt(PHRASE_TYPE_ID);
			} else {
				// Without PHRASE_TYPE_ID, the extras are read as carrying a PHRASE bean, and that
				// bean's type becomes the filter.
				bean = (PhraseBookTableBean) extras.getSerializable(PHRASE);
				phraseTypeID = bean.getPhraseTypeID();
			}
		}
		phraseParms.columns = PhraseBookTableBean.COLUMNS;
		phraseTypeSpinner = (Spinner) findViewById(R.id.phrasetype);

		// Array adapter
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.phrasetypes, android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		phraseTypeSpinner.setAdapter(adapter);

		typeListener = new AdapterView.OnItemSelectedListener() {
			// Skips the first selection callback, which follows the listener being attached in
			// onResume, right after onResume has already loaded the list.
			boolean firstTime = true;

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				// The spinner position is used directly as the type ID, so the order of the
				// phrasetypes array must match the IDs, with "all" at index 0.
				phraseTypeID = pos;
				if (firstTime) {
					firstTime = false;

				} else {
					reloadAdapter();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};

		// Create adapter
		myAdapter = new PhraseListAdapter(this, R.layout.row,
				new ArrayList<PhraseBookTableBean>());
		getListView().setAdapter(myAdapter);


		// Context Menu
		getListView().setLongClickable(true);
		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						showPopupMenu(position);
						return true;
					}
				});

		// Index 0 is shown when editing a non-local phrase and index 1 when deleting one.
		// PhraseBookEditor uses index 2 for an empty phrase.
		messages = getResources().getStringArray(
				R.array.phrasebookErrors);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (bean != null && !editorStarted) {
			editorStarted = true;
			// Show existing phrasebook entry
			Intent intent = new Intent(this, PhraseBookEditor.class);
			intent.putExtra(PHRASE, bean);
			startActivityForResult(intent, CHANGED);
		}
	}

	@Override
	protected void onPause() {
		// Detached while paused. onResume re-attaches it only after setSelection has restored
		// phraseTypeID.
		phraseTypeSpinner.setOnItemSelectedListener(null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With a bean set, this activity only forwards to the editor, so the list is not loaded.
		if (bean == null) {
			// Reload all phrases
			reloadAdapter();
			phraseTypeSpinner.setSelection(phraseTypeID);
			phraseTypeSpinner.setOnItemSelectedListener(typeListener);
		}
	}

	// -------------------------------------------------------------
	// Utility Methods
	// -------------------------------------------------------------
	private void reloadAdapter() {
		// For example, phraseTypeID 2 uses the phraseTypeIDWhere clause with arguments built from
		// 2 by LangUtils.getAsStringArray, while 0 clears both fields and loads everything.
		if (phraseTypeID == ALL) {
			phraseParms.where = null;
			phraseParms.whereArgs = null;
		} else {
			phraseParms.where = getString(R.string.phraseTypeIDWhere);
			phraseParms.whereArgs = LangUtils.getAsStringArray(phraseTypeID);
		}
		(new AbstractDatabaseBean.LoadDatabaseBeans<PhraseBookTableBean>(this,
				PhraseBookTableBean.class, myAdapter, null)).execute(phraseParms);
	}

	// -------------------------------------------------------------
	// Class to handle messages
	// -------------------------------------------------------------
	private class PhraseListAdapter extends ArrayAdapter<PhraseBookTableBean> {

		/**
		 * This is the same list given to super, so sorting it here reorders what the adapter
		 * shows.
		 */
		private ArrayList<PhraseBookTableBean> items;

		public PhraseListAdapter(Context context,
				int textViewResourceId, ArrayList<PhraseBookTableBean> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			// Do not auto notify - value may change during notification
			setNotifyOnChange(false);
		}

		@Override
		public void notifyDataSetChanged() {
			// Sorts by the bean's natural ordering before the views refresh. Auto-notify is off,
			// so this runs only when called explicitly.
			Collections.sort(items);
			super.notifyDataSetChanged();
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Inflate view if null
			if (v == null) {
				// Rows are inflated from phraserow, whatever layout the constructor received.
				// Recycled views are reused as they are.
				LayoutInflater vi = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.phraserow, null);
			}
			// Get item for view
			PhraseBookTableBean o = items.get(position);

			// Check item is not null
			if (o != null) {
				// Get text view for phrase text
				TextView pt = (TextView) v.findViewById(R.id.phrasetext);
				// Set the text to the phrase object
				pt.setText(o.getPhrase());
			}
			// Return view for insertion into adapter
			return v;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.phrasebookmenu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The first menu item is enabled only when a specific type is chosen, because
		// onOptionsItemSelected stamps phraseTypeID onto the new bean.
		MenuItem item = menu.getItem(0);
		item.setEnabled(phraseTypeID != 0);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add) {
			PhraseBookTableBean newBean = new PhraseBookTableBean();
			newBean.setPhraseTypeID(phraseTypeID);
			Intent addPhrase = new Intent(this, PhraseBookEditor.class);
			addPhrase.putExtra(PHRASE, newBean);
			// Started without a result, so the editor's outcome does not come back here. The list
			// refreshes through reloadAdapter in onResume.
			startActivity(addPhrase);
			return true;
		}
		return false;
	}

	private void showPopupMenu(final int position) {

		MiderelAlertDialogBuilder.getBuilder(this ).
				setTitle(R.string.phrasebook).
				setItems(R.array.phrasebookLongPressContextList, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which ) {
						// The row is looked up at the moment of the click, using the position
						// captured at the long press.
						PhraseBookTableBean bean = myAdapter.getItem(position);
						switch (which) {
						// Option 0 edits the phrase and option 1 deletes it. Only local phrases
						// may be changed; others show a toast instead.
						case 0: if(bean.isLocal()) {
							// Show existing phrasebook entry
							Intent i = new Intent(PhraseBook.this,
									PhraseBookEditor.class);
							i.putExtra(PHRASE, bean);
							startActivity(i);
						} else {
							Toast.makeText(PhraseBook.this, messages[0], Toast.LENGTH_LONG).show();
						}
						return;
						case 1:
							if (bean.isLocal()) {
								// The finally block reloads the list even if delete throws, and
								// the exception still propagates afterwards.
								try {
									bean.delete();
								} finally {
									// Reload phrase book
									reloadAdapter();
								}
							} else {
								Toast.makeText(PhraseBook.this, messages[1], Toast.LENGTH_LONG)
										.show();
							}
							return;
						}

					}
				}).create().show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The usage count is incremented before returning. The launching intent is reused, so its
		// original extras go back with the chosen bean.
		PhraseBookTableBean phraseBookItem = myAdapter.getItem(position);
		updateUsage(phraseBookItem);
		Intent intent = getIntent();
		intent.putExtra(PHRASE, (PhraseBookTableBean)phraseBookItem);
		setResult(SELECTED, intent);
		finish();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled editor cancels this activity too. Only the CHANGED request code has further
		// handling.
		if (resultCode == RESULT_CANCELED) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			switch (requestCode) {
				case CHANGED:
					Intent myData = getIntent();
					PhraseBookTableBean editBean = (PhraseBookTableBean) data
							.getSerializableExtra(PHRASE);
					// Usage is counted only when the caller set USE_PHRASE. PhraseBookListener
					// sets it when no text was selected.
					if (myData.getBooleanExtra(USE_PHRASE, false)) {
						updateUsage(editBean);
					}
					myData.putExtra(PHRASE, editBean);
					setResult(CHANGED, myData);
					finish();
					break;
			}
		}
	}

	/**
	 * Update use count of bean in database.
	 *
	 * @param bean the bean to be updated
	 */
	static void updateUsage(PhraseBookTableBean bean) {
		// A database failure is only logged, so selecting a phrase still succeeds without the
		// count.
		try {
			bean.updateUsage();
		} catch (MiderelDatabaseException e) {
			Log.w(TAG, "unable to increment phrase usage");
		}
	}

	@Override
	public void onBackPressed(){
		// Returns RESULT_CANCELED, which PhraseBookListener ignores.
		setResult(RESULT_CANCELED);
		finish();
	}
}
