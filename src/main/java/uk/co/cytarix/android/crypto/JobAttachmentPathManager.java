/*
 * Places job attachments under jobId/sessionId. The same directory comes from either a bean or the
 * two arguments passed to getPath.
 */
package uk.co.cytarix.android.crypto;

import org.apache.commons.io.FilenameUtils;

import uk.co.cytarix.android.activities.jobs.attachments.SessionAttachmentBean;

/**
 * PathManager to generate file paths based upon a session relationship
 * 
 */
public class JobAttachmentPathManager implements FileVaultPathManager<SessionAttachmentBean> {

	@Override
	public String getFileDirectory(SessionAttachmentBean bean) {
		return FilenameUtils.concat(bean.getJobId().toString(), bean.getSessionId().toString());
	}
	@Override
	public String getPath(Object...args) {
		// Expects at least two arguments, job then session, e.g. 12 and 7 give 12/7 with the
		// system separator; with fewer arguments this throws an array index exception.
		final String job = args[0].toString();
		final String session = args[1].toString();
		return FilenameUtils.concat(job, session);
	}

}
