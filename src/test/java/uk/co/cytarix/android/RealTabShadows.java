/*
 * Empty shadow classes that take over TabActivity, TabHost and TabSpec, so that beyond what their
 * superclasses add, these classes run unshadowed.
 */
package uk.co.cytarix.android;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, TabHost and TabSpec hand out a detached TabHost that keeps its
 * tabs in a list, so a tab screen's content never reaches its window. These replace them (see
 * robolectric.properties) and shadow nothing, so the tab screens run Android's own code.
 */
public final class RealTabShadows {

    private RealTabShadows() {
    }

    /**
     * Through RealGroup, tab screens get the real dialog handling and the getParent rule.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealDialogShadows.RealGroup {
    }

    /**
     * Extends ShadowViewGroup, so TabHost keeps ordinary view group shadowing.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
