package uk.co.cytarix.android.synchronization.jobs;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.greenrobot.dao.DbUtils;

import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DatabaseConnector;
import uk.co.cytarix.android.exceptions.MiderelRemoteDataException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.synchronization.SyncSQL;
import uk.co.cytarix.android.synchronization.SyncWHERE;
import uk.co.cytarix.android.synchronization.database.ActiveEquip;
import uk.co.cytarix.android.synchronization.database.ActiveInspections;
import uk.co.cytarix.android.synchronization.database.ActiveJobEquip;
import uk.co.cytarix.android.synchronization.database.ActiveJobs;
import uk.co.cytarix.android.synchronization.database.ActiveMisc;
import uk.co.cytarix.android.synchronization.database.ActiveModels;
import uk.co.cytarix.android.synchronization.database.ActiveParts;
import uk.co.cytarix.android.synchronization.database.ActivePartsEquip;
import uk.co.cytarix.android.synchronization.database.ActivePriceLists;
import uk.co.cytarix.android.synchronization.database.ActiveSessions;
import uk.co.cytarix.android.synchronization.database.DaoSession;
import uk.co.cytarix.android.tablebeans.ColumnNames;
import uk.co.cytarix.android.utils.data.SyncDataTable;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.webmethods.JobsGetActive;
import uk.co.cytarix.android.utils.webmethods.JobsGetDetails;
import uk.co.cytarix.android.utils.webmethods.MiderelWebResponse;

/**
 * Synchronises active jobs, sessions, parts, misc, equipment, inspections, models and price
 * lists with the server. JobsGetActive reports the active records; those no longer required are
 * removed from the active tables and JobsGetDetails is called for the remainder.
 */

public class SyncActiveJobs implements ColumnNames, DatabaseConnector {

	private SQLiteDatabase db;
	private DaoSession session;
	private ApplicationContext ctx;
	private DBManager dbManager;

	private static final String TAG = SyncActiveJobs.class.getSimpleName();

	/**
	 * 2 * 60 * 1000 = 120000 ms, so two minutes. It is passed to JobsGetDetails only on an initial
	 * load; otherwise the timeout stays null.
	 */
	private static final int INITIAL_LOAD_DEFAULT_TIMEOUT = 2 * 60 * 1000;

	private boolean initialLoad = false;
	/**
	 * This flag is reset at the start of every prepareDetails() call. It becomes true as soon as
	 * any Active_* table still holds rows.
	 */
	boolean callGetDetailService = false;

	public SyncActiveJobs(boolean intialLoad) {

		super();
		initialLoad = intialLoad;

	}

