/*
 * Marker interface with no members, kept only as a deprecated type.
 */
package uk.co.cytarix.android.attic;

@Deprecated
public interface DBInterface {
}
