/*
 * Reports received job sessions to the JobSessionsReceived web method with a single string
 * argument, and returns the reply's result, error number and message as a
 * JobActivityTransactionWSResult.
 */
package uk.co.cytarix.android.attic;

import android.util.Log;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.utils.SOAP.MiderelSoapHandler;

@Deprecated
public class JobSessionsReceivedTransaction {
	private final static String TAG = "JobSessionsReceivedTransaction";
	MiderelSoapHandler pso;
	String property;
	JobActivityTransactionWSResult result;
	
	public JobActivityTransactionWSResult go(
			String sessions
			) throws MiderelRemoteDataException {

		String serviceName = "uk.co.cytarix.android.utils.webmethods.JobSessionsReceived";
        Object[] constructorParams = {sessions};
	
		pso = new MiderelSoapHandler();
		pso.setServiceName(serviceName);
		pso.setConstructorParams(constructorParams);
		

		// Exceptions are only logged; the server status check below is what turns a failed call
		// into MiderelRemoteDataException.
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

		//JobSession result
		property = "JobSessionsReceivedResult";		
		// JobSessionsReceivedResult must be present, otherwise MiderelRemoteDataException is
		// thrown before the error number is read.
		result.setResult(getSoapProperty(property));
		
		//Error Number
		property = "ErrorNumber";
		result.setErrorNumber(Integer.valueOf(getSoapProperty(property)));
	
		//Error Message
		property = "ErrorMessage";
		// The message is read without a null check, so a missing one does not throw and may be
		// stored as null.
		result.setMessage(pso.getResult(property));

 		return result;
	}

	private String getSoapProperty(String property) throws MiderelRemoteDataException  {
		String s;

		s = pso.getResult(property);

		if(s == null) {
			throw new MiderelRemoteDataException("Expected web service result property " + property +" not set.");
		}

		return s;
	}
	

}
