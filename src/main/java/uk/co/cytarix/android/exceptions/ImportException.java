/*
 * Each constructor passes its message, its cause or both straight to MiderelException, so
 * ImportException adds a type to catch but no behaviour.
 */
package uk.co.cytarix.android.exceptions;

/**
 * Raised when a database export cannot be imported. The message is shown to the user.
 */
public class ImportException extends MiderelException {

	private static final long serialVersionUID = -2389157705413826094L;

	public ImportException(String detailMessage) {
		super(detailMessage);
	}

	public ImportException(Throwable throwable) {
		super(throwable);
	}

	public ImportException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
