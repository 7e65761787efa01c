/*
 * Reads and writes the purchase warranty columns for WarrantyDetail: start date, length in months,
 * meter length and the meter reading at purchase. setFrom turns missing numbers into zero and then
 * rebuilds the warranty period. setContentValues writes zeros back as null, so unset values keep
 * the same form after a round trip.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;

import java.math.BigInteger;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.Months;

public class PurchaseWarrantyDetail extends WarrantyDetail {

	private static final long serialVersionUID = 1L;

	@Override
	public void setFrom(ContentValues cv){
		start = getDateTime("PurchaseWarrantyStart", cv, false);
		// A missing length becomes 0 months, and setPeriod then leaves period null, so no
		// time-based warranty applies.
		length = Months.months(ObjectUtils.defaultIfNull(getInteger("PurchaseWarrantyLength", cv, false), NumberUtils.INTEGER_ZERO).intValue());
		lengthMeter = ObjectUtils.defaultIfNull(getBigInteger("PurchaseWarrantyLengthMeter", cv, false), BigInteger.ZERO);
		read = ObjectUtils.defaultIfNull(getBigInteger("PurchaseMeterRead", cv, false), BigInteger.ZERO);

		// Must run after start and length are set, since the interval is built from both.
		setPeriod();
	}

	@Override
	public void setContentValues(ContentValues cv ){
		putValue("PurchaseWarrantyStart", start, cv);
		// Zero is written as null, e.g. 0 months stores null, which setFrom reads back as 0 again.
		putValue("PurchaseWarrantyLength", NumberUtils.INTEGER_ZERO.equals(length.getMonths())?null:length.getMonths(), cv);
		putValue("PurchaseWarrantyLengthMeter", BigInteger.ZERO.equals(lengthMeter)? null : lengthMeter, cv);
		putValue("PurchaseMeterRead", BigInteger.ZERO.equals(read)? null : read, cv);
	}
}
