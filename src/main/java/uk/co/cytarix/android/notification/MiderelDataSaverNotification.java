/*
 * Posts and removes one data-saver warning notification through a lazily created single instance.
 * Tapping it starts NotificationProxyResume, which checks the login state and then opens the
 * system screen where background data restrictions for this app can be lifted.
 */
package uk.co.cytarix.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;

public class MiderelDataSaverNotification {
    
    private NotificationHelper notificationHelper;
    /**
     * Both fields are set once when the instance is built, so ApplicationContext.getContext() must
     * already return a context by the first getInstance() call.
     */
    private Context ctx = ApplicationContext.getContext();
    private NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    private static MiderelDataSaverNotification instance;
    
    private MiderelDataSaverNotification(){}
    
    public static MiderelDataSaverNotification getInstance(){
        if (instance == null) {
            instance = new MiderelDataSaverNotification();
        }
        return instance;
    }
    
    public void setDataSaverStatus() {
        CharSequence contentText = "Tap to enable unrestricted data usage.";
        
        Intent notificationIntent = new Intent(ctx, NotificationProxyResume.class);
        // The extra holds the class name of a String, the marker NotificationProxyResume compares
        // against to choose the data-saver settings screen.
        notificationIntent.putExtra(NotificationProxyResume.NOTIFY_RECEIVER, (Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS.getClass().getName()));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        // Flags true, true, false: auto-cancel on tap, ongoing, and the silent channel.
        notificationHelper = new NotificationHelper(ctx,pendingIntent,R.drawable.notif_warningicon,R.drawable.notif_warningicon,"Warning",ctx.getString(R.string.miderelDataSaver),contentText.toString(),true,true,false);
        // Reposting under DATASAVER's id replaces any earlier warning rather than adding a second
        // one.
        notificationManager.notify(NotificationId.DATASAVER.code, notificationHelper.getNotification());
    }
    public void clearStatus() {
        notificationManager.cancel(NotificationId.DATASAVER.code);
    }
}
