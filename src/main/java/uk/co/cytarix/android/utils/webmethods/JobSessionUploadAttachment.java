/*
 * Uploads one piece of a file attached to a job session. uploadFile sends the job id, session id,
 * file name, attachment text and offset, and reports success as a boolean read from the result
 * property.
 */
package uk.co.cytarix.android.utils.webmethods;

import org.apache.commons.lang3.BooleanUtils;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class JobSessionUploadAttachment extends MiderelWebMethod {

	private static final String METHOD_NAME = "JobSessionUploadAttachment";
	private static final String SOAP_ACTION = "http://service.example/PDA/WebService/JobSessionUploadAttachment";
	public static final String UPLOAD_RESULT = METHOD_NAME + "Result";
	/**
	 * The segment size limit of 50000 is published for callers; nothing in this class checks
	 * attachment length against it.
	 */
	public static final int MAX_FILE_SEGMENT_SIZE = 50000;

	public static final String SERVICE_NAME = JobSessionUploadAttachment.class.getName();

	public static final String FILE_NAME = "Filename";
	public static final String OFFSET = "AttachmentOffset";
	public static final String ATTACHMENT = "Attachment";

	/**
	 * The attachment is sent together with its offset, so a file can be delivered as several
	 * calls, each carrying the offset of its piece.
	 */
	public JobSessionUploadAttachment(Integer jobID, Integer sessionID, String filename, String attachment, int offset) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty("JobID", jobID);
		addProperty("SessionID", sessionID);
		addProperty(FILE_NAME, filename);
		addProperty(ATTACHMENT, attachment);
		addProperty(OFFSET, offset);
	}

	public static boolean uploadFile(Integer jobID, Integer sessionID, String filename, String attachment, int offset) throws MiderelRemoteDataException {
		boolean result = false;
		// The argument order matches the constructor parameters (jobID, sessionID, filename,
		// attachment, offset).
		MiderelWebResponse resp = sendRemoteData(SERVICE_NAME, new Object[] { jobID, sessionID, filename, attachment, offset }, UPLOAD_RESULT);
		// An unclean status returns false without reading the result. Otherwise
		// BooleanUtils.toBoolean accepts text such as "true" or "yes" and returns false for null
		// or unrecognised text.
		if (resp.serverStatus.isServerClean())
			result = BooleanUtils.toBoolean(resp.getStringProperty(UPLOAD_RESULT));
		return result;
	}
}
