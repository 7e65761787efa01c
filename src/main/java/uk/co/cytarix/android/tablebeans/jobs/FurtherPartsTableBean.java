/*
 * Maps one further-parts row (a part number, description and quantity recorded against a job and
 * session, and optionally a piece of job equipment) to and from ContentValues. The static finders
 * pick their where clause by whether an equipment ID is given: with none they match rows whose
 * JobEquipID is NULL, otherwise rows with that exact JobEquipID. getParts returns a raw cursor
 * from SQL held in string resources rather than beans. Equality and hashing use only the _id
 * column, and the selected flag lives only in memory, as setContentValues never writes it.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.math.BigInteger;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.jobs.adapters.Selectable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.Validator;
import uk.co.cytarix.android.utils.data.WHERE;

public class FurtherPartsTableBean extends TableBean implements Material, Selectable {
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.FURTHER_PARTS.getTableName();

	/**
	 * Every finder in this class queries with this projection, in this column order.
	 */
	public static final String[] COLUMNS = new String[] { "_id",
			"JobID", "SessionID", "StockHeaderID",
			"Qty", "PartNo", "Description",
			"JobEquipID" };

	public static final String PK_WHERE = WHERE._Id.clause;
	
	private Integer id = null;
	private Integer jobID = null;
	private Integer sessionID = null;
	private Integer stockHeaderID = null;
	/**
	 * New beans start with a quantity of one rather than null.
	 */
	private BigInteger qty = BigInteger.ONE;
	private String partNo = null;
	private String description = null;
	private Integer jobEquipID = null;
	private boolean selected=false;

	public static List<FurtherPartsTableBean> getFurtherParts(int jobId,
			int sessionId, int jobEquipId) {
		String where;
		String[] whereArgs;
		// A negative jobEquipId selects parts with no equipment: String.format puts the column
		// name into the combined clause, and the arguments hold only the job and session IDs. Zero
		// takes the else branch and is matched as an ID like any other.
		if (jobEquipId < 0) {
			where = String.format(WHERE.and(WHERE.JobId,WHERE.SessionId,WHERE.ColumnIsNull),
					"JobEquipID");
			whereArgs = LangUtils.getAsStringArray(jobId, sessionId);
		} else {
			where = WHERE.and(WHERE.JobId,WHERE.SessionId,WHERE.JobEquipId);
			// Argument order must follow the order in which the clauses are joined.
			whereArgs = LangUtils.getAsStringArray(jobId, sessionId, jobEquipId);
		}

		return getBeans(FurtherPartsTableBean.class, COLUMNS, where, whereArgs,
				null, null, null, null);

	}

	/*
	 * The where clause must fit the JobId, SessionId and StockHeaderId of the
	 * further part, and its JobEquipId (or no equipment when that is null).
	 */
	public static FurtherPartsTableBean getInstance(Integer jobId,
			Integer sessionId, Integer stockHeaderId, Integer jobEquipId) {
		Cursor c = null;
		FurtherPartsTableBean result = null;
		String where;
		String[] whereArgs;

		// Here null, not a negative value, selects the no-equipment clause, and StockHeaderID is
		// matched as well.
		if (jobEquipId == null) {
			where = String.format(WHERE.and(WHERE.JobId,WHERE.SessionId,WHERE.StockHeaderId,WHERE.ColumnIsNull),
					"JobEquipID");
			whereArgs = LangUtils.getAsStringArray(jobId, sessionId, stockHeaderId);
		} else {
			where = WHERE.and(WHERE.JobId,WHERE.SessionId,WHERE.StockHeaderId,
					WHERE.JobEquipId);
			whereArgs = LangUtils.getAsStringArray(jobId, sessionId, stockHeaderId,
					jobEquipId);
		}

		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			c = db.getItems(TABLE, COLUMNS, where, whereArgs, null, null, null,
					null);

			// Only the first matching row is turned into a bean; with no match the method returns
			// null.
			if (c.moveToFirst()) {
				result = getBean(FurtherPartsTableBean.class, c);
			}
		} finally {
			// The cursor is closed even when the query or bean building throws.
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	/**
	 * The cursor is returned open, so the caller must close it. A jobEquipId above zero uses the
	 * equipment query with arguments in the order equipment, session, job, which must match that
	 * query's placeholders; zero or less uses the plain query with session then job.
	 */
	public static Cursor getParts(DBManager db, int jobId, int sessionId,
			int jobEquipId) {
		Context ctx = ApplicationContext.getContext();
		if (jobEquipId > 0) {
			return db.execSQLForResult(
					ctx.getString(R.string.furtherEquipPartsQuery),
					LangUtils.getAsStringArray(jobEquipId, sessionId, jobId));
		} else {
			return db.execSQLForResult(
					ctx.getString(R.string.furtherPartsQuery),
					LangUtils.getAsStringArray(sessionId, jobId));
		}
	}

	@Override
	public void setContentValues(ContentValues values) {
		putValue("_id", id, values);
		putValue("JobID", jobID, values);
		putValue("SessionID", sessionID, values);
		putValue("StockHeaderID", stockHeaderID, values);
		putValue("Qty", qty, values);
		putValue("PartNo", partNo, values);
		putValue("Description", description, values);
		putValue("JobEquipID", jobEquipID, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		this.id = getInteger("_id", values, true);
		this.jobID = getInteger("JobID", values, true);
		this.sessionID = getInteger("SessionID", values, true);
		this.stockHeaderID = getInteger("StockHeaderID", values, true);
		this.qty = getBigInteger("Qty", values, true);
		this.partNo = getString("PartNo", values, true);
		this.description = getString("Description", values, false);
		this.jobEquipID = getInteger("JobEquipID", values, false);
	}

	public Integer getJobID() {
		return jobID;
	}

	public Integer getID() {
		return id;
	}

	public Integer getSessionID() {
		return sessionID;
	}

	public Integer getStockHeaderID() {
		return stockHeaderID;
	}

	@Override
	public BigInteger getQty() {
		return qty;
	}

	public String getPartNo() {
		return partNo;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public Integer getJobEquipID() {
		return jobEquipID;
	}

	public void setID(Integer id) {
		this.id = id;
	}

	public void setSessionID(Integer sessionID) {
		this.sessionID = sessionID;
	}

	public void setStockHeaderID(Integer stockHeaderID) {
		this.stockHeaderID = stockHeaderID;
	}

	public void setQty(BigInteger qty) {
		this.qty = qty;
	}

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setJobEquipID(Integer jobEquipId) {
		this.jobEquipID = jobEquipId;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	public void delete() {
		// Deletes by _id only; a bean whose id is still null throws a NullPointerException here.
		ApplicationContext.getContext().getDBManager().deleteItem(TABLE, "_id", id.intValue());
	}

	@Override
	public void accept(Validator<Material> validator) {
		validator.validate(this);		
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		// Exact class comparison means a subclass instance never equals an instance of this class.
		if (obj.getClass() != getClass()) {
			return false;
		}

		FurtherPartsTableBean rhs = (FurtherPartsTableBean) obj;
		// Only the _id counts, so two beans with null ids compare equal whatever their other
		// fields hold.
		return new EqualsBuilder().append(this.id, rhs.id).isEquals();
	}

	/**
	 * Hashes the same single field that equals compares, keeping the two consistent.
	 */
	@Override
	public int hashCode() {
		// you pick a hard-coded, randomly chosen, non-zero, odd number
		// ideally different for each class
		return new HashCodeBuilder(3, 19).append(this.id).toHashCode();
	}

}