	/**
	 * Fetches the active records from the webserver, works out which local data is no longer
	 * required, then calls a webservice for the details of the remaining records and applies them
	 * in a single transaction.
	 * 
	 * @return the number of new jobs
	 * @throws MiderelSyncDataException
	 * @throws MiderelRemoteDataException 
	 */
	public int go() throws MiderelSyncDataException, MiderelRemoteDataException {
		// Get the local database to update

		ctx = ApplicationContext.getContext();
		// All of this class's staging work uses the sync database and its DAO session. The main
		// database is reached only through dbManager.
		db = ctx.getSyncDatabase();
		session = ctx.getSyncDaoSession();

		dbManager = ctx.getDBManager();

		// clear down the sync tables
		prepare();

		// Call the Webservice.
		MiderelWebResponse handler = JobsGetActive.getActiveJobs();

		// If the server status is not clean, the method returns 0 with nothing applied. prepare()
		// has already emptied the staging tables by this point.
		if (handler.serverStatus.isServerClean()) {
			Log.d(TAG, "JobsGetActive : processing results");

			// service returned successfully;
			prepareActiveData(handler);

			// A row in the job transactions table means job changes are waiting locally. The sync
			// stops with 0 rather than apply server data that does not include them.
			if (checkForActiveTransaction() > 0) {
				Log.i(TAG,
						"Unable to proceed with the synch as outstanding Job Transaction were generated during the call to JobsGetActive");
				return 0;
			}

			// Pull the records required
			handler = prepareDetails(); // jobs, sessions, parts, equip, misc & inspections

			// The same check is repeated because JobsGetDetails gives a second window in which
			// local job transactions can appear.
			if (checkForActiveTransaction() > 0) {
				Log.i(TAG,
						"Unable to proceed with the synch as outstanding Job Transaction were generated during the call to JobsGetDetail");
				return 0;
			}

			// handler is null here when prepareDetails() found no active rows and made no call. It
			// is passed to the manager as is.
			SyncJobDetailTransactionManager txMgr = new SyncJobDetailTransactionManager(ctx, handler);
			DBTransaction tx = txMgr.getTransaction();

			// The returned database is not used; the call is made only for its side effect before
			// the attach.
			dbManager.getWritableDatabase();
			StopWatch activeTimer = new StopWatch();

			// All changes are carried out in one transaction
			try {
				activeTimer.start();

				// attach the sync database so that dbManager can process the synchTransaction.
				dbManager.attachSyncDatabase(this);

				// A false result becomes an exception. The finally block still detaches the sync
				// database and logs the elapsed time.
				if (!dbManager.executeTransaction(tx)) {
					throw new MiderelSyncDataException("Unable to load data from SyncActiveJobs");
				}
				return txMgr.getNewJobs();

			} finally {
				// This runs on success, on a false result and on any exception, so the sync
				// database is never left attached.
				dbManager.detachSyncDatabase(this);
				activeTimer.stop();
				Log.i(TAG, "Active Job processing elapsed time :" + activeTimer.getTime());
			}

		}
		return 0;

	}

	private long checkForActiveTransaction() {

		// Any row in the table counts, whatever job or state it belongs to.
		return dbManager.getRowCount(JobTransactionsBean.TABLE);

	}

	/**
	 * Prepare initial data for active jobs
	 */
	private void prepare() {
		// clear down the Active_* tables

		session.getActiveJobsDao().deleteAll();
		// Every staging, Deleted_* and detail table is emptied through the sync session before
		// JobsGetActive is called. Each sync therefore starts from empty tables, including when it
		// later returns early.
		session.getActiveSessionsDao().deleteAll();
		session.getActivePartsDao().deleteAll();
		session.getActiveMiscDao().deleteAll();
		session.getActiveJobEquipDao().deleteAll();
		session.getActiveEquipDao().deleteAll();
		session.getActiveInspectionsDao().deleteAll();
		session.getActiveModelsDao().deleteAll();
		session.getActivePriceListsDao().deleteAll();
		session.getActivePartsEquipDao().deleteAll();

		// Clear down the StoreDetails table
		session.getStoreDetailsDao().deleteAll();

		// Clear down the Deleted_* tables
		session.getDeletedModelsDao().deleteAll();
		session.getDeletedJobsDao().deleteAll();
		session.getDeletedSessionsDao().deleteAll();
		session.getDeletedEquipDao().deleteAll();
		session.getDeletedPartsDao().deleteAll();
		session.getDeletedInspectionsDao().deleteAll();
		session.getDeletedMiscDao().deleteAll();
		session.getDeletedPriceListsDao().deleteAll();
		session.getDeletedJobEquipDao().deleteAll();

		// Clear down the Job Detail tables
		session.getJobDetailsDao().deleteAll();
		session.getSessionDetailsDao().deleteAll();
		session.getPartDetailsDao().deleteAll();
		session.getSerialNoDetailsDao().deleteAll();
		session.getMiscDetailsDao().deleteAll();
		session.getContactDetailsDao().deleteAll();
		session.getJobInspectionsDao().deleteAll();
		session.getInspectionValuesDao().deleteAll();
		session.getEquipAttributeDetailsDao().deleteAll();
		session.getSessionMeterDetailsDao().deleteAll();
		session.getJobEquipMeterDetailsDao().deleteAll();
		session.getJobEquipDetailsDao().deleteAll();
		session.getEquipSvcTypeDetailsDao().deleteAll();
		session.getEquipSvcPartDetailsDao().deleteAll();
		session.getPartEquipDetailsDao().deleteAll();
		// Clear down the equipment tables
		session.getSiteLocationDetailsDao().deleteAll();
		session.getEquipDetailsDao().deleteAll();
		session.getEquipMeterDetailsDao().deleteAll();

		// Clear down the Models tables
		session.getModelsDao().deleteAll();
		session.getModelMetersDao().deleteAll();
		session.getModelSvcTypesDao().deleteAll();
		session.getModelAttributeCategoriesDao().deleteAll();
		session.getModelAttributesDao().deleteAll();

		// Clear down the PriceList related tables
		session.getPriceListsDao().deleteAll();
		session.getPartsPriceListDao().deleteAll();
		session.getPriceCatPriceListDao().deleteAll();
		session.getServicePriceListDao().deleteAll();
		session.getMiscPriceListDao().deleteAll();

		// Clear down the inventory tables
		session.getInventoryHeadersDao().deleteAll();
		session.getInventoryLinesDao().deleteAll();
		session.getTaxDao().deleteAll();
		session.getVATDao().deleteAll();

		session.getEquipSvcPartDetailsDao().deleteAll();
		session.getModelSvcPartsDao().deleteAll();
		session.getStockSerialNosDao().deleteAll();

	}

