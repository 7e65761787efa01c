package uk.co.cytarix.android.utils.webmethods;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.ActivityTransWSResult;

/**
 * Start activity web method, for use to start an activity for an immuatable job.
 * 
 */
public class ActivityStart extends AbstractMutableActivityTransaction {

	public static final String SERVICE_NAME = ActivityStart.class.getName();

	/**
	 * Response property holding the outcome, read by setResult when the server status is clean.
	 */
	public static final String RESPONSE_KEY = "ActivityStartResult";
	private static final String METHOD_NAME = "ActivityStart";
	private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/ActivityStart";

	/**
	 * Constructor for ActivityStart method, makes use of AbstractMutableActivityTransaction
	 * and its parent classes.  
	 */ 
	public ActivityStart(int pActivityId, LocalDateTime pStartDate, LocalDateTime pEndDate, int pActivityTypeId, String pNotes) {
		super(METHOD_NAME, SOAP_ACTION, pActivityId, pStartDate,pEndDate,pActivityTypeId,pNotes);
	}
	
	/** 
	 * Call the stat activity web method from WS 
	 *  
	 * @param pActivityID  
	 * @param pStartDate 
	 * @param pEndDate 
	 * @param pActivityTypeId 
	 * @param pNotes 
	 * @return ActivityTransWSResult 
	 * @throws MiderelRemoteDataException
	 */ 	

	public static ActivityTransWSResult startActivity(int pActivityID, LocalDateTime pStartDate, LocalDateTime pEndDate, int pActivityTypeId,
			String pNotes) throws MiderelRemoteDataException {
		// The result is returned as-is, so callers must check it. A failed start does not throw
		// here, unlike ActivityAdd.
		return executeWebMethod(SERVICE_NAME,RESPONSE_KEY,pActivityID,pStartDate,pEndDate,pActivityTypeId,pNotes);
	}

}
