package uk.co.cytarix.android.activities.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import uk.co.cytarix.android.baseclasses.MiderelService;
import uk.co.cytarix.android.exceptions.MiderelExceptionInterface;
import uk.co.cytarix.android.helpers.ForegroundServiceHelper;
import uk.co.cytarix.android.utils.file.AsyncDeleteFile;

/**
 * This service will spawn off a task to delete a file.  Once complete the service shuts down.
 */
public class DeleteFileService extends MiderelService implements MiderelExceptionInterface {

    protected static final String TAG = DeleteFileService.class.getSimpleName();

    /*Action used to request a file deletion*/
    public static final String DELETE_ACTION = "uk.co.cytarix.android.activities.services.DeleteFileService.DELETE_FILE";
    private Context ctx;

    /*Key for extracting message from intent.*/
    public static final String DELETE_FILE_NAME = "deleteFileName";

    public DeleteFileService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not supported.
        return null;
    }

    /**
     * This service effectively acts as a wrapper around the AsyncDeleteFile service.  See notes above
     * in the class description.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Delete File  Service on create");

        /*If running Oreo or later will have to have a notification for all services.*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses notification id 8765, the same id LocationServiceNew passes to startForeground.
            startForeground(8765, ForegroundServiceHelper.createNotification());
        }

        // Kept so the delete task receives this service as its context.
        ctx = this;
    }

    /**
     * @param intent intent will contain the file name
     * @param flags  not used
     * @param startId not used
     * @return the start option
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Null when the intent carries no DELETE_FILE_NAME extra; the value is passed on to the
        // task unchecked.
        String uri = intent.getStringExtra(DELETE_FILE_NAME);

        AsyncDeleteFile<String, Void, Boolean> doTask = new AsyncDeleteFile<>(ctx);


        doTask.doTask(new String[]{uri});
        // stopSelf runs as soon as doTask returns, so the service does not wait for the deletion
        // to finish.
        stopSelf();

        //If this service gets stopped by the system while executing do NOT restart it
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void reportException(Exception ex) {
        getMiderelExceptionReporter().reportException(ex);
    }
}
