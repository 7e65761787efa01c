package uk.co.cytarix.android.exceptions;

/**
 * Subtype of MiderelException with no state of its own; every constructor delegates unchanged.
 */
public class MiderelUpgradeExistsException extends MiderelException {
	private static final long serialVersionUID = 6478372200792087705L;

	public MiderelUpgradeExistsException() {
	super();
    }

    public MiderelUpgradeExistsException(String detailMessage, Throwable throwable){
	super(detailMessage, throwable);
    }

    public MiderelUpgradeExistsException(String detailMessage) {
	super(detailMessage);
    }

    public MiderelUpgradeExistsException(Throwable throwable) {
	super(throwable);
    }
}
