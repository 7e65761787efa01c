/*
 * Sends a serialised set of messages to MessageInboxArchived and hands back the server's result
 * string.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class MessageInboxArchived extends MiderelWebMethod {

	private static final String SOAP_ACTION = "http://www.fieldservice.example/MobilePDA/MobileWebService/MessageInboxArchived";
	private static final String METHOD_NAME = "MessageInboxArchived";
	public static final String RESPONSE_KEY = METHOD_NAME + "Result";
	public static final String MESSAGES = "Messages";
	public static final String SERVICE_NAME = MessageInboxArchived.class
			.getName();

	/**
	 * This single parameter is the only argument go forwards, so it must stay in step with the
	 * one-element array there. The value is sent under Messages, after the base fields.
	 */
	public MessageInboxArchived(String messages) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty(MESSAGES, messages);
	}

	/**
	 * Returns the server's result string when the status is clean, otherwise FAILED, the string
	 * "false". Call failures arrive as MiderelRemoteDataException instead.
	 */
	public static String go(String messages) throws MiderelRemoteDataException {
		MiderelWebResponse result = MiderelWebMethod.sendRemoteData(
				SERVICE_NAME, new Object[] { messages }, RESPONSE_KEY);
		return result.serverStatus.isServerClean() ? result
				.getStringProperty(RESPONSE_KEY) : FAILED;
	}
}
