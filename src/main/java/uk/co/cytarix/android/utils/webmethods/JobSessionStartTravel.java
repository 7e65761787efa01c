/*
 * Records the start of travel to a job session on the server and removes the queued local
 * transaction on success. startTravel sends the estimated arrival and the departure time, both in
 * Zulu format, along with the bean's permission to update the ETA. process follows the same
 * confirm-then-delete rule as the other session requests. A clean status with a non-empty result
 * deletes the row by TransactionID. A clean status with an empty result throws
 * MiderelTransactionException.
 */
package uk.co.cytarix.android.utils.webmethods;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class JobSessionStartTravel extends MiderelWebMethod {

	private static final String METHOD_NAME = "JobSessionStartTravel";
	private static final String SOAP_ACTION = "http://service.example/PDA/WebService/JobSessionStartTravel";
	public static final String JOB_SESSION_START_TRAVEL_RESULT = METHOD_NAME + "Result";

	public static final String SERVICE_NAME = JobSessionStartTravel.class.getName();

	/**
	 * The properties are added in the order DepartureTime, UpdateETA, EstimatedArrivalTime, which
	 * differs from the parameter order, so callers must pass eta before departure.
	 */
	public JobSessionStartTravel(int jobID, int sessionID, String eta, String departure, boolean updateETA) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty("JobID", jobID);
		addProperty("SessionID", sessionID);
		addProperty("DepartureTime", departure);
		addProperty("UpdateETA", updateETA);
		addProperty("EstimatedArrivalTime", eta);
	}

	public static MiderelWebResponse startTravel(JobTransactionsBean tBean) throws MiderelRemoteDataException {
		String eta = DateUtility.parseDateTime(tBean.getArrivalTimeEstimated()).toString(DateUtility.ZULU_DATE_FORMAT);
		// without a recorded departure time the transaction timestamp is used
		String departureString = StringUtils.defaultIfEmpty(tBean.getDepartureTime(), new LocalDateTime(tBean.getTimestamp()).toString(DateUtility.INTERNAL_DATE_FORMAT));
		// Whichever string was chosen is parsed and re-rendered in ZULU_DATE_FORMAT, so the server
		// sees one format for both the recorded and the fallback departure.
		String departure = DateUtility.parseDateTime(departureString).toString(DateUtility.ZULU_DATE_FORMAT);
		// The array follows constructor parameter order (jobID, sessionID, eta, departure,
		// updateETA), not the order in which the properties are added.
		return getRemoteData(SERVICE_NAME, JOB_SESSION_START_TRAVEL_RESULT, new Object[] { tBean.getJobID(), tBean.getSessionID(), eta, departure,
				tBean.allowUpdateETA() });
	}

	public static void process(JobTransactionsBean tBean, DBManager dbm) throws MiderelRemoteDataException {
		MiderelWebResponse resp = startTravel(tBean);
		if (resp.serverStatus.isServerClean()) {
			String result = resp.getStringProperty(JOB_SESSION_START_TRAVEL_RESULT);
			// An empty result under a clean status throws, keeping the row. An unclean status
			// neither throws nor deletes.
			if (StringUtils.isNotEmpty(result))
				dbm.deleteItems(JobTransactionsBean.TABLE, "TransactionID = ?", LangUtils.getAsStringArray(tBean.getTransactionID()));
			else
				throw new MiderelTransactionException(tBean.toString(), resp.serverStatus);
		}
	}

}
