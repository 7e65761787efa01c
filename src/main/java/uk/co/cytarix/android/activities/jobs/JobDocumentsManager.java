/*
 * Lists a job's documents by merging files already held in local storage with the list returned by
 * a web service, then downloads a chosen document on request. onStart sets the job folder and
 * starts the list request; processReceivedListEvent builds and shows the merged list. Opening an
 * item asks the service for its URL, downloads it, and on success records the item's description
 * in the job documents table so later local listings can show it.
 */
package uk.co.cytarix.android.activities.jobs;

import android.os.Bundle;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.tasks.JobGetDocumentTask;
import uk.co.cytarix.android.activities.jobs.tasks.JobGetDocumentsTask;
import uk.co.cytarix.android.attachments.FileManager;
import uk.co.cytarix.android.attachments.ReferenceDocument;
import uk.co.cytarix.android.attachments.ReferenceManual;
import uk.co.cytarix.android.attachments.RemoteFile;
import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.documents.DocumentListItem;
import uk.co.cytarix.android.documents.DocumentListRetrievedEvent;
import uk.co.cytarix.android.documents.JobDocumentListItem;
import uk.co.cytarix.android.documents.JobDocumentListRetrievedEvent;
import uk.co.cytarix.android.documents.JobGetDocumentsResultBean;
import uk.co.cytarix.android.tablebeans.jobs.JobDocumentsTableBean;
import uk.co.cytarix.android.utils.db.ReplaceTransaction;

/**
 * The activity which allows access to individual job documents
 */
public class JobDocumentsManager extends DocumentsManager {
    /**
     * used as the log tag
     */

    private static final String TAG = JobDocumentsManager.class.getSimpleName();
    /**
     * Taken from the "JobID" extra in onStart, with -1 when the extra is absent.
     */
    private int jobId;
    private int itemId;
    /**
     * Remembered when a document URL is requested, so onDownloadComplete knows which item to
     * record.
     */
    private JobDocumentListItem selectedListItem;

    /**
     * Called when the activity is first created. This is where you should do
     * all of your normal static set up: create views, bind data to lists, and
     * so on. This method is passed a Bundle object containing the activity's
     * previous state, if that state was captured. Always followed by onStart().
     *
     * @param savedInstanceState if the activity is being re-initialized after previously being
     * shut down then this Bundle contains the data it most
     * recently supplied in onSaveInstanceState(Bundle). Note: Otherwise
     * it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void setDocumentListDefaults() {
        // Sets the document type and an empty adapter; the list is filled later by
        // processReceivedListEvent.
        defaultRetrievedDocType = FileVault.JOBS_DOCUMENT;
        manualsAdapter = new DocumentsListAdapter(this, R.layout.attachment_detail_row,
                new ArrayList<DocumentListItem>(), this);
        listView.setAdapter(manualsAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the folder, title and web-service request are repeated each time
        // the screen becomes visible.
        jobId = getIntent().getIntExtra("JobID", -1);
        documentsFolder = new ReferenceDocument(String.valueOf(jobId), FileVault.JOBS_DOCUMENT);
        title.setText(getString(R.string.jobDocuments, jobId));
        retrieveDocumentsFromWS();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Entries are keyed by normalised path so each document appears once; a remote entry replaces
     * a local one when its normalised file name equals the local adjusted path.
     */
    @Subscribe
    @Override
    /**
     * Called when the document list from the remote has been retrieved.
     * Initiates the display process.
     */
    public void processReceivedListEvent(DocumentListRetrievedEvent evt) {
        Log.d(TAG, "Processing job docs received event");
        JobDocumentListRetrievedEvent jrd = (JobDocumentListRetrievedEvent) evt;
        allListItems.clear();

        HashMap<Integer, String> dbValues = new HashMap<>();

        // Descriptions saved after earlier downloads, by item id, used to label files that only
        // exist locally.
        for (JobDocumentsTableBean jdb : JobDocumentsTableBean.getDocsForJob(jobId)) {
            dbValues.put(jdb.getItemID(), jdb.getDescription());
        }

        // Put these in a hashmap to avoid duplication
        HashMap<String, JobDocumentListItem> documentSet = new HashMap<>(30);

        // add the existing items in the document storage to the allListItems
        for (String s : documentsFolder.getManualNames(String.valueOf(jobId))) {
            // The job folder prefix is stripped, for example "42/17/spec.pdf" for job 42 becomes
            // "17/spec.pdf" and its directory "17" is the item id; this needs each stored file to
            // sit in a numeric item folder.
            String adjusted = normalisePathForJob(s);
            String itemId = FilenameUtils.getFullPathNoEndSeparator(adjusted);
            Log.d(TAG, "Folder names = " + adjusted);

            // The description is null for an item that has no saved row.
            documentSet.put(adjusted, new JobDocumentListItem(adjusted, dbValues.get(Integer.valueOf(itemId)),
                    itemId, Integer.valueOf(itemId)));
        }

        for (JobGetDocumentsResultBean jdr : jrd.getItems()) {
            Log.d(TAG, "Bean names = " + FilenameUtils.normalize(jdr.getFileName()));

            documentSet.put(FilenameUtils.normalize(jdr.getFileName()), new JobDocumentListItem(jdr.getFileName(),
                    jdr.description, String.valueOf(jdr.itemId), jdr.itemId));

        }
        for (JobDocumentListItem jdl : documentSet.values()) {
            allListItems.add(jdl);
        }
        sortAndShow();

    }


