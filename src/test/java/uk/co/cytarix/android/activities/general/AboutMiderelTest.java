/*
 * Checks the About screen reached from the login menu. It loads the bundled about page and reports
 * the app version through its JavaScript interface. A long press on the page asks for a pass code,
 * and a wrong code is refused with a toast while the same dialog stays shown. A recursive helper
 * finds the dialog's text field, which has no id to look up.
 */
package uk.co.cytarix.android.activities.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import uk.co.cytarix.android.AppTestSupport;
import uk.co.cytarix.android.R;

@RunWith(RobolectricTestRunner.class)
public class AboutMiderelTest {

    @Test
    public void aboutShowsItsPageAndKeepsTheHiddenOptionsBehindThePassCode() throws Exception {
        Activity login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.about);
        Activity about = AppTestSupport.follow(login);
        WebView page = about.findViewById(R.id.aboutWebview);
        assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("7.0.0.4", new AboutMiderel.AboutJSInterface().getVersion());

        // Calls the page's own long-click listener directly, as a user's long press would.
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        AlertDialog passCode = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(passCode.getWindow().getDecorView()).setText("not the code");
        passCode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's queued work so the refusal's toast exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(about.getString(R.string.wrongPassword), ShadowToast.getTextOfLatestToast());
        // The refused code opens nothing new; the pass-code dialog is still the latest one.
        assertSame(passCode, ShadowDialog.getLatestDialog());
    }

    /** The pass code field, which the dialog holds without an id. */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Searches depth first with children in order, so the first text field met wins. A view
        // that is neither a text field nor a group yields null at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
