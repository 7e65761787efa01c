/*
 * Splits a start-to-end time range into travel and job portions. Travel is the sum of the outbound
 * and return periods, and job time is the whole range minus that travel. A separate flag records
 * whether end travel may be changed.
 */
package uk.co.cytarix.android.utilclasses;

import java.io.Serializable;

import org.joda.time.Interval;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;

public class DateRangeJobBreakdown implements Serializable {

	private static final long serialVersionUID = 1L;
	Interval interval;
	Period travelElement;
	Period jobElement;
	Period travelFrom;
	Period travelTo;
	boolean travelChangeAllowed=false;
	public DateRangeJobBreakdown(LocalDateTime start, LocalDateTime end, Period travelTo, Period travelFrom) {
		// Converts using the default time zone; Interval throws if end is before start.
		this.interval=new Interval(start.toDateTime(), end.toDateTime());
		this.travelTo=travelTo;
		this.travelFrom=travelFrom;
		this.travelElement=travelTo.plus(travelFrom);
		// Period.minus works field by field without normalising. For example, 09:00–17:00 with 1h
		// and 30m travel gives 8h minus 1h30m, held as 7 hours and -30 minutes.
		this.jobElement=interval.toPeriod().minus(travelElement);
	}
	
	public LocalDateTime getStart() {
		return this.interval.getStart().toLocalDateTime();
	}
	
	public LocalDateTime getEnd() {
		return this.interval.getEnd().toLocalDateTime();
	}
			
	
	public Period getTravelTime() {
		return travelElement;
	}
	public Period getJobTime() {
		return jobElement;
	}
	public Period getEndTravel() {
		return travelFrom;
	}
	
	public boolean canChangeEndTravel() {
		return travelChangeAllowed;
	}
	public void allowTravelChange(boolean allow) {
		travelChangeAllowed=allow;
	}

}