	/***
	 * Records which models, price lists, jobs, sessions, parts, misc, equipment and inspections
	 * are no longer required and removes those not needing details from the active tables.
	 */
	private void prepareActiveData(MiderelWebResponse handler) {

		// attach the Miderel database so that we can delete effectively

		String strsql = "ATTACH DATABASE '" + FilenameUtils.getFullPath(db.getPath())
				+ "Miderel' AS miderel";

		// ATTACH must run before beginTransaction, because SQLite refuses to attach inside a
		// transaction. The file sits next to the sync database: a path of a/b/Sync attaches
		// a/b/Miderel under the alias miderel, which the SyncSQL statements use.
		db.execSQL(strsql);

		db.beginTransaction();

		try {

			/*
			 * Look at all the tables that may have been affected by this change.
			 */

			if (StringUtils.isNotEmpty(handler.getDataTable(SyncDataTable.ACTIVE_MAKE_MODELS))) {
				// We need to know which models have been deleted so that we can remove child
				// based records
				db.execSQL(SyncSQL.InsertDeletedModels.createSQL());

				// The Deleted_* insert must run before this delete, because it records the rows
				// about to be removed. Swapping the two would leave Deleted_* empty.
				db.delete("ACTIVE_MODELS", SyncWHERE.ActiveMakeModelNotRequired.clause,
						null);
			} else {
				// isNotEmpty is false for both null and "", so a missing or empty data table
				// removes every local model.
				db.execSQL(SyncSQL.DeleteAllModels.createSQL());
			}

			if (StringUtils.isNotEmpty(handler.getDataTable(SyncDataTable.ACTIVE_PRICE_LISTS))) {
				// We need to know which price lists have been deleted so that we can remove child
				// based records
				db.execSQL(SyncSQL.InsertDeletedPriceLists.createSQL());

				db.delete("ACTIVE_PRICE_LISTS", SyncWHERE.ActivePriceListNotRequired.clause,
						null);
			} else {
				// the webservice has not returned any prices lists delete all local
				// ones and associated prices
				db.execSQL(SyncSQL.DeleteAllPriceLists.createSQL());
			}

			if (StringUtils.isNotEmpty(handler.getDataTable(SyncDataTable.ACTIVE_JOBS))) {
				db.execSQL(SyncSQL.InsertDeletedJobs.createSQL());
				db.delete("ACTIVE_JOBS", SyncWHERE.ActiveJobsNotRequired.clause, null);
			} else {
				// the webservice has not returned any active jobs delete all local ones and
				// associated data
				db.execSQL(SyncSQL.DeleteAllJobs.createSQL());
			}

			if (StringUtils.isNotEmpty(handler.getDataTable(SyncDataTable.ACTIVE_SESSIONS))) {
				db.execSQL(SyncSQL.InsertDeletedSessions.createSQL());
				db.delete("ACTIVE_SESSIONS", SyncWHERE.ActiveSessionsNotRequired.clause,
						null);
			} else {
				// the webservice has not returned any active sessions delete all local ones and
				// associated data
				db.execSQL(SyncSQL.DeleteAllSessions.createSQL());
			}

			// Parts, misc, inspections and parts-equip have no else branch. When the server
			// returns none of them, the local rows are kept.
			if (StringUtils.isNotEmpty(handler.getDataTable(SyncDataTable.ACTIVE_PARTS))) {
				db.execSQL(SyncSQL.InsertDeletedParts.createSQL());
				db.delete("ACTIVE_PARTS", SyncWHERE.ActivePartsNotRequired.clause, null);
			}

			if (StringUtils.isNotEmpty(handler.getDataTable(SyncDataTable.ACTIVE_MISC))) {
				db.execSQL(SyncSQL.InsertDeletedMisc.createSQL());
				db.delete("ACTIVE_MISC", SyncWHERE.ActiveMiscNotRequired.clause, null);
			}

			if (StringUtils.isNotEmpty(handler.getDataTable(SyncDataTable.ACTIVE_EQUIP))) {
				db.execSQL(SyncSQL.InsertDeletedEquip.createSQL());
				db.delete("ACTIVE_EQUIP", SyncWHERE.ActiveEquipNotRequired.clause, null);
			} else {
				// the webservice has not returned any equipment, so delete local records
				db.execSQL(SyncSQL.DeleteAllEquip.createSQL());
			}

			if (StringUtils.isNotEmpty(handler.getDataTable(SyncDataTable.ACTIVE_JOB_EQUIP))) {
				db.execSQL(SyncSQL.InsertDeletedJobEquip.createSQL());
				db.delete("ACTIVE_JOB_EQUIP", SyncWHERE.ActiveJobEquipNotRequired.clause,
						null);
			} else {
				// the webservice has not returned any job equipment, so delete local records
				db.execSQL(SyncSQL.DeleteAllJobEquip.createSQL());
			}

			if (StringUtils.isNotEmpty(handler.getDataTable(SyncDataTable.ACTIVE_INSPECTIONS))) {
				db.execSQL(SyncSQL.InsertDeletedInspections.createSQL());
				db.delete("ACTIVE_INSPECTIONS", SyncWHERE.ActiveInspectionsNotRequired.clause,
						null);
			}

			// Parts-equip rows are deleted without being recorded in any Deleted_* table.
			if (StringUtils.isNotEmpty(handler.getDataTable(SyncDataTable.ACTIVE_PARTS_EQUIP))) {
				db.delete("ACTIVE_PARTS_EQUIP", SyncWHERE.ActivePartsEquipNotRequired.clause,
						null);
			}

			// Reached only if every statement above succeeded. Otherwise endTransaction rolls all
			// of them back together.
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
			// detach Miderel database
			strsql = "DETACH DATABASE miderel";
			// DETACH and the vacuum must follow endTransaction, because SQLite allows neither
			// inside an open transaction. Both run on success and on failure.
			db.execSQL(strsql);
			// vacuum the database after the changes have been made
			DbUtils.vacuum(db);
		}

	}

