/*
 * Creates AlertDialog builders whose context is wrapped in the app's alert dialog theme.
 */
package uk.co.cytarix.utils.GUIUtils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import uk.co.cytarix.android.R;

public class MiderelAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Private so builders come only from getBuilder, which applies the theme.
     */
    private MiderelAlertDialogBuilder(Context c) {
        super(c);
    }

    /**
     * Returns an AlertDialog builder using the application's alert dialog theme.
     */
    public static MiderelAlertDialogBuilder getBuilder(Context c) {
        return new MiderelAlertDialogBuilder(new ContextThemeWrapper(c,R.style.MiderelTheme2017_AlertDialog));
    }
}
