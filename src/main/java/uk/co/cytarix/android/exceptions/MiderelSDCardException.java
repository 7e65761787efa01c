/*
 * Checked exception whose getError text is "unknown" for the no-argument form and the given
 * message otherwise.
 */
package uk.co.cytarix.android.exceptions;

public class MiderelSDCardException extends Exception {

    private static final long serialVersionUID = 3158790139320045451L;
    String exception;

    public MiderelSDCardException() {
	super();

	exception = "unknown";
    }

    public MiderelSDCardException(String err) {
	super(err);
	exception = err;
    }

    public String getError() {
	return exception;
    }
}
