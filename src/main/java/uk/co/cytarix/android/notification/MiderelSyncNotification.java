/*
 * Base for the sync-in-progress notifications. The subclasses' getInstance methods set contentText
 * and notificationIdentifier. setSyncStatus then posts a silent, ongoing notice under that id, and
 * clearStatus cancels it. The subclasses use different ids, so different syncs can show at the
 * same time.
 */
package uk.co.cytarix.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public class MiderelSyncNotification {
	protected CharSequence contentText;
	protected CharSequence contentTitle;
	private NotificationHelper syncStatus; 
	protected NotificationManager notificationManager = 
			(NotificationManager)ApplicationContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Must be set before setSyncStatus or clearStatus is called, because both read its code.
	 */
	protected NotificationId notificationIdentifier;
	
	
	public void setSyncStatus() {
		Context context = ApplicationContext.getContext();
		
		Intent i = new Intent(context,EmptyNotificationActivity.class);
	
		// Request code 0 and an identical intent mean that every sync notice shares one
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i,PendingIntent.FLAG_IMMUTABLE);
	
	    // The title is always R.string.miderelSync, and contentText says which sync is running.
	    syncStatus = new NotificationHelper(
	    		context,
	    		pendingIntent,
	    		R.drawable.syncinprogress,
				 R.drawable.syncinprogress,
				 "",
				 context.getString(R.string.miderelSync),
				 contentText.toString(),
				 true,
				 true,
                false);
	    notificationManager.notify(notificationIdentifier.code, syncStatus.getNotification());
	}
	public void clearStatus() {
		notificationManager.cancel(notificationIdentifier.code);
	}
}
