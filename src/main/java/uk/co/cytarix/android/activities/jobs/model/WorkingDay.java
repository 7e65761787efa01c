/*
 * Maps each weekday to a pair of settings keys and reads that day's start and end times through
 * the application context on every call, so it does not hold the times itself. A day whose start
 * equals its end has zero length and counts as non-working. getWorkingDay turns a Joda date into
 * its constant, and getNextWorkingDay steps forward from it.
 */
package uk.co.cytarix.android.activities.jobs.model;

import org.joda.time.DateTimeConstants;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Period;

import uk.co.cytarix.android.activities.general.ApplicationContext;

public enum WorkingDay {
	
	MON("WorkingDayStartMon", "WorkingDayEndMon"),
	TUE("WorkingDayStartTue", "WorkingDayEndTue"),
	WED("WorkingDayStartWed", "WorkingDayEndWed"),
	THU("WorkingDayStartThu", "WorkingDayEndThu"),
	FRI("WorkingDayStartFri", "WorkingDayEndFri"),
	SAT("WorkingDayStartSat", "WorkingDayEndSat"),
	SUN("WorkingDayStartSun", "WorkingDayEndSun");
	
	private String start;
	private String end;
	
	private WorkingDay(String startKey, String endkey) {
		start = startKey;
		end = endkey;
	}
	
	public boolean isInWorkingDay(LocalTime time) {
		// Both ends are inclusive: for 09:00 to 17:00, 17:00 is in the day and 17:01 is not; a
		// non-working day rejects every time.
		return isWorkingDay() ? !time.isBefore(getStart()) && !time.isAfter(getEnd()) : false; 
	}
	
	public boolean isBeforeStartOfWorkingDay(LocalTime time) {
		return time.isBefore(getStart());
	}
	
	public LocalTime getStart() {
		return ApplicationContext.getContext().getWorkTime(start);
	}
	
	public LocalTime getEnd() {
		return ApplicationContext.getContext().getWorkTime(end);
	}

	public Duration getLength() {
		// Built from local times, so an end before the start gives a negative, non-zero length,
		// and that day still counts as working.
		return new Period(getStart(),getEnd()).toStandardDuration();
	}
	
	public boolean isWorkingDay() {
		return !getLength().equals(Duration.ZERO);
	}
	
	public static boolean isInitialised() {
		// Treats the presence of Sunday's end time as the sign that the working-day settings have
		// been loaded.
		return ApplicationContext.getContext().getWorkTime("WorkingDayEndSun") != null;
	}
	
	public static WorkingDay getWorkingDay(LocalDate date) {
		switch (date.getDayOfWeek()) {
		case DateTimeConstants.MONDAY: return MON;
		case DateTimeConstants.TUESDAY: return TUE;
		case DateTimeConstants.WEDNESDAY: return WED;
		case DateTimeConstants.THURSDAY: return THU;
		case DateTimeConstants.FRIDAY: return FRI;
		case DateTimeConstants.SATURDAY: return SAT;
		case DateTimeConstants.SUNDAY: return SUN;
		default: return null;
		}
	}
	
	public static LocalDate getNextWorkingDay(LocalDate today) {
		LocalDate result = today;
		// Starts from the next day, so the given date itself is never returned; at least one
		// working day is needed for the loop to end.
		do {
			result = result.plusDays(1);
		} while (!getWorkingDay(result).isWorkingDay());
		return result;
	}

}
