/*
 * Requests the documents for one job from the remote service. getDocuments logs the job id, passes
 * this class's name, an argument array and the result key to the shared helper, and returns that
 * helper's response unchanged.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.util.Log;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;

public class JobGetDocuments extends MiderelWebMethod {

	private static final String TAG = JobGetDocuments.class.getSimpleName();
	private static final String METHOD_NAME = "JobGetDocuments";
	private static final String SOAP_ACTION = "http://service.example/PDA/WebService/JobGetDocuments";
	public static final String JOB_GET_DOCS_RESULT = "JobGetDocumentsResult";

	public static final String SERVICE_NAME = JobGetDocuments.class.getName();

	public JobGetDocuments(int errorNumber, String errorMessage, Integer jobID) {
		super(METHOD_NAME, SOAP_ACTION, errorNumber, errorMessage);
		addProperty("JobID", jobID);
	}

	public static MiderelWebResponse getDocuments(Integer jobID) throws MiderelRemoteDataException {
		Log.d(TAG, "calling job get documents with job id = " + jobID);
		// The array {0, "", jobID} follows the constructor's parameter order (errorNumber,
		// errorMessage, jobID), so the request carries a zero error number and an empty message
		// ahead of the job id.
		return getRemoteProperties(SERVICE_NAME, new Object[] { 0, "", jobID }, JOB_GET_DOCS_RESULT);
	}

}
