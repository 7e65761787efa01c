/*
 * Checked exception that keeps its text in a separate field read through getError.
 */
package uk.co.cytarix.android.exceptions;

public class BadIPAddressException extends Exception {

	private static final long serialVersionUID = 1101759930135763977L;
	String exception = null;
	
	/**
	 * getMessage() stays null here, while getError() returns the default text.
	 */
	public BadIPAddressException(){
		super();
		exception = "Unable to contact Web Service : IP Address";
	}
	public BadIPAddressException(String err){
		super(err);
		exception = err;
	}
	public String getError(){
		return exception;
	}
}
