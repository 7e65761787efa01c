/*
 * Announces newly arrived jobs with a toast and with a notification that opens the jobs list,
 * through a lazily created single instance. Tapping the notification goes to
 * NotificationProxyResume, which checks the login and then starts the class named in its receiver
 * extra, here JobsList.
 */
package uk.co.cytarix.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.jobs.JobsList;

public class NewJobsNotification {
    
    private NotificationHelper notificationHelper;
    private Context ctx = ApplicationContext.getContext();
    private NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    private static NewJobsNotification instance;
    
    private NewJobsNotification(){}
    
    public static NewJobsNotification getInstance(){
        if (instance == null) {
            instance = new NewJobsNotification();
        }
        return instance;
    }
    
    public void setSyncStatus(int jobs) {
        // jobs is both the plural selector and the format argument: with 3, the plurals entry for
        // that count is chosen and filled with 3.
        CharSequence contentText = ctx.getResources().getQuantityString(R.plurals.newJobs, jobs, jobs);
        // The same text is shown as a toast as well as in the notification.
        ApplicationContext.broadcastToast(contentText);
        Intent notificationIntent = new Intent(ctx, NotificationProxyResume.class);
        notificationIntent.putExtra(NotificationProxyResume.NOTIFY_RECEIVER, JobsList.class.getName());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setAction(JobsList.class.getName());
        // This has the same target class and request code 0 as the other NotificationProxyResume
        // notifications, but its own action, so it gets its own PendingIntent. FLAG_UPDATE_CURRENT
        // only refreshes this notification's receiver extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        // Flags true, false, true: dismissed on tap, can be swiped away, and uses the sound
        // channel with default sound and vibration.
        notificationHelper = new NotificationHelper(ctx,pendingIntent,R.drawable.jobs,R.drawable.jobs,"",ctx.getString(R.string.miderelJobs),contentText.toString(),true,false,true);
        // A later call replaces the shown count rather than adding a second notice.
        notificationManager.notify(NotificationId.NEWJOBS.code, notificationHelper.getNotification());
    }
    public void clearStatus() {
        notificationManager.cancel(NotificationId.NEWJOBS.code);
    }
}
