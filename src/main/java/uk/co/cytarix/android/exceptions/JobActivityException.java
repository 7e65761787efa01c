/*
 * Marks job activity failures with their own MiderelException subtype, so callers can catch it
 * alone or through MiderelException.
 */
package uk.co.cytarix.android.exceptions;

/**
 * Checked exception whose constructors all delegate to MiderelException unchanged.
 */
public class JobActivityException extends MiderelException {

	/**
	 * A fixed serial ID keeps serialized instances readable after compatible class changes.
	 */
	private static final long serialVersionUID = -5402583142013461298L;

	public JobActivityException() {
		super();
	}

	public JobActivityException(String detailMessage) {
		super(detailMessage);
	}

	public JobActivityException(Throwable throwable) {
		super(throwable);
	}

	public JobActivityException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
