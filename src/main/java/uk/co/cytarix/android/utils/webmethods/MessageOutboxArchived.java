/*
 * Submits a serialised set of messages to MessageOutboxArchived and returns the server's result
 * string.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class MessageOutboxArchived extends MiderelWebMethod {

	private static final String SOAP_ACTION = "http://www.fieldservice.example/MobilePDA/MobileWebService/MessageOutboxArchived";
	private static final String METHOD_NAME = "MessageOutboxArchived";
	public static final String RESPONSE_KEY = METHOD_NAME + "Result";
	public static final String MESSAGES = "Messages";
	public static final String SERVICE_NAME = MessageOutboxArchived.class
			.getName();

	/**
	 * The one-element array in go is matched to this single parameter, so adding a parameter here
	 * needs the same change there. The value is sent as Messages, after the base fields.
	 */
	public MessageOutboxArchived(String messages) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty(MESSAGES, messages);
	}

	/**
	 * Clean status gives the server's result string; anything else gives FAILED ("false"). Errors
	 * during the call are rethrown as MiderelRemoteDataException.
	 */
	public static String go(String messages) throws MiderelRemoteDataException {
		MiderelWebResponse result = MiderelWebMethod.sendRemoteData(
				SERVICE_NAME, new Object[] { messages }, RESPONSE_KEY);
		return result.serverStatus.isServerClean() ? result
				.getStringProperty(RESPONSE_KEY) : FAILED;
	}
}
