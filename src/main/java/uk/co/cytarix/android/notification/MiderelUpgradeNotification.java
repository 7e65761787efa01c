/*
 * Posts and clears the notice that a software upgrade is waiting, through a lazily created single
 * instance. The private constructor already builds a notice and records UPGRADEWAITING through
 * createNewUpgradeNotice. Only setUpgradeWaiting posts, and it builds a fresh notice first.
 * clearUpgradeNotice cancels by the same id, and tapping the notice opens UpgradeManager.
 */
package uk.co.cytarix.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.UpgradeManager;

public class MiderelUpgradeNotification {
	
	private NotificationHelper upgradeNotice;
	/**
	 * Field initializers run at construction, so ApplicationContext.getContext() must return a
	 * context before the first getInstance() call.
	 */
	private Context ctx = ApplicationContext.getContext();
	protected NotificationId notificationIdentifier;
	protected NotificationManager notificationManager = (NotificationManager)ApplicationContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
	private static MiderelUpgradeNotification instance;

	
	/**
	 * Builds the notice without posting it. It also sets notificationIdentifier, and this is the
	 * only place that field is assigned.
	 */
	private void createNewUpgradeNotice() {
		Context context = ApplicationContext.getContext();
	
        int icon = R.drawable.upgrade_waiting;

        Intent notificationIntent = new Intent(context, UpgradeManager.class);
        // NEW_TASK lets the pending intent start an activity from outside an activity task.
        // CLEAR_TOP drops the activities above an existing UpgradeManager instead of stacking a
        // second one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent 
        			= PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
       
      // Flags false, true, true: the notice stays after a tap, is ongoing, and uses the sound
      // channel with default sound and vibration.
      upgradeNotice = new NotificationHelper(context,
    		  								contentIntent,
    		  			                icon,icon,
    		  			          "New Upgrade Available",
    		  			           ctx.getString(R.string.miderelUpdate),
    		  			           ctx.getString(R.string.softwareUpdateAvailable),
    		  			           false,
                                    true,
                                    true);
      notificationIdentifier = NotificationId.UPGRADEWAITING;
    }
	
	private MiderelUpgradeNotification(){
		createNewUpgradeNotice();
	}
	
	
	
	 public static MiderelUpgradeNotification getInstance(){
        if (instance == null) {
            instance = new MiderelUpgradeNotification();
        }
        return instance;
    }
	
	public void setUpgradeWaiting() {
		Context context = ApplicationContext.getContext();
	
        int icon = R.drawable.upgrade_waiting;

        Intent notificationIntent = new Intent(context, UpgradeManager.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent 
        			= PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
       
      upgradeNotice = new NotificationHelper(context,
    		  								contentIntent,
    		  			                icon,icon,
    		  			          "New Upgrade Available",
    		  			           ctx.getString(R.string.miderelUpdate),
    		  			           ctx.getString(R.string.softwareUpdateAvailable),
    		  			           false,
                                    true,
                                    true);
      // Posting again under the same id replaces the notice in place.
      notificationManager.notify(NotificationId.UPGRADEWAITING.code, upgradeNotice.getNotification());
	}
	
	public void clearUpgradeNotice() {
		notificationManager.cancel(NotificationId.UPGRADEWAITING.code);
	}

}
