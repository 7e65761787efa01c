/*
 * Base for lookup beans that sort by display name without regard to case, so any two lookup codes
 * order alphabetically by getName.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import org.apache.commons.lang3.builder.CompareToBuilder;

import uk.co.cytarix.android.comparators.CaseInsensitiveStringComparator;

public abstract class SimpleLookupTableBean<SL> extends LookupTableBean<SimpleLookupTableBean> implements LookupCode, Comparable<LookupCode> {
	private static final long serialVersionUID = 1L;

	@Override
	public int compareTo(LookupCode another) {
		return new CompareToBuilder().append(getName(), another.getName(), new CaseInsensitiveStringComparator()).toComparison();
	}
}
