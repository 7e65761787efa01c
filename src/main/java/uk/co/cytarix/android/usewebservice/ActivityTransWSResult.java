/*
 * Holds the outcome of one activity web call: a success flag, a line id, an error number and a
 * message. It is filled either through the constructors or by setResult, which reads the values
 * from a MiderelWebResponse and takes the success flag from a key the caller chooses.
 */
package uk.co.cytarix.android.usewebservice;

import uk.co.cytarix.android.tablebeans.ColumnNames;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;

public class ActivityTransWSResult implements ColumnNames
{
	private boolean responseOK=false;
	/**
	 * The value -1 means no line id was returned; setResult leaves it as it is when the response
	 * has no LineID.
	 */
	private int     lineId=-1;
	private int     errorNumber;
	private String  message;
	
	
	public ActivityTransWSResult(){}
	public ActivityTransWSResult(boolean result, int errorNumber, String message)
	{
		this.responseOK=result;
		this.errorNumber=errorNumber;
		this.message=message;
		this.lineId=-1;
	}
	
	public ActivityTransWSResult (boolean result, int lineId, int errorNumber, String message)
	{
		// Delegates first, so the -1 set by the three-argument constructor is then replaced by the
		// given lineId.
		this(result,errorNumber,message);
		this.lineId=lineId;
		
	}
	public boolean isResponseOK()
	{
		return responseOK;
	}
	public int getLineId()
	{
		return lineId;
	}
	public int getErrorNumber()
	{
		return errorNumber;
	}
	public String getMessage()
	{
		return message;
	}
	public void setResponseOK(boolean responseOK)
	{
		this.responseOK = responseOK;
	}
	public void setLineId(int lineId)
	{
		this.lineId = lineId;
	}
	public void setErrorNumber(int errorNumber)
	{
		this.errorNumber = errorNumber;
	}
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	@Override
	public String toString()
	{
		return responseOK + ": err num = "+errorNumber +" : lineID = "+lineId+ ":\n message = "+message;
		
	}


	public void setResult(MiderelWebResponse response, String responseKey)
	{
		responseOK=response.getBooleanProperty(responseKey);
		// LineID is optional in the response, whereas ErrorNumber and ReturnMessage are read
		// without a presence check and overwrite any earlier values.
		if(response.hasProperty("LineID"))
		{
			lineId=response.getIntProperty("LineID");
		}
		errorNumber=response.getIntProperty("ErrorNumber");
		message=response.getStringProperty("ReturnMessage");
		
	}
	
	
}
