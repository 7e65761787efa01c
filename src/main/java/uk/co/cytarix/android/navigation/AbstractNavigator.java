/*
 * Base navigator holding the shared Context. Its static factory always returns a DefaultNavigator.
 * start, stop and setDestination default to doing nothing, and getCurrentRouteSummary returns
 * null.
 */
package uk.co.cytarix.android.navigation;

import android.content.Context;
import android.location.Address;

public abstract class AbstractNavigator implements Navigator {
	private final static String TAG = AbstractNavigator.class.getSimpleName();

	public static Navigator getNavigator(Context ctx) {
		return new DefaultNavigator(ctx);
	}



	protected Context context;

	public AbstractNavigator(Context ctx) {
		context = ctx;

	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {
	}

	@Override
	public void setDestination(Address address) {

	}

	@Override
	public RouteSummary getCurrentRouteSummary() {
		return null;
	}

}
