/*
 * Opens an address in an external map or navigation app through a view intent. Both public entry
 * points first resolve the address with AddressFinderTask and act in its listener: an empty list
 * shows a toast, and otherwise a chosen address is passed on. showMapUsing builds a geo: URI and
 * setDestinationUsing builds a google.navigation: URI, from coordinates when present and otherwise
 * from comma-joined address text.
 */
package uk.co.cytarix.android.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class DefaultNavigator extends AbstractNavigator {
	private final static String TAG = DefaultNavigator.class.getSimpleName();

	public DefaultNavigator(Context ctx) {
		super(ctx);
	}

	@Override
	public void showOnMap(Address rawAddress) {
		// The listener runs after the background lookup, so the map opens only after this method
		// has returned. One result opens directly, and several go to a chooser dialog.
		AddressFinderTask addressLookup = new AddressFinderTask(context, new AddressFinderTask.AddressListener() {
			@Override
			public void onAddressSearchResult(List<Address> results) {
				if (results.isEmpty()) {
					Toast.makeText(context, "No Address Information available", Toast.LENGTH_LONG).show();
				}
				else if (results.size() > 1) {
					final AddressAdapter adapter = new AddressAdapter(context, results);
					final MiderelAlertDialogBuilder builder = MiderelAlertDialogBuilder.getBuilder(context);
					builder.setTitle(R.string.chooseAddress)
							.setAdapter(adapter, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									final Address address = adapter.getItem(which);
									showMapUsing(address);
								}
							})
							.show();
				}
				else {
					showMapUsing(results.get(0));
				}

			}
		});
		addressLookup.execute(rawAddress);
	}

	@Override
	public void setDestination(Address address) {
		// As in showOnMap, the destination is set later from the lookup's listener, through the
		// chooser dialog whenever any address is found.
		AddressFinderTask addressLookup = new AddressFinderTask(context, new AddressFinderTask.AddressListener() {
			@Override
			public void onAddressSearchResult(List<Address> results) {
				if (results.isEmpty()) {
					Toast.makeText(context, "No Address Information available", Toast.LENGTH_LONG).show();
				}
				else if (results.size() > 0) {
					final AddressAdapter adapter = new AddressAdapter(context, results);
					final MiderelAlertDialogBuilder builder = MiderelAlertDialogBuilder.getBuilder(context);
					builder.setTitle(R.string.chooseAddress)
							.setAdapter(adapter, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									final Address address = adapter.getItem(which);
									setDestinationUsing(address);
								}
							})
							.show();
				}
				else {
					setDestinationUsing(results.get(0));
				}

			}
		});
		addressLookup.execute(address);
	}

	private void showMapUsing(Address address) {
		final StringBuilder builder = new StringBuilder("geo:");
		// With coordinates the URI is e.g. geo:51.5,-0.1?q=51.5,-0.1(Label), with the encoded
		// premises as the label. Without them the centre is 0,0 and the query is the encoded
		// address text.
		if (BooleanUtils.and(new boolean[] {address.hasLatitude(), address.hasLongitude()})) {
			// This join overload concatenates its three arguments with no separator of its own,
			// giving "51.5,-0.1".
			final String coords = StringUtils.join(address.getLatitude(), ",", address.getLongitude());
			builder.append(coords);
			builder.append("?q=");
			builder.append(coords);
			builder.append("(");
			builder.append(Uri.encode(address.getPremises()));
			builder.append(")");
		}
		else {
			builder.append("0,0?q=");
			builder.append(Uri.encode(formatAddress(address)));

		}
		// The coordinate branch always passes this length test, so the toast appears only when the
		// formatted address is empty.
		if (builder.length() > "geo:0,0?q=".length()) {
			final String uri = builder.toString();
			Log.d(TAG, "Location Uri is " + uri);
			final Uri request = Uri.parse(uri);
			Intent intent = new Intent(Intent.ACTION_VIEW, request);
			context.startActivity(intent);
		}
		else {
			Toast.makeText(context, "No Address Information available", Toast.LENGTH_LONG).show();
		}
	}

	private void setDestinationUsing(Address address) {
		final StringBuilder builder = new StringBuilder("google.navigation:q=");
		// Coordinates give e.g. google.navigation:q=51.5,-0.1; otherwise the address text follows
		// q=.
		if (BooleanUtils.and(new boolean[] {address.hasLatitude(), address.hasLongitude()})) {
			builder.append(address.getLatitude());
			builder.append(',');
			builder.append(address.getLongitude());
		}
		else {
			builder.append(formatAddress(address));
		}
		if (builder.length() > "google.navigation:q=".length()) {
			final String uri = builder.toString();
			Log.d(TAG, "navigation Uri is " + uri);
			final Uri request = Uri.parse(uri);
			Intent intent = new Intent(Intent.ACTION_VIEW, request);
			// A device with nothing to handle this scheme throws ActivityNotFoundException, which
			// is reported as a toast instead of crashing.
			try {
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
				Toast.makeText(context, "Suitable Navigation App not found.  Try with Maps.", Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(context, "No Address Information available", Toast.LENGTH_LONG).show();
		}
	}

	private static String formatAddress(Address address) {
		final StringBuilder builder = new StringBuilder();
		boolean firstLine = true;
		for (int i = 0; i < 5; i++) {
			if (StringUtils.isNotEmpty(address.getAddressLine(i))) {
				if (!firstLine)
					builder.append(",");
				else
					firstLine = false;
				builder.append(address.getAddressLine(i));
			}
		}
		if (StringUtils.isNotEmpty(address.getPostalCode())) {
			if (!firstLine) {
				builder.append(",");
			}
			builder.append(address.getPostalCode());
		}
		return builder.toString();
	}

	/**
	 * Calls the listener synchronously on the caller's thread, before returning.
	 */
	@Override
	public void onConnected(ConnectionListener connectionListener) {
		connectionListener.isConnected();
	}

	@Override
	public boolean isStarted() {
		return true;
	}

	/**
	 * Shows each candidate in the chooser as its address lines joined by ", " in black, using the
	 * platform single-line list item.
	 */
	private static class AddressAdapter extends ArrayAdapter<Address> {

		public AddressAdapter(Context context, List<Address> objects) {
			super(context, android.R.layout.simple_list_item_1, objects);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Reuses the recycled row when given one; otherwise inflates a new one.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(android.R.layout.simple_list_item_1, null);
			}

			final Address address = getItem(position);
			if (address != null) {
				TextView t = (TextView) v.findViewById(android.R.id.text1);
				t.setText(format(address));
				t.setTextColor(getContext().getResources().getColor(R.color.black));
			}
			return v;

		}

		private String format(Address address) {
			final StringBuilder builder = new StringBuilder();
			// The index runs to getMaxAddressLineIndex inclusive; with no lines that is -1 and the
			// text is empty.
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				if (i == 0) {
					builder.append(address.getAddressLine(i));
				}
				else {
					builder.append(", ");
					builder.append(address.getAddressLine(i));
				}
			}
			return builder.toString();
		}

	}

}
