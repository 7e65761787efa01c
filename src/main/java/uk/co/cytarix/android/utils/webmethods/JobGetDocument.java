/*
 * Asks the web service's JobGetDocument method for one document, identified by a job ID and an
 * item ID. getDocument() returns the raw response with the result property read back, and leaves
 * decoding it to the caller.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

/**
 * SOAP connector class which will be used to connect to the MiderelWebService
 * which will fetch the document required
 */
public class JobGetDocument extends MiderelWebMethod {
    public static final String SERVICE_NAME = JobGetDocument.class.getName();
    private static final String METHOD_NAME = "JobGetDocument";
    private static final String SOAP_ACTION = "http://www.pda-services.example/MiderelPDA/MiderelWebService/" + METHOD_NAME;
    public static final String JOB_GET_DOCUMENT_RESULT = METHOD_NAME + "Result";

    public JobGetDocument(int errorCode, String errorDesc, Integer jobID, Integer docID) {
        super(METHOD_NAME, SOAP_ACTION, errorCode, errorDesc);
        addProperty("JobID", jobID);
        addProperty("ItemID", docID);
    }

    public static MiderelWebResponse getDocument(Integer jobID, Integer docID)
            throws MiderelRemoteDataException {
        // The leading 0 and empty string fill the constructor's error code and description
        // parameters, ahead of the job and document IDs.
        MiderelWebResponse wr = getRemoteProperties(SERVICE_NAME,
                new Object[]{0, "", jobID, docID},
                JOB_GET_DOCUMENT_RESULT);
        return wr;
    }
}
