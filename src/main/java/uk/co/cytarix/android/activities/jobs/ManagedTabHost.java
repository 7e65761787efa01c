/*
 * A TabHost that calls a registered manager's setStateForCurrentTab before each tab change, while
 * the old tab is still current, so the manager can save that tab's state.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TabHost;

/**
 * Classes that use this must implement the {@link ManagedTabManager} interface in order to manage
 * state on tab changes.
 */
public class ManagedTabHost extends  TabHost {

    private static final String TAG = ManagedTabHost.class.getSimpleName();

    public interface ManagedTabManager {
        void setStateForCurrentTab();
    }

    /**
     * Both overrides call this without a null check, so setTabManager must be called before any
     * tab change.
     */
    ManagedTabManager  tabManager;

    public ManagedTabHost(Context context) {
        super(context);
    }

    public ManagedTabHost(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabManager(ManagedTabManager mgr) {
        tabManager = mgr;
    }

    @Override
    public void setCurrentTabByTag(String tag) {
            Log.d(TAG, "Conditionally changing Tab to tag:" + tag);
            tabManager.setStateForCurrentTab();
            // The manager runs before super, so it still sees the tab being left.
            super.setCurrentTabByTag(tag);
    }

    @Override
    public void setCurrentTab(int index) {
        Log.d(TAG, "Conditionally changing Tab to position :" + index);
        tabManager.setStateForCurrentTab();
        super.setCurrentTab(index);
    }
}
