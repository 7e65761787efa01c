package uk.co.cytarix.android.exceptions;

/**
 * Signals a web service exception that has already been handled.
 */
public class HandledWebServiceException  extends MiderelException {

	private static final long serialVersionUID = -4625349202156581562L;

	/**
	 * Checked, as it extends MiderelException, which extends Exception.
	 */
	public HandledWebServiceException() {
		super();
	}

	public HandledWebServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public HandledWebServiceException(String detailMessage) {
		super(detailMessage);
	}

	public HandledWebServiceException(Throwable throwable) {
		super(throwable);
	}

}
