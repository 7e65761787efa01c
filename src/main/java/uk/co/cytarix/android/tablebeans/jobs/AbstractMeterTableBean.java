/*
 * Maps a meter's three base columns (MeterID, MeterName, MeterTypeID) between bean fields,
 * ContentValues and SQLiteStatement parameters, and leaves the meter read date to subclasses.
 * setContentValues and setFrom move values both ways by column name. bindValuesForInsert binds
 * fixed positions 1 to 3 in array order, while bindValues binds any list of these columns by
 * position, so the caller's SQL placeholders must follow the order of the array it passes.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.tablebeans.Bindable;
import uk.co.cytarix.android.tablebeans.SyncTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MeterTypesTableBean;

public abstract class AbstractMeterTableBean<AMT> extends SyncTableBean<AbstractMeterTableBean> implements Bindable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Array order fixes insert positions: index 0 binds to parameter 1, index 1 to parameter 2,
	 * index 2 to parameter 3.
	 */
	protected static final String[] ABSTRACT_COLUMNS = { "MeterID","MeterName","MeterTypeID"};
	

	
	protected Integer meterID;
	protected String meterName;
	/**
	 * A new meter starts with MeterTypesTableBean.DEFAULT_ID rather than null, and setFrom
	 * overwrites it.
	 */
	protected Integer meterTypeID = MeterTypesTableBean.DEFAULT_ID;
  
	public abstract LocalDate getMeterRead();
	
	
	@Override
	public void setContentValues(ContentValues values) {
		putValue(AbstractMeterTableBean.ABSTRACT_COLUMNS[0], meterID,values);
		putValue(AbstractMeterTableBean.ABSTRACT_COLUMNS[1], meterName,values);
		putValue(AbstractMeterTableBean.ABSTRACT_COLUMNS[2], meterTypeID,values);
	}
	
	@Override
	public void setFrom(ContentValues values) {
		
		meterID = getInteger(AbstractMeterTableBean.ABSTRACT_COLUMNS[0], values,true);
		meterName = getString(AbstractMeterTableBean.ABSTRACT_COLUMNS[1], values,true);
		meterTypeID = getInteger(AbstractMeterTableBean.ABSTRACT_COLUMNS[2], values,true);
		
	}

	

	public Integer getMeterID() {
		return meterID;
	}


	public void setMeterID(Integer meterID) {
		this.meterID = meterID;
	}


	public String getMeterName() {
		return meterName;
	}


	public void setMeterName(String meterName) {
		this.meterName = meterName;
	}


	public Integer getMeterTypeID() {
		return meterTypeID;
	}


	public void setMeterTypeID(Integer meterTypeID) {
		this.meterTypeID = meterTypeID;
	}
	
	
	@Override
	public String toString() {		
		return new ToStringBuilder(this)	.append(ABSTRACT_COLUMNS[0], meterID)
											.append(ABSTRACT_COLUMNS[1], meterName)
											.append(ABSTRACT_COLUMNS[2], meterTypeID)	
											.toString();
	}
	
	
	@Override
	public void bindValuesForInsert(SQLiteStatement sql) {
		// clearBindings resets every parameter to null, so a reused statement keeps nothing from
		// the previous row.
		sql.clearBindings();
	    bindValue(sql, 1, meterID);
	    bindValue(sql, 2, meterName);
	    bindValue(sql, 3, meterTypeID);
	}

	@Override
	public void bindValue(SQLiteStatement sql, String column, int position) {
		// A column name outside the three is skipped, and its parameter stays null after the
		// clearBindings in bindValues.
		if (ABSTRACT_COLUMNS[0].equals(column)) {
			bindValue(sql, position, meterID);
		} else if (ABSTRACT_COLUMNS[1].equals(column)) {
			bindValue(sql, position, meterName);
		} else if (ABSTRACT_COLUMNS[2].equals(column)) {
			bindValue(sql, position, meterTypeID);
		} 
	}

	@Override
	public void bindValues(SQLiteStatement sql, String[] columns) {
		sql.clearBindings();
		// SQLite parameters are 1-based, so columns[i] binds to position i+1. For example,
		// {"MeterName","MeterID"} binds the name to ?1 and the ID to ?2.
		for (int i = 0; i < columns.length; i++) {
			bindValue(sql, columns[i], i+1);
		}		
	}

	
}
