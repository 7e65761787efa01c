package uk.co.cytarix.android.exceptions;

/**
 * Class represents the exception state if there is a date problem of some kind
 *
 */
public class MiderelDateException extends MiderelException {

	private static final long serialVersionUID = -2570531182913157734L;

	/**
	 * All constructors delegate unchanged to MiderelException, so catching MiderelException also
	 * catches this.
	 */
	public MiderelDateException() {
		super();
	}

	public MiderelDateException(String detailMessage) {
		super(detailMessage);
	}

	public MiderelDateException(Throwable throwable) {
		super(throwable);
	}

	public MiderelDateException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}


}
