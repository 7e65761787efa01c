/*
 * Asks the user to either install a software update now or postpone it, and ignores the back
 * button so one of the two must be chosen. Update now runs PerformUpgradeTask behind the
 * PROGRESS_DIALOG, downloading the file at the configured update URL into a fixed folder on
 * external storage. after() then hands that file to the package installer through a FileProvider
 * URI and closes the screen. Postpone marks the upgrade as waiting, sets an alarm to reopen this
 * activity an hour later, and finishes.
 */
package uk.co.cytarix.android.activities.general;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.github.droidfu.concurrent.BetterAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.notification.MiderelUpgradeNotification;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.valueobjects.AppVariables;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

public class UpgradeManager extends BetterDefaultActivity implements OnClickListener {

	private static final String TAG = UpgradeManager.class.getSimpleName();
	private static final String DOWNLOAD_LOCATION = "/Miderel/install/";
	private static final String APK_NAME = "MiderelEngineerPDAClient.apk";
	
	/**
	 * Id given to useCustomDialog, which onCreateDialog turns into a PlainProgressDialog.
	 */
	private final static int PROGRESS_DIALOG = 1;

	
	private Button cancel, OK;
	private TextView title;
	private Context context;
	

	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "on create called");
		super.onCreate(savedInstanceState);
		// Kept so doPostpone can reach system services and build its intent.
		context = this;
		
		setTitle(getString(R.string.softwareUpdate));
        setContentView(R.layout.upgrademanager);
        cancel = (Button) findViewById(R.id.cancelButton);
        OK = (Button) findViewById(R.id.OKButton);
        
        cancel.setOnClickListener(this);
        cancel.setText(getString(R.string.workOffline));

        OK.setOnClickListener(this);
        OK.setText(getString(R.string.updateNow));
        
		setProgressDialogMsgId(R.string.jobsListDialogMessage);
		setProgressDialogTitleId(R.string.jobsListDialogTitle);
		// Together with onBackPressed, this stops the screen being dismissed without choosing a
		// button.
		setFinishOnTouchOutside(false);
	}
	
	@Override
	public void onClick(View v) {
		// Compares by identity with the two button fields; clicks from any other view are ignored.
		if ( v == cancel ) {
			Log.d(TAG,"finish via cancel");
			doPostpone();
		}
		
		if ( v == OK ) {
			doUpgrade();
		}
	}

	@Override
	public void onBackPressed() {
		return; // back is ignored on this screen
	}
	
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG:
			return new PlainProgressDialog(this);
		default:
			return super.onCreateDialog(id);
		}
	}
	
	public void doUpgrade() {
        PerformUpgradeTask doUpgrade = new PerformUpgradeTask(this);
		doUpgrade.useCustomDialog(PROGRESS_DIALOG);
		// Empty parameters; the task reads its URL from AppVariables instead.
		String[] parm = new String[0];
		doUpgrade.execute(parm);
	}
	
	/**
	 * Set up alarm to reset after 1 hour delay, and set a flag saying upgrade is waiting
	 */
	private void doPostpone() {
		MiderelUpgradeNotification.getInstance().setUpgradeWaiting();

		// Set up alarm.
		AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		Intent promptUpgrade = new Intent(context,UpgradeManager.class);
		// NEW_TASK is needed because the activity is started from an alarm, outside any activity.
		// CLEAR_TOP reuses an existing instance in the task.
		promptUpgrade.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code 0 and FLAG_UPDATE_CURRENT, every postpone gets the same PendingIntent,
		// so am.set replaces the earlier alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getActivity(context, 0, promptUpgrade, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// 3600000 ms = 60 × 60 × 1000, which is one hour.
		long alarmDelayMsecs = 3600000; 
		// RTC uses wall-clock time and does not wake the device; if the device is asleep, the
		// alarm is delivered when it next wakes.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + alarmDelayMsecs, pi);
		finish();		
	}
	
	private class PerformUpgradeTask extends BetterAsyncTask<String, Void, Void> {

		public PerformUpgradeTask(Context c) {
			super(c);
		}

		@Override
		protected Void doCheckedInBackground(
				Context context, String... parm)
				throws Exception {
			
			try {
		         String b = "?" +  LocalDateTime.now().toString(DateUtility.ZULU_DATE_FORMAT);
		         
		         URL url = new URL(AppVariables.getInstance().getSoftwareUpdateUrl());
		         Log.d(TAG,"URL for s/w = " + url.toExternalForm());
		         HttpURLConnection c = (HttpURLConnection) url.openConnection();
		         // Caching is turned off on both the default and this connection, so a stale copy
		         // of the file is never served.
		         c.setDefaultUseCaches(false);
		         c.setRequestMethod("GET");
		         c.setUseCaches(false);

		         c.connect();
		         String PATH = Environment.getExternalStorageDirectory() + DOWNLOAD_LOCATION;
		         File file = new File(PATH);
		         // Creates any missing folders on the path; if they already exist nothing changes.
		         file.mkdirs();
		         File outputFile = new File(file, APK_NAME);
		         // Opening the stream truncates any earlier file, so each download replaces the
		         // previous one.
		         FileOutputStream fos = new FileOutputStream(outputFile);

		         InputStream is = c.getInputStream();

		         
		          byte[] buffer = new byte[1024];
		          int len1 = 0;
		          // Copies in 1024-byte chunks until read returns -1. For example, 2500 bytes
		          // arrive as 1024, 1024 and 452.
		          while ((len1 = is.read(buffer)) != -1) {
		              fos.write(buffer, 0, len1);
		          }
		          fos.close();
		          is.close();
				
				return null;
			 
			} catch (Exception e) {
			     Log.e(TAG, "An exception",e);
			     // Logged, then rethrown so the failure reaches the task instead of being
			     // swallowed.
			     throw e;
			}

		}

		@Override
		protected void after(Context context, Void parm) {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// The same path the background step wrote to.
			File file = new File(Environment.getExternalStorageDirectory() +	DOWNLOAD_LOCATION + APK_NAME);

			// The URI authority passed here is the app's package name.
			Uri apkFileURI = FileProvider.getUriForFile(context,
					getApplicationContext().getPackageName(), file);
			intent.setDataAndType(apkFileURI, "application/vnd.android.package-archive");
			// The installer needs read permission on the content URI to open the file.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
			((Activity) context).finish();
		}

		@Override
		protected void handleError(Context context, Exception e) {
			Log.e(TAG, "Upgrade Download exception occurred", e);
			// The screen stays open after the toast, so the user can retry the update or postpone
			// it.
			Toast.makeText(context, "Error! " + e.toString(), Toast.LENGTH_LONG).show();
		}
		
	};


}
