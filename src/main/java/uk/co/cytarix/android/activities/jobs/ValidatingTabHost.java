/*
 * A TabHost that lets the activity in the current tab hold back a tab switch. setCurrentTab passes
 * the request to the current child activity, or to the hosting TabActivity if there is none, when
 * it implements ValidatableTab. That activity must later call changeTab to switch; any other
 * activity lets the switch happen at once.
 */
package uk.co.cytarix.android.activities.jobs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TabHost;

import org.apache.commons.lang3.ObjectUtils;

public class ValidatingTabHost extends TabHost {

	private static final String TAG = ValidatingTabHost.class.getSimpleName();

	public interface ValidatableTab {
		void beforeChangeTab(int index);
		ValidatingTabHost getTabHost();
		void onTabChanged();
	}

	/*
	 * The hosting TabActivity; its current activity is asked to validate
	 * before a tab change.
	 */
	private TabActivity myContext;

	public ValidatingTabHost(final Context context) {
		super(context);
		// Throws ClassCastException unless the context is a TabActivity.
		myContext = (TabActivity) context;
	}

	public ValidatingTabHost(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		myContext = (TabActivity) context;
	}

	@Override
	public void setCurrentTab(final int index) {
		Log.d(TAG, "Conditionally changing Tab to position :" + index);
		// Falls back to the hosting TabActivity when there is no current child activity.
		final Activity current = (Activity) ObjectUtils.firstNonNull(
				myContext.getCurrentActivity(), myContext);
		if (current instanceof ValidatableTab) {
			((ValidatableTab) current).beforeChangeTab(index);
		} else {
			super.setCurrentTab(index);
		}

	}

	/**
	 * ValidatableTab implementations call this once they allow the switch.
	 */
	public void changeTab(final int index) {
		/* don't call the current tab as you get stack overflow exceptions */
		super.setCurrentTab(index);
	}

}
