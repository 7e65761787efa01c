/*
 * Part of the MiderelException family, so handlers that catch MiderelException also catch it.
 */
package uk.co.cytarix.android.exceptions;

/**
 * MiderelException subtype with no state; every constructor delegates unchanged.
 */
public class TravelTimeException extends MiderelException {
    private static final long serialVersionUID = 7310285968239385385L;

    public TravelTimeException() {
	super();
    }

    public TravelTimeException(String detailMessage) {
	super(detailMessage);
    }

    public TravelTimeException(Throwable throwable) {
	super(throwable);
    }

    public TravelTimeException(String detailMessage, Throwable throwable){
	super(detailMessage, throwable);
    }
}
