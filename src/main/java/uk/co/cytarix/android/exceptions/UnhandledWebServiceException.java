/*
 * Checked exception whose getError text is a fixed web-service message when none is given, and the
 * given message otherwise.
 */
package uk.co.cytarix.android.exceptions;

public class UnhandledWebServiceException extends Exception {

    private static final long serialVersionUID = 8636964643391395355L;
    String exception;

    public UnhandledWebServiceException() {
	super();

	exception = "Unable to contact Web Service";
    }

    public UnhandledWebServiceException(String err) {
	super(err);
	exception = err;
    }

    public String getError() {
	return exception;
    }
}
