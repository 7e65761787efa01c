package uk.co.cytarix.android.utils.webmethods;

import android.util.Log;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.ActivityTransWSResult;

/**
 * Abstract methods for Jobs transactions which don't need anything else other
 * than the activity Id to identify the transaction. 
 *
 */
public abstract class AbstractImmutableActivityTransaction extends MiderelWebMethod{
	
	private static final String				TAG					= AbstractImmutableActivityTransaction.class.getSimpleName();

	/**
	 * Constructor method, sets up the web method with the SOAP receiver, the
	 * SOAP action
	 * 
	 * @param pMethodName
	 *            { @link String} the name of the web method
	 * @param pSoapAction
	 *            { @link String}
	 */
	public AbstractImmutableActivityTransaction(String pMethodName, String pSoapAction, int pActivityID) {
		// The activity is identified only by its id, so the parent gets zero and an empty string
		// here unchanged.
		super(pMethodName, pSoapAction, 0, "");
		// LineID is the only input property, matching executeWebMethod, which sends the activity
		// id as its sole parameter.
		addProperty("LineID", pActivityID);
		addProperty("ReturnMessage");
	}

	/**
	 * Executes the remote web method and processes the response as an
	 * {@link MiderelWebResponse} object.
	 * 
	 * @param pServiceName
	 * @param pResponseKey
	 * @param pActivityID
	 * @return {@link ActivityTransWSResult}
	 */
	protected static ActivityTransWSResult executeWebMethod(String pServiceName, String pResponseKey, int pActivityID)
			throws MiderelRemoteDataException {
		MiderelWebResponse wsResponse = getRemoteProperties(pServiceName, new Object[] { pActivityID }, "ReturnMessage", pResponseKey,
				"ErrorNumber");
		
		ActivityTransWSResult webMethodResult = new ActivityTransWSResult();
		
		// On an unclean server status the result is returned unset rather than thrown, so callers
		// must check it themselves.
		if (wsResponse.serverStatus.isServerClean()) {
			webMethodResult.setResult(wsResponse, pResponseKey);
		}
		
		Log.d(TAG, "Activity Transaction Result : " + webMethodResult.getMessage());
		return webMethodResult;
	}
}
