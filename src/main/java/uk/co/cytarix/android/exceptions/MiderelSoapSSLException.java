/*
 * Checked exception with a getError text: a fixed SSL default for the no-argument form, the
 * message for the String form.
 */
package uk.co.cytarix.android.exceptions;

public class MiderelSoapSSLException extends Exception {

    private static final long serialVersionUID = -240812406589194010L;
    String exception;

    public MiderelSoapSSLException() {
	super();

	exception = "Possible SSL certificate error";
    }

    public MiderelSoapSSLException(String err) {
	super(err);
	exception = err;
    }

    public String getError() {
	return exception;
    }

    /**
     * The Throwable constructors leave the error text null, so getError returns null for them.
     */
    public MiderelSoapSSLException(Throwable throwable) {
	super(throwable);
    }

    public MiderelSoapSSLException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }

}
