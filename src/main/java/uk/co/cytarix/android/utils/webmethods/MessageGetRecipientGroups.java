/*
 * Requests the recipient groups and returns the reply as a string table stored under RESULT; only
 * the base request fields are sent.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class MessageGetRecipientGroups extends MiderelWebMethod {

	private static final String SOAP_ACTION = "http://www.fieldservice.example/MobilePDA/MobileWebService/MessageGetRecipientGroups";
	private static final String METHOD_NAME = "MessageGetRecipientGroups";
	public static final String RESULT = METHOD_NAME + "Result";
	public static final String SERVICE_NAME = MessageGetRecipientGroups.class
			.getName();

	public MessageGetRecipientGroups() {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty(RESULT);
	}
	
	public static MiderelWebResponse getRecipientGroups() throws MiderelRemoteDataException {
		// The empty array matches the no-argument constructor. RESULT is passed as a request, not
		// as a response key, so it is stored through addTable, and only when the server's value is
		// non-null.
		return getRemoteData(SERVICE_NAME, new Object[]{}, MessageGetRecipientGroups.RESULT);
	}

}
