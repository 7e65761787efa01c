/*
 * Stand-in for droid-fu's BetterDefaultActivity (not served by any registry), written from its callers in this
 * project: launch state and the progress dialog that BetterAsyncTask shows.
 */
package com.github.droidfu.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BetterDefaultActivity extends AppCompatActivity implements BetterActivity {
    private final BetterActivityHelper helper = new BetterActivityHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        helper.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.launching = false;
    }

    public boolean isLaunching() {
        return helper.launching;
    }

    public void setProgressDialogTitleId(int progressDialogTitleId) {
        helper.progressDialogTitleId = progressDialogTitleId;
    }

    public void setProgressDialogMsgId(int progressDialogMsgId) {
        helper.progressDialogMsgId = progressDialogMsgId;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == PROGRESS_DIALOG) {
            return helper.createProgressDialog(this);
        }
        return super.onCreateDialog(id);
    }
}
