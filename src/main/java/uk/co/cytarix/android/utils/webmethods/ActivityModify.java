package uk.co.cytarix.android.utils.webmethods;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.ActivityTransWSResult;

/**
 * Modify activity web method, for use to modify an activity for an immutable job. 
 * NB not the same as the jobs web method which retrieves jobs and visits allocated to the current PDA
 * user.
 * 
 */
public class ActivityModify extends AbstractMutableActivityTransaction {

	public static final String SERVICE_NAME = ActivityModify.class.getName();

	/**
	 * Response property holding the outcome, read by setResult when the server status is clean.
	 */
	public static final String RESPONSE_KEY = "ActivityModifyResult";
	private static final String METHOD_NAME = "ActivityModify";
	private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/ActivityModify";

	/**
	 * Constructor for ActivityModify method makes use of AbstractMutableActivityTransaction
	 * and its parent classes.  
	 */ 
	public ActivityModify(int pActivityId, LocalDateTime pStartDate, LocalDateTime pEndDate, int pActivityTypeId, String pNotes) {
		super(METHOD_NAME, SOAP_ACTION, pActivityId, pStartDate,pEndDate,pActivityTypeId,pNotes);
	}
	
	/** 
	 * Call modify activity web method from WS 
	 *  
	 * @param pActivityID  
	 * @param pStartDate 
	 * @param pEndDate 
	 * @param pActivityType 
	 * @param pNotes 
	 * @return ActivityTransWSResult 
	 * @throws MiderelRemoteDataException
	 */ 

	public static ActivityTransWSResult modifyActivity(int pActivityID, LocalDateTime pStartDate, LocalDateTime pEndDate, int pActivityType,
			String pNotes) throws MiderelRemoteDataException {
		// Failures come back inside the result rather than as an exception, unlike ActivityAdd.
		// pActivityType is sent as ActivityTypeID.
		return executeWebMethod(SERVICE_NAME, RESPONSE_KEY, pActivityID, pStartDate, pEndDate, pActivityType, pNotes);
	}
}
