/*
 * Root checked exception for the MiderelException family, which the database, date, job activity
 * and handled web service exceptions all extend.
 */
package uk.co.cytarix.android.exceptions;

public class MiderelException extends Exception {

	private static final long serialVersionUID = 6771446606005789121L;

	public MiderelException() {
		super();
	}

	public MiderelException(String detailMessage) {
		super(detailMessage);
	}

	public MiderelException(Throwable throwable) {
		super(throwable);
	}

	public MiderelException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
