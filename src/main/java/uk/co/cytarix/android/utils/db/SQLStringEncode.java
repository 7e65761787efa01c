/*
 * Doubles single quotes, double quotes and percent signs, so it's becomes it''s; a null input
 * returns null.
 */
package uk.co.cytarix.android.utils.db;

import org.apache.commons.lang3.StringUtils;

public class SQLStringEncode {

	public static String encode(String string) {

		String newstr = StringUtils.replace(string, "'", "''");

		newstr = StringUtils.replace(newstr, "\"", "\"\"");

		newstr = StringUtils.replace(newstr, "%", "%%");
		return newstr;
	}
}
