/*
 * Describes an entity kept in the encrypted store; FileVaultManager.getFile joins its vault root,
 * directory and filename into the stored path.
 */
package uk.co.cytarix.android.crypto;

import java.io.File;

import uk.co.cytarix.android.attachments.FileManager;
import uk.co.cytarix.android.enums.FileType;

/**
 * Interface to define properties of entity stored in encrypted data store
 *
 */
public interface EncryptedFile {

	public File getFile();
	public long getFileSize();
	public String getFilename();
	public String getFileDirectory();
	public FileManager getFileManager();
	public File getVaultRoot();
	public FileType getFileType();
	public boolean canWriteFile();
}
