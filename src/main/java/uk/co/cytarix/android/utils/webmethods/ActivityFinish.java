package uk.co.cytarix.android.utils.webmethods;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.ActivityTransWSResult;

/**
 * Finish activity web method, for use to finish an activity for an immutable job. 
 * NB not the same as the jobs web method which retrieves jobs and visits allocated to the current PDA
 * user.
 * 
 */
public class ActivityFinish extends AbstractMutableActivityTransaction {

	public static final String SERVICE_NAME = ActivityFinish.class.getName();

	/**
	 * Response property holding the outcome, read by setResult when the server status is clean.
	 */
	public static final String RESPONSE_KEY = "ActivityFinishResult";
	private static final String METHOD_NAME = "ActivityFinish";
	private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/ActivityFinish";

	/**
	 * Constructor for ActivityFinish method, makes use of AbstractMutableActivityTransaction
	 * and its parent classes.  
	 */ 
	public ActivityFinish(int pActivityId, LocalDateTime pStartDate, LocalDateTime pEndDate, int pActivityTypeId, String pNotes) {
		super(METHOD_NAME, SOAP_ACTION, pActivityId, pStartDate,pEndDate,pActivityTypeId,pNotes);
	}
	 
	/** 
	 * Call the finish activity web method from the WS 
	 *  
	 * @param pActivityID  
	 * @param pStartDate 
	 * @param pEndDate 
	 * @param pActivityType 
	 * @param pNotes 
	 * @return ActivityTransWSResult 
	 * @throws MiderelRemoteDataException
	 */ 

	public static ActivityTransWSResult finishActivity(int pActivityID, LocalDateTime pStartDate, LocalDateTime pEndDate, int pActivityType,
			String pNotes) throws MiderelRemoteDataException {
		// Failures come back inside the result rather than as an exception, unlike ActivityAdd.
		// pActivityType is sent as ActivityTypeID.
		return executeWebMethod(SERVICE_NAME,RESPONSE_KEY,pActivityID,pStartDate,pEndDate,pActivityType,pNotes);
	}
}
