/*
 * Maps an entity, or raw arguments, to the relative subdirectory used inside a FileVault area;
 * getPath backs FileVault.getFileRoot.
 */
package uk.co.cytarix.android.crypto;

/**
 * Interface to define behaviour of actual directory paths used to store files.
 * A constant path does not allow for arbitrary data storage.
 */
public interface FileVaultPathManager <F extends EncryptedFile> {
	public String getFileDirectory(F file);
	public String getPath(Object...args);

}
