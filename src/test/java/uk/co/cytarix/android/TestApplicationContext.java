package uk.co.cytarix.android;

import android.support.v4.app.JobIntentService;
import android.support.v4.content.FileProvider;

import com.squareup.otto.Bus;

import java.lang.reflect.Field;
import java.util.Map;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.Garage;
import uk.co.cytarix.android.financial.PriceEvent;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;

/**
 * The application as a new process starts it. Robolectric runs every test in one JVM, so the
 * singletons that a previous test's application left behind (its closed database among them) are
 * dropped, the event bus forgets the screens that subscribed to it (the price calculators, which
 * subscribe once as their classes load, stay), FileProvider forgets the
 * folders of earlier tests, JobIntentService their job schedulers, and the server and sync
 * states start clean, before this one starts.
 * Named in robolectric.properties.
 */
public class TestApplicationContext extends ApplicationContext {
    private static final String[] SINGLETONS = {
            "activities.general.DBManager.INSTANCE", "utils.valueobjects.AppVariables.instance",
            "utils.valueobjects.ServiceSingleton.INSTANCE", "crypto.FileVaultManager.instance",
            "usewebservice.utils.MiderelVersion.instance", "utilclasses.LanguageHandler.instance",
            "notification.MiderelUpgradeNotification.instance", "notification.MiderelOnlineStatusNotification.instance",
            "notification.NewMessagesNotification.instance", "notification.MiderelDataSaverNotification.instance",
            "notification.NewJobsNotification.instance"};

    public TestApplicationContext() throws Exception {
        for (String singleton : SINGLETONS) {
            int dot = singleton.lastIndexOf('.');
            Field field = Class.forName("uk.co.cytarix.android." + singleton.substring(0, dot))
                    .getDeclaredField(singleton.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        Field handlers = Bus.class.getDeclaredField("handlersByType");
        handlers.setAccessible(true);
        ((Map<Class<?>, ?>) handlers.get(Garage.getBus())).keySet().removeIf(event -> !PriceEvent.class.isAssignableFrom(event));
        Field fileProviderPaths = FileProvider.class.getDeclaredField("sCache");
        fileProviderPaths.setAccessible(true);
        ((Map<?, ?>) fileProviderPaths.get(null)).clear();
        Field workEnqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        workEnqueuers.setAccessible(true);
        ((Map<?, ?>) workEnqueuers.get(null)).clear();
        serverStatus = new WebServerAvailability();
        showWebServiceError = false;
        for (SyncStatus sync : SyncStatus.values()) {
            sync.setFinished();
            sync.clearSyncEventStatus();
        }
        SyncStatus.allowAllSyncs();
    }
}
