/*
 * Represents a meter reading row for one equipment item on a job, keyed by JobEquipID and MeterID
 * and carrying a RecordState that marks local changes. Every query method builds its beans through
 * getJobEquipMetersBean, which also resolves the old and new meter types. insert and update stamp
 * the record state as ADDED or UPDATED before handing on the write, delete removes the row by its
 * key, and resetData clears readings for a whole equipment item in one SQL statement. equals and
 * hashCode use the same two key columns.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.exceptions.MiderelDatabaseException;
import uk.co.cytarix.android.tablebeans.equipment.EquipMetersTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MeterTypesTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.db.RecordState;

public class JobEquipMetersTableBean<JEMT> extends JobMetersTableBean<JobEquipMetersTableBean> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.JOB_EQUIP_METERS.getTableName();

	/**
	 * JobEquipID is inserted at index 1 of COMMON_COLUMNS and RecordState is appended; for common
	 * columns {A, B, C} the result is {A, JobEquipID, B, C, RecordState}.
	 */
	public static String[] COLUMNS = (String[]) ArrayUtils.add(
			ArrayUtils.add(COMMON_COLUMNS, 1, "JobEquipID"), "RecordState");

	public static final String PK_WHERE = StringUtils.join(new String[] { "JobEquipID",
			" = ? AND ", "MeterID", " = ?" });
	/**
	 * The primary meter is the row whose MeterID is 1, so only the JobEquipID is bound as an
	 * argument.
	 */
	public static final String PRIMARY_METER_WHERE= StringUtils.join(new String []{"JobEquipID", " = ? AND ", "MeterID"," = 1"});
	
	public static final String GET_BEAN = "getJobEquipMetersBean";

	private Integer jobEquipId;
	/**
	 * A bean that was never loaded or stamped counts as UNCHANGED.
	 */
	private RecordState state = RecordState.UNCHANGED;

	@Override
	public void setContentValues(ContentValues values) {
		values.put("JobEquipID", jobEquipId);
		values.put("RecordState", state.code);
		super.setContentValues(values);
	}

	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		jobEquipId = getInteger("JobEquipID", values, true);
		// A row with no RecordState value falls back to the UNCHANGED code before the code is
		// mapped to a RecordState.
		state = RecordState.getRecordState(ObjectUtils.defaultIfNull(
				getInteger("RecordState", values, false), RecordState.UNCHANGED.code).intValue());
	}

	public static JobEquipMetersTableBean getJobEquipMetersBean(
			Class<JobEquipMetersTableBean> beanClass, Cursor cursor) {
		// The meter type fields are filled from the two type ids just loaded, with one getInstance
		// call for each.
		JobEquipMetersTableBean bean = AbstractDatabaseBean.getBean(beanClass, cursor);
		bean.oldType = MeterTypesTableBean.getInstance(bean.meterTypeIDOld);
		bean.newType = MeterTypesTableBean.getInstance(bean.meterTypeID);
		return bean;
	}	
	

	public static List<JobEquipMetersTableBean> getEquipMeters(int jobEquipId) {
		return getEquipMeters(StringUtils.join(new String[] { "JobEquipID", " = ? " }),
				LangUtils.getAsStringArray(jobEquipId));
	}

	public static List<JobEquipMetersTableBean> getMetersWithoutReadings(int jobEquipId) {
		return getEquipMeters(StringUtils.join(new String[] { "JobEquipID",
				" = ?  AND METER IS NULL" }), LangUtils.getAsStringArray(jobEquipId));
	}

	public static List<JobEquipMetersTableBean> getEquipMeters(String where, String[] whereArgs) {
		ArrayList<JobEquipMetersTableBean> result = new ArrayList<JobEquipMetersTableBean>();
		Cursor cursor = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			cursor = db.getItems(TABLE, COLUMNS, where, whereArgs, null, null, null, null);
			// A fresh cursor starts before the first row, so moveToNext alone visits every row,
			// and an empty result gives an empty list.
			while (cursor.moveToNext()) {
				result.add(getJobEquipMetersBean(JobEquipMetersTableBean.class, cursor));
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		return result;
	}

	public static JobEquipMetersTableBean getPrimaryMeter(int jobEquipId) {
		Cursor cursor= null;
	  try{
	    DBManager db    =ApplicationContext.getContext().getDBManager();
	    cursor=db.getItems(TABLE, COLUMNS, PRIMARY_METER_WHERE, LangUtils.getAsStringArray(jobEquipId),null, null, null, null);
	    // No primary meter gives null; otherwise the finally block closes the cursor after the
	    // bean is built.
	    if(!cursor.moveToFirst()){return null;}
	    return getJobEquipMetersBean(JobEquipMetersTableBean.class, cursor);
	  }finally{
	    LangUtils.closeQuietly(cursor);
	  }
	}
	

	public Integer getJobEquipId() {
		return jobEquipId;
	}

	public void setJobEquipId(Integer jobEquipId) {
		this.jobEquipId = jobEquipId;
	}

	public LocalDate getMeterRead() {
		// The read date comes from the equipment meters table for this job equipment and meter,
		// not from this row, and is null when no such meter exists.
		EquipMetersTableBean lastMeter = EquipMetersTableBean.getMeterForJobEquip(jobEquipId,
				meterID);
		return lastMeter == null ? null : lastMeter.getMeterRead();
	}

	public RecordState getRecordState() {
		return state;
	}

	public void setRecordState(RecordState recordState) {
		state = recordState;

	}

	/**
	 * Inserts this meter; the record state is automatically set to ADDED.
	 * 
	 * @param db
	 */
	@Override
	public long insert(DBManager db) throws MiderelDatabaseException {
		// Any earlier state, including UPDATED, is replaced by ADDED.
		setRecordState(RecordState.ADDED);
		return super.insert(db);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void update(DBManager db) {
		// Set before getContentValues so the written values carry the UPDATED code.
		setRecordState(RecordState.UPDATED);
		db.update(TABLE, getContentValues(), PK_WHERE, getPrimaryKeyWhereArgs());
	}

	private String[] getPrimaryKeyWhereArgs() {
		return LangUtils.getAsStringArray(jobEquipId, meterID);
	}

	public void delete() {
		ApplicationContext.getContext().getDBManager()
				.deleteItems(TABLE, PK_WHERE, getPrimaryKeyWhereArgs());

	}
	
	public static void resetData(int jobId, int jobEquipId){
		// Clears Meter, copies MeterTypeIDOld back into MeterTypeID and marks UPDATED for every
		// meter of the equipment item; jobEquipId 7 gives the clause WHERE JobEquipID = 7.
		String sql = StringUtils.join (new Serializable[]{"UPDATE ", TABLE, " SET ", "Meter", " = NULL ", ",", "MeterTypeID", " = ", "MeterTypeIDOld", ",", "RecordState", " = ", RecordState.UPDATED.code, " WHERE ", "JobEquipID", " = ", Integer.toString(jobEquipId)});
		resetData(sql);
	}
	
	@Override
	public boolean equals(Object o){
		if (o == null){
			return false;
		}
		if (o == this){
			return true;
		}
		if (o.getClass() != this.getClass()){
			return false;
		}
		JobEquipMetersTableBean castBean = (JobEquipMetersTableBean)o;
		// Two beans are equal when both JobEquipID and MeterID match, whatever their readings or
		// state, and only when they are of exactly the same class.
		return new EqualsBuilder()
		.append(jobEquipId, castBean.jobEquipId)
		.append(meterID, castBean.meterID)
		.isEquals();
	}
	
	@Override
	public int hashCode(){
		return new HashCodeBuilder(19, 23)
		.append(jobEquipId)
		.append(meterID)
		.toHashCode();
	}
}
