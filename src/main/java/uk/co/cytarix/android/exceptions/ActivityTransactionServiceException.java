/*
 * Deprecated subtype of TransactionServiceException whose four constructors pass their arguments
 * straight to the parent, so handlers of the parent catch it too.
 */
package uk.co.cytarix.android.exceptions;

@Deprecated
public class ActivityTransactionServiceException extends TransactionServiceException {
	private static final long serialVersionUID = -3244792947183616662L;

	public ActivityTransactionServiceException() {
		super();
	}

	public ActivityTransactionServiceException(String detailMessage) {
		super(detailMessage);
	}

	public ActivityTransactionServiceException(Throwable throwable) {
		super(throwable);
	}

	public ActivityTransactionServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
