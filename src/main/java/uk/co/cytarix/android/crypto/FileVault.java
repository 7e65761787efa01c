/*
 * Lists the storage areas, each a named folder under the app's external files directory, and
 * resolves paths inside them. getDocumentRoot creates the area folder on every call. getFileRoot
 * and getFile then add a subpath that the area's path manager builds from the caller's arguments,
 * so that manager sets the order and types of those arguments.
 */
package uk.co.cytarix.android.crypto;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;

public enum FileVault {
	
	/**
	 * Each root is read from the application context once, when the enum is first used, so a
	 * context must already be available by then.
	 */
	EQUIP_DOCUMENT("MiderelEquipDocuments", ApplicationContext.getContext().getExternalFilesDir(null)), 
	JOBS_DOCUMENT("MiderelJobDocuments", ApplicationContext.getContext().getExternalFilesDir(null)),  
	MAKE_MODEL_MANUAL("MiderelManuals", ApplicationContext.getContext().getExternalFilesDir(null)),
	JOB_ATTACHMENT("MiderelJobAttachments", ApplicationContext.getContext().getExternalFilesDir(null), new JobAttachmentPathManager()),
	MESSAGE_ATTACHMENT("MiderelMessageAttachments", ApplicationContext.getContext().getExternalFilesDir(null), new MessageAttachmentPathManager()),
	LOGCAT("MiderelLogCats", ApplicationContext.getContext().getExternalFilesDir(null));
	
	private String docRoot;
	private File root;
	/**
	 * Set only for JOB_ATTACHMENT and MESSAGE_ATTACHMENT; it is null for the other areas.
	 */
	private FileVaultPathManager pathManager;
	
	private FileVault(String docRoot, File root) {
		this.docRoot = docRoot;
		this.root = root;
	}
	
	private FileVault(String docRoot, File root, FileVaultPathManager pathManager) {
		this.docRoot = docRoot;
		this.root = root;
		this.pathManager = pathManager;
	}
	
	public String getDocRoot() {
		return docRoot;
	}

	public File getDocumentRoot() {
		File file = new File(root, docRoot);
		file.mkdirs();
		return file;
	}
	
	public FileVaultPathManager getPathManager() {
		return pathManager;
	}
	
	/**
	 * Works only for areas built with a path manager, because for the others pathManager is null
	 * and this throws.
	 */
	public File getFileRoot(Object... args) {
		String parent = pathManager.getPath(args);
		return new File(getDocumentRoot(), parent);
	}
	
	/**
	 * Deletes the whole area folder and its contents, ignoring any failure.
	 */
	public void removeFileVault () {
		FileUtils.deleteQuietly(new File(root, docRoot));
	}
	
	/**
	 * Unlike removeFileVault, this throws IOException when the file is missing or cannot be
	 * deleted.
	 */
	static public void removeAll(File file) throws IOException {
		FileUtils.forceDelete(file);
	}
	
	public void removeAll(Object... args) throws IOException {		
		removeAll(getFileRoot(args));
	}
	
	public File getFile(final String filename, Object...args) {		
		return new File(getFileRoot(args), filename);
	}
}
