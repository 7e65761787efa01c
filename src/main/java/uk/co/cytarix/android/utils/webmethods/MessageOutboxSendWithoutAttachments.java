/*
 * Uploads messages, their recipients and attachment records as three serialised tables in one
 * call. It returns the server's result string, or FAILED ("false") when the server status is not
 * clean.
 */
package uk.co.cytarix.android.utils.webmethods;

import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.utils.data.DataTable2;

public class MessageOutboxSendWithoutAttachments extends MiderelWebMethod {

	private static final String SOAP_ACTION = "http://www.fieldservice.example/MobilePDA/MobileWebService/MessageOutboxSendWithoutAttachments";
	private static final String METHOD_NAME = "MessageOutboxSendWithoutAttachments";
	public static final String RESPONSE_KEY = METHOD_NAME + "Result";
	public static final String MESSAGES = "Messages";
	public static final String RECIPIENTS = "Recipients";
	public static final String ATTACHMENTS = "Attachments";
	public static final String SERVICE_NAME = MessageOutboxSendWithoutAttachments.class
			.getName();

	public MessageOutboxSendWithoutAttachments(String messages,
			String recipients, String attachments) {
		// NumberUtils.INTEGER_ZERO is an Integer, which unboxes to the int 0 the base constructor
		// takes.
		super(METHOD_NAME, SOAP_ACTION, NumberUtils.INTEGER_ZERO, "");
		addProperty(MESSAGES, messages);
		addProperty(RECIPIENTS, recipients);
		addProperty(ATTACHMENTS, attachments);
	}

	public static String sendMessages(DataTable2 messages,
			DataTable2 recipients, DataTable2 attachments) throws MiderelRemoteDataException {
		// Each table is serialised before the call, in the constructor's order: messages,
		// recipients, attachments. All three must be non-null, because a null table throws
		// NullPointerException here, outside sendRemoteData, so it is not wrapped as
		// MiderelRemoteDataException.
		MiderelWebResponse result = MiderelWebMethod.sendRemoteData(
				SERVICE_NAME, new Object[] { messages.getSerialisedTable(),
						recipients.getSerialisedTable(),
						attachments.getSerialisedTable() }, RESPONSE_KEY);
		return result.serverStatus.isServerClean() ? result
				.getStringProperty(RESPONSE_KEY) : FAILED;
	}
}
