/*
 * Wraps a string so that it can act as a case-insensitive key in hash-based collections. equals
 * and hashCode are kept consistent with each other, and a null value is allowed, hashing to 0.
 */
package uk.co.cytarix.android.utilclasses;

import org.apache.commons.lang3.StringUtils;

/**
 * A string that equals any other CaseInsensitiveString differing only in case, e.g. "Acme" and
 * "ACME". toString gives the text as it was passed in.
 */
public class CaseInsensitiveString {

	private final String value;

	public CaseInsensitiveString(String value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		// Folds each char the way String.equalsIgnoreCase compares them, so equal values hash alike.
		int result = 0;
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				// For example "AB" and "ab" both give 31*97+98 = 3105.
				result = 31 * result + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CaseInsensitiveString)) {
			return false;
		}
		// Two null values are equal; a null value never equals a non-null one.
		return StringUtils.equalsIgnoreCase(value, ((CaseInsensitiveString) obj).value);
	}

	@Override
	public String toString() {
		return value;
	}

}
