/*
 * Minimal Service base: it offers no binding, keeps a Handler for posting work, and registers a
 * MiderelExceptionReporter for the service once it is created.
 */
package uk.co.cytarix.android.baseclasses;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import uk.co.cytarix.android.exceptions.MiderelExceptionReporter;

/**
 * @see Service
 *
 */
public class MiderelService extends Service {

  protected String MIDEREL_SYSTEM_MESSAGE = "co.uk.cytarix.android.MIDEREL_MESSAGE";

  /**
   * Created when the instance is constructed, so it posts to the looper of the constructing
   * thread.
   */
  protected final Handler miderelHandler = new Handler();

  MiderelExceptionReporter miderelExceptionReporter;

  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }

  protected MiderelExceptionReporter getMiderelExceptionReporter() {
    return miderelExceptionReporter;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Registered after super.onCreate(), so getMiderelExceptionReporter() returns null before
    // onCreate has run.
    miderelExceptionReporter = MiderelExceptionReporter.register(this);

  }

}
