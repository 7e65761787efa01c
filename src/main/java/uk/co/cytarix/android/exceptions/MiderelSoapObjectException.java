/*
 * Checked exception with a getError text: a fixed default for the no-argument form, the message
 * for the String form.
 */
package uk.co.cytarix.android.exceptions;

public class MiderelSoapObjectException extends Exception {

    private static final long serialVersionUID = -2961609418268299427L;
    String exception;

    public MiderelSoapObjectException() {
	super();

	exception = "Unable to contact Web Service";
    }

    public MiderelSoapObjectException(String err) {
	super(err);
	exception = err;
    }

    public String getError() {
	return exception;
    }

    /**
     * The Throwable constructors leave the error text null, so getError returns null for them.
     */
    public MiderelSoapObjectException(Throwable throwable) {
	super(throwable);
    }

    public MiderelSoapObjectException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }

}
