/*
 * Uploads one piece of a message attachment, identified by message GUID, file name and offset, and
 * reports as a boolean whether the server accepted it.
 */
package uk.co.cytarix.android.utils.webmethods;

import org.apache.commons.lang3.BooleanUtils;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class MessageOutboxUploadAttachment extends MiderelWebMethod {

	private static final String SOAP_ACTION = "http://www.fieldservice.example/MobilePDA/MobileWebService/MessageOutboxUploadAttachment";
	private static final String METHOD_NAME = "MessageOutboxUploadAttachment";
	public static final String UPLOAD_RESULT = METHOD_NAME + "Result";
	public static final String SERVICE_NAME = MessageOutboxUploadAttachment.class
			.getName();
	public static final String FILE_NAME = "Filename";
	public static final String ATTACHMENT = "Attachment";
	public static final String OFFSET = "AttachmentOffset";
	public static final int MAX_FILE_SEGMENT_SIZE = 50000;

	public MessageOutboxUploadAttachment(String messageGUID, String filename,
			String attachment, int offset) {
		// Properties follow the base fields as MessageGUID, Filename, Attachment,
		// AttachmentOffset. uploadFile's array keeps this same parameter order, with offset
		// autoboxed to Integer.
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty("MessageGUID", messageGUID);
		addProperty(FILE_NAME, filename);
		addProperty(ATTACHMENT, attachment);
		addProperty(OFFSET, offset);
	}

	public static boolean uploadFile(String messageGUID, String filename,
			String attachment, int offset) throws MiderelRemoteDataException {
		MiderelWebResponse result = MiderelWebMethod.sendRemoteData(
				SERVICE_NAME, new Object[] { messageGUID, filename, attachment,
						offset }, UPLOAD_RESULT);
		// BooleanUtils.toBooleanObject maps words such as "true" or "yes", in any case, to TRUE,
		// "false" or "no" to FALSE, and unmatched input such as "" or null to null.
		// Boolean.TRUE.equals then turns null into false, so "True" gives true and "" gives false.
		// A status that is not clean also gives false.
		return result.serverStatus.isServerClean() ? Boolean.TRUE.equals(BooleanUtils
				.toBooleanObject(result.getStringProperty(UPLOAD_RESULT)))
				: false;
	}
}
