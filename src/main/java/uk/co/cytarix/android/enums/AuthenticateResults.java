package uk.co.cytarix.android.enums;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;

/**
 * Each result pairs a server code with an index into the loginMessages array. The indexes run up
 * to 14, so the array needs at least 15 entries.
 */
public enum AuthenticateResults
{
	FAILED(0, 0, false),
	USER_VALID(1, 1, true)
			{
				// A valid user may always log in, whatever flag is passed.
				public boolean allowLogin(boolean result)
				{
					return true;
				}
			},
	USER_INVALID(2, 2, false),
	USER_DISABLED(3, 3, false),
	DEVICE_INVALID(4, 4, false),
	APPLICATION_INVALID(5, 5, false),
	COMPANY_INVALID(6, 6, false),
	ACCOUNT_LOCKED(7, 12, false),
	PASSWORD_EXPIRED(8, 13, false),
	PASSWORD_SUB_STANDARDS(9, 14, false),
	SERVER_ACCESS_DENIED(100, 7, false),
	SERVER_UNAVAILABLE(200, 8, true),
	SERVER_MAINTENANCE(300, 9, true),
	SERVER_UPGRADE(350, 10, true),
	SERVER_ERROR(400, 11, true);
	private final int code;
	private final int message;
	private boolean allowLogin;
	/**
	 * Shared by every constant. The last static getReturnMessage call decides what any instance's
	 * getReturnMessage returns.
	 */
	private static String returnMessage = "";

	AuthenticateResults(int code, int message, boolean allowLogin)
	{
		this.code = code;
		this.message = message;
		this.allowLogin = allowLogin;
	}

	/**
	 * @return the code
	 */
	public int getCode()
	{
		return code;
	}
	/**
	 * Gets the password strength message for the last stored return message index.
	 * @return the password strength message.
	 */
	public String getReturnMessage()
	{
		// Throws NumberFormatException unless the stored message is numeric, and the value must
		// index passwordStrengthMessages.
		int index = Integer.parseInt(returnMessage);
		return ApplicationContext.getContext().getResources().getStringArray(R.array.passwordStrengthMessages)[index];
	}

	/**
	 * Gets the message.
	 * @return the message
	 */
	public String getMessage()
	{
		return ApplicationContext.getContext().getResources().getStringArray(R.array.loginMessages)[message];
	}

	/**
	 * Are we allowed to login?
	 * @param needToUpdateInspectionTypes the flag that must also be set to allow login.
	 * @return true, if is allow login.
	 */
	public boolean allowLogin(boolean needToUpdateInspectionTypes)
	{
		// For every other result, login also needs the caller's flag to be true.
		return allowLogin && needToUpdateInspectionTypes;
	}

	/**
	 * For message.
	 * @param serverResponse the server response.
	 * @return the matching result, or SERVER_ERROR if none matches.
	 */
	public static AuthenticateResults forMessage(String serverResponse)
	{
		for (AuthenticateResults result : values())
		{
			// Matches against the localized login message text, not the code.
			if (result.getMessage().equals(serverResponse))
			{
				return result;
			}
		}
		return SERVER_ERROR;
	}

	/**
	 * Match to an authentication result.
	 * @param code the result code.
	 * @return the matching result.
	 */
	public static AuthenticateResults getResult(Integer code)
	{
		for (AuthenticateResults result : values())
		{
			// Unboxes code, so a null argument throws NullPointerException.
			if (result.code == code)
			{
				return result;
			}
		}
		throw new IllegalArgumentException("Unexpected call to AuthenticateResults for code :" + code);
	}

    public static void getReturnMessage(MiderelWebResponse response)
    {
        if (response.getStringProperty("ReturnMessage") != null)
        {
            // A missing or empty ReturnMessage is stored as "0", the first strength message.
            returnMessage = response.getStringProperty("ReturnMessage").equals("") ? "0" : response.getStringProperty("ReturnMessage");
        } else
        {
            returnMessage = "0";
        }

    }
}
