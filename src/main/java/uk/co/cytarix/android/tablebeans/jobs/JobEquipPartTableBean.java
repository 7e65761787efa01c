/*
 * Represents one part assigned to an equipment item on a job, adding JobEquipID to the columns of
 * the inherited assigned-part row. Beans are normally built by getJobEquipPartBean, which attaches
 * the matching JobPartTableBean and recalculates its prices; getDescription, isSx and the unassign
 * methods read that attached part. Lookups go by key, by equipment item, by the equipment done in
 * a session or by service type. Unassigning deletes an assignment still marked ADDED or else keeps
 * it at quantity zero, and also removes local parts or frees serial numbers, all in one composite
 * transaction.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;
import uk.co.cytarix.android.utils.db.DeleteTransaction;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.ReplaceTransaction;
import uk.co.cytarix.android.utils.db.UpdateTransaction;

public class JobEquipPartTableBean<JEP> extends AssignedPartTableBean<JobEquipPartTableBean> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.JOB_EQUIP_PARTS.getTableName();

	/**
	 * JobEquipID is appended after the inherited columns.
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_COLUMNS,
			new String[] { "JobEquipID" });
	/**
	 * Matches one assignment by equipment item and part, with arguments given in the order
	 * jobEquipId, partId.
	 */
	public static final String DEFAULT_WHERE = WHERE.and(WHERE.JobEquipId, WHERE.PartId);
	public static final String GET_BEAN = "getJobEquipPartBean";

	private Integer jobEquipID = null;

	public JobEquipPartTableBean() {

	}

	/**
	 * The part is not attached here, so methods that read it need the bean loaded through
	 * getJobEquipPartBean.
	 */
	public JobEquipPartTableBean(int jobEquipId, int part) {
		jobEquipID = jobEquipId;
		partId = part;
	}

	@Override
	public Integer getJobId() {
		// Looks up the equipment row on every call and needs it to exist, since the result is
		// dereferenced.
		JobEquipTableBean jobEquip = JobEquipTableBean.getInstance(jobEquipID);
		return jobEquip.getJobID();
	}

	@Override
	public List<SerialNosTableBean> getSerialNumbers() {
		// Serial numbers are found by equipment item and part, not by job.
		return SerialNosTableBean.getAssignedSerialNumbers(jobEquipID, partId);
	}

	@Override
	public Integer getStockUnitID() {
		return super.getStockUnitID();
	}

	@Override
	public String getStockUnitSymbol() {
		return super.getStockUnitSymbol();
	}

	public static JobEquipPartTableBean getJobEquipPartBean(Class<JobEquipPartTableBean> beanClass,
			Cursor cursor) {
		// Loads the part and recalculates its prices. If the part row is gone, a
		// MiderelRuntimeException is thrown instead.
		JobEquipPartTableBean result = AbstractDatabaseBean.getBean(beanClass, cursor);
		result.part = JobPartTableBean.getInstance(result.partId);
		JobEquipTableBean.getInstance(result.getJobEquipID());
		if (result.part == null) {
			throw new MiderelRuntimeException("Part with ID " + result.partId + " doesn't exist",
					result.toString());
		}
		// Prices are recalculated on every load, so each bean built here carries newly computed
		// prices.
		result.part.recalcPrices();
		return result;
	}

	public static JobEquipPartTableBean getInstance(int jobEquipId, int partId) {
		Cursor cursor = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			cursor = db.getItems(TABLE, COLUMNS, DEFAULT_WHERE,
					LangUtils.getAsStringArray(jobEquipId, partId), null, null, null, null);
			// Only the first matching row is used; no match returns null.
			if (!cursor.moveToFirst()) {
				return null;
			}
			return getJobEquipPartBean(JobEquipPartTableBean.class, cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static Cursor getParts(DBManager db, int jobId, int jobEquipId, boolean readOnly) {
		String[] whereArgs;
		// The two queries take different argument lists: the read-only one binds jobId then
		// jobEquipId, the other binds jobId, jobEquipId three times, then jobId again, and each
		// order must match its query's placeholders.
		if (readOnly) {
			whereArgs = LangUtils.getAsStringArray(jobId, jobEquipId);
		} else {
			whereArgs = LangUtils.getAsStringArray(jobId, jobEquipId, jobEquipId, jobEquipId, jobId);
		}
		String sql = readOnly ? ApplicationContext.getContext().getString(
				R.string.completedEquipPartsQuery) : ApplicationContext.getContext().getString(
				R.string.equipPartsQuery);
		// The cursor is returned open, so the caller must close it.
		return db.execSQLForResult(sql, whereArgs);
	}

	/**
	 * Returns the parts with a positive quantity assigned to the given
	 * equipment item.
	 * 
	 * @param jobEquipId
	 * @return
	 */
	public static ArrayList<JobEquipPartTableBean> getEquipmentParts(int jobEquipId) {
		// Qty > 0 leaves out assignments that getUnassignTransactionCore set to zero, so
		// unassigned parts drop out of this list.
		String where = StringUtils.join(new String[] { WHERE.JobEquipId.clause, " AND ", "Qty",
				" > 0 " });
		return (ArrayList<JobEquipPartTableBean>) getBeans(JobEquipPartTableBean.class, COLUMNS,
				where, LangUtils.getAsStringArray(jobEquipId), null, null, null, null);
	}

	/**
	 * Collects the assigned parts of all equipment items done in the given
	 * session
	 * 
	 * @param jobId
	 * @param sessionId
	 * @return
	 */
	public static ArrayList<JobEquipPartTableBean> getEquipmentPartsForDone(int jobId,
			int sessionId) {
		ArrayList<JobEquipPartTableBean> result = new ArrayList<JobEquipPartTableBean>();
		List<JobEquipTableBean> doneEquip = JobEquipTableBean.getDoneEquipment(jobId, sessionId);
		// One query runs per done equipment item, and the lists are joined in the order
		// getDoneEquipment returns the items.
		for (JobEquipTableBean jobEquipBean : doneEquip) {
			for (JobEquipPartTableBean bean : getEquipmentParts(jobEquipBean.getJobEquipID())) {
				result.add(bean);
			}
		}
		return result;
	}

	/***
	 * Returns a list of JobEquipPart's which relate to a given service type
	 * 
	 * @param jobEquipId
	 * @param svcTypeId
	 * @return List<JobEquipPartTableBean> Returns a list of JobEquipPart's which relate to a given
	 *         service type
	 */
	public static List<JobEquipPartTableBean> getEquipmentPartsForSvcType(Integer jobEquipId,
			Integer svcTypeId) {
		ArrayList<JobEquipPartTableBean> result = new ArrayList<JobEquipPartTableBean>();
		Cursor cursor = null;
		JobEquipPartTableBean bean;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			cursor = db.execSQLForResult(ApplicationContext.getContext().getString(
					R.string.findJobEquipPartsForSvcType), LangUtils.getAsStringArray(
					jobEquipId, svcTypeId));
			if (cursor.moveToFirst()) {
				do {
					// Each row goes through getJobEquipPartBean, so one row whose part is missing
					// throws and no list is returned, though the cursor is still closed.
					bean = JobEquipPartTableBean
							.getJobEquipPartBean(JobEquipPartTableBean.class, cursor);
					result.add(bean);
				} while (cursor.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != this.getClass()) {
			return false;
		}
		JobEquipPartTableBean bean = (JobEquipPartTableBean) obj;
		// Identity is the equipment item and part pair; quantities and states are ignored, and
		// only beans of exactly the same class can be equal.
		return new EqualsBuilder().append(jobEquipID, bean.jobEquipID).append(partId, bean.partId)
				.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(5, 17).append(jobEquipID).append(partId).toHashCode();
	}

	public boolean isEquipDone() {
		// This and getEquip fetch the equipment row on each call and need it to exist.
		return JobEquipTableBean.getInstance(jobEquipID).isDone();
	}

	public String getEquip() {
		return JobEquipTableBean.getInstance(jobEquipID).getEquipment().getEquip();
	}

	private DBTransaction getUnassignTransactionCore() {
		CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
		// The composite is flagged to need a transaction, grouping the assignment change with the
		// part and serial-number changes added below.
		dbTransaction.setRequiresTransaction(true);
		DBTransactionUnit tx;
		// A row still marked ADDED is deleted outright; any other row is kept with quantity zero
		// and state UPDATED, written as a replace.
		if (getRecordState() != RecordState.ADDED) {
			// qty and state are set before getContentValues so the replacing row carries zero and
			// UPDATED; this also changes the bean itself.
			qty = BigInteger.ZERO;
			setRecordState(RecordState.UPDATED);
			tx = new ReplaceTransaction(TABLE, this.getContentValues(), true);
			dbTransaction.addElement(tx);
		} else {
			tx = new DeleteTransaction(TABLE, DEFAULT_WHERE,
					LangUtils.getAsStringArray(jobEquipID, partId), 1L);
			dbTransaction.addElement(tx);
		}
		/*
		 * Local parts are deleted together with the assignment
		 */
		if (part.isLocal()) {
			dbTransaction.addElement(part.getDeleteTransaction());
		} else if (part.isSerialNoItem()) {
			/*
			 * UnAssign any related serial No items
			 */
			List<SerialNosTableBean> serialNos = SerialNosTableBean.getAssignedSerialNumbers(
					jobEquipID, partId);
			// Each serial number on this equipment item and part has its equipment item cleared
			// and is marked UPDATED in memory, then matched by job, part and serial number for the
			// update.
			for (SerialNosTableBean serial : serialNos) {
				serial.setEquipItemID(null);
				serial.setRecordState(RecordState.UPDATED);
				tx = new UpdateTransaction(SerialNosTableBean.TABLE, serial.getContentValues(),
						WHERE.and(WHERE.JobId, WHERE.PartId, WHERE.SerialNo), LangUtils
								.getAsStringArray(serial.getJobID(), partId, serial.getSerialNo()),
						Long.valueOf(1L), 3);
				dbTransaction.addElement(tx);
			}
		}
		return dbTransaction;
	}

	public DBTransaction getUnassignTransaction() {
		JobEquipTableBean equip = JobEquipTableBean.getInstance(jobEquipID);
		// Returns null, building nothing, when the part is a replacement part or is the
		// equipment's sale part; callers must handle null.
		if (part.isReplacementPart() || part.getPartID().equals(equip.getSalePartID())) {
			return null;
		} else {
			return getUnassignTransactionCore();
		}
	}

	public DBTransaction getUnassignTransaction(JobEquipTableBean jobEquip) {
		// Same rules as the other overload, but it uses the equipment bean passed in instead of
		// loading it again.
		if (this.getPartID().equals(jobEquip.getSalePartID()) || part.isReplacementPart()) {
			return null;
		}
		return getUnassignTransactionCore();
	}

	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);
		putValue("JobEquipID", jobEquipID, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		jobEquipID = getInteger("JobEquipID", values, true);
	}

	@Override
	public void bindValuesForInsert(SQLiteStatement sql) {
		super.bindValuesForInsert(sql);
		// Position 5 must stay in step with where JobEquipID sits in the insert statement the
		// parent binds.
		bindValue(sql, 5, jobEquipID);
	}

	@Override
	public void bindValue(SQLiteStatement sql, String column, int position) {
		// Any column other than JobEquipID is handed to the parent.
		if ("JobEquipID".equals(column)) {
			bindValue(sql, position, jobEquipID);
		} else {
			super.bindValue(sql, column, position);
		}
	}

	public Integer getJobEquipID() {
		return jobEquipID;
	}

	public void setJobEquipID(Integer jobEquipID) {
		this.jobEquipID = jobEquipID;
	}

	@Override
	public String getDescription() {
		// The description, like isSx, comes from the attached part, so the part must be loaded.
		return part.getDescription();
	}

	@Override
	public Boolean isSx() {
		return part.isSx();
	}

	public String getStringKeyForJobSync() {
		// Joins the two keys with a hyphen; jobEquipID 12 and partId 34 give "12-34".
		return jobEquipID + "-" + partId;
	}

	public String toString() {
		// Prints JobEquipID followed by the parent's string form.
		return new ToStringBuilder(this).append("JobEquipID", jobEquipID).appendSuper(
				super.toString()).toString();
	}

}
