/*
 * Tab activity base that logs each lifecycle callback with the class name, instance and time, and
 * builds the progress dialogs for ids 900, 901 and 902. On every start it requests all
 * permissions; for each one denied it shows a rationale dialog whose button leaves the
 * application, and it also opens the app settings screen when no rationale is due. Static
 * createIndicator overloads inflate the tablayout resource into a TextView tab label, optionally
 * padded left and right.
 */
package uk.co.cytarix.android.baseclasses;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.functions.Consumer;

import java.util.Date;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.permissions.PermissionsHelper;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

/**
 * @see MiderelBaseTabActivity
 *
 */
public class MiderelTabActivity extends MiderelBaseTabActivity {

  protected static final String CURRENT_TAB = "currentTab";

  /**
   * Writes a debug line such as "Base onStart() <SimpleName> <toString()> <date>", so interleaved
   * instances of the same class can be told apart.
   */
  protected void logger(String method) {
    Date d = new Date();
    Log.d("Miderel Tab Activity", "Base " + method + " " + this.getClass().getSimpleName().toString() + " " + this.toString() + " " + d);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    logger("onCreate()");
    super.onCreate(savedInstanceState);

  }

  /*
   * Progress dialogs for the loading, refreshing and checking dialog ids;
   * any other id is left to super.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case 900 :
        return PlainProgressDialog.loadingData(this);

      case 901 :
        return PlainProgressDialog.refreshingData(this);

      case 902 :
        return PlainProgressDialog.checkingData(this);

      default :
        return super.onCreateDialog(id);
    }
  }

  @Override
  protected void onDestroy() {
    logger("onDestroy()");
    super.onDestroy();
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
    // Held as a final local because inside the anonymous listeners below 'this' names the
    // listener, not the activity.
    final
    MiderelTabActivity activity = this;
    // Runs on each onStart, so a user returning to the activity is asked again; the consumer is
    // called with each Permission result and does nothing for granted ones.
    PermissionsHelper
        .askForAllPermissions(this)
        .subscribe(
            new Consumer<Permission>() {
              @Override
              public void accept(Permission permission) {
                if (!permission.granted) {
                  if (permission.shouldShowRequestPermissionRationale) {// Request rationale directly
                    PermissionsHelper.showRationaleForPermissions((Activity) activity, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(PermissionsHelper.exitApplicationIntent());
                      }
                    });
                  } else {// Send users to settings
                    // Here the exit intent is started first and then the settings intent for this
                    // activity, so both are launched from one click.
                    PermissionsHelper.showRationaleForPermissions((Activity) activity, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(PermissionsHelper.exitApplicationIntent());
                        startActivity(PermissionsHelper.buildSendUserToSettingsIntent((Activity) activity));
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

  /**
   * @param context - context
   * @param text - String
   * @param padding - left and right padding
   * @return TextView
   */
  public static TextView createIndicator(final Context context, String text, int padding) {
    // Padding is applied in pixels to left and right only; e.g. padding 12 gives (12, 0, 12, 0)
    // and replaces any padding the layout set.
    TextView result = createIndicator(context, text);
    result.setPadding(padding, 0, padding, 0);
    return result;
  }


  /**
   * @param context - context
   * @param text - String
   * @return TextView
   */
  public static TextView createIndicator(final Context context, String text) {
    final LayoutInflater inflater = LayoutInflater.from(context);
    // With a null root the layout_ attributes of the inflated root are ignored; the cast needs the
    // tablayout root element to be a TextView.
    final TextView result = (TextView) inflater.inflate(R.layout.tablayout, null, false);
    result.setText(text);
    return result;
  }

  /**
   * @param context - context
   * @param resID - string resource id
   * @return TextView
   */
  public static TextView createIndicator(final Context context, int resID) {
    // Resolves the string resource first, so an unknown id throws before anything is inflated.
    return createIndicator(context, context.getString(resID));
  }

  public static TextView createIndicator(final Context context, int resID, int padding) {
    return createIndicator(context, context.getString(resID), padding);
  }

}