    @Override
    protected ReferenceManual getCurrentManual(DocumentListItem selectedDocument) {
        return documentsFolder.getReferenceItem(selectedDocument.itemName);
    }

    @Override
    protected void retrieveDocumentURLFromWS(DocumentListItem selectedDocument, ReferenceManual currentManual) {
        retrieveJobDocURLFromWS((JobDocumentListItem) selectedDocument);
    }


    /**
     * Retrieves the documents for the job from the web service
     */

    @Override
    protected void retrieveDocumentsFromWS() {
        Log.d(TAG, "Retrieving JobDocuments from WS");
        if (documentsFolder.getManualStatus() == ReferenceManual.ManualStatus.NEW) {
            File folder = new File(FileVault.JOBS_DOCUMENT.getDocumentRoot(),
                    documentsFolder.getFileDirectory());
            folder.mkdirs();
        }
        JobGetDocumentsTask getDocumentsTask = new JobGetDocumentsTask(this);
        getDocumentsTask.disableDialog();
        getDocumentsTask.execute(jobId);

    }


    /**
     * Stores the item before starting the URL request, because the download callback reads it.
     */
    private void retrieveJobDocURLFromWS(JobDocumentListItem listItem) {
        Log.d(TAG, "Retrieving Job doc URL from WS");
        selectedListItem = listItem;
        JobGetDocumentTask getDocumentURLTask = new JobGetDocumentTask(this, this);
        getDocumentURLTask.disableDialog();
        getDocumentURLTask.execute(jobId, listItem.getItemId());

    }

    @Override
    public void onDocumentUrlReceived(String result) {
        Log.d(TAG, "URL received = " + result);
        currentManual.setRemoteRelativeUrl(result);

        // Creates the job's document folder when it does not yet exist, before the file is fetched
        // into it.
        if (documentsFolder.getManualStatus() == ReferenceManual.ManualStatus.NEW) {
            File folder = new File(FileVault.JOBS_DOCUMENT.getDocumentRoot(),
                    documentsFolder.getFileDirectory());
            folder.mkdirs();
        }
        Log.d(TAG, "Initiating download of file ");
        FileManager.getFile(this, currentManual, this);
    }

    /**
     * A null result goes straight to the base handler; on success the job, item and description
     * are written with a replace transaction before the base handler runs.
     */
    @Override
    public void onDownloadComplete(RemoteFile manual) {
        if (manual == null) {
            super.onDownloadComplete(null);
        } else {
            JobDocumentsTableBean jdtb = new JobDocumentsTableBean(jobId, selectedListItem.getItemId(), selectedListItem.getDescription());
            Log.d(TAG, "About to store in db " + jdtb.toString());
            new ReplaceTransaction(DBTable.JOB_DOCUMENTS.tableName, jdtb
                    .getContentValues(), true).execute(ApplicationContext
                    .getContext().getDBManager().getDB());
            super.onDownloadComplete(manual);
        }

    }

    @Override
    protected void performFinish() {
        finish();
    }

    @Override
    protected ReferenceManual getReferenceItem(DocumentListItem selectedItem) {
        return documentsFolder.getReferenceItem(selectedItem.itemName);
    }

    /**
     * Normalises the path and removes a leading "<jobId>/" if present, otherwise leaves it
     * unchanged.
     */
    private String normalisePathForJob(String path) {
        return StringUtils.removeStart(FilenameUtils.normalize(path), String.valueOf(jobId) + File.separator);
    }
}
