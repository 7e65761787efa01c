/*
 * Holds the settings for one app notification and turns them into a NotificationCompat
 * notification on one of three channels. Callers create one per post and call getNotification, and
 * a long-running service can use buildForegroundNotification instead. The static
 * createNotificationChannel registers all three channels on Android O and later. It needs to run
 * before notifications are posted there, because notifications on unregistered channels are not
 * shown.
 */
package uk.co.cytarix.android.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import uk.co.cytarix.android.R;

public class NotificationHelper {

    private Context context;
    private int rightIcon;
    private int leftIcon;
    private PendingIntent pendingIntent;
    private String tickerText;
    private String title;
    private String content;
    private boolean autoCancel;
    private boolean onGoing;
    /**
     * Both flags are set from the sound argument. One picks the sound channel, and the other asks
     * for the default sound and vibration on versions that lack channels.
     */
    private boolean useSoundChannel;
    private boolean notificationSound;

    /**
     * These ids must match between the builders and the register methods, so that every
     * notification lands on a registered channel.
     */
    private static final String CHANNEL_SOUND = "miderelChannel";
    private static final String CHANNEL_NO_SOUND = "miderelChannel_1";
    private static final String CHANNEL_FOREGROUND = "miderel_channel_id_service";

    public NotificationHelper(Context ctx, PendingIntent pi, int ri, int li, String ticker, String title, String content,
                              boolean autoCancel, boolean onGoing, boolean sound) {
        context = ctx;
        pendingIntent = pi;
        rightIcon = ri;
        leftIcon = li;
        tickerText = ticker;
        this.title = title;
        this.content = content;
        this.autoCancel = autoCancel;
        this.onGoing = onGoing;
        this.notificationSound = sound;
        this.useSoundChannel = sound;
    }

    private NotificationCompat.Builder buildNotification() {

        // A sound value of true picks the high-importance channel, and false picks the
        // low-importance silent one. For example, NewJobsNotification passes true and the sync
        // notices pass false.
        String channelId = useSoundChannel ? CHANNEL_SOUND : CHANNEL_NO_SOUND;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setAutoCancel(autoCancel);
        builder.setOngoing(onGoing);
        // rightIcon becomes the status-bar small icon.
        builder.setSmallIcon(rightIcon);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setColor(ContextCompat.getColor(context, R.color.notif_colour));
        // These defaults only matter before Android O. From O on, the channel's own settings
        // decide sound and vibration.
        if (notificationSound) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        return builder;
    }

    @SuppressWarnings("deprecation")
    public Notification getNotification() {
        NotificationCompat.Builder builder = buildNotification();
        return builder.build();
    }

    /**
     * Returns the builder without building it and without content text, so the caller can add more
     * first. Alerting only once and minimum priority keep repeated updates quiet.
     */
    public NotificationCompat.Builder buildForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_FOREGROUND)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSmallIcon(rightIcon)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setColor(ContextCompat.getColor(context, R.color.notif_colour))
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_MIN);

        return builder;
    }

    /**
     * Can be called more than once: registering an existing channel id again only updates its name
     * and description.
     */
    public static void createNotificationChannel(Context context) {
        buildSoundChannel(context);
        buildNoSoundChannel(context);
        buildForegroundServiceChannel(context);
    }

    private static void buildSoundChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.sound_channel_name);
            String description = context.getString(R.string.sound_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_SOUND, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // getSystemService can return null, and registration is skipped in that case.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private static void buildNoSoundChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.no_sound_channel_name);
            String description = context.getString(R.string.no_sound_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_NO_SOUND, name, importance);
            channel.setDescription(description);
            // A null sound makes this channel silent regardless of the system default.
            channel.setSound(null,null);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private static void buildForegroundServiceChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Minimum importance keeps the service notice silent and out of the status bar.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(CHANNEL_FOREGROUND, context.getString(R.string.foreground_channel_name), importance);
            channel.setSound(null,null);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
