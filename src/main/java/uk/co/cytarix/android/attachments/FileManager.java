package uk.co.cytarix.android.attachments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.crypto.EncryptedFile;
import uk.co.cytarix.android.crypto.FileVaultManager;
import uk.co.cytarix.android.utils.valueobjects.AppVariables;

/**
 *
 * Creates files and URLs from the GUID supplied.
 */
public class FileManager {
    private static final String TAG = FileManager.class.getSimpleName();

    // This is the home URL for remote files, used to create the full URL.
    public static final String REMOTE_URL_BASE;

    static {
        // Fixed once, when the class loads, as protocol + IP address/port + "/proteanpda/". Later
        // changes to AppVariables are not seen.
        AppVariables av = AppVariables.getInstance();
        REMOTE_URL_BASE =
                av.getProtocol() +
                        av.getIPAddressPort() + "/proteanpda/";
    }



    //Also used to generate the local file path
    private EncryptedFile encryptedFile;


    public FileManager(EncryptedFile file) {
        this.encryptedFile = file;
    }

    /**
     * Launch a third party app to handle the file viewing.
     * @param file - the file to open
     * @param result - the request code for the result passed to the launching activity.
     * @return corrected file name.
     */
    public static File viewFile(Activity activity, File file, int result) {
        Log.d(TAG, "attempting to view file :" + file.getAbsolutePath());
        Uri uri;
        Intent intent;

        File newFile = file;
        try {
            FileOutputStream fis = activity.openFileOutput(file.getName(), Context.MODE_PRIVATE);
            FileUtils.copyFile(file, fis );
            newFile =activity.getFileStreamPath(file.getName());

        } catch (IOException e) {
            e.printStackTrace();
        }
        // The FileProvider authority is the package name, so the manifest provider must be
        // declared with that authority.
        uri =  FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName(),  newFile);


        intent = new Intent(Intent.ACTION_VIEW);

        // Gives null for an unknown extension, which leaves the intent with no MIME type.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(newFile.getName()));
        // The viewer gets read-only access to this one URI.
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;


        intent.setDataAndType(uri, mimeType);
        intent.addFlags(flags);


        try {
            activity.startActivityForResult(intent, result);
        }
        catch (ActivityNotFoundException e) {
            // When no app can view the file, the copy is still returned.
            Toast.makeText(activity, R.string.noAppToViewFile,Toast.LENGTH_SHORT ).show();
        }

        return newFile;
    }



    public boolean isDownloaded() {
        return getFile().exists();
    }

    public File getFile() {
        return FileVaultManager.getInstance().getFile(encryptedFile);
    }



    /**
     * Download the specified remote file.
     * @param context
     * @param file
     *
     */
    public static void getFile(final Activity context,final RemoteFile file, FileDownloadTask.DownloadListener listener) {

        FileDownloadTask downloadTask = new FileDownloadTask(context, listener);
        // Turns off the task's own dialog, since FileDownloadTask shows its progress dialog in
        // before().
        downloadTask.disableDialog();
        downloadTask.execute(file);
    }

    /**
     * Has the file got enough space to be written?
     * @return whether file can be downloaded.
     */
    public boolean canWriteFile() {
        // getFileSize may make a network request when the file is not yet stored locally.
        return FileVaultManager.getInstance().hasAvailableCapacity(encryptedFile.getFileSize());
    }

    public File attachFile(File file) throws IOException {
        return FileVaultManager.getInstance().storeFile(file, encryptedFile);
    }

}
