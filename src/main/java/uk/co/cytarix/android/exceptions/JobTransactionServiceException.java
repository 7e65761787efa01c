/*
 * Deprecated job-side counterpart of ActivityTransactionServiceException: a
 * TransactionServiceException subtype whose four constructors forward their arguments unchanged.
 */
package uk.co.cytarix.android.exceptions;

@Deprecated
public class JobTransactionServiceException extends TransactionServiceException {
	private static final long serialVersionUID = 9099288239308354410L;

	public JobTransactionServiceException() {
		super();
	}

	public JobTransactionServiceException(String detailMessage) {
		super(detailMessage);
	}

	public JobTransactionServiceException(Throwable throwable) {
		super(throwable);
	}

	public JobTransactionServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
