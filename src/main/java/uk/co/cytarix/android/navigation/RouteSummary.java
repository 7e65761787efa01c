/*
 * Empty type returned by getCurrentRouteSummary; the base navigator returns null.
 */
package uk.co.cytarix.android.navigation;

public class RouteSummary {
}
