/*
 * Fetches the outbox messages and returns the server's result string, or FAILED ("false") when the
 * status is not clean; only the base request fields are sent.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class MessageOutboxGet extends MiderelWebMethod {

	private static final String SOAP_ACTION = "http://www.fieldservice.example/MobilePDA/MobileWebService/MessageOutboxGet";
	private static final String METHOD_NAME = "MessageOutboxGet";
	public static final String RESPONSE_KEY = METHOD_NAME + "Result";
	public static final String SERVICE_NAME = MessageOutboxGet.class.getName();

	public MessageOutboxGet() {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
	}

	public static String getOutboxMessages() throws MiderelRemoteDataException {
		// The empty array matches the no-argument constructor. Any failure inside the call reaches
		// the caller as MiderelRemoteDataException.
		MiderelWebResponse result = MiderelWebMethod.sendRemoteData(
				SERVICE_NAME, new Object[] {}, RESPONSE_KEY);
		return result.serverStatus.isServerClean() ? result
				.getStringProperty(RESPONSE_KEY) : FAILED;
	}
}
