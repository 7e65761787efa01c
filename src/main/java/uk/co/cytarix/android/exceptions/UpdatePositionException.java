package uk.co.cytarix.android.exceptions;

/**
 * Subtype of MiderelException with no state of its own; every constructor delegates unchanged.
 */
public class UpdatePositionException extends MiderelException {
    private static final long serialVersionUID = -9133520338217423749L;

    public UpdatePositionException() {
	super();
    }

    public UpdatePositionException(String detailMessage) {
	super(detailMessage);
    }

    public UpdatePositionException(Throwable throwable) {
	super(throwable);
    }

    public UpdatePositionException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }
}
