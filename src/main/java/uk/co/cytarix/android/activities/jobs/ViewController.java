package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

/**
 * Manages one view inside an activity, holding the activity until finish.
 */
public abstract class ViewController {
	/* a reference to the view being controlled (or null once finished) */
	protected View view;
	/* the activity hosting the controlled view */
	private Activity context;
	private int layout;
	protected boolean setUpCompleted = false;

	public ViewController(final Activity context, final int layout) {
		this.context = context;
		this.layout = layout;
		// Called from the constructor, so a subclass override runs before that subclass's fields
		// are initialised.
		this.initialise();
	}

	protected void initialise() {
		// layout is first looked up as a view already in the activity. Only if absent is it
		// inflated, unattached to any parent.
		this.view = context.findViewById(layout);
		if (view == null) {
			view = context.getLayoutInflater().inflate(layout, null);
		}
	}

	protected Activity getContext() {
		return context;
	}

	public View getView() {
		return this.view;
	}

	/**
	 * Afterwards getContext and getView return null, and onContextItemSelected would fail.
	 */
	public void finish() {
		this.context = null;
		this.view = null;
	}

	public abstract void resetView(SessionStateActivity.StateData state);

	/**
	 * Set up triggers, the view and any data
	 */
	public abstract void setUp(SessionStateActivity.StateData state);

	public abstract void setState(SessionStateActivity.StateData state);

	public boolean onContextItemSelected(MenuItem item) {
		 return context.onContextItemSelected(item);
		 
	  }

	/**
	 * Allow controllers to hook into the calling Activity's onActivityResult
	 * method
	 * 
	 * @param activityResultCode
	 *            - the request code passed to the original intent.
	 * @param resultCode
	 *            the activity result
	 * @param data
	 *            the resulting intent
	 */
	public void handleActivityResult(final int activityResultCode,
			final int resultCode, final Intent data) {
	}

}
