/*
 * Reads and writes the sales warranty columns for WarrantyDetail; the meter-read column is named
 * SaleMeterRead. Missing numbers become zero in setFrom, and setPeriod then rebuilds the interval.
 * setContentValues writes zeros as null, so a round trip keeps unset values unset.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;

import java.math.BigInteger;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.Months;

public class SalesWarrantyDetail extends WarrantyDetail {

	private static final long serialVersionUID = 1L;

	@Override
	public void setFrom(ContentValues cv){
		start = getDateTime("SalesWarrantyStart", cv, false);
		// A missing length becomes 0 months, and with it setPeriod leaves no time-based period.
		length = Months.months(ObjectUtils.defaultIfNull(getInteger("SalesWarrantyLength", cv, false), NumberUtils.INTEGER_ZERO).intValue());
		lengthMeter = ObjectUtils.defaultIfNull(getBigInteger("SalesWarrantyLengthMeter", cv, false), BigInteger.ZERO);
		read = ObjectUtils.defaultIfNull(getBigInteger("SaleMeterRead", cv, false), BigInteger.ZERO);

		// Runs last because the interval depends on start and length, which are both set above.
		setPeriod();		
	}

	@Override
	public void setContentValues(ContentValues cv ){
		putValue("SalesWarrantyStart", start, cv);
		putValue("SalesWarrantyLength", NumberUtils.INTEGER_ZERO.equals(length.getMonths())?null:length.getMonths(), cv);
		// A zero meter length is stored as null and reads back as zero, meaning no meter warranty.
		putValue("SalesWarrantyLengthMeter", BigInteger.ZERO.equals(lengthMeter)? null : lengthMeter, cv);
		putValue("SaleMeterRead", BigInteger.ZERO.equals(read)? null : read, cv);
	}
}
