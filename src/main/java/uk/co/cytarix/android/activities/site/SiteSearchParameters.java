/*
 * Carries the wildcard search terms and the record limit to the site search, and decides whether a
 * query is empty or a result list was cut off.
 */
package uk.co.cytarix.android.activities.site;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class SiteSearchParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	// fields

	public String site, address, phone;
	public int recordLimit = 50; // default to 50
	
	// logic

	public boolean queryWarning() {
		// Null terms join as empty text, so this is true only when all three terms are null or
		// empty.
		return StringUtils.isEmpty(StringUtils.join(new String[] {site, address, phone }));
	}

	public boolean wasSearchLimited(int resultSize) {
		return resultSize == recordLimit;
	}

}
