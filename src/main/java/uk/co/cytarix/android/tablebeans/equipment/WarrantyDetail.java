package uk.co.cytarix.android.tablebeans.equipment;

import java.math.BigInteger;

import org.joda.time.Interval;
import org.joda.time.LocalDateTime;
import org.joda.time.Months;

import uk.co.cytarix.android.utils.data.AbstractBean;

/**
 * A warranty that can be limited by time (start plus length in months), by meter (start read plus
 * meter length), or both.
 */
public abstract class WarrantyDetail extends AbstractBean {

	private static final long serialVersionUID = 1L;

	protected LocalDateTime start = null;
	protected Months length = Months.ZERO;
	protected BigInteger lengthMeter = BigInteger.ZERO;
	protected BigInteger read = BigInteger.ZERO;
	protected Interval period = null;

	public WarrantyDetail(){

	}

	public LocalDateTime getStartDate(){
		return start;
	}

	public Months getWarrantyLength(){
		return length;
	}

	public Interval getWarrantyInterval(){
		return period;
	}

	/**
	 * Checks that the warranty is active for both time based and meter based
	 * warranty at the specified {@code dueDate} and {@code meterRead}.
	 * 
	 * @param dueDate Due service date.
	 * @param meterRead Predicted meter reading at due service date.
	 * @return True if activated by time or meter.
	 */
	public boolean isActive(LocalDateTime dueDate, BigInteger meterRead) {

		// The time check comes first, so an expired period rules out the meter check.
		WarrantyStatus status = getWarrantyStatus(dueDate);

		// if it's expired by time it can't be active
		if (WarrantyStatus.EXPIRED.equals(status)){
			return false;
		}

		WarrantyStatus metreStatus = getWarrantyStatus(meterRead);

		// When a meter limit exists, it decides the result. A meter that is within its limit makes
		// the warranty active even with no period, and a meter over its limit ends it inside an
		// active period.
		if (!WarrantyStatus.NONE.equals(metreStatus)){
			status = metreStatus;
		}

		return WarrantyStatus.ACTIVE.equals(status);
	}

	private WarrantyStatus getWarrantyStatus(LocalDateTime effectiveDate){

		if (period == null){
			return WarrantyStatus.NONE;
		}

		// The Joda Interval includes its start and excludes its end.
		return period.contains(effectiveDate.toDateTime()) ? WarrantyStatus.ACTIVE : WarrantyStatus.EXPIRED;
	}

	protected void setPeriod(){
		// A missing start or a zero length means there is no time warranty.
		if (start == null || Months.ZERO.equals(length)){
			period = null;
		} else {
			// The end is start plus length. With 12 months, a due date exactly 12 months after
			// start is already outside.
			period = new Interval(start.toDateTime(), length);
		}
	}
	
	private WarrantyStatus getWarrantyStatus(BigInteger meterRead){
		// For example, read 1000 and lengthMeter 5000 give a limit of 6000. The warranty is active
		// while the reading is below 6000.
		BigInteger readingLimit = lengthMeter.add(read);

		// A meter length of zero means there is no meter warranty.
		if (BigInteger.ZERO.equals(lengthMeter)){
			return WarrantyStatus.NONE;
		}

		return meterRead.subtract(readingLimit).signum() < 0 ? WarrantyStatus.ACTIVE : WarrantyStatus.EXPIRED;
	}

	public enum WarrantyStatus{
		NONE, ACTIVE, EXPIRED;
	}
}
