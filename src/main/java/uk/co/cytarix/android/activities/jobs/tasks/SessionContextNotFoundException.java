package uk.co.cytarix.android.activities.jobs.tasks;

import uk.co.cytarix.android.exceptions.JobActivityException;

/**
 * Exception class for when session context couldn't be found.
 * 
 */
public class SessionContextNotFoundException extends JobActivityException {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across changes. As a
     * JobActivityException, this is also caught by handlers of that type.
     */
    private static final long serialVersionUID = -2629613765552768660L;

    /**
     * exception 
     */
    public SessionContextNotFoundException() {
        super();       
    }

    /**
     * exception 
     * @param detailMessage details 
     */
    public SessionContextNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * exception 
     * @param throwable nested exception
     */
    public SessionContextNotFoundException(Throwable throwable) {
        super(throwable);
    }

    /**
     * exception 
     * @param detailMessage details
     * @param throwable nested exception
     */
    public SessionContextNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    


}
