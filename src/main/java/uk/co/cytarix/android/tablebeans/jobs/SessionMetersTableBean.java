/*
 * Holds session-level meter rows keyed by job, session and meter id, on top of the common meter
 * columns of JobMetersTableBean. Loading goes through getSessionMetersBean, which maps a cursor
 * row and also fetches the old and new MeterTypesTableBean, and getJSONValues relies on the new
 * type being present. Updates and deletes bind jobID, sessionID and meterID to PK_WHERE; meter id
 * 1 is treated as the primary meter and is left out when looking for unread meters. resetData
 * clears a session's readings and restores each meter's previous type.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.tablebeans.equipment.EquipMetersTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MeterTypesTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;

public class SessionMetersTableBean extends
		JobMetersTableBean<SessionMetersTableBean> {

	private static final long serialVersionUID = 1L;
	private static final String TAG = SessionMetersTableBean.class.getSimpleName();

	
	/**
	 * Holds the name of the getSessionMetersBean factory method.
	 */
	public static final String GET_BEAN = "getSessionMetersBean";
	/**
	 * DB table name
	 */
	public static final String TABLE = DBTable.SESSION_METERS.getTableName();

	public static String[] COLUMNS = ArrayUtils.addAll(
			JobMetersTableBean.COMMON_COLUMNS, new String[] {
					"JobID", "SessionID"});

	/**
	 * Three placeholders, bound by getPrimaryKeyWhereArgs as job, session, meter.
	 */
	public static final String PK_WHERE = StringUtils.join("JobID", " = ? AND ",
			"SessionID", " = ? AND ", "MeterID", " = ?");

	/**
	 * Only job and session are bound; the meter id is fixed at 1.
	 */
	public static final String PRIMARY_METER_WHERE = StringUtils.join("JobID", " = ? AND ",
			"SessionID", " = ? AND ", "MeterID", " = 1");

	/**
	 * Instance variables
	 */
	private Integer jobID;
	private Integer sessionID;

	@Override
	public void setContentValues(ContentValues values) {
		// Job and session ids are put before the inherited columns.
		putValue("JobID", jobID, values);
		putValue("SessionID", sessionID, values);
		super.setContentValues(values);
	}

	@Override
	public void setFrom(ContentValues values) {
		// Inherited columns are read first, then the job and session ids.
		super.setFrom(values);
		jobID = getInteger("JobID", values, true);
		sessionID = getInteger("SessionID", values, true);
	}

	public Integer getJobID() {
		return jobID;
	}

	public void setJobID(Integer jobID) {
		this.jobID = jobID;
	}

	public Integer getSessionID() {
		return sessionID;
	}

	public void setSessionID(Integer sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * Get the last meter read for this meter on the job's equipment, will be
	 * null if not found
	 * 
	 * @return {@link LocalDate}
	 */
	@Override
	public LocalDate getMeterRead() {
		// Resolves the job's equipment through JobInfoTableBean, then that equipment's meter with
		// the same meterID; its read date is returned, or null when the equipment has no such
		// meter.
		EquipMetersTableBean lastMeter = EquipMetersTableBean.getMeterForEquip(
				JobInfoTableBean.getInstance(jobID).getEquipID(), meterID);
		return lastMeter == null ? null : lastMeter.getMeterRead();
	}

	@Override
	protected void update(DBManager db) {
		// Writes the full row back to the record matching job, session and meter id.
		db.update(TABLE, getContentValues(), PK_WHERE, getPrimaryKeyWhereArgs());
	}

	@Override
	public void delete() {
		ApplicationContext.getContext().getDBManager().deleteItems(TABLE, PK_WHERE, getPrimaryKeyWhereArgs());
	}
	
	private String [] getPrimaryKeyWhereArgs() {
		// Order must match PK_WHERE's placeholders: job, session, meter.
		return LangUtils.getAsStringArray(jobID, sessionID, meterID);
	}

	@Override
	public void onSyncComplete() throws MiderelSyncDataException {
		// Superclass checks run first; then a null sessionID surfaces as a
		// MiderelSyncDataException carrying the message "Mandatory value missing - SessionID".
		super.onSyncComplete();
		try {
			Validate.notNull(sessionID, "Mandatory value missing - %s", "SessionID");
		} catch (Exception e) {
			throw new MiderelSyncDataException(e.getMessage());
		}
	}

	@Override
	public ContentValues getJSONValues() {
		ContentValues values = super.getJSONValues();
		// newType must already be loaded, as getSessionMetersBean does.
		values.put("MeterType", newType.getMeterType());
		return values;
	}

	/**
	 * Get the bean with its old and new meter types loaded
	 */
	@SuppressWarnings("unused")
	public static SessionMetersTableBean getSessionMetersBean(
			Class<SessionMetersTableBean> beanClass, Cursor cursor) {
		SessionMetersTableBean bean = AbstractDatabaseBean.getBean(beanClass, cursor);
		// Old and new meter types are resolved from their ids so the bean carries both.
		bean.oldType = MeterTypesTableBean.getInstance(bean.meterTypeIDOld);
		bean.newType = MeterTypesTableBean.getInstance(bean.meterTypeID);
		return bean;
	}

	/**
	 * Get the primary meter bean, null if there is none
	 */
	public static SessionMetersTableBean getPrimaryMeter(int jobId, int sessionId) {
		Cursor cursor = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			String [] whereValues = {String.valueOf(jobId), String.valueOf(sessionId)};
			cursor = db.getItems(TABLE, COLUMNS, PRIMARY_METER_WHERE, whereValues,
					null, null, null, null);
			// No primary meter row gives null; otherwise the first row is mapped before finally
			// closes the cursor.
			if (!cursor.moveToFirst()) {
				return null;
		}

		return getSessionMetersBean(SessionMetersTableBean.class, cursor);
		} finally {
			LangUtils.closeQuietly(cursor);
		}
	}

	/**
	 * Get session meters
	 */
	public static ArrayList<SessionMetersTableBean> getSessionMeters(
			int jobId, int sessionId) {
		return getSessionMeters(
				StringUtils.join("JobID", " = ? AND ", "SessionID",
						" = ? "),
				new String[] { String.valueOf(jobId),
						String.valueOf(sessionId) });
	}

	/**
	 * Get session meters, other than the primary meter, without a meter reading
	 */
	public static ArrayList<SessionMetersTableBean> getMetersWithoutReadings(
			int jobId, int sessionId) {
		// Skips the primary meter (MeterID 1) and keeps only rows whose meter reading is null.
		return getSessionMeters(
				StringUtils.join("JobID", " = ? AND ", "SessionID",
						" = ? AND ", "MeterID", " <> '1' AND METER IS NULL"),
				new String[] { String.valueOf(jobId),
						String.valueOf(sessionId) });
	}

	public static void resetData(int jobId, int sessionId) {
		Log.d(TAG, "Resetting data for job:" + jobId + " session:" + sessionId);
		// For job 5 and session 7 this builds UPDATE <table> SET Meter = NULL ,MeterTypeID =
		// MeterTypeIDOld WHERE JobID = 5 AND SessionID = 7, with the ids written into the text
		// rather than bound.
		String sql = StringUtils.join("UPDATE ", TABLE, " SET ",
				"Meter", " = NULL ", ",", "MeterTypeID", " = ", "MeterTypeIDOld", " WHERE ", "JobID", " = ", Integer.toString(jobId),
				" AND ", "SessionID", " = ", Integer.toString(sessionId));
		// The statement is run by the inherited resetData(String).
		resetData(sql);

	}
	
	/**
	 * Get session meters
	 * 
	 * @param where
	 * @param whereArgs
	 * @return {@link ArrayList} of {@link SessionMetersTableBean}
	 */
	private static ArrayList<SessionMetersTableBean> getSessionMeters(
			String where, String[] whereArgs) {
		ArrayList<SessionMetersTableBean> result = new ArrayList<SessionMetersTableBean>();
		Cursor cursor = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			cursor = db.getItems(TABLE, COLUMNS, where, whereArgs, null, null,
					null, null);
			// A fresh cursor sits before its first row, so moveToNext visits every row; no rows
			// gives an empty list.
			while (cursor.moveToNext()) {
				result.add(getSessionMetersBean(SessionMetersTableBean.class, cursor));
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		return result;
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		if (o.getClass() != getClass()) {
			return false;
		}
		SessionMetersTableBean other = (SessionMetersTableBean) o;
		// Equality and hashCode both rest on jobID and meterID alone, so beans that compare equal
		// also hash alike.
		return new EqualsBuilder()
				.append(this.jobID, other.jobID)
				.append(this.meterID, other.meterID)
				.isEquals();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(19, 23)
				.append(jobID)
				.append(meterID)
				.toHashCode();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(super.toString())
				.append("JobID", jobID)
				.append("SessionID", sessionID)
				.toString();
				
	}

}
