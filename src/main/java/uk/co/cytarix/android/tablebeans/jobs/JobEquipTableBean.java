/*
 * Maps one job-equipment row to a bean and back through ContentValues, and holds the static
 * queries, status rules and database transactions built around those rows. Reads go through
 * getInstanceWhere, getBeans or raw SQL, and getJobEquipBean then fills the service type, status
 * literal and replacement after the plain columns are copied. Most list queries first call
 * preProcessForTransientStatus, which rewrites each ATTEMPTED_DONE row to OUTSTANDING or DONE in
 * the database before selecting. Adding equipment runs AddToJobTransaction inside one SQLite
 * transaction. Status changes are built as CompositeDBTransaction units and run through the
 * DBManager.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.equipment.search.AddEquipment;
import uk.co.cytarix.android.activities.equipment.search.EquipmentBean;
import uk.co.cytarix.android.activities.equipment.search.EquipmentSearchParameters;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.EquipListFilterController;
import uk.co.cytarix.android.activities.jobs.JobEquipListState;
import uk.co.cytarix.android.activities.jobs.adapters.Selectable;
import uk.co.cytarix.android.activities.jobs.model.JobEquipmentDoneStatusSupport;
import uk.co.cytarix.android.activities.jobs.model.JobTransactionType;
import uk.co.cytarix.android.enums.JobEquipStatus;
import uk.co.cytarix.android.exceptions.JobActivityException;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.financial.ChargeableContext;
import uk.co.cytarix.android.financial.JobEquipmentPriceCalculator;
import uk.co.cytarix.android.financial.PriceCalculator;
import uk.co.cytarix.android.synchronization.jobs.JobTransactionsBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipMetersTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipServicePack;
import uk.co.cytarix.android.tablebeans.equipment.EquipSvcTypeTableBean;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelSvcTypesTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypeTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.Validatable;
import uk.co.cytarix.android.utilclasses.Validator;
import uk.co.cytarix.android.utilclasses.WhereAnd;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SettingsTableManager;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

/**
 * Adds the job-equipment columns to those inherited from EquipmentContextBean. The same row also
 * serves as the meter source, the price context and the validation target, and it carries a
 * selection flag for list adapters.
 */
