/*
 * Builds the notification shown by a foreground service and checks whether a given service class
 * is running in the foreground. createNotification uses the application-wide context, while the
 * check uses the context passed in.
 */
package uk.co.cytarix.android.helpers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.notification.NotificationHelper;

public class ForegroundServiceHelper {

    /**
     * Notification ID to pass when a service starts in the foreground; startForeground does not
     * accept zero.
     */
    public static final int FOREGROUND_SERVICE_ID = 8765;

    public static Notification createNotification() {
        final Context context = ApplicationContext.getContext();
        // The empty intent targets no specific activity. FLAG_IMMUTABLE is required for pending
        // intents on newer Android versions.
        final Intent notificationIntent = new Intent();
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final NotificationHelper notificationHelper = new NotificationHelper(
                context,
                pendingIntent,
                R.drawable.proteanonline,
                R.drawable.proteanonline,
                "",
                "Miderel is active",
                "",
                false,
                true,
                false);

        return notificationHelper.buildForegroundNotification().build();
    }

    /**
     * Checks whether a service is running in the foreground.
     * @param context the current context
     * @param serviceClass the service class to check
     * @return true if the service is running in the foreground
     */
    public static boolean isServiceRunningInForeground(final Context context, final Class<?> serviceClass) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, matched by fully qualified class name.
        // A match that is not in the foreground is skipped, so false covers both not running and
        // running in the background.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

}
