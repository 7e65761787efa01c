/*
 * Works as a JobIntentService that turns a requested mode into a start of SyncControllerService,
 * passing the mode name as an extra under the key that the service reads. Only STOP and MONITOR
 * start the service; every other mode is dropped without action.
 */
package uk.co.cytarix.android.activities.services;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.baseclasses.MiderelService;

public class SyncControllerServiceAgent extends ServiceAgent {
    private static final String TAG = SyncControllerServiceAgent.class.getSimpleName();

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        super.onHandleWork(intent);
        switch (getMode(intent)) {

            case STOP:
                // STOP is delivered to the service so that it can cancel its scheduled work. From
                // API 26 a background start must go through startForegroundService.
                if (Build.VERSION.SDK_INT < 26) {
                    startService(createIntent(ServiceManager.Mode.STOP));
                } else {
                    ContextCompat.startForegroundService(ApplicationContext.getContext(), createIntent(ServiceManager.Mode.STOP));
                }
                break;
            // Uses the same start path as STOP. Below API 26 a plain startService is enough, while
            // later versions rely on the service calling startForeground once it starts.
            case MONITOR:
                if (Build.VERSION.SDK_INT < 26) {
                    startService(createIntent(ServiceManager.Mode.MONITOR));
                } else {
                    ContextCompat.startForegroundService(ApplicationContext.getContext(), createIntent(ServiceManager.Mode.MONITOR));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The extra key is the Mode class name and the value is the enum constant's name, which is the
     * pair that SyncControllerService compares against Mode.STOP.name().
     */
    private Intent createIntent(ServiceManager.Mode runMode) {
        Class<?> pClass = getServiceClass();
        Log.d(TAG, runMode.name() + " issued for SyncControllerService.");
        Intent i = new Intent(this, pClass);
        i.putExtra(ServiceManager.Mode.class.getName(), runMode.name());
        return i;
    }

    @Override
    Class<? extends MiderelService> getServiceClass() {
        return SyncControllerService.class;
    }
}
