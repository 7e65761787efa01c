package uk.co.cytarix.android;

import java.lang.reflect.Field;

import uk.co.cytarix.android.activities.general.ApplicationContext;

/**
 * The application as a new process starts it. Robolectric runs every test in one JVM, so the
 * singletons that a previous test's application left behind (its closed database among them) are
 * dropped before this one starts. Named in robolectric.properties.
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
    }
}
