package uk.co.cytarix.android.utils.webmethods;

import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.ActivityTransWSResult;

/**
 * Add activity web method, for use to add an activity for an immuatable job.
 * NB not the same as the jobs web method which retrieves jobs and visits
 * allocated to the current PDA user.
 * 
 */
public class ActivityAdd extends AbstractMutableActivityTransaction {

	public static final String	SERVICE_NAME	= ActivityAdd.class.getName();

	/**
	 * Name of the response property holding the outcome. It is passed to executeWebMethod as the
	 * result key.
	 */
	public static final String	RESPONSE_KEY	= "ActivityAddResult";
	private static final String	METHOD_NAME		= "ActivityAdd";
	private static final String	SOAP_ACTION		= "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/ActivityAdd";

	/**
	 * Constructor for Add activity method, makes use of AbstractMutableActivityTransaction and its parent classes.
	 * @param pActivityId int
	 */
	public ActivityAdd(int pActivityId, LocalDateTime pStartDate, LocalDateTime pEndDate, int pActivityTypeId, String pNotes) {
		super(METHOD_NAME, SOAP_ACTION, pActivityId, pStartDate, pEndDate, pActivityTypeId, pNotes);
	}

	/**
	 * Call the add activity web method
	 * 
	 * @return ActivityTransWSResult
	 * @throws MiderelRemoteDataException
	 */
	public static ActivityTransWSResult addActivity(int pActivityID, LocalDateTime pStartDate, LocalDateTime pEndDate, int pActivityTypeId,
            String pNotes) throws MiderelRemoteDataException {
		ActivityTransWSResult webMethodResult = executeWebMethod(SERVICE_NAME, RESPONSE_KEY, pActivityID, pStartDate, pEndDate,
                pActivityTypeId, pNotes);

		// Unlike the other activity calls, add turns a failed result into an exception whose
		// message reads like "errorNo:3 errorMessage:..." for error 3.
		if (!webMethodResult.isResponseOK()) {
			final String errMess = "errorNo:" + webMethodResult.getErrorNumber() + " errorMessage:" + webMethodResult.getMessage();
			// The exception carries the shared ApplicationContext.serverStatus, not a status taken
			// from this response.
			throw new MiderelRemoteDataException(errMess,
					ApplicationContext.serverStatus);
		}

		return webMethodResult;
	}
}
