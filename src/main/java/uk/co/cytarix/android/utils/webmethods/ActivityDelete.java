/*
 * Deletes an activity through the remote web service: the constructor passes the method name, SOAP
 * action and activity id to the shared parent, and deleteActivity runs the parent's
 * executeWebMethod, returning its result unchecked for callers to inspect.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.ActivityTransWSResult;

public class ActivityDelete extends AbstractImmutableActivityTransaction {
	
	public static final String SERVICE_NAME = ActivityDelete.class.getName();
			
	/**
	 * Property name that executeWebMethod reads into the result, only when the server status is
	 * clean.
	 */
	public static final String RESPONSE_KEY = "ActivityDeleteResult";
	private static final String METHOD_NAME = "ActivityDelete";
	private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/ActivityDelete"; 
	
	public ActivityDelete(int pActivityID) {
		super(METHOD_NAME, SOAP_ACTION, pActivityID);
	}

	public static ActivityTransWSResult deleteActivity(int pActivityID) throws MiderelRemoteDataException 
	{ 
		return executeWebMethod(SERVICE_NAME,RESPONSE_KEY,pActivityID);
	}
	
		

}
