/*
 * Announces new messages with a toast and with a notification that opens the inbox, through a
 * lazily created single instance. Tapping the notification goes to NotificationProxyResume, which
 * checks the login before starting Inbox.
 */
package uk.co.cytarix.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.messages.Inbox;

public class NewMessagesNotification {
    
    private NotificationHelper notificationHelper;
    private Context ctx = ApplicationContext.getContext();
    private NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    private static NewMessagesNotification instance;
    
    private NewMessagesNotification(){}
    
    public static NewMessagesNotification getInstance(){
        if (instance == null) {
            instance = new NewMessagesNotification();
        }
        return instance;
    }
    
    public void setSyncStatus(int messages) {
        // messages is both the plural selector and the format argument: with 2, the plurals entry
        // for that count is chosen and filled with 2.
        CharSequence contentText = ctx.getResources().getQuantityString(R.plurals.newMessages, messages, messages);
        ApplicationContext.broadcastToast(contentText);
        
        Intent notificationIntent = new Intent(ctx, NotificationProxyResume.class);
        // Names Inbox as the class that NotificationProxyResume starts after its login check.
        notificationIntent.putExtra(NotificationProxyResume.NOTIFY_RECEIVER, Inbox.class.getName());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        // Flags true, false, true: dismissed on tap, not ongoing, and uses the sound channel.
        notificationHelper = new NotificationHelper(ctx,pendingIntent,R.drawable.newmail,R.drawable.newmail,"",ctx.getString(R.string.miderelMessages),contentText.toString(),true,false,true);
        // A later call replaces the shown count under the same id.
        notificationManager.notify(NotificationId.NEWMESSAGES.code, notificationHelper.getNotification());
    }
    public void clearStatus() {
        notificationManager.cancel(NotificationId.NEWMESSAGES.code);
    }
}
