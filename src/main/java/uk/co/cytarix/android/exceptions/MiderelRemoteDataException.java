/*
 * Remote-data exception that can carry a WebServerAvailability alongside its message.
 */
package uk.co.cytarix.android.exceptions;

import uk.co.cytarix.android.usewebservice.utils.WebServerAvailability;

public class MiderelRemoteDataException extends MiderelException {
    private static final long serialVersionUID = -7848773659189803611L;

    public MiderelRemoteDataException() {
	super();
    }

    public MiderelRemoteDataException(String detailMessage, Throwable throwable) {
	super(detailMessage, throwable);
    }

    public MiderelRemoteDataException(String detailMessage) {
	super(detailMessage);
    }

    public MiderelRemoteDataException(Throwable throwable) {
	super(throwable);
    }
    /**
     * Set only by the (message, status) constructor; every other constructor leaves
     * getServerStatus returning null.
     */
    private WebServerAvailability serverStatus;

   public MiderelRemoteDataException(String message, WebServerAvailability status) {
       super(message);
       this.serverStatus=status;
   }

   public WebServerAvailability getServerStatus(){
       return this.serverStatus;
   }

}
