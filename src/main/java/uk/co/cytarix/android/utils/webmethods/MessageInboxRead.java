/*
 * Posts a serialised set of messages to MessageInboxRead and returns the server's reply string.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class MessageInboxRead extends MiderelWebMethod {

	private static final String SOAP_ACTION = "http://www.fieldservice.example/MobilePDA/MobileWebService/MessageInboxRead";
	private static final String METHOD_NAME = "MessageInboxRead";
	public static final String RESPONSE_KEY = METHOD_NAME + "Result";
	public static final String MESSAGES = "Messages";
	public static final String SERVICE_NAME = MessageInboxRead.class
			.getName();

	/**
	 * The one messages argument is all that go passes on, so the array in go must keep matching
	 * this signature. It is added as Messages, after the base fields.
	 */
	public MessageInboxRead(String messages) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty(MESSAGES, messages);
	}

	/**
	 * Gives the server's result string on a clean status and FAILED ("false") otherwise.
	 * Exceptions during the call surface as MiderelRemoteDataException.
	 */
	public static String go(String messages) throws MiderelRemoteDataException {
		MiderelWebResponse result = MiderelWebMethod.sendRemoteData(
				SERVICE_NAME, new Object[] { messages }, RESPONSE_KEY);
		return result.serverStatus.isServerClean() ? result
				.getStringProperty(RESPONSE_KEY) : FAILED;
	}
}
