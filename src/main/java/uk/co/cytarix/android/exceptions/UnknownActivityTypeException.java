/*
 * JobActivityException subtype with no state; each constructor delegates unchanged, and it shares
 * its serialVersionUID with SupercededStockHeaderNotFoundException.
 */
package uk.co.cytarix.android.exceptions;

public class UnknownActivityTypeException extends JobActivityException {
    private static final long serialVersionUID = 7571143646442678966L;

    public UnknownActivityTypeException() {
	super();
    }

    public UnknownActivityTypeException(String detailMessage) {
	super(detailMessage);
    }

    public UnknownActivityTypeException(Throwable throwable) {
	super(throwable);
    }

    public UnknownActivityTypeException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }
}
