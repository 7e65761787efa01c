/*
 * Lists the modes the activity form can open in, each with a numeric code and a title from string
 * resources. The titles are resolved once when the enum class loads, so the application context
 * must exist by then.
 */
package uk.co.cytarix.android.activities.jobs.model;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public enum OtherActivityFormMode {
	NEW(0, ApplicationContext.getContext().
			getString(R.string.newActivity)),
	EDIT(5, ApplicationContext.getContext().
			getString(R.string.editActivity)),
	START(10, ApplicationContext.getContext().
			getString(R.string.startActivity)),
	FINISH(15, ApplicationContext.getContext().
			getString(R.string.finishActivity)),
	CANCEL(20, ApplicationContext.getContext().
			getString(R.string.cancelStartActivity)),
	DELETE(25, ApplicationContext.getContext().
			getString(R.string.deleteActivity));

	private final int mode;
	private final String description;

	OtherActivityFormMode(int mode, String description) {
		this.mode = mode;
		this.description = description;
	}

	/**
	 * Codes go up in steps of 5 from 0 for NEW to 25 for DELETE.
	 */
	public int getCode() {
		return mode;
	}

	public String toString() {
		return String.valueOf(description);
	}

}
