/*
 * Acknowledges to the server that session data has been received, then deletes every local job
 * transaction of the RECEIVED type. process sends the sessions string and checks the response. A
 * clean status with a non-empty result runs a delete statement taken from string resources. A
 * clean status with an empty result throws using the server's last error message.
 */
package uk.co.cytarix.android.utils.webmethods;

import android.content.res.Resources;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.jobs.model.JobTransactionType;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelTransactionException;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.SyncDataTable;

public class JobSessionsReceived extends MiderelWebMethod {
	private static final String METHOD_NAME = "JobSessionsReceived";
	private static final String SOAP_ACTION = "http://service.example/PDA/WebService/JobSessionsReceived";
	public static final String JOB_SESSIONS_RECEIVED_RESULT = METHOD_NAME + "Result";

	public static final String SERVICE_NAME = JobSessionsReceived.class.getName();
	/**
	 * The resources are read once, when the class is loaded, so ApplicationContext must already
	 * hold a context before this class is first used.
	 */
	private static Resources RESOURCES = ApplicationContext.getContext().getResources();

	public JobSessionsReceived(String sessions) {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		// The property name comes from SyncDataTable.SESSIONS.name rather than from a literal.
		addProperty(SyncDataTable.SESSIONS.name, sessions);
	}

	public static void process(String sessions, DBManager dbm) throws MiderelRemoteDataException {
		MiderelWebResponse resp = getRemoteData(SERVICE_NAME, JOB_SESSIONS_RECEIVED_RESULT, new Object[] { sessions });
		if (resp.serverStatus.isServerClean()) {
			String result = resp.getStringProperty(JOB_SESSIONS_RECEIVED_RESULT);
			if (StringUtils.isNotEmpty(result)) {
				// The SQL text comes from the string resource deleteJobTransactionByTransType and
				// is bound to the RECEIVED type code. This clears all transactions of that type,
				// not a single row keyed by TransactionID.
				dbm.execSQL(RESOURCES.getString(R.string.deleteJobTransactionByTransType),
						LangUtils.getAsStringArray(JobTransactionType.RECEIVED.getCode()));
			} else
				throw new MiderelTransactionException(resp.serverStatus.getLastErrorMessage(), resp.serverStatus);
		}
	}
}
