package uk.co.cytarix.android.utils.webmethods;

import java.util.ArrayList;

import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.synchronization.jobs.SyncActivitiesDB;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Activites web method, retrieves activities for use in job updates etc. NB not
 * the same as the jobs web method which retrieves jobs and visits allocated to
 * the current PDA user.
 * 
 */
public class Activities extends MiderelWebMethod {

	public static final String	SERVICE_NAME	= Activities.class.getName();

	private static final String	ACTIVITIES		= "Activities";
	private static final String	METHOD_NAME		= "Activities";
	private static final String	SOAP_ACTION		= "http://www.cytarix.co.uk/MiderelPDA/MiderelWebService/Activities";

	public Activities() {
		super(METHOD_NAME, SOAP_ACTION, 0, "");
		// Activities is both the output property and the name of the data table read back in
		// refreshActivities.
		addProperty(ACTIVITIES);
	}

	/**
	 * Call the retrieve activities web method
	 * 
	 * @return MiderelWebResponse
	 * @throws MiderelRemoteDataException
	 */
	public static MiderelWebResponse getActivities() throws MiderelRemoteDataException {
		// No input parameters are sent.
		return getRemoteData(SERVICE_NAME, new Object[] {}, ACTIVITIES);

	}

	public static void refreshActivities(DBManager db) throws MiderelRemoteDataException {
		MiderelWebResponse response = getActivities();
		// The local activities are synced only when the server status is clean. Otherwise the
		// method returns without touching the database.
		if (response.serverStatus.isServerClean()) {
			DataTable dt = response.getDataTable(ACTIVITIES);
			final ArrayList<ActivityTableBean> dtBeans;
			// A missing table is treated as an empty list, so SyncActivitiesDB is still called,
			// with no rows.
			if (dt != null) {
				dtBeans = (ArrayList<ActivityTableBean>) dt.loadBeans(ActivityTableBean.class);
			} else {
				dtBeans = new ArrayList<ActivityTableBean>();
			}
			SyncActivitiesDB process = new SyncActivitiesDB(db);
			process.activity(dtBeans);
		}
	}

}