public class JobEquipTableBean extends
		EquipmentContextBean<JobEquipTableBean> implements
		MeterContext<JobEquipMetersTableBean>, ChargeableContext<JobEquipTableBean>, Validatable<JobEquipTableBean>, Selectable {

	/**
	 * Same text as the name of the static reader getJobEquipBean below.
	 */
	public static final String GET_BEAN = "getJobEquipBean";
	/**
	 * Key that getSvcTypesInUse pairs with -1 for rows that have no service type.
	 */
	public static final String NO_CATEGORY = "No Category";
	private static final long serialVersionUID = 1L;

	private static final String TAG = JobEquipTableBean.class.getSimpleName();
	public static final String TABLE = DBTable.JOB_EQUIP.getTableName();

	/**
	 * Column list for reads: the inherited ABSTRACT_COLUMNS followed by the fifteen job-equipment
	 * columns that setContentValues writes.
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_COLUMNS, new String[] { "JobEquipID",
			"BudgetHours", "FlatCharge", "Status", "ReasonNotDone", "FurtherWorkRequired", "FurtherWorkDescription",
			"SessionID", "SvcTypeID", "RecordState", "EquipRetired", "ReplacementPartID", "ReplacementEquipID",
			"SalePartID", "Notes"});
	public static final String DEFAULT_WHERE = WHERE.JobEquipId.clause;
	public static final String JOB_WHERE = WHERE.JobId.clause;
	/**
	 * These where clauses are read from string resources once, when the class is loaded, so
	 * ApplicationContext must already hold a context at that point.
	 */
	public static final String JOB_CONSOLIDATED_WHERE = ApplicationContext.getContext().getString(R.string.jobConsolidatedWhere);
	public static final String JOB_DONE_WHERE = ApplicationContext.getContext().getString(R.string.jobDoneWhere);
	public static final String WHERE_BY_JOB_STATUS = ApplicationContext.getContext().getString(R.string.jobEquipJobStatusWhere);
	public static final String WHERE_LOCATION_NULL_FOR_JOB = ApplicationContext.getContext().getString(R.string.countWhereLocationsNullByJob);
	/**
	 * Compiled again on each call of getAssignedQuantityQuery, with three positional arguments
	 * bound by getAssignedQuantity.
	 */
	private static final String ASSIGNED_PART_QUERY = ApplicationContext.getContext().getString(
			R.string.getStockQuantityAssignedToEquip);

	/**
	 * One calculator shared by every instance and returned from getPriceCalculator.
	 */
	public static final PriceCalculator<JobEquipTableBean> CALC = new JobEquipmentPriceCalculator();

	/**
	 * Result of getEditStatus. isMeterEditable treats every value except NOTHING as editable.
	 */
	public static enum JobEquipEditability {
		EVERYTHING, JOB_DEPENDENT, NOTHING
	}

	/**
	 * Cached replacement row, looked up from replacementEquipID by getJobEquipBean and again by
	 * getReplacement.
	 */
	private transient JobEquipTableBean replacement;
	/**
	 * Written as its code in the RecordState column. setFrom falls back to UNCHANGED when the
	 * column is null.
	 */
	private RecordState state;
	private Integer jobEquipID = null;
	private BigDecimal budgetHours = null;
	/**
	 * Persisted as status.code. setContentValues dereferences it, so it must be non-null before
	 * any write.
	 */
	private JobEquipStatus status = null;
	private String reasonNotDone = null;
	private Boolean furtherWorkRequired = false;
	private String furtherWorkDescription = null;
	/**
	 * Session in which the status was last set. modifyStatus clears it for every status except
	 * DONE and NOT_DONE, and getInspectionUpdateTransaction chooses between clearing and setting
	 * inspections by whether it is null.
	 */
	private Integer sessionID = null;
	private Boolean equipRetired = false;
	private Integer replacementPartID = null;
	private Integer replacementEquipID = null;
	/**
	 * A non-null value marks the row as a new sale (isNewSale), which changes what
	 * AddToJobTransaction inserts.
	 */
	private Integer salePartID = null;
	private BigDecimal flatCharge = null;
	private String notes = null;

	// Fields below are helper fields and do not get persisted in values
	private transient Boolean hasInspections = null;
	/**
	 * hasInspections and hasParts are lazy caches: null means not yet queried, and once set they
	 * are not refreshed for this instance.
	 */
	private transient Boolean hasParts = null;
	/**
	 * Filled by getJobEquipBean from getValueForStatusLiteral, so it stays empty on beans built
	 * any other way.
	 */
	private transient String statusLiteral = "";
	private transient boolean selected = false;

	/**
	 * Inherited columns are written first, then this table's own. Both enums are stored as their
	 * codes, so status and state must be set before the call.
	 */
	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);

		putValue("JobEquipID", jobEquipID, values);
		putValue("BudgetHours", budgetHours, values);
		putValue("Status", status.code, values);
		putValue("ReasonNotDone", reasonNotDone, values);
		putValue("FurtherWorkRequired", furtherWorkRequired, values);
		putValue("FurtherWorkDescription", furtherWorkDescription, values);
		putValue("SessionID", sessionID, values);
		putValue("SvcTypeID", svcTypeID, values);
		putValue("RecordState", state.code, values);
		putValue("EquipRetired", equipRetired, values);
		putValue("ReplacementPartID", replacementPartID, values);
		putValue("ReplacementEquipID", replacementEquipID, values);
		putValue("SalePartID", salePartID, values);
		putValue("FlatCharge", flatCharge, values);
		putValue("Notes", notes, values);
	}

	/**
	 * Inverse of setContentValues. JobEquipID, BudgetHours and Status are read with the flag set
	 * to true, and the remaining columns with it set to false, except FurtherWorkDescription,
	 * which is read straight from the values.
	 */
	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		this.jobEquipID = getInteger("JobEquipID", values, true);
		this.budgetHours = getBigDecimal("BudgetHours", values, true);
		this.status = JobEquipStatus.getStatus(getInteger("Status", values, true));
		this.reasonNotDone = getString("ReasonNotDone", values, false); 
		this.furtherWorkRequired = getBoolean("FurtherWorkRequired", values);
		this.furtherWorkDescription = values.getAsString("FurtherWorkDescription");
		this.sessionID = getInteger("SessionID", values, false);
		this.svcTypeID =  getInteger("SvcTypeID", values, false);
		// A null RecordState column is read as UNCHANGED's code, so a row without that value loads
		// as unchanged, not as added.
		this.state = RecordState.getRecordState(ObjectUtils.defaultIfNull(getInteger("RecordState", values, false), RecordState.UNCHANGED.code).intValue()); 
		this.equipRetired = getBoolean("EquipRetired", values);
		this.replacementPartID = getInteger("ReplacementPartID", values, false);
		this.replacementEquipID = getInteger("ReplacementEquipID", values,false);
		this.salePartID = getInteger("SalePartID", values, false);
		this.flatCharge =  getBigDecimal("FlatCharge", values, false);
		this.notes = getString("Notes", values, false);
	}

	@Override
	public void onSyncComplete() throws MiderelSyncDataException {
		super.onSyncComplete();
	}

	/**
	 * Builds an unsaved row through populate, then stores partId as the sale part for SUPPLIED or
	 * as the replacement part for REPLACEMENTS. Any other mode ignores partId. Nothing is written
	 * to the database here.
	 */
	public static JobEquipTableBean createJobEquip(int jobId, int sessionId, int equipId, Integer partId,
			EquipListFilterController.SupplyType mode) {

		JobEquipTableBean jobEquipBean = new JobEquipTableBean();
		jobEquipBean.populate(jobId, sessionId, equipId);

		switch (mode) {
		case SUPPLIED:
			jobEquipBean.setSalePartID(partId);
			break;
		case REPLACEMENTS:
			jobEquipBean.setReplacementPartID(partId);
			break;
		default:
			break;
		}

		return jobEquipBean;
	}

	/**
	 * Copies the cursor row through AbstractDatabaseBean.getBean and then runs extra lookups: the
	 * service type, the status literal (up to three inspection queries for a DONE row) and the
	 * replacement row. Each row read this way therefore costs several queries.
	 */
	public static JobEquipTableBean getJobEquipBean(Class<JobEquipTableBean> beanClass, Cursor cursor) {
		JobEquipTableBean result = AbstractDatabaseBean.getBean(beanClass, cursor);

		if (result.svcTypeID != null) {
			result.serviceType = SvcTypeTableBean.getInstance(result.svcTypeID);
		}

		// Computed once at read time, so a later setStatus on this instance does not change
		// getStatusLiteral.
		result.statusLiteral = result.getValueForStatusLiteral();

		if (result.replacementEquipID != null) {
			// Looked up with the same clause as getEquipIdInstance, using the replacement's
			// equipment id within the same job.
			result.replacement = getReplacementInstance(result.jobID, result.replacementEquipID);
		}

		return result;
	}

	/**
	 * Primary-key lookup that returns null when no row matches.
	 */
	public static JobEquipTableBean getInstance(final int jobEquipId) throws SQLException {

		final String where = WHERE.JobEquipId.clause;
		final String[] whereArgs = LangUtils.getAsStringArray(jobEquipId);
		return getInstanceWhere(where, whereArgs);
	}

	/**
	 * Each of these lookups binds jobId and then the second id to a where clause from resources.
	 * getReplacementInstance uses the same clause as getEquipIdInstance.
	 */
	public static JobEquipTableBean getEquipIdInstance(final int jobId, final int equipId) throws SQLException {
		return getInstanceWhere(jobId, equipId, R.string.jobEquipIdWhere);
	}

	public static JobEquipTableBean getMakeModelIdInstance(final int jobId, final int makeModelId) throws SQLException {
		return getInstanceWhere(jobId, makeModelId, R.string.jobEquipMakeModelIdWhere);
	}

	public static JobEquipTableBean getReplacementInstance(final int jobId, final int equipId) throws SQLException {
		return getInstanceWhere(jobId, equipId, R.string.jobEquipIdWhere);
	}

	public static JobEquipTableBean getReplacedInstance(final int jobId, final int equipId) throws SQLException {
		return getInstanceWhere(jobId, equipId, R.string.replacedEquipWhere);
	}

	/**
	 * Returns the first matching row built through getJobEquipBean, or null. The cursor is closed
	 * in finally, even when building the bean throws.
	 */
	public static JobEquipTableBean getInstanceWhere(String where, String[] whereArgs) throws SQLException {

		Cursor c = null;
		JobEquipTableBean result = null;
		DBManager db = ApplicationContext.getContext().getDBManager();

		try {
			c = db.getItems(TABLE, COLUMNS, where, whereArgs, null, null, null, null);
			if (c.moveToFirst()) {
				result = JobEquipTableBean.getJobEquipBean(JobEquipTableBean.class, c);
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;

	}

	/**
	 * Resolves the resource id to clause text and binds jobId before id, so each clause must take
	 * its placeholders in that order.
	 */
	public static JobEquipTableBean getInstanceWhere(final int jobId, final int id, final int where)
			throws SQLException {

		Cursor c = null;
		JobEquipTableBean result = null;
		DBManager db = ApplicationContext.getContext().getDBManager();

		try {
			c = db.getItems(TABLE, COLUMNS, ApplicationContext.getContext().getString(where),
					LangUtils.getAsStringArray(jobId, id), null, null, null, null);
			if (c.moveToFirst()) {
				result = JobEquipTableBean.getJobEquipBean(JobEquipTableBean.class, c);
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * True when at least one row matches both the job id and the equipment id. Only the first
	 * cursor position is tested.
	 */
	public static boolean equipmentExists(int jobId, EquipmentBean equipBean) throws SQLException {
		Cursor c = null;
		boolean result = false;
		DBManager db = ApplicationContext.getContext().getDBManager();

		try {
			String[] whereValues = { String.valueOf(jobId), String.valueOf(equipBean.getEquipId()) };
			c = db.getItems(TABLE, COLUMNS, WHERE.and(WHERE.JobId,WHERE.EquipId), whereValues, null, null, null, null);
			result = c.moveToFirst();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Unlike the status-based readers, this does not run preProcessForTransientStatus, so
	 * ATTEMPTED_DONE rows come back unchanged.
	 */
	public static ArrayList<JobEquipTableBean> getEquipment(int jobId) {
		return (ArrayList) getBeans(JobEquipTableBean.class, COLUMNS, JOB_WHERE, LangUtils.getAsStringArray(jobId), null, null,
				null, null);
	}

	public static long getEquipmentCountForJob(int jobId) {
		return getCount(TABLE, JOB_WHERE, LangUtils.getAsStringArray(jobId));
	}

	public static ArrayList<JobEquipTableBean> getCompletedEquipment(int jobId, int sessionId) {
		return getCompletedEquipment(jobId, sessionId, false);
	}

	/**
	 * Transient statuses are resolved first. With consolidate set, the resource clause binds only
	 * jobId; without it, rows must match both the job and the session.
	 */
	public static ArrayList<JobEquipTableBean> getCompletedEquipment(int jobId, int sessionId,
			boolean consolidate) {
		preProcessForTransientStatus(jobId);
		if (consolidate) {
			return (ArrayList) getBeans(JobEquipTableBean.class, COLUMNS, JOB_CONSOLIDATED_WHERE, LangUtils.getAsStringArray(jobId),
					null, null, null, null);
		} else {
			return (ArrayList) getBeans(JobEquipTableBean.class, COLUMNS, WHERE.and(WHERE.JobId,WHERE.SessionId),
					LangUtils.getAsStringArray(jobId, sessionId), null, null, null, null);
		}
	}

	/**
	 * Binds jobId and the OUTSTANDING code to the status clause.
	 */
	public static ArrayList<JobEquipTableBean> getOutstandingEquipment(int jobId) {
		preProcessForTransientStatus(jobId);
		return (ArrayList) getBeans(JobEquipTableBean.class, COLUMNS, WHERE_BY_JOB_STATUS, LangUtils.getAsStringArray(jobId,
				JobEquipStatus.OUTSTANDING.code), null, null, null, null);

	}

	public static ArrayList<JobEquipTableBean> getDoneEquipment(int jobId, int sessionId) {
		preProcessForTransientStatus(jobId);
		return (ArrayList) getBeans(JobEquipTableBean.class, COLUMNS, JOB_DONE_WHERE, LangUtils.getAsStringArray(jobId, sessionId),
				null, null, null, null);
	}

	/**
	 * Appends predicates to the equipByCriteria resource query while growing parms in the same
	 * order, so placeholders and arguments stay aligned. Example: jobId 5, sessionId 2, locationId
	 * -1, equipCat "X", OS true gives job and session, then withoutLocation, byEquipCat and
	 * byStatus, with parms [5, 2, "X", OUTSTANDING code]. The location test adds no argument.
	 */
	public static ArrayList<JobEquipTableBean> getEquipmentByCriteria(int jobId, Integer sessionId, Integer locationId,
			String equipCat, boolean OS) {

		// Timing log that records only the second of the minute at each stage.
		Log.d("RetrieveJobEquipCriteria", "start " + LocalDateTime.now().getSecondOfMinute());

		// Runs the per-row reset only when a count finds at least one ATTEMPTED_DONE row, unlike
		// the other readers, which always iterate.
		if (anyWithTransientStatus(jobId)) {
			preProcessForTransientStatus(jobId);
		}
		Log.d("RetrieveJobEquipCriteria", "after preprocess " + LocalDateTime.now().getSecondOfMinute());
		Resources res = ApplicationContext.getContext().getResources();
		// The fragment starts with AND, so it extends a condition already present in the resource
		// query.
		String where = " AND ";
		String predicate;
		Object[] parms = { jobId };
		String sql = res.getString(R.string.equipByCriteria);

		// restrict to job id or to session id
		if (sessionId != null) {
			predicate = WHERE.and(WHERE.JobId,WHERE.SessionId);
			parms = ArrayUtils.add(parms, sessionId.intValue());
		} else {
			predicate = WHERE.JobId.clause;
		}
		where = StringUtils.join(new String[] { where, predicate });
		if (locationId != null) {
			// -1 stands for equipment without a location, matching the "No Location" entry in
			// getLocationsInUse. This case binds no argument.
			if (locationId == -1) {
				// Location is null
				predicate = res.getString(R.string.withoutLocation);
			} else {
				predicate = WHERE.LocationId.clause;
				parms = ArrayUtils.add(parms, locationId.intValue());
			}
			where = StringUtils.join(new String[] { where, " AND ", predicate });
		}
		if (StringUtils.isNotEmpty(equipCat)) {
			predicate = res.getString(R.string.byEquipCat);
			where = StringUtils.join(new String[] { where, " AND ", predicate });
			parms = ArrayUtils.add(parms, equipCat);
		}

		if (OS) {
			// The table prefix qualifies the status column, since the resource query may name more
			// than one table.
			predicate = res.getString(R.string.byStatus, "JobEquip.");
			where = StringUtils.join(new String[] { where, " AND ", predicate });
			parms = ArrayUtils.add(parms, JobEquipStatus.OUTSTANDING.code);
		}

		sql = StringUtils.join(new String[] { sql, where });
		Log.v(TAG, sql);
		Log.d("RetrieveJobEquipCriteria", "start main query" + LocalDateTime.now().getSecondOfMinute());
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor c = null;
		ArrayList<JobEquipTableBean> result = new ArrayList<JobEquipTableBean>();
		try {
			Log.d("RetrieveJobEquipCriteria", "pre exec sql query" + LocalDateTime.now().getSecondOfMinute());
			c = db.execSQLForResult(sql, LangUtils.getAsStringArray(parms));
			Log.d("RetrieveJobEquipCriteria", "post exec sql query" + LocalDateTime.now().getSecondOfMinute());
			if (c.moveToFirst()) {
				do {
					result.add(JobEquipTableBean.getJobEquipBean(JobEquipTableBean.class, c));
				} while (c.moveToNext());
			}
			Log.d("RetrieveJobEquipCriteria", "post build result from query" + LocalDateTime.now().getSecondOfMinute());
		} finally {
			LangUtils.closeQuietly(c);
		}
		Log.d("RetrieveJobEquipCriteria", "end main query" + LocalDateTime.now().getSecondOfMinute());

		return result;
	}

	/**
	 * Builds "Select * from JobEquip WHERE <job> [AND status] AND EquipID IN (Select EquipID from
	 * Equip ...)". The serial, equipment number, customer number, make/model, category and
	 * location filters all go inside the subquery. parms grows in the same order that placeholders
	 * are appended.
	 */
	public static ArrayList<JobEquipTableBean> getEquipmentByCriteriaAndSearch(final int jobId,
			final EquipmentSearchParameters search, final JobEquipListState criteria) {

		preProcessForTransientStatus(jobId);
		Log.d(TAG, "getEquipByCriteriaAndSearch" + criteria.toString());

		Resources res = ApplicationContext.getContext().getResources();
		String predicate;
		Object[] parms = { jobId };
		String equipQuery = "Select * from JobEquip ";

		// restrict to job id
		predicate = WHERE.JobId.clause;
		equipQuery = StringUtils.join(new String[] { equipQuery, " WHERE ", predicate });

		if (criteria.currentOsCriteria) {
			predicate = res.getString(R.string.byStatus, "JobEquip.");
			parms = ArrayUtils.add(parms, JobEquipStatus.OUTSTANDING.code);
			equipQuery = StringUtils.join(new String[] { equipQuery, " AND ", predicate });
		}

		equipQuery = StringUtils.join(new String[] { equipQuery, " AND EquipID IN  ( Select EquipID from Equip " });
		// WhereAnd holds shared state. It is reset here so that value() supplies the right
		// connector before each subquery predicate.
		WhereAnd.reset();

		if (StringUtils.isNotEmpty(search.serialNo)) {
			predicate = res.getString(R.string.serialNoLike);
			parms = ArrayUtils.add(parms, search.serialNo);
			equipQuery = StringUtils.join(new String[] { equipQuery, WhereAnd.value(), predicate });
		}

		if (StringUtils.isNotEmpty(search.equipNo)) {
			predicate = res.getString(R.string.selectLookupIdForEquipSubQuery);
			parms = ArrayUtils.add(parms, search.equipNo);
			equipQuery = StringUtils.join(new String[] { equipQuery, WhereAnd.value(), predicate });
		}

		if (StringUtils.isNotEmpty(search.custEquipNo)) {
			predicate = res.getString(R.string.siteEquipIdLike);
			parms = ArrayUtils.add(parms, search.custEquipNo);
			equipQuery = StringUtils.join(new String[] { equipQuery, WhereAnd.value(), predicate });
		}

		// The make/model subquery is added when either a make/model or a category is given. The
		// model filter applies only inside the make branch. Example: no make but a category gives
		// " MakeModelID IN ( Select MakeModelID from MakeModel  WHERE <byEquipCat>) " with only
		// the category bound.
		if (StringUtils.isNotEmpty(search.makeModel.getMakeModel()) || StringUtils.isNotEmpty(criteria.currentEquipCat)) {
			String makeModelQuery = " MakeModelID IN ( Select MakeModelID from MakeModel ";
			if (StringUtils.isNotEmpty(search.makeModel.getMakeModel())) {
				predicate = res.getString(R.string.byMake);
				parms = ArrayUtils.add(parms, search.makeModel.getMake());
				makeModelQuery = StringUtils.join(new String[] { makeModelQuery, " WHERE ", predicate });

				if (StringUtils.isNotEmpty(search.makeModel.getModel())) {
					predicate = res.getString(R.string.byModel);
					parms = ArrayUtils.add(parms, search.makeModel.getModel());
					makeModelQuery = StringUtils.join(new String[] { makeModelQuery, " AND ", predicate });
				}
			}

			if (StringUtils.isNotEmpty(criteria.currentEquipCat)) {
				predicate = res.getString(R.string.byEquipCat);
				parms = ArrayUtils.add(parms, criteria.currentEquipCat);
				makeModelQuery = StringUtils.join(new String[] {
						makeModelQuery,
						StringUtils.isNotEmpty(search.makeModel.getMakeModel()) ? " AND " : " WHERE ",
						predicate
						});
			}
			makeModelQuery = StringUtils.join(new String[] { makeModelQuery, ") " });
			equipQuery = StringUtils.join(new String[] { equipQuery, WhereAnd.value(), makeModelQuery });
		}

		if (criteria.currentLocationId != null) {
			if (criteria.currentLocationId == -1) {
				// Literal clause used in place of the withoutLocation resource of
				// getEquipmentByCriteria. It binds no argument.
				predicate = "Location IS NULL";
			} else {
				predicate = WHERE.LocationId.clause;
				parms = ArrayUtils.add(parms, criteria.currentLocationId);
			}
			equipQuery = StringUtils.join(new String[] { equipQuery, WhereAnd.value(), predicate });
		}

		// Closes the EquipID IN subquery opened above.
		equipQuery = StringUtils.join(new String[] { equipQuery, ") " });
		Log.v(TAG, equipQuery);

		Log.v(TAG, "query parms = " + StringUtils.join(LangUtils.getAsStringArray(parms), ","));
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor c = null;
		ArrayList<JobEquipTableBean> result = new ArrayList<JobEquipTableBean>();
		try {
			c = db.execSQLForResult(equipQuery, LangUtils.getAsStringArray(parms));
			if (c.moveToFirst()) {
				do {
					result.add(JobEquipTableBean.getJobEquipBean(JobEquipTableBean.class, c));
				} while (c.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	/**
	 * Maps each site location name for the job to its id. When the null-location count for the job
	 * is above zero, it adds "No Location" mapped to -1. A repeated name keeps the id of the last
	 * site read.
	 */
	@SuppressWarnings("boxing")
	public static Hashtable<String, Integer> getLocationsInUse(final Integer jobId) {
		List<SiteLocationsTableBean> sites = SiteLocationsTableBean.getSiteLocationsForJob(jobId);
		Hashtable<String, Integer> svcLocations = new Hashtable<String, Integer>();
		for (SiteLocationsTableBean site : sites) {
			svcLocations.put(site.getLocation(), site.getLocationId());
		}
		long countLocations = getRowCount(DBTable.EQUIP.tableName, WHERE_LOCATION_NULL_FOR_JOB,
				LangUtils.getAsStringArray(jobId));
		if (countLocations > 0) {
			svcLocations.put("No Location", -1);
		}
		return svcLocations;
	}

	/**
	 * Counts rows per status after resetIfTransientStatus has run on each bean. That reset changes
	 * the bean's status in memory and writes it, so ATTEMPTED_DONE rows are counted under their
	 * new status. Example: DONE, DONE, OUTSTANDING gives {DONE=2, OUTSTANDING=1}.
	 */
	@SuppressWarnings("boxing")
	public static Hashtable<JobEquipStatus, Integer> getStatsByStatus(int jobId) {
		ArrayList<JobEquipTableBean> equipment = getEquipment(jobId);
		Hashtable<JobEquipStatus, Integer> result = new Hashtable<JobEquipStatus, Integer>();
		for (JobEquipTableBean equip : equipment) {
			equip.resetIfTransientStatus();
			int i = ObjectUtils.defaultIfNull(result.get(equip.getStatus()), 0).intValue() + 1;
			result.put(equip.getStatus(), i);
		}
		return result;
	}

	/**
	 * Maps service type names to ids, with NO_CATEGORY mapped to -1 for rows without a type.
	 * getServiceType may query the first time it is called for each bean.
	 */
	public static Hashtable<String, Integer> getSvcTypesInUse(final ArrayList<JobEquipTableBean> equipment) {
		Hashtable<String, Integer> svcBeans = new Hashtable<String, Integer>();
		for (JobEquipTableBean bean : equipment) {
			if (bean.getSvcTypeID() == null) {
				svcBeans.put(NO_CATEGORY, -1);
			} else {
				if (!svcBeans.containsKey(bean.getSvcTypeID())) {
					svcBeans.put(bean.getServiceType().getName(), bean.getSvcTypeID());
				}
			}
		}
		return svcBeans;
	}

	/**
	 * Binds the equipment id twice to the resource query. No transient-status reset runs first.
	 */
	public static List<JobEquipTableBean> getOutstandingJobEquipmentFor(EquipTableBean bean) {
		ArrayList<JobEquipTableBean> result = new ArrayList<JobEquipTableBean>();
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor c = null;
		try {
			c = db.execSQLForResult(ApplicationContext.getContext().getString(
					R.string.findOutstandingJobEquipForEquipment),
					LangUtils.getAsStringArray(bean.getEquipId(), bean.getEquipId()));
			if (c.moveToFirst()) {
				do {
					result.add(JobEquipTableBean.getJobEquipBean(JobEquipTableBean.class, c));
				} while (c.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	/**
	 * Starts the AddEquipment activity for a result with request code 90, so ctx must be an
	 * Activity. Make and Model default to empty. For a replacement, the location comes from the
	 * current equipment, and make and model come from that equipment or from the replacement part,
	 * depending on the setting.
	 */
	public static void addEquipment(Context ctx, JobTableBean job, SessionsTableBean session,
			JobEquipTableBean jobEquip, boolean isReplacement) {

		Log.d(TAG, isReplacement ? "Replacing  equip " + jobEquip.getEquipID() : "Creating new equipment");
		Intent addEquip = new Intent(ctx, AddEquipment.class);
		addEquip.putExtra("replace", isReplacement);
		addEquip.putExtra("serviceType", job.jobType.isService());
		addEquip.putExtra("SiteID", job.getSiteID());
		addEquip.putExtra("siteName", job.getSiteName());
		addEquip.putExtra("Make", "");
		addEquip.putExtra("Model", "");
		if (isReplacement) {
			addEquip.putExtra("Location", jobEquip.getEquipment().getLocation());
			if (SettingsTableManager.isEquipReplaceMakeModelDefault()) {
				MakeModelTableBean makeModel = jobEquip.getEquipment().getMakeModel();
				addEquip.putExtra("Make", makeModel.getMake());
				addEquip.putExtra("Model", makeModel.getModel());
			} else {
				JobPartTableBean part = JobPartTableBean.getInstance(jobEquip.getReplacementPartID());
				addEquip.putExtra("Make", part.getMake());
				addEquip.putExtra("Model", part.getModel());
			}
		}
		addEquip.putExtra("SerialNo", "");
		addEquip.putExtra("SiteEquipID", "");
		addEquip.putExtra("JobID", job.getJobID());
		addEquip.putExtra("session", session);
		addEquip.putExtra("Equip", jobEquip);
		((Activity) ctx).startActivityForResult(addEquip, 90);

	}

	/**
	 * Sets the defaults of a new row: zero budget hours, OUTSTANDING, no further work, not
	 * retired, state ADDED. The session stays null for multi-equipment jobs. Non-service jobs
	 * leave svcTypeID unset, so AddToJobTransaction later skips inspections and service parts for
	 * them.
	 */
	private void populate(final int jobId, final int sessionId, final int equipId) {
		setJobID(jobId);
		setSessionId(JobTableBean.getInstance(jobId).isJobMultiEquip() ? null : sessionId);
		setEquipID(equipId);
		setBudgetHours(BigDecimal.ZERO);
		setStatus(JobEquipStatus.OUTSTANDING);
		setFurtherWorkRequired(false);
		setEquipRetired(false);
		setRecordState(RecordState.ADDED);
		// for service jobs use the job type's default service type if the equipment supports it,
		// otherwise the equipment's next due service type
		final JobTypeTableBean jobType = JobTableBean.getInstance(jobId).jobInfo.getJobType();
		if (jobType.isService()) {
			EquipTableBean equip = EquipTableBean.getInstance(equipId);
			SvcTypeTableBean svcType = jobType.defaultSvcType;
			if (EquipSvcTypeTableBean.getSvcTypes(equip).contains(svcType)) {
				setSvcTypeId(svcType.getId());
			} else {
				setSvcTypeId(equip.getSvcTypeIdNextDue());
			}
		}
	}

	/**
	 * Only builds the unit; the caller runs it. serialNo and storeId are used only when the row is
	 * a new sale.
	 */
	public DBTransaction addJobEquip(Integer sessionId, String serialNo, Integer storeId) {
		return new AddToJobTransaction(this, sessionId, serialNo, storeId);
	}

	/**
	 * Returns null for new sales. Otherwise it wraps the service pack transaction in a composite
	 * and returns null if that composite reports empty, so callers test for null before executing,
	 * as AddToJobTransaction does.
	 */
	public DBTransaction addServiceParts() {

		CompositeDBTransaction result = null;

		if (this.isNewSale()) {
			return result;
		} else {
			result = new CompositeDBTransaction();
		}

		Log.d(TAG, "+++++++++++++++++++++++++   ADDING SERVICE PARTS ++++++++++++++++++++++");

		final EquipServicePack servicePack = new EquipServicePack(this);
		DBTransaction servicePackTransaction = servicePack.getServicePackTransaction();
		result.addElement(servicePackTransaction);

		return (!result.isEmpty()) ? result : null;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * A negative row id from the insert is turned into a MiderelDatabaseException, not returned.
	 */
	@Override
	public long insert(final DBManager db) throws MiderelDatabaseException {
		long result = db.insertItem(TABLE, getContentValues());
		if (result < 0) {
			throw new MiderelDatabaseException("Problem inserting new Job Equip");
		}
		return result;
	}

	/**
	 * Updates by primary key using the application's DBManager. The overload below takes the
	 * manager as an argument and wraps any exception in JobActivityException.
	 */
	public void update() {
		DBManager db = ApplicationContext.getContext().getDBManager();
		db.update(TABLE, getContentValues(), DEFAULT_WHERE, LangUtils.getAsStringArray(jobEquipID));
	}

	public void update(final DBManager db) throws JobActivityException {

		try {
			
			db.update(TABLE, getContentValues(), DEFAULT_WHERE, LangUtils.getAsStringArray(jobEquipID));

		} catch (Exception e) {
			throw new JobActivityException("Problem updating  Job Equip",e);
		}
	}

	/**
	 * These two methods together identify this row by JobEquipID alone.
	 */
	@Override
	public String getPrimaryKeyWhere() {
		return DEFAULT_WHERE;
	}

	@Override
	public String[] getPrimaryKeyWhereArgs() {
		return LangUtils.getAsStringArray(jobEquipID);
	}

	/**
	 * One unit that inserts everything a new job-equipment row needs: the row, the item lookup,
	 * the sale part and serial, inspections, service parts, meters and a job transaction record.
	 * Each failing step returns false before setTransactionSuccessful, so endTransaction in
	 * finally rolls every insert back.
	 */
	public static class AddToJobTransaction extends DBTransactionUnit {

		private Integer jobEquipId;
		private JobEquipTableBean bean;
		private Integer sessionId;
		private String serialNo;
		private Integer storeId;

		public AddToJobTransaction(final JobEquipTableBean bean, final Integer sessionId, final String serialNo,
				final Integer storeId) {
			super(null);
			this.bean = bean;
			this.sessionId = sessionId;
			this.serialNo = serialNo;
			this.storeId = storeId;
		}

		@Override
		public synchronized boolean execute(SQLiteDatabase lite) {

			// Marked as run before any insert, so a failed attempt still counts as executed.
			this.hasExecuted = true;

			try {

				lite.beginTransaction();
				// CONFLICT_FAIL makes a clash fail this insert. transactionSucceeded then judges
				// the stored result.
				setResult(lite.insertWithOnConflict(JobEquipTableBean.TABLE, "", bean.getContentValues(), SQLiteDatabase.CONFLICT_FAIL));
				if (!transactionSucceeded()) {
					return false;
				}

				// The new row id is copied onto the bean before the later steps, because the
				// inspection, service pack and meter inserts all read bean.jobEquipID or
				// jobEquipId.
				jobEquipId = getResult().getResult().intValue();
				bean.jobEquipID = jobEquipId;

				// Add a new equipment item for this job and equipment
				ContentValues lookup = new ContentValues();
				lookup.putNull("EquipItemID");
				lookup.put("LookupID", jobEquipId);
				setResult(lite.insertWithOnConflict(EquipItemLookupTable.TABLE, "", lookup, SQLiteDatabase.CONFLICT_FAIL));
				if (!transactionSucceeded()) {
					return false;
				}

				// replaceOrThrow raises an exception on failure, rather than returning -1. The
				// finally block still ends the transaction without marking it successful.
				if (bean.isNewSale()) {
					// add the hardware link
					JobEquipPartTableBean part = new JobEquipPartTableBean<JobEquipPartTableBean>(jobEquipId.intValue(), bean
							.getSalePartID().intValue());
					part.storeId = storeId;
					setResult(lite.insertWithOnConflict(JobEquipPartTableBean.TABLE, "", part.getContentValues(), SQLiteDatabase.CONFLICT_FAIL));
					if (!transactionSucceeded()) {
						return false;
					}
					if (serialNo != null) {
						SerialNosTableBean equipSerial = new SerialNosTableBean();
						equipSerial.setPartID(bean.getSalePartID());
						equipSerial.setJobID(bean.jobID);
						equipSerial.setEquipItemID(jobEquipId);
						equipSerial.setSerialNo(serialNo);
						// The serial record is written as UPDATED, not ADDED.
						equipSerial.setRecordState(RecordState.UPDATED);
						setResult(lite.replaceOrThrow(SerialNosTableBean.TABLE, "", equipSerial.getContentValues()));
						if (!transactionSucceeded()) {
							return false;
						}
					}
				}

				// is there a service type which requires inspections to be done
				if (bean.getSvcTypeID() != null) {

					// yes - so get an inspection doc for the service type
					// check if there is an inspect doc for make /model
					// service type if not use the default for service type
					Integer svcTypeID = bean.getSvcTypeID();
					Log.d(TAG, "SvcTypeId set " + svcTypeID + " - check to see if need to do inspection transactions ");
					final EquipTableBean equipmentBean = EquipTableBean.getInstance(bean.getEquipID());
					final Integer makeModelId = equipmentBean.getMakeModelID();

					// A make/model entry with no template id falls back to the service type's
					// template. A null result from both means no inspection is created.
					MakeModelSvcTypesTableBean makeModelSvcType = MakeModelSvcTypesTableBean.getInstance(makeModelId,
							svcTypeID);
					Integer templateId;
					if (makeModelSvcType != null && makeModelSvcType.getInspectTemplateID() != null) {
						templateId = makeModelSvcType.getInspectTemplateID();
						Log.d(TAG, "using template id from MakeModelSvcType = " + templateId);
					} else {
						templateId = SvcTypeTableBean.getInstance(svcTypeID).getInspectTemplateID();
						Log.d(TAG, "using template id from SvcType = " + templateId);
					}

					if (templateId != null) {
						// createNew runs on the same connection, so the inspection joins this
						// transaction, and -1 aborts it.
						if (InspectionsTableBean.createNew(bean.jobID, templateId, bean.jobEquipID, lite).intValue() == -1) {
							return false;
						}
					}

					// Service parts are skipped for new sales and for replacements. isReplacement
					// queries for a row in this job that points at this equipment as its
					// replacement.
					if (!bean.isReplacement() && !bean.isNewSale()) {
						// Add service parts to add job.
						DBTransaction parts = bean.addServiceParts();
						if (parts != null) {
							if (!parts.execute(lite)) {
								return false;
							}
						}
					}
				}

				// get the meters for this lookup id and add appropriate meters
				// to this job equip id must also copy previous meter when
				// required to do so
				Log.d(TAG, "Creating JobEquipMeters");
				// The equipment's current reading becomes MeterOld and Meter starts null, so the
				// job takes a fresh reading against the previous one. Each copied row is marked
				// ADDED.
				List<EquipMetersTableBean> meters = EquipMetersTableBean.getMetersForEquip(bean.getEquipID());
				for (EquipMetersTableBean m : meters) {
					ContentValues v = m.getContentValues();
					v.remove("EquipID");
					v.remove("MeterRead");
					v.put("JobEquipID", jobEquipId);
					v.put("MeterOld", m.getMeter());
					v.putNull("Meter");
					v.put("MeterTypeIDOld", m.getMeterTypeID());
					v.put("RecordState", RecordState.ADDED.code);
					if (lite.insertWithOnConflict(JobEquipMetersTableBean.TABLE, "", v, SQLiteDatabase.CONFLICT_FAIL) == -1) {
						return false;
					}
				}

				// Add to job equipment transaction
				Log.d(TAG, "Creating JobTransactions db transactions");
				ContentValues trans = new ContentValues();
				trans.put("TransTypeID", JobTransactionType.EQUIPMENT_ADD.getCode());
				trans.put("JobID", bean.getJobID());
				trans.put("SessionID", sessionId);
				trans.put("EquipID", bean.getEquipID());
				trans.put("JobEquipID", jobEquipId);
				// Millisecond timestamp taken when the unit runs.
				trans.put("Timestamp", new Date().getTime());
				if (lite.insertWithOnConflict(JobTransactionsBean.TABLE, "", trans, SQLiteDatabase.CONFLICT_FAIL) == -1) {
					return false;
				}
				// SINGLE_UPDATE replaces the last row id as the result before the commit mark, so
				// success is reported against that value.
				setResult(SINGLE_UPDATE);
				lite.setTransactionSuccessful();
				return transactionSucceeded();

			} finally {
				lite.endTransaction();
			}
		}

	}

	
	
	/**
	 * Visitor dispatch: the validator decides which checks apply to this bean.
	 */
	@Override
	public void accept(Validator<JobEquipTableBean> validator) {
		validator.validate(this);
	}
	

	/**
	 * Produces "Equipment <equip> - Meter Readings". getEquipment may query the database.
	 */
	@Override
	public CharSequence getListTitle() {
		return StringUtils.join(new String[]
				{
				"Equipment " ,
				this.getEquipment().getEquip(),
				" - Meter Readings"
				});
				
	}

	/**
	 * The meter methods all key on jobEquipID, so a bean that has not been inserted has no id to
	 * match.
	 */
	@Override
	public List<JobEquipMetersTableBean> getMeters() {
		return JobEquipMetersTableBean.getEquipMeters(jobEquipID);
	}

	/**
	 * Returns an unsaved meter linked to this row by id.
	 */
	@Override
	public JobEquipMetersTableBean newMeter(String name) {
		JobEquipMetersTableBean meter = new JobEquipMetersTableBean();
		meter.setJobEquipId(jobEquipID);
		meter.setMeterName(name);
		return meter;
	}

	@Override
	public JobEquipMetersTableBean getPrimaryMeter() {
		return JobEquipMetersTableBean.getPrimaryMeter(jobEquipID);
	}

	@Override
	public Collection<JobEquipMetersTableBean> getMetersWithoutReadings() {
		return JobEquipMetersTableBean.getMetersWithoutReadings(this.jobEquipID);
	}

	@Override
	public void resetMeters() {
		JobEquipMetersTableBean.resetData(this.jobID, this.jobEquipID);
	}

	/**
	 * The bean's own session is passed as the current session, so a DONE row is locked only when
	 * that session cannot be found. Statuses outside DONE, NOT_DONE and OUTSTANDING, such as
	 * ATTEMPTED_DONE, are never editable.
	 */
	@Override
	public boolean isMeterEditable() {
		Log.d(TAG,"Testing meter");
		JobEquipEditability test = this.getEditStatus(this.sessionID);
		return test != JobEquipEditability.NOTHING;
	}

	/**
	 * Writes only the job-equipment row through doTransientStatusUpdate. No job transaction record
	 * or inspection update is created, unlike doStatusUpdate.
	 */
	public void setForTransientStatusChange(final JobEquipStatus status, final Integer sessionId) {
		
		setStatus(status);
		setSessionId(sessionId);
		setReasonNotDone("");
		doTransientStatusUpdate();
		
	}
	
	/**
	 * Queried at most once per instance, so inspections added later are not seen by this bean.
	 */
	public boolean hasInspections() {

		if (this.hasInspections == null) {
			this.hasInspections = InspectionsTableBean.inspectionsExist(this.jobID, this.jobEquipID);
		}
		return this.hasInspections;
	}

	public boolean hasParts() {

		if (this.hasParts == null) {
			this.hasParts = JobEquipPartTableBean.getEquipmentParts(this.jobEquipID).size() > 0;
		}
		return this.hasParts;
	}

	/**
	 * Acts only on ATTEMPTED_DONE. If outstanding inspections remain, or the parts/misc check
	 * calls for a dialog, the row returns to OUTSTANDING with no session. Otherwise it becomes
	 * DONE through the full status update. Both paths write to the database at once.
	 */
	public void resetIfTransientStatus() {
		if (this.isAttemptedDone()) {
			// are any inspections outstanding ?
			if (InspectionsTableBean.getOutstandingForEquipment(this.jobID, this.jobEquipID).size() > 0) {
				// reset to OS
				this.setForTransientStatusChange(JobEquipStatus.OUTSTANDING, null);
			} else {
				// are any job parts/misc outstanding
				JobEquipmentDoneStatusSupport.PartMiscCheckResult checkResult = JobEquipmentDoneStatusSupport
						.queryPartsAndMisc(this, this.sessionID);

				if (checkResult.dialogCheckRequired()) {
					// reset to OS
					this.setForTransientStatusChange(JobEquipStatus.OUTSTANDING, null);
				} else {
					this.setStatusToDone(sessionID);
				}
			}
		}
	}

	/**
	 * Loads every row of the job and resets each one. Each reset may run several queries and
	 * writes.
	 */
	public static void preProcessForTransientStatus(int jobId) {
		ArrayList<JobEquipTableBean> beans = getEquipment(jobId);
		preProcessForTransientStatus(beans);
	}

	public static void preProcessForTransientStatus(final ArrayList<JobEquipTableBean> beans) {
	
		for (JobEquipTableBean bean : beans) {
			bean.resetIfTransientStatus();
		}
		
	}

	/**
	 * True when the job has at least one ATTEMPTED_DONE row.
	 */
	@SuppressWarnings("boxing")
	public static boolean anyWithTransientStatus(int jobId) {
		DBManager db = ApplicationContext.getContext().getDBManager();
		return db.getRowCount(TABLE, WHERE_BY_JOB_STATUS, LangUtils.getAsStringArray(jobId,
				JobEquipStatus.ATTEMPTED_DONE.code)) > 0;
	}

	/**
	 * Full status update that keeps any further parts and misc (removeFurtherWork false).
	 */
	public void setStatusToDone(Integer sessionId) {
		setStatus(JobEquipStatus.DONE);
		setSessionId(sessionId);
		setReasonNotDone("");
		doStatusUpdate(sessionId, false);
	}

	/**
	 * Returns NOT_DONE only when the prompt text equals NOT_DONE's literal. Every other prompt,
	 * including Fail, Not Allowed and Outstanding, maps to DONE.
	 */
	public JobEquipStatus getAllowedStatusChange() {
		String defaultStatus = this.getStatusChangePromptText();
		if (JobEquipStatus.NOT_DONE.getLiteral().equals(defaultStatus)) {
			return JobEquipStatus.NOT_DONE;
		} else {
			return JobEquipStatus.DONE;
		}
	}

	/**
	 * Returns a literal from either JobEquipStatus or PassFailStatus. The checks run in order:
	 * retired with no parts gives Not Done; retired, replaced and all inspections passed gives Not
	 * Allowed; no inspections gives Done. Otherwise the inspections are scanned, with fail winning
	 * over not done, which wins over incomplete, and Pass when none of these is found.
	 */
	public String getStatusChangePromptText() {

		Log.d(TAG, "getStatusChangePromptText");

		if(this.isEquipRetired() && this.getParts().size() == 0){
			return JobEquipStatus.NOT_DONE.getLiteral();
		}
		
		if(this.isEquipRetired() && this.isReplaced() && this.hasInspections() && InspectionsTableBean.allPassedForEquipmentSQL(jobID, jobEquipID)){
			return PassFailStatus.NOT_ALLOWED.literal;
		}

		// retrieve all inspection status for the equipment
		ArrayList<InspectionsTableBean> inspections = InspectionsTableBean.getInspections(jobID, jobEquipID);

		// if there are no inspections then the equipment can be done
		if (inspections.size() == 0) {

			return JobEquipStatus.DONE.getLiteral();

		} else {

			boolean failEncountered = false;
			boolean notDoneEncountered = false;
			boolean incompleteEncountered = false;

			// A completed pass skips the remaining checks, while a completed non-pass sets the
			// fail flag and is still checked for not done and missing answers. Example: [complete
			// pass, one with missing answers] returns the OUTSTANDING literal; [complete fail, not
			// done] returns Fail.
			for (InspectionsTableBean inspection : inspections) {

				// get the status of the inspection; a completed pass needs no further checks
				if (inspection.isComplete()) {
					if (inspection.isPass()) {
						continue;
					}
					failEncountered = true;
				}

				if (inspection.isNotDone()) {
					notDoneEncountered = true;
				}

				if (inspection.anyMissing()) {
					incompleteEncountered = true;
				}

			}
			if (failEncountered) {
				return PassFailStatus.FAIL.literal;
			} else if (notDoneEncountered) {
				return JobEquipStatus.NOT_DONE.getLiteral();
			} else if (incompleteEncountered) {
				return JobEquipStatus.OUTSTANDING.getLiteral();
			}
		}
		return PassFailStatus.PASS.literal;
	}

	/**
	 * NOT_DONE clears further work and falls through into DONE, so both record the session. Every
	 * other status clears the session, which makes getInspectionUpdateTransaction clear the
	 * inspections. Further parts and misc are removed only for NOT_DONE.
	 */
	public boolean modifyStatus(int sessionId, JobEquipStatus newStatus) {
		setStatus(newStatus);
		boolean removeFurtherParts = false;

		switch (newStatus) {
		case NOT_DONE:
			setFurtherWorkDescription(null);
			setFurtherWorkRequired(false);
			removeFurtherParts = true;
		case DONE:
			setSessionId(sessionId);
			break;
		default:
			setSessionId(null);
			break;
		}

		return doStatusUpdate(sessionId,removeFurtherParts);
	}

	/**
	 * Runs, in one database transaction, the row update, the optional further-work deletes, the
	 * job transaction insert and the inspection update, in that order.
	 */
	public boolean doStatusUpdate(final Integer transSessionId, boolean removeFurtherWork) {
	
		CompositeDBTransaction result = new CompositeDBTransaction();
		result.setRequiresTransaction(true);

		// The cast holds because getStatusUpdateTransaction returns the same composite it was
		// given.
		result = (CompositeDBTransaction) getStatusUpdateTransaction(result,transSessionId,removeFurtherWork);
		result.addElement(getInspectionUpdateTransaction(transSessionId));
			
		DBManager db = ApplicationContext.getContext().getDBManager();
		return db.executeTransaction(result);
	}

	/**
	 * The bean's own session decides the branch, while transSessionId is only passed through.
	 * Example: after modifyStatus to OUTSTANDING, sessionID is null, so the inspections are
	 * cleared.
	 */
	private DBTransactionUnit getInspectionUpdateTransaction(final Integer transSessionId) {
		
		if (sessionID == null) {
			return InspectionsTableBean.getClearEquipInspectionsTX(transSessionId, jobEquipID);
		}
		else {
			return InspectionsTableBean.getSetEquipInspectionsTX(transSessionId,jobEquipID);
		}
		
	}

	/**
	 * Adds the row update, then the further-work deletes when requested, then a job transaction
	 * record whose type follows the status. For any status other than NOT_DONE, DONE or
	 * OUTSTANDING it throws after the row update has been queued but before anything runs, so
	 * doStatusUpdate writes nothing.
	 */
	public DBTransaction getStatusUpdateTransaction(CompositeDBTransaction result, Integer transSessionId, boolean removeFurtherWork) {

		// Create Job Equip Db Transaction
		final String futherWhere = String.format("JobEquipID = %s AND JobID = %s ", jobEquipID, this.getJobID());

		// Set before getContentValues takes its snapshot, so the row is written as UPDATED.
		this.setRecordState(RecordState.UPDATED);

		DBTransactionUnit tx1 = new UpdateTransaction(DBTable.JOB_EQUIP.getTableName(), this.getContentValues(),
				DEFAULT_WHERE, LangUtils.getAsStringArray(jobEquipID),
				DBTransaction.SINGLE_UPDATE,SQLiteDatabase.CONFLICT_FAIL );

		result.addElement(tx1);

		// remove any further parts or Misc when requested
		if (removeFurtherWork) {

			Log.d(TAG, "Creating transactions to remove further work");

			DBTransactionUnit tx2 = new DeleteTransaction(FurtherPartsTableBean.TABLE, futherWhere, null, null);
			result.addElement(tx2);

			DBTransactionUnit tx3 = new DeleteTransaction(FurtherMiscTableBean.TABLE, futherWhere, null, null);
			result.addElement(tx3);
		}

		// Add to job equipment transaction
		ContentValues transaction = new ContentValues();
		transaction.put("JobID", jobID);
		transaction.put("SessionID", transSessionId);
		transaction.put("JobEquipID", jobEquipID);
		// The reason is copied into the transaction record as it stands on the bean, which may be
		// null or empty.
		transaction.put("ReasonNotDone", this.reasonNotDone);
		final int transType;
		switch (this.status) {
		case NOT_DONE:
			transType = JobTransactionType.EQUIP_NOT_DONE.getCode();
			break;
		case DONE:
			transType = JobTransactionType.EQUIP_DONE.getCode();
			break;
		case OUTSTANDING:
			transType = JobTransactionType.EQUIP_OS.getCode();
			break;
		default:
			throw new MiderelRuntimeException("Trying to performing update for non acceptable equip status", this.toString());
		}
		transaction.put("TransTypeID", transType);
		transaction.put("Timestamp", (new Date()).getTime());
		DBTransactionUnit tx4 = new InsertTransaction(DBTable.JOB_TRANSACTIONS.getTableName(), transaction, SQLiteDatabase.CONFLICT_FAIL);

		result.addElement(tx4);

		return result;
	}
	
	/**
	 * Writes the row inside a transaction without changing the record state, unlike
	 * getStatusUpdateTransaction, which marks it UPDATED.
	 */
	public boolean doTransientStatusUpdate(){
		
		CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
		dbTransaction.setRequiresTransaction(true);

		// Create Job Equip Db Transaction
		DBTransactionUnit tx1 = new UpdateTransaction(
				DBTable.JOB_EQUIP.getTableName(),
				this.getContentValues(),
				DEFAULT_WHERE,
				LangUtils.getAsStringArray(jobEquipID),
				DBTransaction.SINGLE_UPDATE,
				SQLiteDatabase.CONFLICT_FAIL
				);
		
		dbTransaction.addElement(tx1);
		
		DBManager db = ApplicationContext.getContext().getDBManager();
		return db.executeTransaction(dbTransaction);
		
	}
	
	
	/**
	 * OUTSTANDING is always fully editable. DONE and NOT_DONE first need their session row to
	 * exist; NOT_DONE is then fully editable. DONE is locked when its session differs from
	 * currentSession and is complete. Example: DONE in session 3, asked from session 4, with
	 * session 3 complete, gives NOTHING.
	 */
	public JobEquipEditability getEditStatus(final Integer currentSession) {

		// has anything been done yet to this job?
		JobEquipStatus currentStatus = this.status;
		switch (currentStatus) {
		case NOT_DONE:
		case DONE:
			// what session has the equipment status been changed in
			SessionsTableBean sessionBean = SessionsTableBean.getInstance(jobID, sessionID);
			if (sessionBean == null)
				return JobEquipEditability.NOTHING;
			if (JobEquipStatus.NOT_DONE.equals(currentStatus)) {
				return JobEquipEditability.EVERYTHING;
			}
			if (ObjectUtils.notEqual(this.sessionID, currentSession) && sessionBean.isComplete()) {
				return JobEquipEditability.NOTHING;
			} else {
				return JobEquipEditability.EVERYTHING;
			}

		case OUTSTANDING:
			return JobEquipEditability.EVERYTHING;
		default:
			return JobEquipEditability.NOTHING;
		}
	}

	/**
	 * Runs a query on every call. It is true when getReplacedInstance finds a row for this job and
	 * equipment.
	 */
	public boolean isReplacement() {
		return getReplacedInstance(jobID, this.getEquipID()) != null;
	}

	public boolean isNewSale() {
		return salePartID != null;
	}

	public boolean isReplaced() {
		return replacementEquipID != null;
	}

	public boolean hasReplacementPart() {
		return replacementPartID != null;
	}

	public boolean isOS() {
		return status.isOS();
	}

	public boolean isAttemptedDone() {
		return JobEquipStatus.ATTEMPTED_DONE.equals(status);
	}

	public boolean isDone() {
		return JobEquipStatus.DONE.equals(status);
	}

	public boolean isNew() {
		return RecordState.ADDED.equals(state);
	}

	public Integer getJobEquipID() {
		return jobEquipID;
	}

	public BigDecimal getBudgetHours() {
		return budgetHours;
	}

	public BigDecimal getFlatCharge() {
		return flatCharge;
	}

	public void setFlatCharge(BigDecimal charge) {
		flatCharge = charge;
	}

	public boolean isEquipRetired() {
		return equipRetired;
	}

	public void setEquipRetired(boolean equipRetired) {
		this.equipRetired = equipRetired;
	}

	public Integer getReplacementPartID() {
		return replacementPartID;
	}

	public void setReplacementPartID(final Integer id) {
		this.replacementPartID = id;
	}

	public Integer getReplacementEquipID() {
		return replacementEquipID;
	}

	public void setReplacementEquipID(final Integer id) {
		this.replacementEquipID = id;
	}

	public Integer getSalePartID() {
		return salePartID;
	}

	public void setSalePartID(final Integer id) {
		this.salePartID = id;
	}

	/**
	 * Re-queries on every call while replacementEquipID is set.
	 */
	public JobEquipTableBean getReplacement() {
		if (this.replacementEquipID != null) {
			this.replacement = getReplacementInstance(jobID, this.replacementEquipID);
		}
		return this.replacement;
	}

	public RecordState getRecordState() {
		return state;
	}

	public void setBudgetHours(final BigDecimal budgetHours) {
		this.budgetHours = budgetHours;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(final String s) {
		this.notes = s;
	}

	public JobEquipStatus getStatus() {
		return status;
	}

	/**
	 * Non-DONE rows show their own status literal. A DONE row also shows "Done" when it has no
	 * inspections or some are outstanding. Otherwise it shows Pass if all passed, else Fail.
	 * Example: DONE with two complete inspections, one failed, gives Fail.
	 */
	@SuppressWarnings("boxing")
	public String getValueForStatusLiteral() {

		if (!isDone()) {
			return status.getLiteral();
		}

		if (InspectionsTableBean.getCountForEquip(jobID, jobEquipID) == 0) {
			return status.getLiteral();
		}

		if (InspectionsTableBean.getOutstandingCountForEquip(this.jobID, this.jobEquipID) > 0) {
			return status.getLiteral();
		}

		PassFailStatus passFailStatus = InspectionsTableBean.allPassedForEquipmentSQL(jobID, jobEquipID) ? PassFailStatus.PASS
				: PassFailStatus.FAIL;
		return passFailStatus.literal;
	}

	/**
	 * Returns the value cached at read time by getJobEquipBean, or an empty string otherwise.
	 */
	public String getStatusLiteral() {
		return this.statusLiteral;
	}

	public void setStatus(final JobEquipStatus status) {
		this.status = status;
	}

	public String getReasonNotDone() {
		return reasonNotDone;
	}

	public void setReasonNotDone(final String reasonNotDone) {
		this.reasonNotDone = reasonNotDone;
	}

	public boolean isFurtherWorkRequired() {
		return furtherWorkRequired;
	}

	public void setFurtherWorkRequired(final boolean furtherWorkRequired) {
		this.furtherWorkRequired = furtherWorkRequired;
	}

	public String getFurtherWorkDescription() {
		return furtherWorkDescription;
	}

	public void setFurtherWorkDescription(final String furtherWorkDescription) {
		this.furtherWorkDescription = furtherWorkDescription;
	}

	@Override
	public Integer getSessionId() {
		return sessionID;
	}

	public void setSessionId(final Integer sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * Loads the type lazily. setSvcTypeId clears this cache so that the next call reloads the type
	 * for the new id.
	 */
	public SvcTypeTableBean getServiceType() {
		if (this.serviceType == null) {
			this.serviceType = SvcTypeTableBean.getInstance(this.svcTypeID);
		}
		return this.serviceType;
	}

	/**
	 * The id follows the given type only when it is non-null. Passing null clears the cached type
	 * but keeps the old id.
	 */
	public void setServiceType(SvcTypeTableBean serviceType) {
		this.serviceType = serviceType;
		if (serviceType != null) {
			this.svcTypeID = serviceType.getId();
		}
	}

	@Override
	public Integer getSvcTypeID() {
		return this.svcTypeID;
	}

	public void setSvcTypeId(final Integer svcTypeID) {
		this.svcTypeID = svcTypeID;
		this.serviceType = null;
	}


	@Override
	public PriceCalculator<JobEquipTableBean> getPriceCalculator() {
		return CALC;
	}

	/**
	 * Uses the bean's own session. getMiscWhenOutstanding below takes the session explicitly, for
	 * rows whose session is null.
	 */
	public Collection<? extends MiscTableBean> getMisc() {
		return MiscTableBean.getAvailableMisc(this.getJobID(), this.getSessionId(), this.jobEquipID);
	}

	public Collection<? extends MiscTableBean> getMiscWhenOutstanding(int sessionId) {
		return MiscTableBean.getAvailableMisc(this.getJobID(), sessionId, this.jobEquipID);
	}

	/**
	 * Copies the parts into a list typed as ChargeableMaterial.
	 */
	public Collection<ChargeableMaterial> getParts() {

		ArrayList<ChargeableMaterial> parts = new ArrayList<ChargeableMaterial>();

		parts.addAll(JobEquipPartTableBean.getEquipmentParts(this.jobEquipID));
		return parts;
	}

	/**
	 * Retirement is refused when there is more than one part, when a single part is not a
	 * replacement part, or when any misc is available in the session. Example: one replacement
	 * part and no misc gives true, and so does no part at all.
	 */
	public boolean canBeRetired(int sessionId) {
		ArrayList<JobEquipPartTableBean> equipParts = JobEquipPartTableBean.getEquipmentParts(jobEquipID);
		if (equipParts.size() > 1) {
			return false;
		}
		for (JobEquipPartTableBean equipPart : equipParts) {
			if (!equipPart.part.isReplacementPart()) {
				return false;
			}
		}
		Collection<? extends MiscTableBean> miscs = this.getMiscWhenOutstanding(sessionId);
		if (miscs.size() > 0) {
			return false;
		}

		return true;
	}

	/**
	 * Builds, but does not run, one transaction that unassigns every non-replacement part and the
	 * misc for the session, leaving replacement parts in place.
	 */
	public DBTransaction autoRemovePartsMiscForRetirement(final Integer sessionId) {

		CompositeDBTransaction result = new CompositeDBTransaction();
		result.setRequiresTransaction(true);
		ArrayList<JobEquipPartTableBean> equipParts = JobEquipPartTableBean.getEquipmentParts(jobEquipID);
		for (JobEquipPartTableBean equipPart : equipParts) {
			if (!equipPart.getPart().isReplacementPart()) {
				result.addElement(equipPart.getUnassignTransaction());
			}
		}

		result.addElement(MiscTableBean.getUnassignTransaction(jobID, sessionId, jobEquipID));

		return result;
	}

	public void setRecordState(final RecordState recordState) {
		this.state = recordState;
	}

	/**
	 * Compiles a fresh statement on each call.
	 */
	private static SQLiteStatement getAssignedQuantityQuery() {
		DBManager db = ApplicationContext.getContext().getDBManager();
		return db.getDB().compileStatement(ASSIGNED_PART_QUERY);
	}

	/**
	 * Binds this row's id, the stock header id and the stock state id in that order. A query that
	 * returns no row raises SQLiteDoneException, which is mapped to zero.
	 */
	public BigInteger getAssignedQuantity(StockLinesTableBean stock) {
		SQLiteStatement query = getAssignedQuantityQuery();
		query.bindLong(1, jobEquipID);
		query.bindLong(2, stock.getStockHeaderID());
		query.bindLong(3, stock.getStockState().getId());
		try {
			return BigInteger.valueOf(query.simpleQueryForLong());
		} catch (SQLiteDoneException e) {
			// no rows found
			return BigInteger.ZERO;
		}
	}

	/**
	 * Each matching row is copied through cursorRowToContentValues into a fresh part bean, without
	 * the derived lookups of getJobEquipBean.
	 */
	public List<JobEquipPartTableBean> getAssignedStockParts(StockLinesTableBean stock) {
		ArrayList<JobEquipPartTableBean> parts = new ArrayList<JobEquipPartTableBean>();
		Cursor c = null;
		try {
			c = ApplicationContext
					.getContext()
					.getDBManager()
					.execSQLForResult(
							ApplicationContext.getContext().getString(R.string.getEquipmentAssignedPartsForStock),
							LangUtils.getAsStringArray(jobEquipID, stock.getStockHeaderID(), stock.getStockState().getId()));
			if (c.moveToFirst()) {
				do {
					ContentValues cv = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, cv);
					JobEquipPartTableBean part = new JobEquipPartTableBean<JobEquipPartTableBean>();
					part.setFrom(cv);
					parts.add(part);
				} while (c.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return parts;
	}

	/**
	 * Literals that getStatusChangePromptText returns alongside JobEquipStatus literals.
	 * isPassFail and isNotAllowed let callers classify those strings.
	 */
	public enum PassFailStatus {

		PASS("Pass"), FAIL("Fail"), NOT_ALLOWED("Not Allowed");

		String literal;

		PassFailStatus(String s) {
			literal = s;
		}

		public String getLiteral() {
			return literal;
		}

		public static boolean isNotAllowed(String s) {
			return NOT_ALLOWED.literal.equals(s);
		}

		public static boolean isPassFail(String s) {
			return PASS.literal.equals(s) || FAIL.literal.equals(s);
		}
	}

}
