/*
 * Offers six constructors that forward unchanged to MiderelRuntimeException, and two of them pass
 * an extra data string beside the message.
 */
package uk.co.cytarix.android.exceptions;

/**
 * Extends MiderelRuntimeException, so throwers need not declare it.
 */
public class MissingDataException extends MiderelRuntimeException {

    public MissingDataException() {
        super();
    }

    public MissingDataException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The data string goes to the parent as its own argument and is not merged into the message
     * here.
     */
    public MissingDataException(String detailMessage, String data){
        super(detailMessage, data);
    }

    public MissingDataException(Throwable throwable) {
        super(throwable);
    }

    public MissingDataException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public MissingDataException(String detailMessage, String data, Throwable throwable){
        super(detailMessage, data, throwable);
    }

}
