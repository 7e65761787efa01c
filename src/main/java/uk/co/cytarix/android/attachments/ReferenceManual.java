package uk.co.cytarix.android.attachments;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

import uk.co.cytarix.android.crypto.FileVault;
import uk.co.cytarix.android.enums.FileType;
import uk.co.cytarix.android.utils.valueobjects.AppVariables;

/**
 * This is a reference manual, this can be either the manual itself or folder containing the manual(s).
 *
 */
public class ReferenceManual implements RemoteFile {

    protected FileManager fileManager;

    protected String remoteRelativeUrl;
    protected String fileName;
    protected String fileDirectory;

    protected FileVault docType;

    public ReferenceManual(FileVault docType) {
        this.docType = docType;
    }

    /**
     * Specify the folder to search.
     * @param folder - top-level folder to store documents.
     * @param docType - type of document (used for finding the correct SD Card folder).
     */
    public ReferenceManual(String folder, FileVault docType) {
        this("", folder, docType );
    }

    /**
     *
     * @param manual - the prefix for the manual in the folder (used to find all documents related to this manual)
     * @param folder - top-level folder to store documents.
     * @param docType - type of document (used for finding the correct SD Card folder).
     */
    public ReferenceManual(String manual, String folder, FileVault docType) {
        this.fileName = manual;
        // Separators are converted to the platform form so paths built from server values resolve
        // locally.
        this.fileDirectory = FilenameUtils.separatorsToSystem(folder);
        this.docType = docType;
    }


    public void setFileDirectory(String folder) {
        this.fileDirectory = FilenameUtils.separatorsToSystem(folder);
    }

    /**
     * Does the file exist?
     * Returns false if no directory has been set.
     * @return existence status.
     */
    public boolean exists() {
        // A null directory means the manual is not configured.
        if (fileDirectory == null) return false;

        return getFile().exists();
    }


    /**
     * Returns a dummy manual item. Useful for checking existence queries without having to worry
     * about file path prefixes etc.
     */
    public ReferenceManual getReferenceItem(String aManual) {
        return  new ReferenceManual(aManual, fileDirectory, docType);
    }

    /**
     * Return the file size of either the local file or the remote file.
     * @return size in bytes.
     */
    @Override
    public long getFileSize() {
        // Gives the local length if the file is stored. Otherwise it opens a connection for
        // Content-Length, which is -1 when the server sends none.
        return exists() ? getFile().length() : getRemoteFileSize();
    }

    @Override
    public FileType getFileType() {
        return FileType.getFileType(fileName);
    }


    private long getRemoteFileSize() {
        URL url = null;
        try {
            url = new URL(getUrl());
            return url.openConnection().getContentLength();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Bad URL specified :" + url.toExternalForm());
        } catch (IOException e) {
            // Any I/O failure is reported as size 0.
            return 0;
        }
    }


    /**
     * Return a list of the names of all the manuals (i.e. do not include the container folders)
     * @return sorted list of manual names
     */
    public ArrayList<String> getManualNames() {

        ArrayList<String> result = new ArrayList<>();

        if( getManualStatus().isFolder ) {
            // Not recursive. Subfolders are skipped, not searched.
            for (File manual : getFile().listFiles()) {
                if( !manual.isDirectory() )
                    result.add(manual.getName());
            }
        }
        Collections.sort(result);
        return result;
    }


    /**
     * Get the name of the manual associated with the current filter.
     * @return manual name.
     */
    @Override
    public String getFilename() {
        return this.fileName;
    }



    /**
     * Return the the fileDirectory so that it can be stored in the asset.
     * @return file directory
     */
    @Override
    public String getFileDirectory() {
        return this.fileDirectory;
    }




    @Override
    public String getUrl() {
        // setRemoteRelativeUrl must be called first. Encoding is left to AppVariables.
        URL url = AppVariables.getInstance().getEncodedURL(remoteRelativeUrl);
        return url.toExternalForm();
    }

    /**
     * Always return false, this forces the request to be made to the remote server.
     * @return true if the file exists locally.
     */
    @Override
    public boolean isDownloaded() {
        // FileDownloadTask therefore always fetches a fresh copy of a manual.
        return false;
    }

    @Override
    public File getFile() {
        return getFileManager().getFile();
    }

    /**
     * Has the file got enough space to be written?
     * @return whether file can be downloaded.
     */
    @Override
    public boolean canWriteFile() {
        return getFileManager().canWriteFile();
    }

    @Override
    public String getFileGUID() {
        // Manuals have no GUID. This text only shows up in download log messages.
        return "Ref. Manual - no GUID";
    }

    /**
     * Get the FileManager associated with this remote file represented by the GUID
     * @return
     */
    @Override
    public FileManager getFileManager() {
        // Created lazily, one per instance, from this object, so the vault path comes from this
        // manual's own fields.
        if(fileManager == null)
            this.fileManager = new FileManager(this);

        return fileManager;
    }


    public void deleteFile(){
        getFileManager().getFile().delete();
    }


    public void setRemoteRelativeUrl(String relativeUrl) {
        this.remoteRelativeUrl = relativeUrl;
    }

    @Override
    public File getVaultRoot() {
        return docType.getDocumentRoot();
    }

    /**
     * The checks run in order: unset, then missing, then folder, then single file.
     */
    public ManualStatus getManualStatus( ) {

        if( fileDirectory == null ) {
            return  ManualStatus.UNSET;
        }

        File file = getFile();

        if( !file.exists() ) {
            return  ManualStatus.NEW;
        }

        if( file.isDirectory()) {
            if( !exists() ) {
                return  ManualStatus.EMPTY_FOLDER;
            }

            // Distinguish folders holding one entry from those holding several.
            if (file.isDirectory()) {
                // Subfolders count as entries too. Zero or one entry gives FOLDER_WITH_ONE_MANUAL.
                return file.listFiles().length > 1 ? ManualStatus.FOLDER_WITH_ONEPLUS_MANUALS :  ManualStatus.FOLDER_WITH_ONE_MANUAL ;
            }
        }

        return  ManualStatus.SINGLE_FILE;
    }

    /**
     * Possible status
     */
    public enum ManualStatus {
        NEW(false),
        SINGLE_FILE(false),
        EMPTY_FOLDER(true),
        FOLDER_WITH_ONE_MANUAL(true),
        FOLDER_WITH_ONEPLUS_MANUALS(true),
        /**
         * UNSET counts as a folder and NEW does not.
         */
        UNSET(true);

        public boolean isFolder;

        ManualStatus(boolean isFolder) {
            this.isFolder = isFolder;
        }
    };

}
