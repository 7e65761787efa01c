/*
 * Stand-in for droid-fu (not served by any registry): what a BetterAsyncTask asks of the activity
 * that started it.
 */
package com.github.droidfu.activities;

public interface BetterActivity {
    int PROGRESS_DIALOG = BetterActivityHelper.PROGRESS_DIALOG;

    boolean isLaunching();

    void setProgressDialogTitleId(int progressDialogTitleId);

    void setProgressDialogMsgId(int progressDialogMsgId);
}
