/*
 * Uses an attachment's GUID, stripped of surrounding braces, as its directory name, whether the
 * GUID comes from a bean or is passed directly to getPath.
 */
package uk.co.cytarix.android.crypto;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.tablebeans.messages.MessageAttachmentFileBean;

/**
 * Implementation of path manager which uses the GUID as a directory name.
 * <p>
 * Strips bracket characters from the string identifier.
 * 
 */
public class MessageAttachmentPathManager implements FileVaultPathManager<MessageAttachmentFileBean> {
	@Override
	public String getFileDirectory(MessageAttachmentFileBean file) {		
		return getPath(file.getFileGUID());		
	}

	@Override
	public String getPath(final Object...args) {
		// The first argument must be a String, or the cast throws.
		String guid = (String)args[0];
		// substringBetween takes the text between the first { and the next }, e.g. {AB-1} gives
		// AB-1; without braces it returns null, and the raw GUID is used instead.
		return ObjectUtils.firstNonNull(StringUtils.substringBetween(guid, "{", "}"), guid);
	}
}
