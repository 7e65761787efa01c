/*
 * Carries the outcome of a password-change call, made up of a success flag and the server's
 * message. The values are set through the constructor or read from a MiderelWebResponse by
 * setResult.
 */
package uk.co.cytarix.android.usewebservice;

import uk.co.cytarix.android.tablebeans.ColumnNames;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;

public class ChangePasswordWSResult implements ColumnNames
{
	private boolean responseOK=false;
	private String  message;
	
	
	public ChangePasswordWSResult(){}
	public ChangePasswordWSResult(boolean result, String message)
	{
		this.responseOK=result;
		this.message=message;
	}
	

	public boolean isResponseOK()
	{
		return responseOK;
	}
	
	
	public String getMessage()
	{
		return message;
	}
	public void setResponseOK(boolean responseOK)
	{
		this.responseOK = responseOK;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	@Override
	public String toString()
	{
		return responseOK  + ": \n message = "+message;
		
	}


	public void setResult(MiderelWebResponse response, String responseKey)
	{
		// The success flag comes from the key the caller supplies, while the message is always
		// read from ReturnMessage, whatever that key is.
		responseOK=response.getBooleanProperty(responseKey);
		message=response.getStringProperty("ReturnMessage");
		
	}
	
	
}
