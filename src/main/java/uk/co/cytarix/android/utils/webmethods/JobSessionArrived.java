/*
 * Reports arrival at a job session and removes the matching queued transaction after the server
 * confirms it. sessionArrive reads the time from getArrivalTimeEstimated, converts it to Zulu
 * format and sends it with the job and session ids. process then checks the response. A clean
 * status with a non-empty result deletes the row by TransactionID. A clean status with an empty
 * result throws MiderelTransactionException, and an unclean status leaves the row in place.
 */
package uk.co.cytarix.android.utils.webmethods;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class JobSessionArrived extends MiderelWebMethod {

	private static final String METHOD_NAME = "JobSessionArrived";
	private static final String SOAP_ACTION = "http://service.example/PDA/WebService/JobSessionArrived";
	public static final String JOB_SESSION_ARRIVED_RESULT = METHOD_NAME + "Result";

	public static final String SERVICE_NAME = JobSessionArrived.class.getName();

	public JobSessionArrived(int jobID, int sessionID, String arrived) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty("JobID", jobID);
		addProperty("SessionID", sessionID);
		addProperty("ArrivalTime", arrived);
	}

	public static MiderelWebResponse sessionArrive(JobTransactionsBean tBean) throws MiderelRemoteDataException {
		// Parsing and re-formatting makes the ArrivalTime property use
		// DateUtility.ZULU_DATE_FORMAT, not whatever stored format the bean holds.
		String arrived = DateUtility.parseDateTime(tBean.getArrivalTimeEstimated()).toString(DateUtility.ZULU_DATE_FORMAT);
		// The argument order matches the constructor (jobID, sessionID, arrived).
		return getRemoteData(SERVICE_NAME, JOB_SESSION_ARRIVED_RESULT, new Object[] { tBean.getJobID(), tBean.getSessionID(), arrived });
	}

	public static void process(JobTransactionsBean tBean, DBManager dbm) throws MiderelRemoteDataException {
		MiderelWebResponse resp = sessionArrive(tBean);
		// The local row is removed only after both a clean status and a non-empty result, so an
		// unconfirmed arrival is never dropped from the table.
		if (resp.serverStatus.isServerClean()) {
			String result = resp.getStringProperty(JOB_SESSION_ARRIVED_RESULT);
			if (StringUtils.isNotEmpty(result))
				dbm.deleteItems(JobTransactionsBean.TABLE, "TransactionID = ?", LangUtils.getAsStringArray(tBean.getTransactionID()));
			else
				throw new MiderelTransactionException(tBean.toString(), resp.serverStatus);
		}
	}
}
