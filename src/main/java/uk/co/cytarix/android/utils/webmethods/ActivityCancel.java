package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.usewebservice.ActivityTransWSResult;

public class ActivityCancel extends AbstractImmutableActivityTransaction {
		
		public static final String SERVICE_NAME = ActivityCancel.class.getName();
				
		/**
		 * The remote method is ActivityCancelStart, so the response key follows that name rather
		 * than the class name.
		 */
		public static final String RESPONSE_KEY = "ActivityCancelStartResult";
		private static final String METHOD_NAME = "ActivityCancelStart";
		private static final String SOAP_ACTION = "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/ActivityCancelStart"; 
		
		/** 
		  * Constructor for activity cancel method, makes use of AbstractImmutableActivityTransaction 
		  * and its parent classes 
		  *  
		  */ 
		 public ActivityCancel(int AcrivityID) {
			 super(METHOD_NAME, SOAP_ACTION, AcrivityID);
		 }

		 /** 
		  * Call cancel activity web method 
		  *  
		  * @param pActivityID 
		  * @return ActivityTransWSResult 
		  * @throws MiderelRemoteDataException
		  */ 
		 public static ActivityTransWSResult cancelActivity(int pActivityID) throws MiderelRemoteDataException 
		 { 
			// The result is returned without checking isResponseOK, so a failed cancel does not
			// throw here.
			return executeWebMethod(SERVICE_NAME,RESPONSE_KEY,pActivityID);  

		}
}
