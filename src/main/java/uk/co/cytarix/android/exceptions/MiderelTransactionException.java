/*
 * Remote-data exception for failed transactions; it inherits the optional WebServerAvailability,
 * and the reporter matches this type inside a sync result.
 */
package uk.co.cytarix.android.exceptions;

import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;

public class MiderelTransactionException extends MiderelRemoteDataException {
	private static final long serialVersionUID = 1L;

	public MiderelTransactionException() {
		super();
	}

	public MiderelTransactionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public MiderelTransactionException(String detailMessage) {
		super(detailMessage);
	}

	public MiderelTransactionException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * The only constructor here that sets a server status.
	 */
	public MiderelTransactionException(String message, WebServerAvailability serverStatus) {
		super(message,serverStatus);
	}

}
