/*
 * Keeps its own copy of the threshold and bases enoughToFilter on it. It runs one filtering pass
 * when focus arrives and passes each filter completion on to an optional listener after the
 * superclass has handled it.
 */
package uk.co.cytarix.android.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

/**
 * An AutoCompleteTextView that honours a threshold of 0, so its list can show for an empty field,
 * and that filters as soon as it gains focus. A filter listener can be told the match count of
 * each filtering.
 */
public class InstantAutoCompleteTextView extends AutoCompleteTextView {

	/**
	 * The threshold as set. AutoCompleteTextView raises anything below 1 to 1.
	 */
	private int threshold;
	private Filter.FilterListener filterListener;

	public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Seeded from the superclass, so a threshold set through XML takes effect before any
		// setThreshold call.
		threshold = getThreshold();
	}

	@Override
	public void setThreshold(int threshold) {
		super.setThreshold(threshold);
		this.threshold = threshold;
	}

	@Override
	public boolean enoughToFilter() {
		// With a threshold of 0 an empty field counts as long enough, so filtering runs over an
		// empty prefix.
		return getText().length() >= threshold;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Filtering is skipped without an adapter. Keycode 0 is passed because no key press caused
		// this pass.
		if (focused && getAdapter() != null && enoughToFilter()) {
			performFiltering(getText(), 0);
		}
	}

	/**
	 * @param filterListener told the number of matches after each filtering, or null for none
	 */
	public void setFilterListener(Filter.FilterListener filterListener) {
		this.filterListener = filterListener;
	}

	@Override
	public void onFilterComplete(int count) {
		// The superclass runs first, so the drop-down is updated before the listener hears the
		// count.
		super.onFilterComplete(count);
		if (filterListener != null) {
			filterListener.onFilterComplete(count);
		}
	}
}
