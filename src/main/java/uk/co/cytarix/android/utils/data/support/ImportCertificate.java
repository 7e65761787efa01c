/*
 * Lists every .cer file found anywhere under external storage. When the user taps one, its
 * FileProvider content URI is passed to KeystoreManager for import. The list is rebuilt from disk
 * on every onResume. Whatever KeystoreManager returns, this activity then reports RESULT_OK and
 * finishes.
 */
package uk.co.cytarix.android.utils.data.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.baseclasses.MiderelListActivity;
import uk.co.cytarix.android.utils.SOAP.KeystoreManager;

public class ImportCertificate extends MiderelListActivity {

    /**
     * WildcardFileFilter pattern, matched against file names only and case-sensitive by default,
     * so a.cer matches but a.CER does not.
     */
    public static final String CERTIFICATE_FILTER = "*.cer";
    private static final String TAG = ImportCertificate.class.getSimpleName();
    private static final String CONFIRM_MESSAGE = "confirmImport";
    /**
     * Request code for the KeystoreManager launch; onActivityResult never checks it.
     */
    private static final int IMPORT_CERTIFICATE = 20;
    private MiderelListAdapter customAdapter;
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

        selectorTitle.setText("Security Certificate Selector");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rescanning on every resume makes certificates copied onto the device while this screen
        // was in the background appear when it returns.
        resetView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter holds File objects directly, so the clicked position maps straight to the
        // file on disk.
        File selectedItem = customAdapter.getItem(position);
        processImportResult(selectedItem);
    }

    private void resetView() {
        ArrayList<File> certificateSet = new ArrayList<File>();

        customAdapter = new MiderelListAdapter(
                this, R.layout.preferencesimportrow, certificateSet);

        setListAdapter(customAdapter);
        customAdapter.setNotifyOnChange(true);
        retrieveAllMatched();
    }

    private void processImportResult(File certificateFile) {
        Intent keystoreIntent = new Intent(this, KeystoreManager.class);
        //send a content URI for the file to the launched activity rather than a file path
        keystoreIntent.setData(FileProvider.getUriForFile(this, getApplicationContext().getPackageName(), certificateFile));
        startActivityForResult(keystoreIntent, IMPORT_CERTIFICATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Request and result codes are both ignored, so a cancelled import also closes this screen
        // with RESULT_OK.
        returnToParent();
    }

    private void returnToParent() {
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Returns true when at least one certificate was listed. If external storage is not mounted it
     * returns false, shows no toast and leaves the list empty.
     */
    private boolean retrieveAllMatched() {
        boolean matchesFound = false;

        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            //TODO handle unmounted directory correctly
            return matchesFound;
        }

        ArrayList<File> files = new ArrayList<File>();

        WildcardFileFilter exportFileFilter = new WildcardFileFilter(CERTIFICATE_FILTER);
        // TrueFileFilter as the directory filter makes listFiles descend into every subdirectory
        // of external storage.
        files.addAll(FileUtils.listFiles(Environment.getExternalStorageDirectory(), exportFileFilter, TrueFileFilter.INSTANCE));

        if (files.size() > 0) {
            matchesFound = true;
            customAdapter.clear();
            // Change notification is turned off while adding, so each add does not redraw the
            // list. The single notifyDataSetChanged below then refreshes it once, and also on the
            // empty path.
            customAdapter.setNotifyOnChange(false);
            for (int i = 0; i < files.size(); i++)
                customAdapter.add(files.get(i));
        } else {
            Toast.makeText(ImportCertificate.this, getString(R.string.noSuitableFilesFound),
                    Toast.LENGTH_LONG).show();
        }
        customAdapter.notifyDataSetChanged();
        return matchesFound;
    }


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
            // A recycled convertView is reused, and only a null one inflates a new
            // preferencesimportrow. Each row shows just the file name, not its path.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.preferencesimportrow, null);
            }

            File file = items.get(position);
            if (file != null) {
                TextView filenameView = (TextView) v.findViewById(R.id.filename);
                filenameView.setText(file.getName());
            }
            return v;
        }
    }
}
