/*
 * Sends a job ID, session ID and arrival string to the JobSessionUpdateETA web method and returns
 * the reply's error number and message, leaving the result string empty. It builds the handler,
 * runs it, checks the shared server status, then reads the reply properties.
 */
package uk.co.cytarix.android.attic;

import android.util.Log;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.utils.SOAP.MiderelSoapHandler;

@Deprecated
public class JobSessionUpdateEtaTransaction {
	private final static String TAG = "JobSessionUpdateEtaTransaction";
	MiderelSoapHandler pso;
	String property;
	JobActivityTransactionWSResult result;

	public JobActivityTransactionWSResult go(int jobId, int sessionId, String arrival) throws MiderelRemoteDataException{

		String serviceName = "uk.co.cytarix.android.utils.webmethods.JobSessionUpdateETA";
        // jobId and sessionId are autoboxed to Integer when placed in the Object array.
        Object[] constructorParams = {jobId, sessionId, arrival};

		pso = new MiderelSoapHandler();
		pso.setServiceName(serviceName);
		pso.setConstructorParams(constructorParams);		

		try{
			pso.executeWebservice();
		} 
		catch(Exception e){
			Log.v("Proteanlog", e.getMessage());
		}
		boolean serviceWorked = ApplicationContext.serverStatus.isServerClean();
		if (!serviceWorked){
			throw new MiderelRemoteDataException("web service down");  
		}

		result = new JobActivityTransactionWSResult();

		//Error Number
		property = "ErrorNumber";
		// A missing ErrorNumber raises MiderelRemoteDataException; a non-numeric one raises
		// NumberFormatException.
		result.setErrorNumber(Integer.valueOf(getSoapProperty(property)));

		//Error Message
		property = "ErrorMessage";
		result.setMessage(pso.getResult(property));

		return result;

	}

	/**
	 * Reads from the handler stored by go, so it only makes sense after go has run the call.
	 */
	private String getSoapProperty(String property) throws MiderelRemoteDataException {
		String s;

		s = pso.getResult(property);

		if(s == null) {
			throw new MiderelRemoteDataException("Expected web service result property " + property +" not set.");
		}

		return s;
	}

}
