/*
 * Wraps a column name or expression in SQL upper() for case-insensitive comparisons.
 */
package uk.co.cytarix.android.utils.db;

public class SQLUtils {

	public static String ignoreCase(String name) {
		return "upper(" + name + ")";
	}
}
