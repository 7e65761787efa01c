/*
 * Stand-in for droid-fu (not served by any registry): the progress dialog and launch state that
 * BetterDefaultActivity and BetterListActivity share, written from their callers in this project.
 */
package com.github.droidfu.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

final class BetterActivityHelper {
    /** The dialog id that a BetterAsyncTask shows while it runs, unless it uses a custom one. */
    static final int PROGRESS_DIALOG = 0x7fff0001;

    int progressDialogTitleId = android.R.string.dialog_alert_title;
    int progressDialogMsgId = android.R.string.untitled;
    boolean launching;

    void onCreate(Bundle savedInstanceState) {
        launching = savedInstanceState == null;
    }

    Dialog createProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(progressDialogTitleId);
        dialog.setMessage(activity.getString(progressDialogMsgId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }
}
