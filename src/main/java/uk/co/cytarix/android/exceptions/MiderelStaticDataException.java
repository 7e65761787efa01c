package uk.co.cytarix.android.exceptions;

/**
 * Subtype of MiderelException with no state of its own; every constructor delegates unchanged.
 */
public class MiderelStaticDataException extends MiderelException {
    private static final long serialVersionUID = -6743398281162802248L;

    public MiderelStaticDataException() {
	super();
    }

    public MiderelStaticDataException(String detailMessage) {
	super(detailMessage);
    }

    public MiderelStaticDataException(Throwable throwable) {
	super(throwable);
    }

    public MiderelStaticDataException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }
}
