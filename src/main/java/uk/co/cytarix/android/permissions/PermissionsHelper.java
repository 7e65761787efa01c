package uk.co.cytarix.android.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

/**
 * This class implements obtaining permissions from the user.
 */
public final class PermissionsHelper {

    /**
     * The order matters: the Activity overload of hasAcceptedAllPermissions checks these by index
     * 0 to 2.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION};
    public static final int PERMISSIONS_RES_CODE = 135;

    /**
     * Hide default constructor
     */
    private PermissionsHelper() { }

    /**
     * Requests all permissions we want from the user.
     */
    public static Observable<Permission> askForAllPermissions(Activity activity) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // Emits one combined Permission result covering every entry in PERMISSIONS.
        return rxPermissions.requestEachCombined(PERMISSIONS);
    }

    /**
     * Does the activity have the permissions we want.
     */
    public static boolean hasAcceptedAllPermissions(Activity activity) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // The indexes are fixed, so a fourth entry added to PERMISSIONS would not be checked here.
        return rxPermissions.isGranted(PERMISSIONS[0]) && rxPermissions.isGranted(PERMISSIONS[1]) && rxPermissions.isGranted(PERMISSIONS[2]);
    }

    /**
     * Unlike the Activity overload, this checks only ACCESS_FINE_LOCATION.
     */
    public static boolean hasAcceptedAllPermissions(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showRationaleForPermissions(Activity activity, DialogInterface.OnClickListener onClickListener) {
        AlertDialog alertDialog = MiderelAlertDialogBuilder.getBuilder(activity).setTitle("Permissions Error")
                .setMessage("You have to allow for all requested permissions to work with Miderel.")
                .setPositiveButton(android.R.string.ok, onClickListener).show();
        // With both cancel paths off, back and outside taps do nothing, so the dialog closes only
        // through the OK button's listener.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Provide an {@link Intent} to send the user to the app settings manager in order that they can grant permissions to the app.
     */
    public static Intent buildSendUserToSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets the intent start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Provide an {@link Intent} that sends the user to the home screen.
     */
    public static Intent exitApplicationIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the intent start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }
}
