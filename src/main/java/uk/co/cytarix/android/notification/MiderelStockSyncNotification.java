/*
 * Supplies the stock-sync notification as one shared instance, filling in the text and STOCKSYNC
 * id that MiderelSyncNotification's setSyncStatus and clearStatus read.
 */
package uk.co.cytarix.android.notification;

import android.content.Context;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public class MiderelStockSyncNotification extends MiderelSyncNotification {
	
	/**
	 * Its own static field, so this singleton is separate from the other sync subclasses'
	 * singletons.
	 */
	protected static MiderelStockSyncNotification instance;
	
	public static MiderelStockSyncNotification getInstance() {
		if (instance == null) {
			Context ctx = ApplicationContext.getContext();
			instance = new MiderelStockSyncNotification();
			instance.contentTitle = ctx.getString(R.string.miderelStockSync);
			instance.contentText = ctx.getString(R.string.stockSyncInProgress);
			instance.notificationIdentifier 
				= NotificationId.STOCKSYNC;
		}
		return instance;
	}
	
	
}
