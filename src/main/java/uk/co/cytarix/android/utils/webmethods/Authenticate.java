package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.enums.AuthenticateResults;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

/**
 * Authenticate web method, retrieves user details for use in authenticating the
 * user for log in.
 * 
 */
public class Authenticate extends MiderelWebMethod {
	
	public static final String	SERVICE_NAME			= Authenticate.class.getName();

	public static final String	AUTHENTICATE_RESULT		= "AuthenticateResult";
	private static final String	METHOD_NAME				= "Authenticate";
	private static final String	SOAP_ACTION				= "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/Authenticate";

	/**
	 * Constructor for Authenticate method.
	 * @param pUserName String
	 * @param pPassword String
	 */
	public Authenticate(String pUserName, String pPassword) {
		// The user name and password go to the parent constructor, and authenticateUser also sends
		// them as call parameters.
		super(METHOD_NAME, SOAP_ACTION, 0, "", pUserName, pPassword);
		// AuthenticateResult is declared as an int, matching the getIntProperty read below.
		addProperty(AUTHENTICATE_RESULT, 0);
		addProperty("ReturnMessage");

	}

	/**
	 * Call the authenticate web method
	 * 
	 * @return {@link AuthenticateResults}.
	 */
	public static AuthenticateResults authenticateUser(String pUserID, String pPassword) {
		try {
			MiderelWebResponse wsResponse = getRemoteProperties(SERVICE_NAME, new Object[] { pUserID, pPassword }, AUTHENTICATE_RESULT,
					"ReturnMessage");
			if (wsResponse.serverStatus.isServerClean()) {
				// The return value of this call is not used.
				AuthenticateResults.getReturnMessage(wsResponse);
				return AuthenticateResults.getResult(wsResponse.getIntProperty(AUTHENTICATE_RESULT));
			}

			// A timeout maps to SERVER_UNAVAILABLE, and every other unclean status maps to FAILED.
			if (wsResponse.serverStatus.timeoutOccurred()) {
				return AuthenticateResults.SERVER_UNAVAILABLE;
			} else {
				return AuthenticateResults.FAILED;
			}
		} catch (MiderelRemoteDataException pre) {
			// Remote exceptions are not rethrown. The message of their cause selects the result.
			return AuthenticateResults.forMessage(pre.getCause().getMessage());
		}
	}
	
}
