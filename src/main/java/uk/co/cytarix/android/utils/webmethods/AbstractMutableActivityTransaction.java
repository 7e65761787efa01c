package uk.co.cytarix.android.utils.webmethods;

import android.util.Log;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.ActivityTransWSResult;
import uk.co.cytarix.android.utilclasses.DateUtility;

/**
 * Abstract methods for Jobs transactions which need start and end date, activity type id
 * and notes for use in identifying the transaction type.
 *
 */
public abstract class AbstractMutableActivityTransaction extends MiderelWebMethod {
	
	private static final String				TAG					= AbstractMutableActivityTransaction.class.getSimpleName();

	/**
	 * Constructor method, sets up the web method with the SOAP receiver, the
	 * SOAP action
	 * 
	 * @param pMethodName
	 *            { @link String} the name of the web method
	 * @param pSoapAction
	 *            { @link String}
	 */
	public AbstractMutableActivityTransaction(String pMethodName, String pSoapAction, int pActivityID, LocalDateTime pStartDate,
			LocalDateTime pEndDate, int pActivityTypeID, String pNotes) {
		super(pMethodName, pSoapAction, 0, "");

		// Both dates go out as text in DateUtility.ZULU_DATE_FORMAT. A null start or end date
		// throws NullPointerException here.
		addProperty("StartDate", pStartDate.toString(DateUtility.ZULU_DATE_FORMAT));
		addProperty("EndDate", pEndDate.toString(DateUtility.ZULU_DATE_FORMAT));
		addProperty("ActivityTypeID", pActivityTypeID);
		addProperty("Notes", pNotes);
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
	 * @param pStartDate
	 * @param pEndDate
	 * @param pActivityTypeID
	 * @param pNotes
	 * @return {@link ActivityTransWSResult}
	 */
	protected static ActivityTransWSResult executeWebMethod(String pServiceName, String pResponseKey, int pActivityID,
			LocalDateTime pStartDate, LocalDateTime pEndDate, int pActivityTypeID, String pNotes) throws MiderelRemoteDataException {

		// The call takes the dates as LocalDateTime objects in the order id, start, end, type,
		// notes, while the constructor sends them as formatted strings.
		Object[] params = new Object[] { pActivityID, pStartDate, pEndDate, pActivityTypeID, pNotes };
		// pResponseKey comes from the concrete subclass, for example ActivityStartResult, and
		// names the property that setResult reads.
		String[] props = new String[] { "LineID", "ReturnMessage", pResponseKey, "ErrorNumber" };
		MiderelWebResponse wsResponse = getRemoteProperties(pServiceName, params, props);

		ActivityTransWSResult webMethodResult = new ActivityTransWSResult();
		// An unclean server status leaves the result unset instead of throwing.
		if (wsResponse.serverStatus.isServerClean()) {
			webMethodResult.setResult(wsResponse, pResponseKey);
		}
		
		Log.d(TAG, "Activity Transaction Result : " + webMethodResult.getMessage());
		return webMethodResult;

	}

}
