/*
 * Tells the server that a job session was accepted, with its estimated arrival time, then removes
 * the queued local transaction once the server confirms. process calls sessionAccept, which turns
 * the bean's estimated arrival into Zulu format and sends job id, session id and that time through
 * the shared request helper. A clean server status with a non-empty result deletes the bean's row
 * from the transaction table. A clean status with an empty result throws instead.
 */
package uk.co.cytarix.android.utils.webmethods;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class JobSessionAccept extends MiderelWebMethod {

	private static final String METHOD_NAME = "JobSessionAccept";
	private static final String SOAP_ACTION = "http://service.example/PDA/WebService/JobSessionAccept";
	public static final String JOB_SESSION_ACCEPT_RESULT = METHOD_NAME + "Result";

	public static final String SERVICE_NAME = JobSessionAccept.class.getName();

	public JobSessionAccept(int jobID, int sessionID, String eta) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty("JobID", jobID);
		addProperty("SessionID", sessionID);
		addProperty("EstimatedArrivalTime", eta);
	}

	public static MiderelWebResponse sessionAccept(JobTransactionsBean tBean) throws MiderelRemoteDataException {
		// The stored estimate is parsed and written back out in DateUtility.ZULU_DATE_FORMAT, so
		// the server always gets the one fixed time format whatever text was stored.
		String eta = DateUtility.parseDateTime(tBean.getArrivalTimeEstimated()).toString(DateUtility.ZULU_DATE_FORMAT);
		// The argument order matches the constructor (jobID, sessionID, eta).
		return getRemoteData(SERVICE_NAME, JOB_SESSION_ACCEPT_RESULT, new Object[] { tBean.getJobID(), tBean.getSessionID(), eta });
	}

	public static void process(JobTransactionsBean tBean, DBManager dbm) throws MiderelRemoteDataException {
		MiderelWebResponse resp = sessionAccept(tBean);
		// When the status is not clean, process neither deletes nor throws, so the transaction row
		// stays in the table.
		if (resp.serverStatus.isServerClean()) {
			String result = resp.getStringProperty(JOB_SESSION_ACCEPT_RESULT);
			// The delete is keyed only on this bean's TransactionID, so no other queued row is
			// touched. A null or empty result raises MiderelTransactionException carrying the
			// bean's text and the server status.
			if (StringUtils.isNotEmpty(result))
				dbm.deleteItems(JobTransactionsBean.TABLE, "TransactionID = ?", LangUtils.getAsStringArray(tBean.getTransactionID()));
			else
				throw new MiderelTransactionException(tBean.toString(), resp.serverStatus);
		}
	}

}
