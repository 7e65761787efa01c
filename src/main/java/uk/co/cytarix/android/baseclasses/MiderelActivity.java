/*
 * Adds lifecycle logging, a cached AppCompat delegate, shared progress dialogs and a permission
 * check to screens built on MiderelBaseActivity. Every lifecycle override logs first and then
 * calls the superclass, so the base class's receiver, exception reporter and last-screen record
 * keep working. On each start, every screen except LoginScreen, Start and their subclasses
 * requests all permissions through PermissionsHelper. For each denied permission it shows a
 * rationale dialog whose button leaves the app.
 */
package uk.co.cytarix.android.baseclasses;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.functions.Consumer;

import java.util.Date;

import uk.co.cytarix.android.activities.general.LoginScreen;
import uk.co.cytarix.android.activities.general.Start;
import uk.co.cytarix.android.permissions.PermissionsHelper;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

public abstract class MiderelActivity extends MiderelBaseActivity {

    /** The AppCompat delegate that screens set their content and toolbar through. */
    protected AppCompatDelegate delegate;

    /**
     * Writes one debug line per call: the callback name, the concrete subclass's simple name, the
     * instance's toString and the current time. Together these tell two live instances of the same
     * screen apart.
     */
    protected void logger(String method) {
        Date d = new Date();
        Log.d("Miderel Activity", "Base " + method + " " + getClass().getSimpleName().toString() + " " + toString() + " " + d);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger("onCreate()");

        super.onCreate(savedInstanceState);
        // Taken after super.onCreate so the delegate is ready by the time a subclass's onCreate,
        // which calls this one first, goes on to use the field.
        delegate = getDelegate();
    }

    @Override
    protected void onDestroy() {

        logger("onDestroy()");
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 900, 901 and 902 map to the three PlainProgressDialog factories, and any other id
        // goes to the superclass. A subclass adding its own ids should handle them and pass the
        // rest to super.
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
        super.onResume();
    }

    @Override
    protected void onStart() {
        logger("onStart()");
        // The instanceof checks also exempt subclasses of LoginScreen and Start, which skip the
        // permission request entirely.
        if (!(this instanceof LoginScreen) && !(this instanceof Start)) {

            // Captured because inside the anonymous Consumer and OnClickListener classes, this
            // refers to those objects rather than the screen.
            final Activity activity = this;

            // The request is asynchronous, so super.onStart below runs at once and accept is
            // called later, once per permission. Each denied permission therefore raises its own
            // rationale dialog.
            PermissionsHelper.askForAllPermissions(this)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) {

                            if (!permission.granted) {

                                // In Android's permission model this flag is true when the user
                                // denied but can still be asked again. In that case the button
                                // only exits the app.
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
                                    // Denied with no rationale flag, as after the user has chosen
                                    // not to be asked again. The button then also opens the app's
                                    // settings page, where the permission can be granted by hand.
                                    PermissionsHelper.showRationaleForPermissions(activity,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                    startActivity(PermissionsHelper.exitApplicationIntent());
                                                    // The exit intent is started first and the settings
                                                    // intent second, both from this screen.
                                                    startActivity(PermissionsHelper.buildSendUserToSettingsIntent(activity));
                                                }
                                            });
                                }
                            }
                        }
                    });
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        logger("onStop()");
        super.onStop();
    }

}
