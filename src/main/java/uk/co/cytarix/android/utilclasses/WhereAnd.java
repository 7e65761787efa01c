/*
 * Returns " WHERE " on the first value() call after reset() and " AND " on every call after that,
 * through one static string shared by all callers.
 */
package uk.co.cytarix.android.utilclasses;

import org.apache.commons.lang3.StringUtils;

public class WhereAnd {
	static final String WHERE = " WHERE ";
	static final String AND = " AND ";
	static String current = "";
	
	public static void reset() {
		current = "";
	}
	public static String value() {
		current = StringUtils.isEmpty(current)?WHERE:AND;
		return current;
	}

}
