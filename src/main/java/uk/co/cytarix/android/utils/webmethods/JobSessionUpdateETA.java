/*
 * Builds a request carrying a job id, a session id and ETA text under the property names JobID,
 * SessionID and ETA, and declares no static call helper or result key of its own.
 */
package uk.co.cytarix.android.utils.webmethods;

public class JobSessionUpdateETA extends MiderelWebMethod {

	private static final String METHOD_NAME = "JobSessionUpdateETA";
	private static final String SOAP_ACTION = "http://service.example/PDA/WebService/JobSessionUpdateETA";

	public static final String SERVICE_NAME = JobSessionUpdateETA.class.getName();

	public JobSessionUpdateETA(int jobID, int sessionID, String eta) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty("JobID", jobID);
		addProperty("SessionID", sessionID);
		addProperty("ETA", eta);
	}

}
