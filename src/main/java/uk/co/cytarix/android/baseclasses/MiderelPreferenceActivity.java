package uk.co.cytarix.android.baseclasses;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;

import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

/**
 * Preference screen base that logs each lifecycle callback under the "Miderel Preference Activity"
 * tag and builds the shared progress dialogs.
 */
public class MiderelPreferenceActivity extends MiderelBasePreferenceActivity {

  /**
   * Logs the callback name with the concrete subclass name, instance identity and current time, so
   * interleaved instances can be told apart.
   */
  protected void logger(String method) {
    Date d = new Date();
    Log.d("Miderel Preference Activity", "Base " + method + " " + this.getClass().getSimpleName().toString() + " " + this.toString() + " " + d);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    logger("onCreate()");
    super.onCreate(savedInstanceState);

  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onDestroy() {
    logger("onDestroy()");
    super.onDestroy();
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
    super.onStart();
  }

  @Override
  protected void onStop() {
    logger("onStop()");
    super.onStop();
  }

}
