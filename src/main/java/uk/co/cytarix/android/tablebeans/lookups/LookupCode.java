/*
 * Contract for lookup entries exposing a display name and id.
 */
package uk.co.cytarix.android.tablebeans.lookups;

public interface LookupCode {
	String getName();
	Integer getId();
}
