/*
 * Extends ReferenceManual to list and delete documents nested at any depth under the manual's
 * folder, filtered by a prefix directory below the vault root. Both getManualNames and
 * removeManuals walk getFile() recursively, but only when getManualStatus reports a folder status.
 * Each file is tested with FilenameUtils.directoryContains against the vault root joined with the
 * prefix. The returned names are paths relative to the vault root, and cleanUpJobDocs removes a
 * job's whole document folder.
 */
package uk.co.cytarix.android.attachments;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.crypto.FileVault;

/**
 * Same as a normal ReferenceManual but extables the container
 */
public class ReferenceDocument extends ReferenceManual {

    private static final String TAG = ReferenceDocument.class.getName();



    public ReferenceDocument(FileVault docType) {
        super(docType);
    }


    public ReferenceDocument(String folder, FileVault docType) {
        // Uses an empty manual name, as the parent's two-argument constructor does.
        this("", folder, docType );
    }

    public ReferenceDocument(String manual, String folder, FileVault docType) {
        super(manual, folder, docType);

    }

    /**
     * Does the file exist?
     * @return existence status.
     */
    @Override
    public boolean exists() {
        // Tests the file directly, without the parent's null-directory check.
        return getFile().exists();
    }


    /**
     * Return a list of the names of all the manuals associated with supplied prefix.
     * @return sorted list of manual names
     */
    public ArrayList<String> getManualNames(String prefix) {

        // The trailing separator lets removeStart produce relative names, e.g. root /v/docs/ and
        // file /v/docs/A/x.pdf give "A/x.pdf". It also makes the comparison below match
        // getFullPath output, which ends in a separator.
        final String rootPath = getVaultRoot().getAbsolutePath() + File.separator;
        ArrayList<String> result = new ArrayList<>();

        getFile();

        File docRootPath = new File(rootPath, prefix);

        // The NEW and SINGLE_FILE statuses skip the walk and return an empty list.
        if( getManualStatus().isFolder ) {
            // FileFileFilter.FILE with TrueFileFilter descends into every subdirectory but returns
            // only files.
            Collection<File> manuals = FileUtils.listFiles(getFile(), FileFileFilter.FILE, TrueFileFilter.INSTANCE);
            for (File manual : manuals) {
                // Skips files lying directly in the vault root.
                if (!manual.isDirectory() && !FilenameUtils.getFullPath(manual.getAbsolutePath()).equals(rootPath)) {
                    try {
                        if (FilenameUtils.directoryContains(docRootPath.getPath(), manual.getPath())) {
                            Log.d(TAG, "adjusted name = " + StringUtils.removeStart(manual.getAbsolutePath(), rootPath));
                            result.add(StringUtils.removeStart(manual.getAbsolutePath(), rootPath));
                        } else {
                            Log.d(TAG, "manual path = " + manual.getPath() + " not part of " + prefix + " documents");
                        }
                    }
                    catch (IOException io) {
                        Log.i(TAG, "Checking file " + manual.getPath() + " gave following IO Exception" , io);
                    }
                }
            }
        }
        // Sorts the relative paths as plain strings.
        Collections.sort(result);
        return result;
    }

    /**
     * Remove all of the manuals associated with supplied prefix.
     */
    public void removeManuals(String prefix) {
        final String rootPath = getVaultRoot().getAbsolutePath() + File.separator;

        // An empty prefix makes this the vault root itself.
        File docRootPath = new File(rootPath, prefix);

        if( getManualStatus().isFolder ) {
            Collection<File> manuals = FileUtils.listFiles(getFile(), FileFileFilter.FILE, TrueFileFilter.INSTANCE);
            for (File manual : manuals) {
                try {
                    if (FilenameUtils.directoryContains(docRootPath.getPath(), manual.getPath())) {
                        Log.d(TAG, "manual path = " + manual.getPath() + " part of " + prefix + " documents - to be removed");
                        // deleteQuietly reports no failure, so a file that cannot be deleted stays
                        // in place silently.
                        FileUtils.deleteQuietly(manual);
                    }
                } catch (IOException io) {
                    Log.i(TAG, "Checking file for removal " + manual.getPath() + " gave following IO Exception", io);
                }
            }
            // Then deletes the prefix directory itself, recursively, along with anything left in
            // it.
            FileUtils.deleteQuietly(docRootPath);
        }
    }



    /**
     * Returns a dummy manual item. Useful for checking existence queries without having to worry
     * about file path prefixes etc.
     */
    @Override
    public ReferenceDocument getReferenceItem(String aManual) {
        // Returns the subclass so the overridden exists and listing methods apply to the item.
        return  new ReferenceDocument(aManual, fileDirectory, docType);
    }

    /**
     * Cleans up the documents generated by a job.
     * @param job to clean up
     */
    public static void cleanUpJobDocs(String job) {
        // The job string is used as the folder, and the whole folder is deleted recursively.
        ReferenceDocument jobDocFolder = new ReferenceDocument(job, FileVault.JOBS_DOCUMENT);
        FileUtils.deleteQuietly(jobDocFolder.getFile());
    }
}
