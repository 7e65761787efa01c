/*
 * Calls the MessageInboxReceived web method through MiderelSoapHandler, passing the messages
 * string as the handler's only constructor argument. It keeps the raw MessageInboxReceivedResult
 * only when the shared server status reports the server as clean.
 */
package uk.co.cytarix.android.usewebservice;

import android.util.Log;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.utils.SOAP.MiderelSoapHandler;

public class EmptyTransactionDB
{
	
	String property;
	String result;
	public void go(DBManager db, String messages)
	{
		String serviceName = "uk.co.cytarix.android.utils.webmethods.MessageInboxReceived";
		Object[] constructorParams = new Object[]
		{ messages };
	
		MiderelSoapHandler pso = new MiderelSoapHandler();
		pso.setServiceName(serviceName);
		pso.setConstructorParams(constructorParams);
		try
		{
			// Any exception is logged with its message, or with fixed text and a stack trace when
			// it has none. Execution then continues to the status check.
			pso.executeWebservice();
		}
		catch (Exception e)
		{
			if (e.getMessage() != null)
			{
				Log.v("Miderel Log", e.getMessage());
				
			}
			else
			{
				Log.v("Miderel Log", "An exception occurred for EmptyTransactionDB");
				e.printStackTrace();
			}
			
		}

		// Whether the result is read depends on ApplicationContext.serverStatus, not on whether
		// the call above threw.
		if(ApplicationContext.serverStatus.isServerClean())
		{
			property="MessageInboxReceivedResult";
			result=pso.getResult(property);
		}
		
		
	
	}

}
