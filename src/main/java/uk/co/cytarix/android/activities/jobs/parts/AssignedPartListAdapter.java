/*
 * Binds parts rows from a cursor into list items through SimpleCursorAdapter's FROM/TO mapping,
 * then adjusts each bound row. The available count is shown or hidden and blanked when below one.
 * The replacement marker appears only for a positive replacement ID, and the stock unit symbol is
 * appended to the description. Rows that match the remote store set get a warning icon.
 * setRemoteStoreData swaps that set and refreshes the list.
 */
package uk.co.cytarix.android.activities.jobs.parts;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.tablebeans.ColumnNames;

/**
 * List adapter for AssignedParts
 */
public class AssignedPartListAdapter extends SimpleCursorAdapter implements ColumnNames {

	private static Resources RES;
	public static final String[] FROM = { "ReplacementPartID", "PartNo", "Description", "Available", "Assigned"};
	public static final int[] TO = { R.id.replacementPartId, R.id.partno, R.id.description, R.id.available, R.id.assigned};
	private boolean showAvailable = false;
	/**
	 * Empty by default, so no row gets a warning icon until setRemoteStoreData is called.
	 */
	private Set<RemoteStoreItem> storeData = new HashSet<RemoteStoreItem>();
			
	public AssignedPartListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		if (RES == null ) {
			RES = context.getResources();
		}
	}
	
	public AssignedPartListAdapter(Context context, boolean showAvailable, Cursor c) {
		this(context, R.layout.partslistitem, c, FROM, TO);
		this.showAvailable = showAvailable;
	}
	
	public void setRemoteStoreData(Set<RemoteStoreItem> storeData) {
		this.storeData = storeData;
		notifyDataSetChanged();
	}
	
	@Override
	public ContentValues getItem(int position) {
	    ContentValues cv = new ContentValues();
	    // Copies the whole cursor row, including columns outside FROM such as StockUnitID,
	    // StockState and StoreID, which getView needs.
	    Cursor c = (Cursor) super.getItem(position);
	    DatabaseUtils.cursorRowToContentValues(c, cv);
	    return cv;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass binds the cursor text into the TextViews here, so the parsing below reads
		// those bound values; Available and ReplacementPartID must hold integer text or the
		// BigInteger constructor throws.
		View view = super.getView(position, convertView, parent);
		final ContentValues values = getItem(position);
		// The holder is created once per inflated view and reused when that view is recycled,
		// which avoids repeated findViewById calls.
		if (view.getTag() == null) {
			view.setTag(new PartViewHolder(view));
		}
		
		PartViewHolder holder = (PartViewHolder) view.getTag();

		// Availability
		holder.available.setVisibility( showAvailable ? View.VISIBLE : View.INVISIBLE );
		final BigInteger available = new BigInteger(holder.available.getText().toString());

		/* Remove available if none */
		if (BigInteger.ONE.compareTo(available) == 1) {
			// Reached when available is zero or negative: ONE.compareTo(0) is 1, so "0" shows
			// blank while "1" is kept.
			holder.available.setText(""); //NON-NLS
		}

		final String repString = holder.replacementId.getText().toString();
		final BigInteger replacement = new BigInteger(repString);

		// GONE, unlike the INVISIBLE used for availability, frees the marker's space in the
		// layout.
		holder.replacement.setVisibility((replacement.compareTo(BigInteger.ZERO) == 1) ? View.VISIBLE : View.GONE);

		/* Show the stock unit */
		if ((values.getAsInteger("StockUnitID") != null) && (values.getAsInteger("StockUnitID") > 1)) {
			// Only stock units with an ID above 1 add their symbol, formatted from a resource
			// string that takes the description and then the symbol.
			holder.description.setText(String.format(parent.getContext().getString(R.string.bracketPrefixFormat), holder.description.getText(), values.getAsString("StockUnitSymbol")));
		}
		
		/* Set a warning icon if this is a in the remote store list. */
		RemoteStoreItem me = new RemoteStoreItem();
		// A probe item is built from the row's stock header, stock state and store IDs and looked
		// up in the current remote store set.
		me.stockHeaderID = values.getAsLong("StockHeaderID");
		me.stockState = values.getAsInteger("StockState");
		me.storeID = values.getAsLong("StoreID");
		if (storeData.contains(me)) {
			holder.partno.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning_amber_18dp , 0, 0, 0);
		} else {
			// Clearing is needed because views are recycled; without it, a reused row could keep
			// another row's warning icon.
			holder.partno.setCompoundDrawablesWithIntrinsicBounds(0 , 0, 0, 0);
		}

		return view;
	}
		
	private static class PartViewHolder {
		TextView partno;
		TextView available;
		TextView replacement;
		TextView replacementId;
		TextView assigned;
		TextView description;
		
		public PartViewHolder(View view) {
			partno = (TextView) view.findViewById(R.id.partno);
			available = (TextView) view.findViewById(R.id.available);
			replacement= (TextView) view.findViewById(R.id.replacement);
			replacementId = (TextView ) view.findViewById(R.id.replacementPartId);
			assigned= (TextView) view.findViewById(R.id.assigned);
			description = (TextView) view.findViewById(R.id.description);
		}
	}


}
