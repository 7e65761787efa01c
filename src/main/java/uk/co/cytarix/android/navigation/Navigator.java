/*
 * Contract for mapping or navigating to an address, with lifecycle, route summary and connection
 * callbacks.
 */
package uk.co.cytarix.android.navigation;

import android.location.Address;

public interface Navigator {

	void showOnMap(Address rawAddress);

	void setDestination(Address address);

	void start();

	void stop();

	boolean isStarted();

	RouteSummary getCurrentRouteSummary();

	void onConnected(ConnectionListener connectionListener);

}
