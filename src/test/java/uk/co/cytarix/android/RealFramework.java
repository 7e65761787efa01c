package uk.co.cytarix.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.os.Bundle;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Shadows that let Android's own code run where Robolectric's stand in for it wrongly: its
 * Activity.showDialog(id) calls only onCreateDialog(id), never onCreateDialog(id, args) that
 * screens override; its TabActivity and TabHost hand out a detached TabHost and keep tabs in a
 * list without making their content. Named in robolectric.properties.
 */
public final class RealFramework {
    private RealFramework() {
    }

    @Implements(android.app.Activity.class)
    public static class Activity extends ShadowActivity {
        @RealObject
        private android.app.Activity real;

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return reflector(Dialogs.class, real).showDialog(id, args);
        }

        @Implementation
        protected void showDialog(int id) {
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
    }

    @Implements(ActivityGroup.class)
    public static class Group extends Activity {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @ForType(android.app.Activity.class)
    interface Dialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
