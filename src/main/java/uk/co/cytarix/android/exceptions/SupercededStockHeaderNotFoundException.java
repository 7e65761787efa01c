/*
 * JobActivityException subtype with no state of its own; each constructor passes its arguments to
 * the superclass unchanged.
 */
package uk.co.cytarix.android.exceptions;

public class SupercededStockHeaderNotFoundException extends JobActivityException {
    /**
     * Same value as UnknownActivityTypeException's serialVersionUID.
     */
    private static final long serialVersionUID = 7571143646442678966L;

    public SupercededStockHeaderNotFoundException() {
	super();
    }

    public SupercededStockHeaderNotFoundException(String detailMessage) {
	super(detailMessage);
    }

    public SupercededStockHeaderNotFoundException(Throwable throwable) {
	super(throwable);
    }

    public SupercededStockHeaderNotFoundException(String detailMessage, Throwable throwable){
	super(detailMessage, throwable);
    }
}
