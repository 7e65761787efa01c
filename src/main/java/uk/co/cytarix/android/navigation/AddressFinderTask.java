/*
 * Geocodes an Address on a background task and passes the candidate list to an optional listener.
 * Input with latitude and longitude is returned unchanged. Otherwise the Geocoder gets a
 * comma-joined address string, and the search is retried after dropping a mismatched postcode or
 * blanking address lines in turn. An IOException hands the listener the input address instead.
 */
package uk.co.cytarix.android.navigation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddressFinderTask extends BetterAsyncTask<Address, Void, List<Address>> {
	private final static String TAG = AddressFinderTask.class.getSimpleName();

	private AddressListener listener;
	/**
	 * Kept so handleError can return the input address when geocoding throws.
	 */
	private Address rawAddress;

	public AddressFinderTask(Context context) {
		super(context);
	}

	public AddressFinderTask(Context context, AddressListener listener) {
		this(context);
		this.listener = listener;
	}

	@Override
	protected List<Address> doCheckedInBackground(Context context, Address... params) throws Exception {
		List<Address> results = new ArrayList<Address>();
		rawAddress = params[0];
		if (rawAddress.hasLatitude() && rawAddress.hasLongitude()) {
			results.add(rawAddress);
		}
		else {
			Geocoder geocoder = new Geocoder(context);
			boolean addressFound = false;
			// searchAddress is rawAddress itself, so clearing its postcode or lines below also
			// changes the caller's address and what handleError returns.
			Address searchAddress = rawAddress;
			String inputPostCode = StringUtils.normalizeSpace(rawAddress.getPostalCode());
			boolean hasPostCode = StringUtils.isNotEmpty(inputPostCode);
			int maxAddressLines = rawAddress.getMaxAddressLineIndex();
			int i = maxAddressLines <= 0 ? maxAddressLines - 1 : 0;
			// Blank out address lines one at a time until the geocoder finds a match
			while (!addressFound && (i < maxAddressLines)) {
				// A null list becomes an IOException, so handleError falls back to the input.
				results = geocoder.getFromLocationName(formatAddress(searchAddress), 10);
				if (results == null) {
					throw new IOException("No Geocoding Service");
				}
				if (results.size() == 1) {
					// A lone match must share the input's postcode, ignoring case and extra
					// spaces. If it doesn't, the postcode is cleared and the same lines are
					// retried, since i does not advance.
					if (hasPostCode) {
						if (inputPostCode.equalsIgnoreCase(StringUtils.normalizeSpace(results.get(0).getPostalCode()))) {
							addressFound = true;
						}
						else {
							// Postcode does not match, retry without it
							searchAddress.setPostalCode("");
							hasPostCode = false;
						}
					}
					else {
						addressFound = true;
					}
				}
				else if (results.size() > 0) {
					for (Address address : results) {
						address.setPremises(rawAddress.getPremises());
					}
					addressFound = true;
				}
				if (results.isEmpty()) {
					if (i >= 0) {
						searchAddress.setAddressLine(i, "");
					}
					i++;
				}
			}
			if (results.size() == 1) {
				final Address result = results.get(0);
				result.setPremises(rawAddress.getPremises());
			}
			else {
				for (Address addr : results) {
					Log.i(TAG, addr.toString());
				}
			}
		}
		return results;
	}

	@Override
	protected void handleError(Context context, final Exception e) {
		if ((e instanceof IOException) && (listener != null)) {
			// Geocoding failed so return the original address
			List<Address> results = new ArrayList<Address>();
			results.add(rawAddress);
			listener.onAddressSearchResult(results);
		}
		else {
			Log.e(TAG, "ERROR!!", e);
		}
	}

	@Override
	protected void after(Context context, List<Address> results) {
		if (listener != null) {
			listener.onAddressSearchResult(results);
		}
	}

	private static String formatAddress(Address address) {
		final StringBuilder builder = new StringBuilder();
		boolean hasPostCode = StringUtils.isNotEmpty(address.getPostalCode());
		boolean hasCountry = StringUtils.isNotEmpty(address.getCountryName());
		boolean firstLine = true;
		for (int i = 0; i < 5; i++) {
			if (StringUtils.isNotEmpty(address.getAddressLine(i))) {
				if (!firstLine)
					builder.append(",");
				else
					firstLine = false;
				final String addressLine = address.getAddressLine(i);
				builder.append(addressLine);
			}
		}
		if (hasPostCode) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(address.getPostalCode());
		}
		if (hasCountry) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(address.getCountryName());
		}
		final String result = builder.toString();
		Log.d(TAG, "Address String:" + result);
		return result;
	}

	public static interface AddressListener {
		public void onAddressSearchResult(List<Address> results);
	}
}