	/**
	 * Pull out any IDs that have changed and call JobsGetDetails to refresh object with details.
	 */
	private MiderelWebResponse prepareDetails() throws MiderelRemoteDataException {

		// A table with no rows is sent to JobsGetDetails as an empty string, not null.
		String xmlJobs = "", xmlSessions = "", xmlParts = "", xmlMisc = "", xmlEquip = "", xmlModels = "", xmlPriceLists = "", xmlInspections = "", xmlJobEquip = "", xmlPartsEquip = "";

		List<ActiveModels> activeModels;
		List<ActivePriceLists> activePriceLists;
		List<ActiveJobs> activeJobs;
		List<ActiveSessions> activeSessions;
		List<ActiveParts> activeParts;
		List<ActivePartsEquip> activePartsEquip;
		List<ActiveMisc> activeMisc;
		List<ActiveEquip> activeEquip;
		List<ActiveJobEquip> activeJobEquip;
		List<ActiveInspections> activeInspections;

		Integer timeout = null;
		MiderelWebResponse handler = null;

		callGetDetailService = false;

		Log.d(TAG, "==============  Start GetDetails  ============");

		// Build the list of models we require
		activeModels = session.getActiveModelsDao().loadAll();
		// Each non-empty table is serialised and sets the flag. If all ten tables are empty,
		// JobsGetDetails is not called at all.
		if (activeModels.size() > 0) {
			xmlModels = new ActiveModels.TableParser().getDataTable(activeModels);
			callGetDetailService = true;
		}

		activePriceLists = session.getActivePriceListsDao().loadAll();
		if (activePriceLists.size() > 0) {
			xmlPriceLists = new ActivePriceLists.TableParser().getDataTable(activePriceLists);
			callGetDetailService = true;
		}

		// prepare full data sets of regular jobs

		activeJobs = session.getActiveJobsDao().loadAll();
		if (activeJobs.size() > 0) {
			xmlJobs = new ActiveJobs.TableParser().getDataTable(activeJobs);
			callGetDetailService = true;
		}

		activeSessions = session.getActiveSessionsDao().loadAll();
		if (activeSessions.size() > 0) {
			Log.d(TAG, "Creating required sessions list");
			xmlSessions = new ActiveSessions.TableParser().getDataTable(activeSessions);
			callGetDetailService = true;
		}

		activeParts = session.getActivePartsDao().loadAll();
		if (activeParts.size() > 0) {
			xmlParts = new ActiveParts.TableParser().getDataTable(activeParts);
			callGetDetailService = true;
		}

		activeMisc = session.getActiveMiscDao().loadAll();
		if (activeMisc.size() > 0) {
			xmlMisc = new ActiveMisc.TableParser().getDataTable(activeMisc);
			callGetDetailService = true;
		}

		activeEquip = session.getActiveEquipDao().loadAll();
		if (activeEquip.size() > 0) {
			xmlEquip = new ActiveEquip.TableParser().getDataTable(activeEquip);
			callGetDetailService = true;
		}

		activeJobEquip = session.getActiveJobEquipDao().loadAll();
		if (activeJobEquip.size() > 0) {
			xmlJobEquip = new ActiveJobEquip.TableParser().getDataTable(activeJobEquip);
			callGetDetailService = true;
		}

		activeInspections = session.getActiveInspectionsDao().loadAll();
		if (activeInspections.size() > 0) {
			xmlInspections = new ActiveInspections.TableParser().getDataTable(activeInspections);
			callGetDetailService = true;
		}

		activePartsEquip = session.getActivePartsEquipDao().loadAll();
		if (activePartsEquip.size() > 0) {
			xmlPartsEquip = new ActivePartsEquip.TableParser().getDataTable(activePartsEquip);
			callGetDetailService = true;
		}

		// Check if there is a requirement to get any more data if there isn't
		// then there is no requirement for any jobs so complete the sync
		if (!callGetDetailService) {
			Log.d(TAG, "No changes - so no call to JobsGetDetails");
		} else {
			if (initialLoad)
				timeout = INITIAL_LOAD_DEFAULT_TIMEOUT;
			handler = JobsGetDetails.getJobDetails(timeout, xmlJobs, xmlSessions, xmlParts,
					xmlMisc, xmlJobEquip, xmlEquip, xmlInspections, xmlModels, xmlPriceLists,
					xmlPartsEquip);
		}
		// Null when no call was made.
		return handler;
	}

}
