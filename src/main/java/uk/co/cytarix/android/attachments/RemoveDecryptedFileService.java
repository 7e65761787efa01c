/*
 * Deletes decrypted files after a delay and keeps the pending paths in SharedPreferences as a JSON
 * array, so leftovers can be purged later. removeDecryptedFile enqueues one path. That work
 * records the path, sleeps five minutes on the worker thread and deletes the file. It then drops
 * the path from the set, or re-enqueues it if the file still exists. cleanupDecryptedFile enqueues
 * a pass that retries every recorded path. Each helper reloads the files field from prefs before
 * changing it, so the stored list is what counts.
 */
package uk.co.cytarix.android.attachments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import java.io.File;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.utils.IntentConstants;

/**
 * Deletes the decrypted file
 */
public class RemoveDecryptedFileService extends JobIntentService implements IntentConstants {

    private static final String TAG = RemoveDecryptedFileService.class.getSimpleName();
    /**
     * Both entry points share this job ID, so JobIntentService runs their work one item at a time;
     * a sleeping delete delays any work queued after it.
     */
    private static final int REMOVE_FILE_JOB_ID = 212345;
    private static final String PREFS_FILE_NAME = "uk.co.cytarix.decrypt_file_list";
    private static final String FILESET = "fileset";

    private Context context;
    /**
     * 1000 * 60 * 5 = 300000 ms, i.e. five minutes.
     */
    private static final int INITIAL_SLEEP = 1000 * 60 * 5;
    private HashSet<String> files;
    SharedPreferences prefs;

    @Override
    protected void onHandleWork(Intent intent) {
        context = ApplicationContext.getContext();
        prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

        String filename = intent.getStringExtra("decryptedFile");
        boolean cleanup = intent.getBooleanExtra("cleanupDecrypted", false);


        Log.d(TAG, "Remove decrypted service started with filename =  " + filename );


        // The cleanup flag wins over a filename; an intent with neither does nothing.
        if (cleanup) {
            performCleanUp();
        } else  if(filename != null) {
            processFile(filename);
        }
    }

    private void processFile(String filename) {
        // The path is registered before the sleep, so a later cleanup still finds it if the
        // process dies meanwhile.
        registerFilename(filename);
        try {
            // An interrupt just ends the wait early and the delete goes ahead.
            Thread.sleep(INITIAL_SLEEP);
        } catch (InterruptedException e) {
            //shouldn't be interrupted …can't do anything if we are
        }

        File file = new File(filename);
        // A file that is already gone counts as removed. Otherwise the re-queued work repeats the
        // whole cycle; registering again adds no duplicate because files is a set.
        if (file.delete() || !file.exists()) {
            //File has been deleted so remove the entry.
            deRegisterFilename(filename);
        } else {
            //File hasn't been deleted so queue it again for deletion
            removeDecryptedFile(this, filename);
        }
    }

    private void performCleanUp() {
        Log.d(TAG, "Performing clean up");
        getFilesetPref();


        // Iterates over an array copy so entries can be removed from the set inside the loop.
        for (Object file : files.toArray()) {
            if (new File((String)file).delete() || !new File((String)file).exists()) {
                files.remove((String)file);
            }
        }
        saveFilesetPref();
    }

    private void registerFilename(String filename) {
        getFilesetPref();
        files.add(filename);
        saveFilesetPref();
    }

    private void deRegisterFilename(String filename) {
        getFilesetPref();
        files.remove(filename);
        saveFilesetPref();
    }


    private void saveFilesetPref(){
        SharedPreferences.Editor editor = prefs.edit();

        JSONArray array = new JSONArray();
        if (files.isEmpty()) {
            //Delete the pref information as we have nothing to store.
            editor.putString(FILESET, null);
        } else {
            for (Object file : files.toArray()) {
                array.put(file);
            }
            editor.putString(FILESET, array.toString());

        }
        // commit writes synchronously, so the next reload sees this state.
        editor.commit();
    }

    private void getFilesetPref(){
        // Replaces the in-memory set on every call and discards anything not yet saved.
        files = new HashSet<>();
        String json = prefs.getString(FILESET, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    files.add(array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void removeDecryptedFile(Context ctx, String filename) {
        Intent eraseIntent = new Intent(ctx, RemoveDecryptedFileService.class);

        eraseIntent.putExtra("decryptedFile", filename);
        enqueueWork(ctx, RemoveDecryptedFileService.class, REMOVE_FILE_JOB_ID, eraseIntent);

    }

    public static void cleanupDecryptedFile(Context ctx) {
        Intent eraseIntent = new Intent(ctx, RemoveDecryptedFileService.class);
        eraseIntent.putExtra("cleanupDecrypted", true);

        enqueueWork(ctx, RemoveDecryptedFileService.class, REMOVE_FILE_JOB_ID, eraseIntent);
    }
}
