/*
 * Requests every active-job data set from the server in one call. The constructor adds one
 * property per SyncDataTable entry, and getActiveJobs sends an empty argument list along with the
 * same eleven tables in REQUESTS as the result keys.
 */
package uk.co.cytarix.android.utils.webmethods;

import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.utils.data.SyncDataTable;

public class JobsGetActive extends MiderelWebMethod {

	private static final String METHOD_NAME = "JobsGetActive";
	private static final String SOAP_ACTION = "http://service.example/PDA/WebService/JobsGetActive";

	public static final String SERVICE_NAME = JobsGetActive.class.getName();

	/**
	 * The eleven entries match the constructor's addProperty calls one for one and in the same
	 * order, so adding a table means updating both places.
	 */
	public static final Object[] REQUESTS = { SyncDataTable.ACTIVE_JOBS, SyncDataTable.ACTIVE_SESSIONS, SyncDataTable.ACTIVE_PARTS,
			SyncDataTable.ACTIVE_MISC, SyncDataTable.ACTIVE_JOB_EQUIP, SyncDataTable.ACTIVE_EQUIP, SyncDataTable.ACTIVE_INSPECTIONS,
			SyncDataTable.ACTIVE_MAKE_MODELS, SyncDataTable.ACTIVE_PRICE_LISTS, SyncDataTable.ACTIVE_PARTS_EQUIP, SyncDataTable.STORES };

	public JobsGetActive() {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		addProperty(SyncDataTable.ACTIVE_JOBS);
		addProperty(SyncDataTable.ACTIVE_SESSIONS);
		addProperty(SyncDataTable.ACTIVE_PARTS);
		addProperty(SyncDataTable.ACTIVE_MISC);
		addProperty(SyncDataTable.ACTIVE_JOB_EQUIP);
		addProperty(SyncDataTable.ACTIVE_EQUIP);
		addProperty(SyncDataTable.ACTIVE_INSPECTIONS);
		addProperty(SyncDataTable.ACTIVE_MAKE_MODELS);
		addProperty(SyncDataTable.ACTIVE_PRICE_LISTS);
		addProperty(SyncDataTable.ACTIVE_PARTS_EQUIP);
		addProperty(SyncDataTable.STORES);
	}

	public static MiderelWebResponse getActiveJobs() throws MiderelRemoteDataException {
		// The empty argument array matches the no-argument constructor, and REQUESTS tells the
		// shared helper which result sets to collect.
		return getRemoteData(SERVICE_NAME, new Object[] {}, REQUESTS);
	}
}
