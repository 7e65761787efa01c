/*
 * Shows the app's connection state as one notification under a fixed id, replaced in place on each
 * online or offline change. setStatusOnline and setStatusOffline build the title and text,
 * stamping the current time, and pass them to setStatusDetails, which wraps them in a
 * NotificationHelper and posts them; clearStatus removes the notification. Tapping it goes through
 * ResumeMiderelClientActivity.
 */
package uk.co.cytarix.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.joda.time.LocalTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.utilclasses.DateUtility;

public class MiderelOnlineStatusNotification {

	
	private NotificationHelper onlineStatus;
	/**
	 * Posting every status under this one id is what makes each new status replace the previous
	 * one.
	 */
	public static final int NOTIFICATION_STATUS_ID = 1;

	private static MiderelOnlineStatusNotification instance;
	private NotificationManager notificationManager; 
	
	private MiderelOnlineStatusNotification(){
		Context ctx = ApplicationContext.getContext();
		notificationManager = 
			(NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	 public static MiderelOnlineStatusNotification getInstance(){
        if (instance == null) {
            instance = new MiderelOnlineStatusNotification();
        }
        return instance;
    }
	
	public void setStatusOnline() {
		Context ctx = ApplicationContext.getContext();
		CharSequence contentText = "";
		// On SDK 14 and later the text carries the connect time: lastConnected is filled with the
		// current local time in DateUtility.SIMPLE_TIME_FORMAT. Older versions get the plain
		// connected string.
		if (Build.VERSION.SDK_INT >= 14){
			LocalTime lt = LocalTime.now();
			contentText = ctx.getString(R.string.lastConnected,lt.toString(DateUtility.SIMPLE_TIME_FORMAT));
		}
		else {
			 contentText = ctx.getString(R.string.connected);
        }
		
		setStatusDetails(
                ctx.getString(R.string.miderelOnline),
                contentText,
                R.drawable.proteanonline);
		
	}
	
	public void setStatusOffline() {
		 Context ctx = ApplicationContext.getContext();
		 CharSequence contentTitle = "";
		 if (Build.VERSION.SDK_INT >= 14){
			LocalTime lt = LocalTime.now();
		 	contentTitle = ctx.getString(R.string.miderelOfflineWithTime,lt.toString(DateUtility.SIMPLE_TIME_FORMAT));
		 }
		 else {
			 contentTitle = ctx.getString(R.string.miderelOffline);
		 }
		 // Offline puts the time in the title instead and uses the last error recorded in
		 // ApplicationContext.serverStatus as the body text.
		 setStatusDetails(
				contentTitle,
				ApplicationContext.serverStatus.getLastErrorMessage(),
				R.drawable.proteanoffline);
    		
	}
	
	private void setStatusDetails(CharSequence title, CharSequence content,
			int notificationIcon){
		Context context = ApplicationContext.getContext();
		
		Intent notificationIntent = 
				new Intent(context,ResumeMiderelClientActivity.class);
		// A tap reopens the last recorded activity through ResumeMiderelClientActivity.
		PendingIntent pendingIntent = 
				PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
	    // The same icon fills both icon slots. The flags give auto-cancel, ongoing and the silent
	    // channel, so status changes make no sound.
	    onlineStatus = 
	    		 new NotificationHelper(context,
						pendingIntent,
						notificationIcon,
						notificationIcon,
						"",
						title.toString(),
						content.toString(),
						true,
						true,
						false);
	    notificationManager.notify(
	    		NOTIFICATION_STATUS_ID, onlineStatus.getNotification());
	}

	public void clearStatus() {
		notificationManager.cancel(NOTIFICATION_STATUS_ID);
	}
}
