/*
 * Passes a serialised set of messages to MessageInboxReceived and returns what the server answers.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class MessageInboxReceived extends MiderelWebMethod {

	private static final String SOAP_ACTION = "http://www.fieldservice.example/MobilePDA/MobileWebService/MessageInboxReceived";
	private static final String METHOD_NAME = "MessageInboxReceived";
	public static final String RESPONSE_KEY = METHOD_NAME + "Result";
	public static final String MESSAGES = "Messages";
	public static final String SERVICE_NAME = MessageInboxReceived.class
			.getName();

	/**
	 * go builds its argument array from this single parameter alone, so the two must change
	 * together. The messages value follows the base fields under the Messages key.
	 */
	public MessageInboxReceived(String messages) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty(MESSAGES, messages);
	}

	/**
	 * Returns the result string when the server status is clean, else FAILED, which is "false".
	 * Call failures come out as MiderelRemoteDataException.
	 */
	public static String go(String messages) throws MiderelRemoteDataException {
		MiderelWebResponse result = MiderelWebMethod.sendRemoteData(
				SERVICE_NAME, new Object[] { messages }, RESPONSE_KEY);
		return result.serverStatus.isServerClean() ? result
				.getStringProperty(RESPONSE_KEY) : FAILED;
	}
}
