/*
 * Creates non-cancelable progress dialogs, either bare or with a message from a string resource or
 * string; only showWithMessage also shows the dialog before returning it.
 */
package uk.co.cytarix.utils.GUIUtils;

import android.app.ProgressDialog;
import android.content.Context;

import uk.co.cytarix.android.R;

/**
 * ProgressDialog with no title.
 *
 */
public class PlainProgressDialog extends ProgressDialog {

    /**
     * The four named factories only build the dialog; the caller must call show.
     */
    public static PlainProgressDialog checkingData(Context ctx) {
        return new PlainProgressDialog(ctx, ctx.getString(R.string.checkingDialogMessage));
    }

    public static PlainProgressDialog loadingData(Context ctx) {
        return new PlainProgressDialog(ctx, ctx.getString(R.string.loadingData));
    }

    public static PlainProgressDialog refreshingData(Context ctx) {
        return new PlainProgressDialog(ctx, ctx.getString(R.string.refreshingData));
    }

    public static PlainProgressDialog retrievingData(Context ctx) {
        return new PlainProgressDialog(ctx, ctx.getString(R.string.retrievingDialogMessage));
    }

    public static PlainProgressDialog showWithMessage(Context ctx, int msg) {
        return showWithMessage(ctx,ctx.getString(msg));
    }

    public static PlainProgressDialog showWithMessage(Context ctx, String msg) {
        PlainProgressDialog dlg =  new PlainProgressDialog(ctx,msg);
        dlg.show();
        return dlg;
    }

    public PlainProgressDialog(Context context, String msg) {
        super(context);
        setMessage(msg);
        // Both constructors turn off cancelling, so the back key cannot dismiss the dialog; the
        // code that shows it must dismiss it.
        setCancelable(false);
    }

    public PlainProgressDialog(Context context) {
        super(context);
        // Only this constructor sets an empty title; the message constructor leaves the title
        // untouched.
        setTitle("");
        setCancelable(false);
    }
}
