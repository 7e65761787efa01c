package uk.co.cytarix.android.attachments;

import uk.co.cytarix.android.crypto.EncryptedFile;

/**
 * A downloadable file that is also an EncryptedFile, so the vault can work out where to store it.
 */
public interface RemoteFile extends EncryptedFile {

    /**
     * @return the globally unique identifier.
     */
     String getFileGUID();
    /**
     * @return the full URL of the remote file
     */
     String getUrl();

    /**
     * Note: should never return true as all uses of this object want to reface the file before download.
     * @return true if the file has been downloaded (saved).
     */
     boolean isDownloaded();

}
