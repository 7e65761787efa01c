/*
 * Sends a job session completion to the JobSessionComplete web method through MiderelSoapHandler
 * and turns the reply into a JobActivityTransactionWSResult. go builds the handler, runs it,
 * checks the shared server status, then reads three reply properties. getSoapProperty reads from
 * the handler that go stores in the pso field, so it only works after executeWebservice has run.
 */
package uk.co.cytarix.android.attic;

import android.util.Log;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.utils.SOAP.MiderelSoapHandler;

@Deprecated
public class JobSessionCompleteTransaction  {

	private final static String TAG = "JobSessionCompleteTransaction";
	MiderelSoapHandler pso;
	String property;
	JobActivityTransactionWSResult result;

	public JobActivityTransactionWSResult go(String job, String session,
            String parts, String serialNos, String sXSerialNos, 
            String misc, 
            String inspection, 
            String furtherParts, 
            String furtherMisc, 
            String inspectionDetails, 
            String equipAttributes) throws MiderelRemoteDataException {

		String serviceName = "uk.co.cytarix.android.utils.webmethods.JobSessionComplete";
		// The handler receives the eleven values in exactly this order, so reordering them changes
		// what is passed to the named service.
		Object[] constructorParams = {job, session, parts, serialNos, sXSerialNos, misc, inspection, furtherParts, furtherMisc, inspectionDetails, equipAttributes};

		pso = new MiderelSoapHandler();
		pso.setServiceName(serviceName);
		pso.setConstructorParams(constructorParams);

		// Exceptions from the call are only logged; failure is detected afterwards through
		// ApplicationContext.serverStatus instead.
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
		property = "JobSessionCompleteResult";		
		result.setResult(getSoapProperty(property));

		//Error Number
		property = "ErrorNumber";
		// A missing ErrorNumber raises MiderelRemoteDataException, and a value that is not a whole
		// number raises NumberFormatException from Integer.valueOf.
		result.setErrorNumber(Integer.valueOf(getSoapProperty(property)));

		//Error Message
		property = "ErrorMessage";
		// ErrorMessage bypasses getSoapProperty, so a missing message does not throw and may be
		// stored as null.
		result.setMessage(pso.getResult(property));

		return result;
	}


	/**
	 * Returns the named property of the web service result.
	 * 
	 * @param property
	 * @return
	 * @throws MiderelRemoteDataException if the property was not set.
	 */
	private String getSoapProperty(String property) throws MiderelRemoteDataException  {
		String s;

		s = pso.getResult(property);

		if(s == null) {
			throw new MiderelRemoteDataException("Expected web service result property " + property +" not set.");
		}

		return s;
	}
}
