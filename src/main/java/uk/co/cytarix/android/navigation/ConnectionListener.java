/*
 * Callback that Navigator.onConnected invokes; DefaultNavigator calls it immediately.
 */
package uk.co.cytarix.android.navigation;

public interface ConnectionListener {
	void isConnected();
}
