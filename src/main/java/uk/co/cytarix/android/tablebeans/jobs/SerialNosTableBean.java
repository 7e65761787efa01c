/*
 * Maps rows of the serial-numbers table, adding job, part, job-equipment, session and record-state
 * columns to the inherited serial fields. Static finders run a query through the application's
 * DBManager, turn each cursor row into a bean with getBean and close the cursor in a finally
 * block. Beans move to and from the database through setContentValues and setFrom, and through a
 * Parcel via writeToParcel and the Parcel constructor, which must write and read fields in the
 * same order. A serial counts as used once it carries a session or an equipment link.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.RecordState;

public class SerialNosTableBean extends UserSerialNumber {

	private static final long serialVersionUID = 1L;

	/**
	 * DB table name
	 */
	public static final String TABLE = DBTable.SERIAL_NOS.getTableName();

	/**
	 * Column names
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(
			SERIAL_COLUMNS, new String[] { "JobID", "PartID",
					"JobEquipID", "SessionID", "RecordState" });

	/**
	 * Android rebuilds beans from a Parcel through this creator, which hands the Parcel to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<SerialNosTableBean> CREATOR = new Parcelable.Creator<SerialNosTableBean>() {
		public SerialNosTableBean createFromParcel(Parcel in) {
			return new SerialNosTableBean(in);
		}

		public SerialNosTableBean[] newArray(int size) {
			return new SerialNosTableBean[size];
		}
	};

	private Integer jobID = null;
	private Integer partID = null;
    private Integer jobEquipID = null;
    private Integer sessionID = null;
    
    /**
     * Null until set or read; setFrom leaves it unchanged when the RecordState value is absent or
     * null.
     */
    private RecordState state;

	public static SerialNosTableBean getUsageInstance(final int stockHeaderID,
			final StockLinesTableBean.StockState state, final String serialNo) {
		Cursor c = null;
		SerialNosTableBean result = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();

			// Runs the raw SQL held in the serialNoUse string resource, binding the stock header
			// id, the stock state's id and the serial in that order; only the first returned row
			// is mapped, and null comes back when there is none.
			c = db.execSQLForResult(ApplicationContext.getContext().getString(
					R.string.serialNoUse), LangUtils.getAsStringArray(
					stockHeaderID, state.getId(), serialNo));
			if (c.moveToFirst()) {
				result = getBean(SerialNosTableBean.class, c);
			}

		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	public static SerialNosTableBean getInstance(Integer jobId, Integer partId,
			String serialNo) {
		Cursor c = null;
		SerialNosTableBean result = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			// Looks up one serial by job, part and serial number; the first matching row becomes
			// the result, otherwise null.
			c = db.getItems(TABLE, COLUMNS, WHERE.and(WHERE.JobId,
					WHERE.PartId, WHERE.SerialNo),
					LangUtils.getAsStringArray(jobId, partId, serialNo), null,
					null, null, null);
			if (c.moveToFirst()) {
				result = getBean(SerialNosTableBean.class, c);
			}

		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	private static ArrayList<SerialNosTableBean> getSerialNumbers(String where,
			String... args) {
		Cursor c = null;
		// Starts empty, so a query with no rows yields an empty list rather than null.
		ArrayList<SerialNosTableBean> result = new ArrayList<SerialNosTableBean>();
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			c = db.getItems(TABLE, COLUMNS, where, args, null, null, null, null);
			// moveToFirst followed by the do-while visits each row once; the finally block closes
			// the cursor even when mapping a row throws.
			if (c.moveToFirst()) {
				do {
					result.add(getBean(SerialNosTableBean.class, c));
				} while (c.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	public static ArrayList<SerialNosTableBean> getSerialNumbers(int jobId,
			int partId) {
		return getSerialNumbers(WHERE.and(WHERE.JobId, WHERE.PartId),
				LangUtils.getAsStringArray(jobId, partId));
	}

	public static ArrayList<SerialNosTableBean> getAssignedSerialNumbers(
			Integer jobEquipId, Integer partId) {
		// A positive equipment id selects the part's serials assigned to that equipment; zero or a
		// negative id instead selects the part's serials with no equipment, with String.format
		// putting the JobEquipID column name into the WHERE.ColumnIsNull clause.
		if (jobEquipId > 0) {
			return getSerialNumbers(WHERE.and(WHERE.PartId, WHERE.JobEquipId),
					LangUtils.getAsStringArray(partId, jobEquipId));
		} else {
			return getSerialNumbers(String.format(
					WHERE.and(WHERE.PartId, WHERE.ColumnIsNull), "JobEquipID"),
					LangUtils.getAsStringArray(partId));
		}
	}

	public static ArrayList<SerialNosTableBean> getAvailableSerialNumbers(
			Integer jobEquipId, Integer partId) {
		// Arguments bind to the clause's placeholders in the order part id, then equipment id.
		return getSerialNumbers(WHERE.PartAllocatedToEquip.clause,
				LangUtils.getAsStringArray(partId, jobEquipId));
	}

	public static ArrayList<SerialNosTableBean> getAvailableSerialNumbers(
			Integer jobId, Integer sessionId, Integer partId) {
		// Bound in the order job id, part id, session id to the clause's placeholders.
		return getSerialNumbers(WHERE.PartAllocatedToSession.clause,
				LangUtils.getAsStringArray(jobId, partId, sessionId));
	}


	public static ArrayList<SerialNosTableBean> getAssignedSerialNumbers(
			Integer jobId, Integer sessionId, Integer partId) {

		// The filter covers part and session only.
		return getSerialNumbers(WHERE.and(WHERE.PartId, WHERE.SessionId),
					LangUtils.getAsStringArray(partId, sessionId));
	}
	/***********************************************************************************************
	 * BEAN METHODS
	 **********************************************************************************************/
	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);
        putValue("JobID", jobID, values);
        putValue("PartID", partID, values);
        putValue("JobEquipID", jobEquipID, values);
        putValue("SessionID", sessionID, values);
        // The record state is stored as its numeric code.
        putValue("RecordState", state.code, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		jobID = (Integer) getInteger("JobID", values, true);
		partID = (Integer) getInteger("PartID", values, true);
        jobEquipID = (Integer) getInteger("JobEquipID", values, false);
        sessionID = (Integer) getInteger("SessionID", values, false);
        // Read as a boxed Integer so a missing code can be detected and the current state kept.
        Integer stateCode = getInteger("RecordState", values, false);
        if(stateCode != null) {
        	state = RecordState.getRecordState(stateCode);
        }
	}

	public Integer getJobEquipID() {
		return jobEquipID;
	}

	public void setEquipItemID(Integer jobEquipId) {
		this.jobEquipID = jobEquipId;
	}

	public Integer getJobID() {
		return jobID;
	}

	public void setJobID(Integer jobID) {
		this.jobID = jobID;
	}

	public Integer getPartID() {
		return partID;
	}

	public void setPartID(Integer partID) {
		this.partID = partID;
	}

	public Integer getSessionID() {
		return sessionID;
	}

	public void setSessionID(Integer sessionId) {
		this.sessionID = sessionId;
	}

	public RecordState getRecordState() {
		return state;
	}

	public void setRecordState(RecordState recordState) {
		this.state = recordState;
	}
	
	public boolean isUsed() {
		// Either link alone is enough: a serial with a session, or with job equipment, counts as
		// used.
		return sessionID != null || jobEquipID != null;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Superclass fields go first; the Parcel constructor reads them back in the same sequence.
		super.writeToParcel(out, flags);
		out.writeInt(jobID);
		out.writeInt(partID);
		// Integer.MIN_VALUE stands for null here, e.g. a null jobEquipID is written as MIN_VALUE
		// and read back as null.
		out.writeInt(jobEquipID == null ? Integer.MIN_VALUE : jobEquipID);
		out.writeInt(sessionID == null ? Integer.MIN_VALUE : sessionID);
		out.writeInt(state == null ? Integer.MIN_VALUE : state.code);
	}

	/**
	 * Parcelable interface; Integer.MIN_VALUE marks a null id
	 */
	public SerialNosTableBean(Parcel in) {
		// Reads in exactly the order writeToParcel wrote: superclass fields, jobID, partID,
		// jobEquipID, sessionID, then the state code.
		super(in);
		jobID = in.readInt();
		partID = in.readInt();
		int val = in.readInt();
		jobEquipID = (Integer.MIN_VALUE == val ? null : val);
		val = in.readInt();
		sessionID = (Integer.MIN_VALUE == val ? null : val);
		val = in.readInt();
		// A non-sentinel value is turned back into a RecordState from its code.
		state = (Integer.MIN_VALUE == val ? null : RecordState.getRecordState(val));
	}

	public SerialNosTableBean() {
	}

	/**
	 * Standard object methods
	 */
	@Override
	public String toString() {
		// Appends this class's five fields after the superclass's own description.
		return new ToStringBuilder(this)
		.appendSuper(super.toString())
		.append("JobID", jobID)
		.append("PartID", partID)
		.append("JobEquipID", jobEquipID)
		.append("SessionID", sessionID)
		.append("RecordState", state)
		.toString();		
	}
}
