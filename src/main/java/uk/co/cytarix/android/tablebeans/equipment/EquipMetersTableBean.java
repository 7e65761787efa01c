package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.jobs.AbstractMeterTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.RecordState;

/**
 * Defines the equipment based meter objects.
 * 
 * That is the meter reading captured against an equipment record.
 * 
 * 
 */
public class EquipMetersTableBean extends AbstractMeterTableBean {
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE = DBTable.EQUIP_METERS.tableName;

	/**
	 * columns
	 */
	public static final String COLUMNS[] = ArrayUtils.addAll(ABSTRACT_COLUMNS,
			"EquipID", "Meter", "MeterRead", "RecordState");

	/**
	 * Where clause for this table.
	 */
	public static final String PK_WHERE = ApplicationContext.getContext()
			.getString(R.string.equipMeters_pk);
	/**
	 * Equipment id foreign key to {@link EquipTableBean}.
	 */
	private Integer equipId;
	/**
	 * Meter reading
	 */
	private Integer meter;
	/**
	 * Date on which reading recorded.
	 */
	private LocalDate meterRead;
	private MeterTypesTableBean meterType;
	/**
	 * Record State.
	 */
	private RecordState recordState = RecordState.UNCHANGED;

	@Override
	public void setContentValues(final ContentValues values) {
		super.setContentValues(values);
		putValue("EquipID", this.equipId, values);
		putValue("Meter", this.meter, values);
		putValue("MeterRead", this.meterRead, values);
		// recordState must not be null here; a null state set through setRecordState makes this
		// line, and binding, throw.
		putValue("RecordState", this.recordState.code, values);
	}

	@Override
	public void setFrom(final ContentValues values) {
		super.setFrom(values);
		this.equipId = getInteger("EquipID", values, true);
		this.meter = getInteger("Meter", values, false);
		this.meterRead = getDate("MeterRead", values, false);
		final Integer recState = getInteger("RecordState", values, false);
		// A missing RecordState column is read as UNCHANGED.
		this.recordState = recState == null ? RecordState.UNCHANGED : RecordState
				.getRecordState(recState);
	}

	@Override
	public void bindValuesForInsert(final SQLiteStatement sql) {
		super.bindValuesForInsert(sql);
		// Positions 4 to 7 assume the superclass insert binds positions 1 to 3.
		bindValue(sql, 4, this.equipId);
		bindValue(sql, 5, this.meter);
		bindValue(sql, 6, this.meterRead);
		bindValue(sql, 7, this.recordState.code);
	}

	@Override
	public void bindValue(final SQLiteStatement sql, final String column,
			final int position) {

		if ("EquipID".equals(column)) {
			bindValue(sql, position, this.equipId);
			return;
		}

		if ("Meter".equals(column)) {
			bindValue(sql, position, this.meter);
			return;
		}
		if ("MeterRead".equals(column)) {
			bindValue(sql, position, this.meterRead);
			return;
		}

		if ("RecordState".equals(column)) {
			bindValue(sql, position, this.recordState.code);
			return;
		}
		// Columns not handled here fall through to the superclass.
		super.bindValue(sql, column, position);
	}

	/**
	 * @return the recordState
	 */
	public RecordState getRecordState() {
		return recordState;
	}

	/**
	 * @param state the record state to set
	 */
	public void setRecordState(RecordState state) {
		this.recordState = state;
	}
	
	/**
	 * @return the meter reading
	 */
	public Integer getMeter() {
		return meter;
	}

	/**
	 * @return the meterRead
	 */
	@Override
	public LocalDate getMeterRead() {
		return meterRead;
	}

	/**
	 * @param equipId
	 * @return Equipment Meter beans for the given equipment Id
	 */
	public static List<EquipMetersTableBean> getMetersForEquip (final Integer equipId) {
		// Uses the equipment table's key clause with the equipment id as its only argument,
		// returning every meter for that equipment.
		return getEquipMeters (EquipTableBean.PK_WHERE, LangUtils.getAsStringArray (equipId));
	}
	
	/**
	 * @param equipID
	 * @param meterID
	 * @return Equipment Meter bean for the given equipment Id and meter Id, or null
	 */
	public static EquipMetersTableBean getMeterForEquip (final Integer equipID, final Integer meterID) {
		// Arguments go in the order equipment id, then meter id, to match PK_WHERE.
		final List<EquipMetersTableBean> beans = getEquipMeters (PK_WHERE, LangUtils.getAsStringArray (equipID, meterID));
		// Returns null when there is no match, otherwise the first bean in MeterID order.
		return beans.size() == 0 ? null : beans.get (0);
	}
	
	/**
	 * @param where where clause for query - see {@link #PK_WHERE}
	 * @param whereArgs Where ARgs
	 * @return A list of equipment meters
	 */
	public static List<EquipMetersTableBean> getEquipMeters (final String where, 
			final String[] whereArgs) {
		
		final List<EquipMetersTableBean> result = new ArrayList<EquipMetersTableBean>();
		Cursor cursor = null;
		
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			// Rows are ordered by MeterID.
			cursor = db.getItems(TABLE, COLUMNS, where, whereArgs, null, null, "MeterID", null);
			// The cursor starts before the first row, so moveToNext visits every row, including
			// the first.
			while (cursor.moveToNext()) {
				result.add(getBean(EquipMetersTableBean.class, cursor));
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		
		return result;
	}
	
	
	/**
	 * Finds the equipment meter for a job equipment id and meter id. Returns null when there is
	 * none and uses only the first row found.
	 */
	public static EquipMetersTableBean getMeterForJobEquip (final Integer jobEquipId, final Integer meterId) {
		Cursor cursor = null;
		EquipMetersTableBean result = null;
		try {
			final DBManager db = ApplicationContext.getContext().getDBManager();
			// The query text comes from a string resource; its two arguments are the job equipment
			// id, then the meter id.
			cursor = db.execSQLForResult(ApplicationContext.getContext().getString(R.string.findEquipMeterForJobEquipMeter),
					LangUtils.getAsStringArray(jobEquipId, meterId));
			if (cursor.moveToNext()) {
				result = getBean(EquipMetersTableBean.class, cursor);
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		return result;
	}
	
}
