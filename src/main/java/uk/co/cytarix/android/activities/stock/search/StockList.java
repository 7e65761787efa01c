/*
 * Shows the parts in the shared StockSearch.SEARCH_RESULT list and acts on a tap in one of two
 * modes. The "mode" extra picks the mode and defaults to select. onCreate reads the extras once
 * and builds an adapter whose getView orders the two lines by the field that was searched.
 * onListItemClick then either runs the part through the validator or opens PartDetail. The
 * validator is shared by the click handler and onCreateDialog, so any dialog it asks for through
 * handleMessages is built by the same validator that judged the part.
 */
package uk.co.cytarix.android.activities.stock.search;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.jobs.parts.validators.AbstractStockSelectionValidator;
import uk.co.cytarix.android.activities.stock.PartDetail;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;

/**
 * Lists the parts found by the last stock search, StockSearch.SEARCH_RESULT. The "SELECTED" int
 * extra names the field searched, 1 part number, 2 description or 3 manufacturer part, and each row
 * shows that field over the description, or over the part number when the description was
 * searched. In select mode a tapped part is checked with the "validator" extra and, when clean,
 * returned with RESULT_OK and its part number in "SELECTED"; the validator's dialogs handle the
 * rest. In details mode the part's details are shown.
 */
public class StockList extends MiderelListActivity {

	/**
	 * True when the "mode" extra is absent, so a caller must pass false to get the details
	 * behaviour.
	 */
	private boolean selectMode;
	private AbstractStockSelectionValidator validator;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.titledlist);
		((TextView) findViewById(R.id.screentitle)).setText(R.string.findPart);

		selectMode = getIntent().getBooleanExtra("mode", true);
		// Select mode needs this extra: onListItemClick uses the validator with no null check,
		// while onCreateDialog allows for null.
		validator = (AbstractStockSelectionValidator) getIntent().getSerializableExtra("validator");
		// Any value other than 2 or 3, the default 1 included, falls to the default case and shows
		// the part number over the description.
		final int selectType = getIntent().getIntExtra("SELECTED", 1);

		// text1 is given as the field id, so the superclass first fills it with the part's
		// toString; getView then sets both lines itself.
		setListAdapter(new ArrayAdapter<StockHeadersTableBean>(this, android.R.layout.simple_list_item_2,
				android.R.id.text1, StockSearch.SEARCH_RESULT) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				// super.getView inflates or reuses the two-line row, and both lines are set below,
				// so a reused row never keeps the text of another part.
				final View row = super.getView(position, convertView, parent);
				final StockHeadersTableBean part = getItem(position);
				final TextView first = (TextView) row.findViewById(android.R.id.text1);
				final TextView second = (TextView) row.findViewById(android.R.id.text2);
				switch (selectType) {
					case 2:
						first.setText(part.getDescription());
						second.setText(part.getPartNo());
						break;
					case 3:
						first.setText(part.getManufacturerID());
						second.setText(part.getDescription());
						break;
					default:
						first.setText(part.getPartNo());
						second.setText(part.getDescription());
						break;
				}
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final StockHeadersTableBean part = (StockHeadersTableBean) getListAdapter().getItem(position);
		if (selectMode) {
			// The callback is set on every tap, before the part visits the validator through
			// accept.
			validator.setCallback(this);
			part.accept(validator);
			// Only a clean result returns the part; finish closes the list, so the caller receives
			// the part number as its activity result.
			if (validator.getResult().isClean()) {
				final Intent data = new Intent();
				data.putExtra("SELECTED", part.getPartNo());
				setResult(RESULT_OK, data);
				finish();
			} else {
				// The list stays open, so after the messages the user can pick another part.
				validator.handleMessages();
			}
		} else {
			final Intent i = new Intent(this, PartDetail.class);
			i.putExtra(PartDetail.STOCK_HEADER, part);
			// JobID and SiteID are passed on as received, 0 when absent; "mode" is always false
			// here, because this branch runs only when selectMode is false.
			i.putExtra("JobID", getIntent().getIntExtra("JobID", 0));
			i.putExtra("mode", selectMode);
			i.putExtra("SiteID", getIntent().getIntExtra("SiteID", 0));
			startActivity(i);
		}
	}

	/**
	 * The validator's dialogs, shown by handleMessages.
	 */
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		// If there is no validator, or the validator gives no dialog for this id, the call falls
		// through to the superclass, so unknown ids still get the default handling.
		final Dialog dialog = validator == null ? null : validator.getDialog(id, args);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}
}
