package uk.co.cytarix.android.utils.webmethods;

import android.util.Log;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.ChangePasswordWSResult;

/**
 * Change password web method.
 * 
 */
public class ChangePassword extends MiderelWebMethod {

	public static final String	SERVICE_NAME			= ChangePassword.class.getName();

	public static final String	CHANGE_PASSWORD_RESULT	= "ChangePasswordResult";
	private static final String	METHOD_NAME				= "ChangePassword";
	private static final String	SOAP_ACTION				= "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/ChangePassword";

	private static final String	TAG						= ChangePassword.class.getSimpleName();

	public ChangePassword(String pUserName, String pOldPassword, String pNewPassword) {
		// The user name and both passwords go to the parent constructor, and executeWebMethod also
		// sends them as call parameters.
		super(METHOD_NAME, SOAP_ACTION, 0, "", pUserName, pOldPassword, pNewPassword);

		// ChangePasswordResult is declared as an int property, alongside ReturnMessage.
		addProperty(CHANGE_PASSWORD_RESULT, 0);
		addProperty("ReturnMessage");

	}

	/**
	 * Perform the necessary steps to execute the web method and build up a web
	 * method result object.
	 * 
	 * @param pUser
	 *            String user name
	 * @param pOldPassword
	 *            old password
	 * @param pNewPassword
	 *            new password
	 * @return ChangePasswordWSResult object
	 */
	public static ChangePasswordWSResult executeWebMethod(String pUser, String pOldPassword, String pNewPassword)
			throws MiderelRemoteDataException {

		MiderelWebResponse wsResponse = getRemoteProperties(SERVICE_NAME, new Object[] { pUser, pOldPassword, pNewPassword },
				CHANGE_PASSWORD_RESULT, "ReturnMessage");

		ChangePasswordWSResult webMethodResult = new ChangePasswordWSResult();

		// An unclean server status leaves the result unset instead of throwing, so callers must
		// check it.
		if (wsResponse.serverStatus.isServerClean()) {
			webMethodResult.setResult(wsResponse, CHANGE_PASSWORD_RESULT);
		}

		
		// Only the server message is logged, never the passwords.
		Log.d(TAG, "Change Password Result : " + webMethodResult.getMessage());
		return webMethodResult;
	}

}
