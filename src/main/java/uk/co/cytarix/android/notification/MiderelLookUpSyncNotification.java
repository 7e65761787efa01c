/*
 * Supplies the look-up sync notification as one shared instance, filling in the text and
 * LOOKUPSYNC id that MiderelSyncNotification's setSyncStatus and clearStatus read.
 */
package uk.co.cytarix.android.notification;

import android.content.Context;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public class MiderelLookUpSyncNotification extends MiderelSyncNotification {
	
	/**
	 * Its own static field, so this singleton is separate from the other sync subclasses'
	 * singletons.
	 */
	protected static MiderelLookUpSyncNotification instance;
	
	public static MiderelLookUpSyncNotification getInstance() {
		if (instance == null) {
			Context ctx = ApplicationContext.getContext();
			instance = new MiderelLookUpSyncNotification();
			instance.contentTitle = ctx.getString(R.string.miderelLookUpSync);
			instance.contentText = ctx.getString(R.string.lookUpSyncInProgress);
			instance.notificationIdentifier 
				= NotificationId.LOOKUPSYNC;
		}
		return instance;
	}
	
	
}
