/*
 * Gives database failures a distinct MiderelException subtype, so callers can handle them apart
 * from other MiderelException cases.
 */
package uk.co.cytarix.android.exceptions;

/**
 * Checked exception whose constructors all delegate to MiderelException unchanged.
 */
public class MiderelDatabaseException extends MiderelException {

	/**
	 * A fixed serial ID keeps the serialized form stable across builds.
	 */
	private static final long serialVersionUID = 8480339516742697758L;

	public MiderelDatabaseException() {
		super();
	}

	public MiderelDatabaseException(String detailMessage) {
		super(detailMessage);
	}

	public MiderelDatabaseException(Throwable throwable) {
		super(throwable);
	}

	public MiderelDatabaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
