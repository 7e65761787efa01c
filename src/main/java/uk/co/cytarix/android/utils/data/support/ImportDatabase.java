/*
 * Lists the database export zip files found on external storage and imports the one the user taps,
 * after confirmation. Each resume rebuilds the list through resetView and retrieveAllZip. A tap
 * runs processImportResult, which pauses syncing, builds an Importer, checks the zip and shows the
 * confirmation dialog with the company and user names it read. The importer field is shared
 * between that step and the dialog's Yes handler, which runs processZip and returns RESULT_OK on
 * success. Syncs are released again by whichever path ends the attempt.
 */
package uk.co.cytarix.android.utils.data.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.DataFormatException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.exceptions.ImportException;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.utils.GUIUtils.MiderelAlertDialogBuilder;

public class ImportDatabase extends MiderelListActivity {

    /**
     * Wildcard matched against file names only, so for example DataExport_a.zip matches in any
     * folder but Export_a.zip does not.
     */
    public static final String EXPORT_FILTER = "DataExport_*.zip";
    private static final String TAG = ImportDatabase.class.getSimpleName();
    /**
     * Bundle key that carries the formatted confirmation text from processImportResult to
     * onPrepareDialog.
     */
    private static final String CONFIRM_MESSAGE = "confirmImport";
    /**
     * The Activity caches the dialog built for this id, so onCreateDialog builds it once and
     * onPrepareDialog refreshes its message on every showDialog call.
     */
    private static final int CONFIRM_IMPORT_DIALOG = 20;
    private MiderelListAdapter customAdapter;
    /**
     * Replaced with a new instance for each tapped file and read later by the dialog's Yes
     * handler, so it must be set before the dialog is shown.
     */
    Importer importer;

    private TextView selectorTitle;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferenceslistselector);

        selectorTitle = (TextView) findViewById(R.id.selectorTitle);

        selectorTitle.setText("DB Import Selector");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding on each resume picks up export files that were added or removed while the
        // activity was hidden.
        resetView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch (id) {
            case CONFIRM_IMPORT_DIALOG:
                builder = MiderelAlertDialogBuilder.getBuilder(this);

                // The placeholder message is overwritten in onPrepareDialog. Cancelling is
                // disabled, so the dialog closes only through Yes or No, and each of those calls
                // allowAllSyncs to release the syncs paused before it was shown.
                builder.setMessage("placeholder text")
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    // On success the toast is shown and the activity finishes. On
                                    // ImportException a failure toast is shown and the activity
                                    // stays open, so the user can pick another file.
                                    importer.processZip();
                                    Log.d(TAG, "Import succeeded");
                                    Toast.makeText(ImportDatabase.this, getString(R.string.importSucceeded), Toast.LENGTH_LONG).show();
                                    returnToParent();
                                } catch (ImportException e) {
                                    Toast.makeText(ImportDatabase.this, getString(R.string.importFailedColon) + e.getMessage(), Toast.LENGTH_LONG).show();
                                } finally {
                                    // Runs after success or after an ImportException, so syncs
                                    // resume either way.
                                    SyncStatus.allowAllSyncs();
                                }

                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SyncStatus.allowAllSyncs();
                            }
                        });
                builder.setTitle(getString(R.string.importDatabase));
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            // args is the bundle passed to showDialog in processImportResult and holds the text
            // stored under CONFIRM_MESSAGE.
            case CONFIRM_IMPORT_DIALOG:
                ((AlertDialog) dialog).setMessage(args.getString(CONFIRM_MESSAGE));
                break;

            default:
                super.onPrepareDialog(id, dialog, args);
        }
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File selectedItem = customAdapter.getItem(position);
        processImportResult(selectedItem);
    }

    private void resetView() {
        ArrayList<File> zipfileSet = new ArrayList<File>();

        customAdapter = new MiderelListAdapter(
                this, R.layout.preferencesimportrow, zipfileSet);

        setListAdapter(customAdapter);
        customAdapter.setNotifyOnChange(true);
        retrieveAllZip();
    }

    private void processImportResult(File file) {
        // If syncs cannot be stopped, nothing is imported and no dialog is shown, so there is
        // nothing to release.
        if (!SyncStatus.waitForStopAllSync()) {
            Toast.makeText(ImportDatabase.this, getString(R.string.cannotImportSyncInProgress), Toast.LENGTH_LONG).show();
            return;
        }
        importer = new Importer();
        try {
            try {
                importer.checkZip(file);
            } catch (DataFormatException e) {
                Toast.makeText(ImportDatabase.this, getString(R.string.unableToImportFromFile) + e.getMessage(), Toast.LENGTH_LONG).show();
            }
            Bundle b = new Bundle();
            // The company and user names come from the importer after checkZip has run on the
            // file. They fill the placeholders of the importDbConfirm string.
            b.putString(CONFIRM_MESSAGE, getString(R.string.importDbConfirm, importer.getCompanyName(), importer.getUserName()));
            showDialog(CONFIRM_IMPORT_DIALOG, b);

        } catch (ImportException ie) {
            // The dialog was not shown on this path, so syncs must be released here instead of in
            // a button handler.
            Toast.makeText(ImportDatabase.this, getString(R.string.unableToImportFromFile) + ie.getMessage(), Toast.LENGTH_LONG).show();
            SyncStatus.allowAllSyncs();
        }
    }

    private void returnToParent() {
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Returns true only when at least one matching zip was found. When storage is not mounted it
     * returns false without a toast and the list stays empty.
     */
    private boolean retrieveAllZip() {
        boolean zipFilesFound = false;

        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            //TODO handle unmounted directory correctly
            return zipFilesFound;
        }

        ArrayList<File> zipfiles = new ArrayList<File>();

        WildcardFileFilter exportFileFilter = new WildcardFileFilter(EXPORT_FILTER);
        // TrueFileFilter as the directory filter makes listFiles recurse through every
        // subdirectory of the external storage root.
        zipfiles.addAll(FileUtils.listFiles(Environment.getExternalStorageDirectory(), exportFileFilter, TrueFileFilter.INSTANCE));

        if (zipfiles.size() > 0) {
            zipFilesFound = true;
            customAdapter.clear();
            // Turning off auto-notify stops each add from refreshing the list. The single
            // notifyDataSetChanged below does the refresh, and in ArrayAdapter that call turns
            // auto-notify back on.
            customAdapter.setNotifyOnChange(false);
            for (int i = 0; i < zipfiles.size(); i++)
                customAdapter.add(zipfiles.get(i));
        } else {
            Toast.makeText(ImportDatabase.this, getString(R.string.noSuitableFilesFound),
                    Toast.LENGTH_LONG).show();
        }
        customAdapter.notifyDataSetChanged();
        return zipFilesFound;
    }


    /**
     * items is the same list handed to ArrayAdapter, so the adapter's clear and add calls change
     * it and getView reads the current contents.
     */
    private class MiderelListAdapter extends ArrayAdapter<File> {

        private ArrayList<File> items;
        private Context context;

        public MiderelListAdapter(Context context, int textViewResourceId,
                                  ArrayList<File> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and a new one is inflated only when none is supplied.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.preferencesimportrow, null);
            }

            File file = items.get(position);
            // Only the file's name is shown, not its path, so files with the same name in
            // different folders look alike in the list.
            if (file != null) {
                TextView filenameView = (TextView) v.findViewById(R.id.filename);
                filenameView.setText(file.getName());
            }
            return v;
        }
    }
}
