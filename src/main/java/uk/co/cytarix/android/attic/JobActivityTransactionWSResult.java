/*
 * Mutable holder for the outcome of one web service call: a result string, an error number and a
 * message, all settable after creation and joined by toString for logging.
 */
package uk.co.cytarix.android.attic;

@Deprecated
public class JobActivityTransactionWSResult {
	private String result = "";
	private String message = "";
	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	private int errorNumber;
	
	public JobActivityTransactionWSResult(){
		
	}
	
	public JobActivityTransactionWSResult(String result, int errorNumber, String message){
		this.result = result;
		this.errorNumber = errorNumber;
		this.message = message;
	}
	/**
	 * Leaves result as the empty string, for calls whose reply has only an error number and
	 * message.
	 */
	public JobActivityTransactionWSResult(int errorNumber, String message){
		this("", errorNumber, message);
	}
	
	
	public int getErrorNumber() {
		return errorNumber;
	}
	public String getMessage() {
		return message;
	}
	public void setErrorNumber(int errorNumber) {
		this.errorNumber = errorNumber;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString(){
		return result+ ": err num = " + errorNumber  + ":\n message = " + message;  		
	}
	
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}	
}
