/*
 * Adds to MiderelBaseListActivity the same lifecycle logging, numbered progress dialogs and
 * permission check as MiderelActivity, and sets its own progress dialog strings. Every lifecycle
 * override logs and then calls super, so the base receiver, reporter and last-screen record keep
 * working. The permission request is made on every start of every list screen, and each denied
 * permission shows a rationale dialog whose button leaves the app.
 */
package uk.co.cytarix.android.baseclasses;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.functions.Consumer;

import java.util.Date;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.permissions.PermissionsHelper;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

/**
 * Base class for miderel list activities
 */
public class MiderelListActivity extends MiderelBaseListActivity {

    /**
     * Logs the callback name, concrete class, instance identity and current time at debug level
     * under its own tag.
     */
    protected void logger(String method) {
        Date d = new Date();
        Log.d("Miderel List Activity", "Base " + method + " " + getClass().getSimpleName().toString() + " " + toString() + " " + d);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        logger("onCreate()");
        super.onCreate(savedInstanceState);

        // use our string resources for the dialog messages

        setProgressDialogMsgId(R.string.retrievingDialogMessage);
        // Both resource ids are set after super.onCreate has finished the base setup, including
        // its login relaunch check.
        setProgressDialogTitleId(R.string.waitingDialogTitle);
    }

    @Override
    protected void onDestroy() {
        logger("onDestroy()");
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 900 to 902 return the three PlainProgressDialog variants. Any other id is passed to
        // the superclass.
        switch (id) {
            case 900:
                return PlainProgressDialog.loadingData(this);

            case 901:
                return PlainProgressDialog.refreshingData(this);

            case 902:
                return PlainProgressDialog.checkingData(this);

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPause() {
        logger("onPause()");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        logger("onRestart()");
        super.onRestart();
    }

    @Override
    protected void onResume() {

        logger("onResume()");
        // Logs before super.onResume, so the entry appears before the receiver is registered.
        super.onResume();

    }

    @Override
    protected void onStart() {

        // Unlike MiderelActivity, no screen is exempt here, so every list screen asks for all
        // permissions on each start.
        logger("onStart()");

        // Needed because this inside the anonymous classes below is not the screen.
        final Activity activity = this;

        // Asynchronous: super.onStart runs immediately, and accept runs later, once for each
        // permission.
        PermissionsHelper.askForAllPermissions(this)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {

                        if (!permission.granted) {

                            // True when the user denied but can still be asked. The button then
                            // only exits.
                            if (permission.shouldShowRequestPermissionRationale) {

                                PermissionsHelper.showRationaleForPermissions(activity,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                startActivity(PermissionsHelper.exitApplicationIntent());
                                            }
                                        });
                            } else {
                                // Without the rationale flag, the button exits and also opens the
                                // app's settings page, so the permission can be granted there.
                                PermissionsHelper.showRationaleForPermissions(activity,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                startActivity(PermissionsHelper.exitApplicationIntent());
                                                // Started after the exit intent, using the captured
                                                // screen to build the settings intent.
                                                startActivity(PermissionsHelper.buildSendUserToSettingsIntent(activity));
                                            }
                                        });
                            }
                        }
                    }
                });

        super.onStart();
    }

    @Override
    protected void onStop() {
        logger("onStop()");
        super.onStop();
    }

}
