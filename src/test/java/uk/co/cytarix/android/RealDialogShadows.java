/*
 * Robolectric shadows for Activity and ActivityGroup. They send the managed-dialog calls, and
 * getParent when no test parent is set, to Activity's unshadowed implementations through a
 * reflector, so dialogs go through the framework's own creation and bookkeeping.
 */
package uk.co.cytarix.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's Activity.showDialog(id) calls only onCreateDialog(id), never the
 * onCreateDialog(id, args) that screens override, so their dialogs never show. These shadows (see
 * robolectric.properties) run Android's own managed-dialog code instead. RealTabShadows'
 * TabActivity shadow extends RealGroup so tab screens get it too.
 */
public final class RealDialogShadows {

    private RealDialogShadows() {
    }

    @Implements(Activity.class)
    public static class RealActivity extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // The @Direct reflector call runs Activity's own method body rather than this shadow,
            // which would otherwise call itself again.
            return reflector(Dialogs.class, real).showDialog(id, args);
        }

        @Implementation
        protected void showDialog(int id) {
            // A null bundle is what Activity.showDialog(int) itself passes to the two-argument
            // form.
            reflector(Dialogs.class, real).showDialog(id, null);
        }

        @Implementation
        protected void dismissDialog(int id) {
            reflector(Dialogs.class, real).dismissDialog(id);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(Dialogs.class, real).removeDialog(id);
        }

        /** The parent a test set, else Android's own (a tab screen's TabActivity). */
        @Implementation
        protected Activity getParent() {
            // super.getParent gives the parent a test set with setParent, or null if none was set.
            Activity set = super.getParent();
            return set != null ? set : reflector(Dialogs.class, real).getParent();
        }
    }

    /**
     * An empty subclass: registering the same behaviour for ActivityGroup makes its subclasses use
     * it in place of Robolectric's own shadow.
     */
    @Implements(ActivityGroup.class)
    public static class RealGroup extends RealActivity {
    }

    @ForType(Activity.class)
    interface Dialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);

        @Direct
        Activity getParent();
    }
}
