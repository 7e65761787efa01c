package uk.co.cytarix.android.activities.general;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * A global communication bus to share information between different parts of the system with
 * minimal coupling.
 *
 */
public final class Garage {

	/**
	 * ThreadEnforcer.ANY lets events be posted and handlers registered from any thread, not only
	 * the main thread.
	 */
	private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

	public static Bus getBus() {
		return BUS;
	}

	private Garage() {
		// No instances.
	}
}
