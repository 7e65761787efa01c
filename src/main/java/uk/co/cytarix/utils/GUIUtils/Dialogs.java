package uk.co.cytarix.utils.GUIUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;

/**
 * Static dialog factories. All of them use MiderelAlertDialogBuilder, so they share the alert
 * theme.
 */
public class Dialogs {
    private static final String TAG = Dialogs.class.getSimpleName();

    /**
     * Convenience method to return an Ok/Cancel dialog with the messages supplied as integer resources.
     */
    public static AlertDialog newOkCancelDialog(Context context, int dialogTitle, int screenMessage,
            DialogInterface.OnClickListener listener) {
        // One listener handles both buttons, so it must check the which argument to tell them
        // apart. The dialog is not cancelable, which means back does not close it.
        return MiderelAlertDialogBuilder.getBuilder(context).setCancelable(false)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener)
                .setTitle(dialogTitle).setMessage(screenMessage).create();
    }

    /**
     * Convenience method to return an Ok/Cancel dialog with the messages supplied as string values.
     */
    public static AlertDialog newOkCancelDialog(Context context, String dialogTitle, String screenMessage,
            DialogInterface.OnClickListener listener) {
        return MiderelAlertDialogBuilder.getBuilder(context).setCancelable(false)
                .setPositiveButton(android.R.string.yes, listener)
                .setNegativeButton(android.R.string.no, listener)
                .setTitle(dialogTitle).setMessage(screenMessage).create();
    }

    /**
     * Convenience method to return a Yes/No Dialog with the messages supplied as a string values.
     */
    public static AlertDialog newYesNoDialog(Context context, String dialogTitle, String screenMessage,
            DialogInterface.OnClickListener listener) {
        // These buttons use the app's own yes/no strings rather than the platform ones.
        return MiderelAlertDialogBuilder.getBuilder(context).setCancelable(false)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener)
                .setTitle(dialogTitle).setMessage(screenMessage).create();
    }

    /**
     * Convenience method to return a Yes/No Dialog with the messages supplied as a string resources.
     */
    public static AlertDialog newYesNoDialog(Context context, int refIdTitle, int refIdMessage,
            DialogInterface.OnClickListener listener) {
        return newYesNoDialog(context, context.getString(refIdTitle), context.getString(refIdMessage), listener);
    }

    /**
     * Convenience method to return a Yes/No/Cancel Dialog with the messages supplied as a string values.
     */
    public static AlertDialog newYesNoCancelDialog(Context context, String dialogTitle, String screenMessage,
            DialogInterface.OnClickListener listener) {
        // Cancel is the negative button and No is the neutral one, so BUTTON_NEGATIVE means Cancel
        // and BUTTON_NEUTRAL means No.
        return MiderelAlertDialogBuilder.getBuilder(context).setCancelable(false)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.cancel, listener)
                .setNeutralButton(R.string.no, listener)
                .setTitle(dialogTitle).setMessage(screenMessage).create();
    }

    /**
     * Convenience method to return a Yes/No/Cancel Dialog with the messages supplied as integer resources.
     */
    public static AlertDialog newYesNoCancelDialog(Context context, int dialogTitle, int screenMessage,
            DialogInterface.OnClickListener listener) {
        return newYesNoCancelDialog(context, context.getString(dialogTitle), context.getString(screenMessage), listener);
    }

    /**
     * Message comes before title here, the reverse of the builders above.
     */
    public static AlertDialog newMessageWithOK(Context context, int message, int title,
            boolean dismissAndFinish) {
        return newMessageWithOK(context, context.getString(message), context.getString(title), dismissAndFinish);

    }

    /**
     * Method to create a dialog used to display information to the user. Use for information only, usually related to and error
     * condition where an immediate result is always required. (If you want them to answer a question, then used an Activity dialog instead.)
     *
     * @param context         Activity object for the parent activity
     * @param errorMessage    String containing the error message to display.
     * @param title           String containing the error message to display in the title.
     * @param dismissAndFinish true if both finish Activity and dismiss dialog on click
     *                             false if only dialog is to be dismissed
     */
    public static AlertDialog newMessageWithOK(Context context, String errorMessage, String title,
            boolean dismissAndFinish) {
        // Final copies so the anonymous listener can capture them.
        final Context ctx = context;
        final boolean doFinish = dismissAndFinish;
        return MiderelAlertDialogBuilder.getBuilder(context).setTitle(title)
                .setMessage(StringUtils.defaultString(errorMessage, "")).setCancelable(false)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With doFinish set, the context must be an Activity, or the cast fails on
                        // click. The dialog is dismissed before the activity finishes.
                        if (doFinish) {
                            dialog.dismiss();
                            ((Activity) ctx).finish();
                        } else {
                            dialog.dismiss();
                        }


                    }
                })
                .create();
    }

    /**
     * Convenience method to create and display a dialog.
     * Refer to {@see newMessageWithOK}
     * <p/>
     *
     * @param context          Activity object for the parent activity
     * @param errorMessage    int containing the ref id of error message to display.
     * @param title           int containing the ref id of error message to display in the title.
     * @param dismissAndFinish true if both finish Activity and dismiss dialog on click
     *                         false if only dialog is to be dismissed
     */
    public static void showMessageWithOK(Context context, int errorMessage, int title,
            boolean dismissAndFinish) {
        // Created and shown at once. No reference is returned, so the caller cannot dismiss it
        // from code.
        newMessageWithOK(context, errorMessage, title, dismissAndFinish).show();
    }

    /**
     * Convenience method to create and display a dialog.
     * Refer to {@see newMessageWithOK}
     * <p/>
     *
     * @param context          Activity object for the parent activity
     * @param errorMessage    String containing the error message to display.
     * @param title           int containing the ref id of error message to display in the title.
     * @param dismissAndFinish true if both finish Activity and dismiss dialog on click
     *                         false if only dialog is to be dismissed
     */
    public static void showMessageWithOK(Context context, String errorMessage, int title,
            boolean dismissAndFinish) {
        newMessageWithOK(context, errorMessage, context.getString(title), dismissAndFinish).show();
    }

    /**
     * Convenience method to create and display a dialog.
     * Refer to {@see newMessageWithOK}
     * <p/>
     *
     * @param context          Activity object for the parent activity
     * @param errorMessage    String containing the error message to display.
     * @param title           String containing the error message to display in the title.
     * @param dismissAndFinish true if both finish Activity and dismiss dialog on click
     *                         false if only dialog is to be dismissed
     */
    public static void showMessageWithOK(Context context, String errorMessage, String title,
            boolean dismissAndFinish) {
        newMessageWithOK(context, errorMessage, title, dismissAndFinish).show();
    }

    /**
     * Returns a PlainProgressDialog with no message set
     * @param context
     * @return
     */
    public static PlainProgressDialog getPlainProgressDialog(Context context) {
        // Has no message. The title stays empty and the dialog is not cancelable.
        return new PlainProgressDialog(context);
    }

    /**
     * Returns a PlainProgressDialog with the message set as per params
     * @param context
     * @param message the int resource
     * @return
     */
    public static PlainProgressDialog getPlainProgressDialog(Context context, int message) {
        // The message resource is resolved through the given context.
        PlainProgressDialog d = new PlainProgressDialog(context);
        d.setMessage(context.getString(message));
         return d;
    }

    /**
     * This will show a download dialog box to allow this version to be upgraded from the Android Market
     *
     * @param activity   The Activity that the dialog is grown from (Usually 'this')
     * @param title      The title of the dialog
     * @param message    The message to be displayed on the dialog
     * @param yesButton  The 'yes' button text
     * @param noButton   The 'no' button text
     * @param pName      The package name of the application. This is used to download the correct APK from the market
     */
    public static void showMarketDownloadDialog(final Activity activity, String title, String message, String yesButton, String noButton, final String pName) {
        // This dialog stays cancelable, unlike the factories above. The yes button opens a market
        // search for pName.
        AlertDialog.Builder downloadDialog = MiderelAlertDialogBuilder.getBuilder(activity);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("market://search?q=pname:" + pName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // When no app handles market links, a toast is shown instead and the exception
                // goes no further.
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException anf) {
                    Log.w(TAG, "No access to android market");
                    Toast.makeText(activity, activity.getString(R.string.unableToAccessMarketContactSupport), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
        downloadDialog.setNegativeButton(noButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Built and shown directly; no handle is returned to the caller.
        downloadDialog.show();
    }

}
