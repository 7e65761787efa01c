/*
 * Checked exception whose getError text is a fixed web-service message when none is given, and the
 * given message otherwise.
 */
package uk.co.cytarix.android.exceptions;

public class ServerAccessDeniedException extends Exception {

    private static final long serialVersionUID = -1433518335022300683L;
    String exception;

    public ServerAccessDeniedException() {
	super();

	exception = "Unable to Contact Web Service ";
    }

    public ServerAccessDeniedException(String err) {
	super(err);
	exception = err;
    }

    public String getError() {
	return exception;
    }
}
