/*
 * Downloads one RemoteFile in the background behind a cancelable progress dialog, then reports the
 * result to an optional DownloadListener. before() opens the dialog. doCheckedInBackground skips
 * files already marked downloaded and rejects files with no room to be written. It then copies the
 * URL to the local file, using the HTTPS helper or a plain commons-io copy depending on the SSL
 * preference. The progress field is set in before() and dismissed by whichever of after,
 * onCancelled or handleError ends the task.
 */
package uk.co.cytarix.android.attachments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.net.URL;

import org.apache.commons.io.FileUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.Preferences;
import uk.co.cytarix.android.exceptions.MiderelSDCardException;
import uk.co.cytarix.android.utils.http.MiderelHttpsRequest;
import uk.co.cytarix.utils.GUIUtils.PlainProgressDialog;

public class FileDownloadTask extends BetterAsyncTask<RemoteFile, String, RemoteFile>  {


    private static final String TAG = FileDownloadTask.class.getSimpleName();

    private ProgressDialog progress;
    /**
     * May be null; each callback checks it before calling.
     */
    private final DownloadListener listener;

    public FileDownloadTask(Context ctx, DownloadListener listener) {
        super(ctx);
        this.listener = listener;
    }

    @Override
    protected void before(Context context) {
        super.before(context);
        progress = PlainProgressDialog.showWithMessage(context, R.string.retrievingFileDialogMessage);
        progress.setCancelable(true);
        // Cancelling the dialog also cancels the task with interruption, so onCancelled runs
        // instead of after.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                cancel(true);
            }});

    }

    @Override
    protected RemoteFile doCheckedInBackground(Context context, RemoteFile... params) throws Exception {
        // Only the first argument is used; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        RemoteFile input = params[0];

        // For ReferenceManual, isDownloaded always returns false, so such files are always fetched
        // again.
        if( input.isDownloaded() ) {
            Log.d(TAG, input.getFilename() + " already downloaded. Finishing..");
            return input;
        }

        // Throwing here sends control to handleError, so the listener is not called.
        if( !input.canWriteFile()) {
            throw new MiderelSDCardException("Unable to download file as no write facility " + input.getFilename());
        }

        Log.d(TAG, "Downloading " + input.getFileGUID() + " :" + input.getFilename());

        // The preference is read at download time, so changing it affects only later downloads.
        if(Preferences.useSSL()) {
            MiderelHttpsRequest request = new MiderelHttpsRequest(input.getUrl());
            request.copyUrlToFile(input.getFile());
        }
        else {
            FileUtils.copyURLToFile(new URL(input.getUrl()), input.getFile());
        }

        // The same object is returned; the downloaded bytes are now at input.getFile().
        return input;
    }


    @Override
    protected void after(Context ctx,RemoteFile result) {
        progress.dismiss();

        if (this.listener != null) {
            this.listener.onDownloadComplete(result);
        }
    }

    @Override
    protected void onCancelled() {
        progress.dismiss();
        super.onCancelled();
        Log.d(TAG, "Task Cancelled!");

        // Passing null is how the listener tells a cancellation apart from a completed download.
        if (this.listener != null) {
            //  Inform the listener no results...
            this.listener.onDownloadComplete(null);
        }
    }

    @Override
    protected void handleError(final Context ctx, Exception exception) {
        // On error the listener is never called, so a caller waiting for onDownloadComplete gets
        // no callback.
        progress.dismiss();
        Toast.makeText(ctx, exception.getClass().getSimpleName() + " - " + exception.getMessage(),
                Toast.LENGTH_LONG).show();
        Log.w(TAG, "Error has occurred", exception);
    }


    /**
     * Interface to allow monitoring of task progress and results etc.
     *
     */
    public interface DownloadListener {

        /**
         * @param downloadedFile the file.
         */
        void onDownloadComplete(RemoteFile downloadedFile);
    }
}
