/*
 * Reconciles the local Activity table with the list of activities received from the server.
 * activity is the entry point: it purges old finished rows, then, when the list is not empty,
 * indexes both the received and the stored activities by line ID in SparseArrays. Three steps then
 * add delete, insert and update elements to one CompositeDBTransaction, which is executed at the
 * end. The steps must run in that order, because the insert step drops the line IDs it inserts
 * from the received set, so the update step only sees lines that are already stored.
 * syncChangesMade is shared by all steps and decides whether the ACTIVITIES sync event is raised.
 */
package uk.co.cytarix.android.synchronization.jobs;

import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.jobs.model.OtherActivityStatus;
import uk.co.cytarix.android.synchronization.SyncStatus;
import uk.co.cytarix.android.tablebeans.settings.ActivityTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class SyncActivitiesDB {


	/**
	 * Stored activities keyed by line ID; filled by activity and shrunk by
	 * removeActivitiesNotOnMiderel.
	 */
	private SparseArray<ActivityTableBean> dbActivities;
	private DBManager db;
	/**
	 * Keyed by line ID; when a line ID repeats, SparseArray.append falls back to put, so the last
	 * bean received for it wins.
	 */
	private SparseArray<ActivityTableBean> receivedLineIdData; // data received from Miderel Server
	/**
	 * Set by any step that changes or schedules a change, and checked at the end of activity to
	 * raise the sync event.
	 */
	private boolean syncChangesMade;

	private static final String TAG = SyncActivitiesDB.class.getSimpleName();

	/**
	 * Instantiates a new synch activities db.
	 * 
	 * @param db
	 */
	public SyncActivitiesDB(DBManager db) {
		super();
		this.db = db;
	}

	/**
	 * Removes the activities not on miderel.
	 * 
	 * @param tx
	 *            the tx
	 */
	private void removeActivitiesNotOnMiderel(CompositeDBTransaction tx) {

		ArrayList<ActivityTableBean> forRemoval = new ArrayList<ActivityTableBean>();

		// Removal waits for the loop below, because deleting from the SparseArray while walking it
		// by index would shift later entries and skip some.
		for (int i = 0; i < dbActivities.size(); i++) {
			ActivityTableBean a = ObjectUtils.defaultIfNull(dbActivities.valueAt(i),
					new ActivityTableBean());

			// if active and not reported then delete
			if (OtherActivityStatus.ENTERED.equals(a.getStatus())
					&& (receivedLineIdData.indexOfKey(a.getLineID()) < 0)) {

				// Only ENTERED rows whose line ID was not received are deleted, matched by
				// ActivityID; stored rows in any other status are kept even when the server no
				// longer lists them.
				tx.addElement(new DeleteTransaction(ActivityTableBean.TABLE,
						WHERE.ActivityId.clause, new String[] { a.getActivityID().toString() },
						DBTransaction.SINGLE_UPDATE));

				syncChangesMade = true;
				forRemoval.add(a);
			}
		}

		/* Drop the deleted activities from the local list */
		for (ActivityTableBean b : forRemoval) {
			dbActivities.remove(b.getLineID());
		}
	}

	/**
	 * Adds the new activities to pda.
	 * 
	 * @param tx
	 *            the tx
	 */
	private void addNewActivitiesToPDA(CompositeDBTransaction tx) {

		ArrayList<ActivityTableBean> inserts = new ArrayList<ActivityTableBean>();

		for (int i = 0; i < receivedLineIdData.size(); i++) {
			ActivityTableBean b = ObjectUtils.defaultIfNull(receivedLineIdData.valueAt(i),
					new ActivityTableBean());
			if (dbActivities.indexOfKey(b.getLineID()) < 0) {
				b.setRecordState(RecordState.UNCHANGED);
				inserts.add(b);
			}

		}

		if (inserts.size() > 0) {
			for (ActivityTableBean insert : inserts) {
				insert.setRecordModified(DateUtility.getInternalDate(new LocalDateTime()));
				tx.addElement(new InsertTransaction(ActivityTableBean.TABLE, insert
						.getContentValues(), 3));

				// Dropping the inserted line ID leaves only already-stored lines for
				// updateExistingEntryAndFinished, where dbActivities.get would otherwise find
				// nothing for it.
				receivedLineIdData.remove(insert.getLineID());
			}
		}
	}

	/**
	 * Update existing entry and finished.
	 * 
	 * @param tx
	 *            the tx
	 */
	synchronized private void updateExistingEntryAndFinished(CompositeDBTransaction tx) {
		Log.d(TAG, "Updates started");

		for (int i = 0; i < receivedLineIdData.size(); i++) {

			ActivityTableBean received = receivedLineIdData.valueAt(i);
			if (received != null) {

				// current is found because the insert step removed every received line ID that is
				// not stored.
				ActivityTableBean current = dbActivities.get(received.getLineID());
				boolean doUpdate = !current.sameAs(received);

				// ENTERED lines keep the local ActivityID and submit dates when the stored row is
				// also ENTERED, and ENDED lines keep the local ActivityID; any other status is
				// never updated. For ENTERED and ENDED the update still only happens when sameAs
				// reports a difference.
				switch (received.getStatus()) {
					case ENTERED:
						if (OtherActivityStatus.ENTERED.equals(current.getStatus())) {
							received.setActivityID(current.getActivityID());
							received.setSubmitStartDate(current.getSubmitStartDate());
							received.setSubmitEndDate(current.getSubmitEndDate());
						}
						break;
					default:
						doUpdate = false;
						break;
					case ENDED:
						received.setActivityID(current.getActivityID());

				}
				if (doUpdate) {
					received.setRecordModified(DateUtility.getInternalDate(new LocalDateTime()));
					received.setRecordState(RecordState.UNCHANGED);
					// The WHERE uses the stored ActivityID, so the row is matched even when the
					// received bean's ID was not copied over.
					tx.addElement(new UpdateTransaction(ActivityTableBean.TABLE,
							received.getContentValues(), WHERE.ActivityId.clause, new String[] { current
									.getActivityID().toString() },
									DBTransaction.SINGLE_UPDATE, 3));

				}
			}

		}
	}

	/**
	 * Purge entry status rows.
	 */
	private void purgeEntryStatusRows() {

		// Runs at once instead of inside a transaction; it is reached only when the server sent no
		// activities, so every ENTERED row is dropped.
		String SQL = "DELETE FROM Activity WHERE Status=" + OtherActivityStatus.ENTERED.toString();
		Log.d(TAG, "Purge entry items = " + SQL);
		db.execSQL(SQL);

		syncChangesMade = true;
	}

	/**
	 * Purge old activities.
	 */
	public void purgeOldActivities() {

		String SQL;

		// Falls back to the application's DBManager when the constructor was given none.
		if (db == null) {
			db = ApplicationContext.getContext().getDBManager();
		}
		// history period as an SQLite date modifier
		String historyDays = ", '-" + SettingsTableManager.getHistoryDays() + " days'";

		// Example: with 30 history days historyDays is ", '-30 days'", so the criteria without
		// timesheets become datetime(EndDate) < datetime('now', '-30 days').
		boolean useTimesheet = SettingsTableManager.isUseTimesheets();
		String criteria;
		if (useTimesheet) {

			String cutoffDate = SettingsTableManager.getLastSubmittedDate();

			// With timesheets a row must end before its own LastSubmittedDate column and before
			// the stored submitted date moved back by the history period.
			criteria = "Status = 700"
					+ " AND date(EndDate) < date(LastSubmittedDate)"
					+ " AND date(EndDate) < date('" + cutoffDate + "'" + historyDays
					+ ")";
		} else {
			criteria = "Status = 700 AND "
					+ "datetime(EndDate) < datetime('now'" + historyDays + ")";
		}

		// Activities still referenced in ActivityTransactions are never purged, whatever their
		// age.
		SQL = "DELETE from Activity " + "WHERE " + criteria
				+ " AND ActivityID NOT IN (SELECT ActivityID FROM ActivityTransactions)";

		Log.d(TAG, "Purge Old SQL = " + SQL);
		db.execSQL(SQL);

		syncChangesMade = true;
		Log.d(TAG, "purge of old activities completed");

	}

	/**
	 * Activity.
	 * 
	 * @param dataCollection
	 *            the data collection
	 */
	public void activity(List<ActivityTableBean> dataCollection) {

		syncChangesMade = false;

		// The purge runs before the table is read, so purged rows never reach dbActivities.
		purgeOldActivities();

		// An empty list removes every ENTERED row; the reconcile steps are skipped and the sync
		// event is not raised.
		if (dataCollection.isEmpty()) {
			purgeEntryStatusRows();
			receivedLineIdData = new SparseArray<ActivityTableBean>();
		} else {

			Log.d(TAG, "Loading = " + dataCollection.size() + " Activities");

			// create SparseArray corresponding to dataCollection
			receivedLineIdData = new SparseArray<ActivityTableBean>();

			for (ActivityTableBean activity : dataCollection) {
				receivedLineIdData.append(activity.getLineID(), activity);
			}

			// create SparseArray corresponding to dbCollection
			dbActivities = new SparseArray<ActivityTableBean>();

			// Database parameters
			String tab = ActivityTableBean.TABLE;
			String cls[] = ActivityTableBean.COLUMNS;
			String whr = null;

			// Create the collection from the entire DB Table

			Cursor c = null;
			try {
				c = db.getAllItems(tab, cls, whr);

				while (c.moveToNext()) {
					ActivityTableBean dbBean = ActivityTableBean
							.getBean(ActivityTableBean.class, c);
					dbActivities.append(dbBean.getLineID(), dbBean);
				}
			} finally {
				LangUtils.closeQuietly(c);
			}

			CompositeDBTransaction tx = new CompositeDBTransaction();

			if (db instanceof DBManager) {
				tx.setRequiresTransaction(true);
			} else {
				tx.setRequiresTransaction(false);
			}

			removeActivitiesNotOnMiderel(tx);
			addNewActivitiesToPDA(tx);
			updateExistingEntryAndFinished(tx);

			if (!tx.isEmpty()) {
				syncChangesMade = true;
				db.executeTransaction(tx);
			} else {
				Log.d(TAG, "No activities to change");
			}
			if (syncChangesMade) {
				SyncStatus.ACTIVITIES.setSyncEventOccurred();
			}
			Log.d(TAG, "Activity sync completed");
		}

	}

}
