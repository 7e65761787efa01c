package uk.co.cytarix.android.exceptions;

/**
 * Subtype of MiderelException with no state of its own; every constructor delegates unchanged.
 */
public class TimesheetSubmitException extends MiderelException {
    private static final long serialVersionUID = -5008879085016836962L;

    public TimesheetSubmitException() {
	super();
    }

    public TimesheetSubmitException(String detailMessage) {
	super(detailMessage);
    }

    public TimesheetSubmitException(Throwable throwable) {
	super(throwable);
    }

    public TimesheetSubmitException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }

}
