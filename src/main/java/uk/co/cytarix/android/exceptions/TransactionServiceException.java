/*
 * Marked @Deprecated, so the compiler warns wherever the class is still referenced; its
 * serialVersionUID is fixed at 1.
 */
package uk.co.cytarix.android.exceptions;

/**
 * Deprecated MiderelException subtype with no state; every constructor delegates unchanged.
 */
@Deprecated
public class TransactionServiceException extends MiderelException {
	private static final long serialVersionUID = 1L;

	public TransactionServiceException() {
		super();
	}

	public TransactionServiceException(String detailMessage) {
		super(detailMessage);
	}

	public TransactionServiceException(Throwable throwable) {
		super(throwable);
	}

	public TransactionServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
