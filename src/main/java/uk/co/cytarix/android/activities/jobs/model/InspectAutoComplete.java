/*
 * Maps the stored values 1, 2 and 3 to NONE, DEFAULTS and PREVIOUS and throws for any other value.
 * Only DEFAULTS reports auto-complete.
 */
package uk.co.cytarix.android.activities.jobs.model;

import uk.co.cytarix.android.exceptions.MiderelRuntimeException;

public enum InspectAutoComplete {
	NONE, DEFAULTS, PREVIOUS;

	public boolean isAutoComplete() {
		return this == DEFAULTS;
	}

	public static InspectAutoComplete getInspectAutoComplete(int value) {
		switch (value) {
		case 1:
			return NONE;
		case 2:
			return DEFAULTS;
		case 3:
			return PREVIOUS;
		}
		throw new MiderelRuntimeException(
				"Unexpected value for InspectAutoComplete - " + value);
	}

}
