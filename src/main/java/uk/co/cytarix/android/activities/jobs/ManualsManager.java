/*
 * Builds one list of documents for a piece of equipment: equipment-specific documents first, but
 * only when the equipment has a server id, then make/model manuals. onStart reads the intent
 * extras and starts the chain, and each step is started from the previous step's callback. Each
 * web-service list is merged with the names already stored locally through a HashSet and appended
 * to the shared allListItems, and sortAndShow runs only once the manual list arrives. Picking an
 * item asks the matching service for its URL and then downloads the file. On finish, the server's
 * manual path is handed back to the caller.
 */
package uk.co.cytarix.android.activities.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.EquipDocumentListRetrievedEvent;
import uk.co.cytarix.android.activities.jobs.tasks.EquipmentGetDocumentTask;
import uk.co.cytarix.android.activities.jobs.tasks.EquipmentGetDocumentsTask;
import uk.co.cytarix.android.activities.jobs.tasks.GetManualUrlListener;
import uk.co.cytarix.android.activities.jobs.tasks.MakeModelGetManualTask;
import uk.co.cytarix.android.activities.jobs.tasks.MakeModelGetManualsTask;
import uk.co.cytarix.android.attachments.FileManager;
import uk.co.cytarix.android.attachments.ReferenceDocument;
import uk.co.cytarix.android.attachments.ReferenceManual;
import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.documents.DocumentListItem;
import uk.co.cytarix.android.documents.DocumentListRetrievedEvent;
import uk.co.cytarix.android.tablebeans.equipment.EquipLookup;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelLookup;
import uk.co.cytarix.android.utils.file.FileSystemUtils;

/**
 * Handles the list of equipment specific documents and make/model manuals.
 */
