/*
 * Holds one meter record for a piece of equipment and converts it to and from ContentValues. The
 * read time is kept as a LocalDateTime and stored as text through DateUtility.
 */
package uk.co.cytarix.android.activities.equipment.search;

import android.content.ContentValues;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.data.AbstractBean;

public class EquipMeterBean extends AbstractBean {
	
	public static final String[] COLUMNS = {"EquipID","MeterID","MeterName","MeterTypeID","MeterRead"};
	
	private static final long serialVersionUID = 1L;
	
	public Integer equipId;
	public Integer meterId;
	public String meterName;
	public Integer meterTypeId;
	public LocalDateTime meterRead;	
	
	@Override
	public void setFrom(ContentValues values) {
		equipId = values.getAsInteger("EquipID");
		meterId = values.getAsInteger("MeterID");
		meterName = values.getAsString("MeterName");
		meterTypeId = values.getAsInteger("MeterTypeID");
		// MeterRead arrives as text. A null or empty value gives a null meterRead; any other value
		// is parsed with DateUtility.parseDateTime.
		setMeterRead(values.getAsString("MeterRead"));
	}

	@Override
	public void setContentValues(ContentValues values) {
		values.put("EquipID",equipId);
		values.put("MeterID",meterId);
		values.put("MeterName",meterName);
		values.put("MeterTypeID",meterTypeId);
		// A null read time is stored as null; otherwise it is formatted with
		// DateUtility.getInternalDate.
		values.put("MeterRead", meterRead == null ? null : DateUtility.getInternalDate(meterRead));
	}
	
	private void setMeterRead(String s) {
		this.meterRead = StringUtils.isNotEmpty(s) ? DateUtility.parseDateTime(s) : null;
	}
}
