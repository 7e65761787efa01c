/*
 * Cancels travel to a job session on the server, sending the session's estimated arrival time
 * along with the ids, and clears the queued local transaction on confirmation. cancelTravel
 * converts the bean's estimated arrival to Zulu format. process sends the request and inspects the
 * response. A clean status with a non-empty result deletes the row matching the bean's
 * TransactionID. A clean status with an empty result throws MiderelTransactionException, and any
 * other status leaves the table unchanged.
 */
package uk.co.cytarix.android.utils.webmethods;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class JobSessionCancelTravel extends MiderelWebMethod {

	private static final String METHOD_NAME = "JobSessionCancelTravel";
	private static final String SOAP_ACTION = "http://service.example/PDA/WebService/JobSessionCancelTravel";
	public static final String JOB_SESSION_CANCEL_TRAVEL_RESULT = METHOD_NAME + "Result";

	public static final String SERVICE_NAME = JobSessionCancelTravel.class.getName();

	public JobSessionCancelTravel(int jobID, int sessionID, String eta) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty("JobID", jobID);
		addProperty("SessionID", sessionID);
		addProperty("EstimatedArrivalTime", eta);
	}

	public static MiderelWebResponse cancelTravel(JobTransactionsBean tBean) throws MiderelRemoteDataException {
		// The estimate is normalised to DateUtility.ZULU_DATE_FORMAT before sending, the same
		// conversion the accept and start-travel requests use.
		String eta = DateUtility.parseDateTime(tBean.getArrivalTimeEstimated()).toString(DateUtility.ZULU_DATE_FORMAT);
		// The argument order matches the constructor (jobID, sessionID, eta).
		return getRemoteData(SERVICE_NAME, JOB_SESSION_CANCEL_TRAVEL_RESULT, new Object[] { tBean.getJobID(), tBean.getSessionID(), eta });
	}

	public static void process(JobTransactionsBean tBean, DBManager dbm) throws MiderelRemoteDataException {
		MiderelWebResponse resp = cancelTravel(tBean);
		// The row is deleted only after the server confirms, so a failed or unclean call keeps the
		// transaction stored.
		if (resp.serverStatus.isServerClean()) {
			String result = resp.getStringProperty(JOB_SESSION_CANCEL_TRAVEL_RESULT);
			if (StringUtils.isNotEmpty(result))
				dbm.deleteItems(JobTransactionsBean.TABLE, "TransactionID = ?", LangUtils.getAsStringArray(tBean.getTransactionID()));
			else
				throw new MiderelTransactionException(tBean.toString(), resp.serverStatus);
		}
	}

}