public class ManualsManager extends DocumentsManager implements
        MakeModelGetManualsTask.ManualListCompleteListener,
        GetManualUrlListener {

    private static final String TAG = ManualsManager.class.getSimpleName();

    /**
     * Local equipment id from the EquipID extra, or -1 when the extra is absent; the lookup in
     * onStart maps it to nopartID, the id sent to the equipment document services.
     */
    private int equipId;
    private int makeModelId;
    private int nopartID;
    /**
     * Server-side make/model id looked up from makeModelId; it may be null, and it is what both
     * manual tasks send.
     */
    private Integer serverMakeModelId;
    private String equip;
    private ReferenceManual manualsFolder;
    private String make;
    private String model;
    /**
     * Set in onStart only when nopartID is non-zero; it decides whether retrieveDocumentsFromWS
     * fetches equipment documents or goes straight to the manuals.
     */
    private boolean docToRetrieve = false;

    @Override
    public void
    onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }


    @Override
    protected void onStart() {
        super.onStart();
        final Intent i = getIntent();
        equipId = i.getIntExtra("EquipID", -1);
        // A missing lookup result becomes 0, which leaves docToRetrieve false below.
        nopartID = ObjectUtils.defaultIfNull(EquipLookup.getEquipId(equipId), 0);
        equip = EquipLookup.getEquip(equipId);
        if (nopartID != 0) { // equipment documents only when the equipment is known to the server
            documentsFolder = new ReferenceDocument(FileVault.EQUIP_DOCUMENT);
            docToRetrieve = true;
        }
        /*
         * The manual path may name a file or just a directory. If it ends in a known
         * document extension the file name is stripped and only the directory is kept.
         */
        String makeModPath = normalisePath(i.getStringExtra("manualPath"));
        if (StringUtils.isBlank(makeModPath)) { //we know nothing about the directory or filename
            manualsFolder = new ReferenceManual(FileVault.MAKE_MODEL_MANUAL);
        } else {
            // Example: if pdf is a known extension, a manualPath of manuals/acme/x200.pdf reaches
            // this line as the directory manuals/acme.
            manualsFolder = new ReferenceManual(makeModPath, FileVault.MAKE_MODEL_MANUAL);
        }
        makeModelId = i.getIntExtra("MakeModelID", -1);
        serverMakeModelId = MakeModelLookup.getMakeModelId(makeModelId);
        make = StringUtils.defaultString(i.getStringExtra("Make"));
        model = StringUtils.defaultString(i.getStringExtra("Model"));
        title.setText(getString(R.string.equipmentDocuments, equip));
        // Starts the chain: equipment documents if any, then manuals, then sortAndShow.
        retrieveDocumentsFromWS();
    }

    @Override
    public void setDocumentListDefaults() {
        defaultRetrievedDocType = FileVault.EQUIP_DOCUMENT;
        manualsAdapter = new DocumentsListAdapter(this, R.layout.manualslistrow, new ArrayList<DocumentListItem>(), this);
        listView.setAdapter(manualsAdapter);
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
     * Adds the local and retrieved equipment documents to the list, then retrieves the manuals.
     *
     * @param event event returned from an EquipmentGetDocumentsTask
     */
    @Subscribe
    @Override
    public void processReceivedListEvent(DocumentListRetrievedEvent event) {
        // The cast requires the posted event to be the equipment subtype; any other
        // DocumentListRetrievedEvent would throw ClassCastException here.
        EquipDocumentListRetrievedEvent evt = (EquipDocumentListRetrievedEvent) event;
        // Local names seed the set, so a file that is both on disk and on the server is listed
        // once; server names are normalised first so that separator or dot-segment differences
        // don't produce duplicates.
        HashSet<String> documentSet = new HashSet<>(documentsFolder.getManualNames(equip));
        for (String s : evt.getItems()) {
            documentSet.add(FilenameUtils.normalize(s));
        }
        for (String item : documentSet) {
            allListItems.add(new DocumentListItem(item, FileVault.EQUIP_DOCUMENT, equip));
        }
        // Manuals are requested only after the documents are added, so both lists sit in
        // allListItems before sortAndShow runs.
        retrieveManualsFromWS();
    }

    @Override
    protected ReferenceManual getCurrentManual(DocumentListItem selectedDocument) {
        // Any type other than EQUIP_DOCUMENT falls back to the manuals folder, whereas
        // getReferenceItem throws for unexpected types.
        switch (selectedDocument.getItemType()) {
            case EQUIP_DOCUMENT:
                return documentsFolder.getReferenceItem(selectedDocument.itemName);
            default:
                return manualsFolder.getReferenceItem(selectedDocument.itemName);
        }
    }

    @Override
    protected void retrieveDocumentURLFromWS(DocumentListItem selectedDocument, ReferenceManual currentManual) {
        if (selectedDocument.isEquipDocument()) {
            retrieveEquipDocURLFromWS(currentManual);
        } else {
            retrieveManualURLFromWS(currentManual);
        }
    }

    @Override
    protected void retrieveDocumentsFromWS() {
        // Cleared once here only, because both the document callback and the manual callback
        // append to the same list.
        allListItems.clear();
        if (!docToRetrieve) {
            retrieveManualsFromWS();
            return;
        }
        Log.d(TAG, "Retrieving EquipDocuments from WS");
        // A NEW folder may not exist on disk yet; mkdirs creates any missing parent directories
        // and does nothing if they already exist.
        if (documentsFolder.getManualStatus() == ReferenceManual.ManualStatus.NEW) {
            File folder = new File(FileVault.EQUIP_DOCUMENT.getDocumentRoot(), documentsFolder.getFileDirectory());
            //ensure directory structure exists
            folder.mkdirs();
        }
        final EquipmentGetDocumentsTask getDocumentsTask = new EquipmentGetDocumentsTask(this);
        getDocumentsTask.disableDialog();
        getDocumentsTask.execute(nopartID);
    }


    private void retrieveEquipDocURLFromWS(ReferenceManual aManual) {
        Log.d(TAG, "Retrieving Equip doc URL from WS");
        final EquipmentGetDocumentTask getDocumentURLTask = new EquipmentGetDocumentTask(this, this);
        getDocumentURLTask.disableDialog();
        // The server equipment id and the stored file name together identify the document on the
        // server.
        getDocumentURLTask.execute(String.valueOf(nopartID), aManual.getFilename());
    }


    private void retrieveManualsFromWS() {
        Log.d(TAG, "Retrieving manuals from WS");
        if (manualsFolder.getManualStatus() == ReferenceManual.ManualStatus.NEW) {
            File folder = new File(FileVault.MAKE_MODEL_MANUAL.getDocumentRoot(), manualsFolder.getFileDirectory());
            //ensure directory structure exists
            folder.mkdirs();
        }
        final MakeModelGetManualsTask getManualsTask = new MakeModelGetManualsTask(this, this);
        getManualsTask.disableDialog();
        // A single-element array for the varargs execute; a null serverMakeModelId is passed
        // through unchanged.
        getManualsTask.execute(new Integer[]{serverMakeModelId});
    }

    private void retrieveManualURLFromWS(ReferenceManual aManual) {
        Log.d(TAG, "Retrieving URL from WS");
        final MakeModelGetManualTask getManualURLTask = new MakeModelGetManualTask(this, this);
        getManualURLTask.disableDialog();
        getManualURLTask.execute(String.valueOf(serverMakeModelId), aManual.getFilename());
    }

    @Override
    public void onManualListComplete(MakeModelGetManualsTask.GetManualsResult result) {
        // A server-reported path replaces the folder's directory, normalised the same way as the
        // intent extra, and is kept in wsPathReturned for performFinish.
        if (result.isManualPathSet()) {
            wsPathReturned = result.getManualPath();
            manualsFolder.setFileDirectory(normalisePath(wsPathReturned));
        }
        HashSet<String> manualSet = new HashSet<>(manualsFolder.getManualNames());
        manualSet.addAll(result.getManuals());
        for (String item : manualSet) {
            allListItems.add(new DocumentListItem(item, FileVault.MAKE_MODEL_MANUAL));
        }
        // The list is sorted and shown only here, after both document and manual items have been
        // appended.
        sortAndShow();
    }

    @Override
    protected void performFinish() {
        Intent data = new Intent();
        // The path goes back under the same manualPath key that onStart reads, so a later launch
        // can start from it.
        data.putExtra("manualPath", wsPathReturned);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onManualUrlReceived(String result) {
        Log.d(TAG, "URL received = " + result);
        // Records the relative URL on the selected item before FileManager.getFile downloads it.
        currentManual.setRemoteRelativeUrl(result);
        if (manualsFolder.getManualStatus() == ReferenceManual.ManualStatus.NEW) {
            File folder = new File(FileVault.MAKE_MODEL_MANUAL.getDocumentRoot(), manualsFolder.getFileDirectory());
            //ensure directory structure exists
            folder.mkdirs();
        }
        Log.d(TAG, "Initiating download of file ");
        FileManager.getFile(this, this.currentManual, this);
    }

    @Override
    protected ReferenceManual getReferenceItem(DocumentListItem selectedItem) {
        switch (selectedItem.getItemType()) {
            case EQUIP_DOCUMENT:
                return documentsFolder.getReferenceItem(selectedItem.itemName);
            case MAKE_MODEL_MANUAL:
                return manualsFolder.getReferenceItem(selectedItem.itemName);
            default:
                // Only the two document types are valid in this list; any other type is treated as
                // a programming error.
                throw new UnsupportedOperationException("Shouldn't be handling " + selectedItem.getItemType().name() + " here");
        }
    }

    /**
     * Only a known extension marks the last segment as a file name. A blank input gives an empty
     * string, and a path with no extension or an unknown one is kept whole; for example, docs/v1.2
     * stays unchanged when 2 is not a known extension.
     */
    private String normalisePath(String makeModPath) {
        if (StringUtils.isBlank(makeModPath)) { //we know nothing so just return
            return "";
        }
        String extension = FilenameUtils.getExtension(makeModPath);
        if (StringUtils.isBlank(extension)) { //assume path only
            return makeModPath;
        }
        if (!FileSystemUtils.FileExtension.isKnown(extension)) { //assume path only
            return makeModPath;
        }
        // defaultString turns a null result from FilenameUtils, which it gives for a path it
        // cannot parse, into an empty string; a bare known file name such as x200.pdf also yields
        // an empty string.
        return StringUtils.defaultString(FilenameUtils.getFullPathNoEndSeparator(makeModPath));
    }


}
