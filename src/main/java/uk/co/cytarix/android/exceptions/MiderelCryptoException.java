/*
 * Extends Exception directly, so catching MiderelException does not catch it. getError returns the
 * message, or "unknown" when the no-arg constructor was used.
 */
package uk.co.cytarix.android.exceptions;

public class MiderelCryptoException extends Exception {
	private static final long serialVersionUID = -3712313387408622330L;
	String exception;
	
	public MiderelCryptoException(){
		super();
		exception = "unknown";
	}
	public MiderelCryptoException(String err){
		super(err);
		exception = err;
	}
	public String getError(){
		return exception;
	}
}
