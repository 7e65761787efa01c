/*
 * Unchecked exception that can carry an extra data string besides its message and cause.
 */
package uk.co.cytarix.android.exceptions;

public class MiderelRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 6946903248155713661L;
    /**
     * Null unless a constructor taking data is used; getData returns it as is.
     */
    private String data;

    public MiderelRuntimeException() {
	super();
    }

    public MiderelRuntimeException(String detailMessage) {
	super(detailMessage);
    }

    public MiderelRuntimeException(String detailMessage,String data) {
  	super(detailMessage);
  	this.data = data;
    }

    public MiderelRuntimeException(Throwable throwable) {
  	super(throwable);
    }

    public MiderelRuntimeException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }

    public MiderelRuntimeException(String detailMessage, String data, Throwable throwable) {
    	super(detailMessage, throwable);
    	this.data = data;
    }

    public String getData() {
    	return this.data;
    }
}
