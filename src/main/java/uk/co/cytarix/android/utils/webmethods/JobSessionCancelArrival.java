/*
 * Cancels a recorded arrival for a job session on the server and then deletes the queued local
 * transaction. cancelArrive sends only the job id and session id, with no time value. process
 * checks the result. A clean status with a non-empty result deletes the row by TransactionID. A
 * clean status with an empty result throws, and an unclean status leaves the row untouched.
 */
package uk.co.cytarix.android.utils.webmethods;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class JobSessionCancelArrival extends MiderelWebMethod {

	private static final String METHOD_NAME = "JobSessionCancelArrival";
	private static final String SOAP_ACTION = "http://service.example/PDA/WebService/JobSessionCancelArrival";
	public static final String JOB_SESSION_CANCEL_ARRIVE_RESULT = METHOD_NAME + "Result";

	public static final String SERVICE_NAME = JobSessionCancelArrival.class.getName();

	public JobSessionCancelArrival(int jobID, int sessionID) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty("JobID", jobID);
		addProperty("SessionID", sessionID);
	}

	public static MiderelWebResponse cancelArrive(JobTransactionsBean tBean) throws MiderelRemoteDataException {
		// The two-element array matches the two-parameter constructor (jobID, sessionID).
		return getRemoteData(SERVICE_NAME, JOB_SESSION_CANCEL_ARRIVE_RESULT, new Object[] { tBean.getJobID(), tBean.getSessionID() });
	}

	public static void process(JobTransactionsBean tBean, DBManager dbm) throws MiderelRemoteDataException {
		MiderelWebResponse resp = cancelArrive(tBean);
		if (resp.serverStatus.isServerClean()) {
			String result = resp.getStringProperty(JOB_SESSION_CANCEL_ARRIVE_RESULT);
			// A null or empty result under a clean status counts as a failed transaction, so the
			// exception is thrown and the row is kept.
			if (StringUtils.isNotEmpty(result))
				dbm.deleteItems(JobTransactionsBean.TABLE, "TransactionID = ?", LangUtils.getAsStringArray(tBean.getTransactionID()));
			else
				throw new MiderelTransactionException(tBean.toString(), resp.serverStatus);
		}
	}
}
