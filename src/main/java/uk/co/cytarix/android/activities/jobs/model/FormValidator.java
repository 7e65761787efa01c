/*
 * Holds the form data and an ordered list of validation tasks. It runs the tasks in the order they
 * were added and collects their messages into one shared list.
 */
package uk.co.cytarix.android.activities.jobs.model;

import java.util.ArrayList;
import java.util.Iterator;

import uk.co.cytarix.android.activities.jobs.SessionStateActivity;
import uk.co.cytarix.android.enums.FormValidationStatus;

public class FormValidator {
	public static final int STOP_FIRST = 0;
	private ArrayList<ValidationTask> tasks = new ArrayList<ValidationTask>();
	private int mMode = STOP_FIRST;
	private SessionStateActivity.SessionStateFormData mFormData;

	public FormValidator(SessionStateActivity.SessionStateFormData formData, int mode) {
		this.mFormData = formData;
		this.mMode = mode;
	}

	public void add(ValidationTask task) {
		tasks.add(task);
	}

	/**
	 * The result starts as CLEAN, so an empty task list passes. In STOP_FIRST mode the first
	 * non-CLEAN status ends the run and is returned.
	 */
	public FormValidationStatus validate(ArrayList<String> messages) {
		FormValidationStatus result = FormValidationStatus.CLEAN;
		Iterator<ValidationTask> iter = tasks.iterator();
		while (iter.hasNext()) {
			ValidationTask task = iter.next();
			result = task.validate(messages);
			if (mMode == STOP_FIRST && !FormValidationStatus.CLEAN.equals(result))
				break;
		}
		return result;
	}

	public SessionStateActivity.SessionStateFormData getFormData() {
		return mFormData;
	}
}
