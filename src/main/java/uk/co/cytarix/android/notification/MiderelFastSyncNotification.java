/*
 * Supplies the fast-sync notification as one shared instance, filling in the text and FASTSYNC id
 * that MiderelSyncNotification's setSyncStatus and clearStatus read.
 */
package uk.co.cytarix.android.notification;

import android.content.Context;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public class MiderelFastSyncNotification extends MiderelSyncNotification {
	
	/**
	 * Its own static field, so this singleton is separate from the other sync subclasses'
	 * singletons.
	 */
	protected static MiderelFastSyncNotification instance;
	
	public static MiderelFastSyncNotification getInstance() {
		if (instance == null) {
			Context ctx = ApplicationContext.getContext();
			instance = new MiderelFastSyncNotification();
			instance.contentTitle = ctx.getString(R.string.miderelJobSync);
			instance.contentText = ctx.getString(R.string.jobSyncInProgress);
			instance.notificationIdentifier 
				= NotificationId.FASTSYNC;
		}
		return instance;
	}
	
	
}
