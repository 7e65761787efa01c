/*
 * Downloads inbox data as four string tables: messages, recipients, message attachments and
 * attachments. The AllMessages flag chooses whether every message is requested.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class MessageInboxGetWithoutAttachments extends MiderelWebMethod {

	private static final String SOAP_ACTION = "http://www.fieldservice.example/MobilePDA/MobileWebService/MessageInboxGetWithoutAttachments";
	private static final String METHOD_NAME = "MessageInboxGetWithoutAttachments";
	public static final String ALL_MESSAGES = "AllMessages";
	public static final String MESSAGES = "Messages";
	public static final String RECIPIENTS = "Recipients";
	public static final String MESSAGE_ATTACHMENTS = "MessageAttachments";
	public static final String ATTACHMENTS = "Attachments";
	public static final String SERVICE_NAME = MessageInboxGetWithoutAttachments.class
			.getName();

	public MessageInboxGetWithoutAttachments(boolean getAll) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		// The flag goes first; the four data keys that follow are sent as empty-string
		// placeholders.
		addProperty(ALL_MESSAGES, getAll);
		addProperty(MESSAGES);
		addProperty(RECIPIENTS);
		addProperty(MESSAGE_ATTACHMENTS);
		addProperty(ATTACHMENTS);
	}
	
	public static MiderelWebResponse getInboxMessages(boolean getAll) throws MiderelRemoteDataException {
		// Only getAll goes into the array, matching the one-parameter constructor. Each of the
		// four keys is then read back in this order and kept as a table only when its result is
		// non-null.
		return getRemoteData(SERVICE_NAME, new Object[] {getAll}, MESSAGES, RECIPIENTS, MESSAGE_ATTACHMENTS, ATTACHMENTS);
	}

}
