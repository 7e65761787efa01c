/*
 * Holds one visit session of a job: its job and session IDs, visit date, up to two on/off work
 * periods, travel strings and mileage. It maps these to and from ContentValues and derives time
 * spans from them. getVisitDateRange and getSessionRangesWithTravel widen the work periods by
 * outbound and return travel parsed from travelTime1Actual and travelTime2Actual, and the second
 * one trims ranges that cross midnight. onSyncComplete rejects sessions missing travel or mileage,
 * and compareTo orders sessions by the values getComparable returns.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;

import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.synchronization.jobs.RequiredItem;
import uk.co.cytarix.android.tablebeans.SyncTableBean;
import uk.co.cytarix.android.utilclasses.DateRangeJobBreakdown;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public abstract class AbstractSessionTableBean<AST> extends SyncTableBean<AbstractSessionTableBean> implements Comparable<AbstractSessionTableBean>, RequiredItem {

  private static final long serialVersionUID = -1L;
  
	/**
	 * The two placeholders take jobId then sessionId, the same pair getEquivalentPrimaryKey joins.
	 */
	public static final String	PK_WHERE	= "JobID = ? AND SessionID = ?";
	/**
	 * Fields are mapped by index into this array, and onSyncComplete uses indexes 8 to 12 in its
	 * messages, so reordering it changes which column each field reads and writes.
	 */
	public static final String	ABSTRACT_COLUMNS[] = {"JobID", "SessionID", "WorkReport", "VisitDate", "TimeOn1", "TimeOff1",
      "TimeOn2", "TimeOff2", "TravelTime1Actual", "TravelTime2Actual", "TravelTime", "MileageActual","Mileage" };
	
  protected Integer             jobId;
  protected Integer             sessionId;
  protected String              workReport;
  protected LocalDate           visitDate;
  protected LocalDateTime       timeOn1;
  protected LocalDateTime       timeOff1;
  protected LocalDateTime       timeOn2;
  protected LocalDateTime       timeOff2;
  protected String              travelTime1Actual;
  protected String              travelTime2Actual;
  protected String              travelTime;

  protected Integer             mileageActual;
  protected Integer             mileage;

	public AbstractSessionTableBean(){	}

  @Override
  public void setContentValues(ContentValues values) {
    putValue(ABSTRACT_COLUMNS[0], jobId, values);
    putValue(ABSTRACT_COLUMNS[1], sessionId, values);
    putValue(ABSTRACT_COLUMNS[2], workReport, values);
    putValue(ABSTRACT_COLUMNS[3], visitDate, values);
    putValue(ABSTRACT_COLUMNS[4], timeOn1, values);
    putValue(ABSTRACT_COLUMNS[5], timeOff1, values);
    putValue(ABSTRACT_COLUMNS[6], timeOn2, values);
    putValue(ABSTRACT_COLUMNS[7], timeOff2, values);
    putValue(ABSTRACT_COLUMNS[8], travelTime1Actual, values);
    putValue(ABSTRACT_COLUMNS[9], travelTime2Actual, values);
    putValue(ABSTRACT_COLUMNS[10], travelTime, values);
    putValue(ABSTRACT_COLUMNS[11], mileageActual, values);
    putValue(ABSTRACT_COLUMNS[12], mileage, values);
  }

  @Override
  public void setFrom(ContentValues values) {
    jobId = getInteger(ABSTRACT_COLUMNS[0], values,true);
    sessionId = getInteger(ABSTRACT_COLUMNS[1], values,true);
    workReport = getString(ABSTRACT_COLUMNS[2], values,false);
    visitDate = getDate(ABSTRACT_COLUMNS[3], values,true);
    timeOn1 = getDateTime(ABSTRACT_COLUMNS[4], values,false);
    timeOff1 = getDateTime(ABSTRACT_COLUMNS[5], values,false);
    timeOn2 = getDateTime(ABSTRACT_COLUMNS[6], values,false);
    timeOff2 = getDateTime(ABSTRACT_COLUMNS[7], values,false);
    travelTime1Actual = getString(ABSTRACT_COLUMNS[8], values,false);
    travelTime2Actual = getString(ABSTRACT_COLUMNS[9], values,false);
    travelTime = getString(ABSTRACT_COLUMNS[10], values,false);
    mileageActual = getInteger(ABSTRACT_COLUMNS[11], values,false);
    mileage = getInteger(ABSTRACT_COLUMNS[12], values,false);
  }

  /**
   * Returns the date range of the job on the visit date, accounting for travel time.
   */
  public Interval getVisitDateRange() {
    // Only timeOn1 can start a range, so a session recorded only in the second period returns
    // null.
    if (timeOn1 != null) {
      LocalTime t1 = DateUtility.parseTime(travelTime1Actual);;
      if (t1 == null) t1 = LocalTime.MIDNIGHT;
      
      // A year of 1900 or earlier is treated as a time-only value, and withFields moves it onto
      // visitDate. The result is written back to the field, so calling this method changes timeOn1
      // for good.
      if (timeOn1.getYear() <= 1900) timeOn1 = timeOn1.withFields(visitDate);
      
      // Outbound travel is subtracted as hours and minutes. For example, timeOn1 09:00 with travel
      // "00:45" gives 08:15. A null parse counts as zero travel through MIDNIGHT.
      LocalDateTime startTime = timeOn1.minus(new Period().withHours(t1.getHourOfDay()).withMinutes(t1.getMinuteOfHour()));
      LocalDateTime endTime = null;
      
      // timeOff2 ends the later period, so it is preferred over timeOff1 when both are set.
      if (timeOff2 != null) {  	  
        if (timeOff2.getYear() <= 1900) timeOff2 = timeOff2.withFields(visitDate);
        endTime = timeOff2;
      } else if (timeOff1 != null) {
      	
        if (timeOff1.getYear() <= 1900) timeOff1 = timeOff1.withFields(visitDate);
        endTime = timeOff1;
      } 
      
      if (endTime == null)
    	  return null;
  	  
      t1 = DateUtility.parseTime(travelTime2Actual);
      // Return travel extends the end. For example, an end of 17:00 with "00:30" gives 17:30.
      LocalDateTime endTime1 = endTime.plus(new Period().withHours(t1.getHourOfDay()).withMinutes(t1.getMinuteOfHour()));
      // LocalDateTime.toDateTime() uses the default time zone.
      DateTime start = startTime.toDateTime();
      DateTime end = endTime1.toDateTime();
      // Equal endpoints give a zero-length interval. An end before the start makes Joda's Interval
      // throw IllegalArgumentException.
      return start.isEqual(end) ? new Interval(start, Period.ZERO) : new Interval(start, end);
    }
    
    return null;
  }
  
  public List<DateRangeJobBreakdown> getSessionRangesWithTravel() {
    List<DateRangeJobBreakdown> result = new ArrayList<DateRangeJobBreakdown>();
  	// Every range is built on visitDate, so visitDate must be set; only the time parts of the
  	// on/off values are used below.
  	LocalDateTime start = visitDate.toLocalDateTime(LocalTime.MIDNIGHT);
 
  	LocalTime t1 = DateUtility.parseTime(travelTime1Actual);
  	if (t1 == null) t1 = LocalTime.MIDNIGHT;
  	LocalTime t2 = DateUtility.parseTime(travelTime2Actual);
    Period travelTime1 = new Period().withHours(t1.getHourOfDay()).withMinutes(t1.getMinuteOfHour());
    Period travelTime2 = new Period().withHours(t2.getHourOfDay()).withMinutes(t2.getMinuteOfHour());
  
    // LocalTime subtraction wraps within the day. For example, 00:30 minus one hour of travel
    // gives 23:30 on visitDate.
    LocalTime startTime = timeOn1 != null ? timeOn1.toLocalTime().minus(travelTime1) : timeOn2.toLocalTime().minus(travelTime1);
    start = start.withFields(startTime);
    
    // Travel times and periods can stretch over midnight - Find these edge cases and trim both travel and period to the current day
    boolean timeOn1TimeOff1GoOverMidnight = false;
    boolean timeOff1TimeOn2GoOverMidnight = false;
    boolean timeOn2TimeOff2GoOverMidnight = false;
    
    // The crossings are tested in turn and only the first match is flagged. A crossing means the
    // calendar date of a later time is after that of an earlier one.
    if (timeOn1 != null && timeOff1 != null && timeOn1.toLocalDate().isBefore(timeOff1.toLocalDate()))
    	timeOn1TimeOff1GoOverMidnight = true;
    else if (timeOn2 != null && timeOff1 != null && timeOff1.toLocalDate().isBefore(timeOn2.toLocalDate()))
    	timeOff1TimeOn2GoOverMidnight = true;
    else if (timeOn2 != null && timeOff2 != null && timeOn2.toLocalDate().isBefore(timeOff2.toLocalDate()))
    	timeOn2TimeOff2GoOverMidnight = true;
    
    // Two ranges are produced only when timeOn1, timeOff1 and timeOff2 are all set. The first
    // range carries outbound travel only and ends at timeOff1 with no return travel.
    if (timeOn1 != null && timeOff1 != null && timeOff2 != null){
      LocalDateTime end = start.withFields(timeOn1TimeOff1GoOverMidnight ? DateUtility.DAY_END : timeOff1.toLocalTime());
      DateRangeJobBreakdown sessionRange = new DateRangeJobBreakdown(start, end, travelTime1, new Period());
      result.add(sessionRange);
      
      // When the first period runs past midnight, the second period is dropped and the single
      // range ends at DAY_END.
      if (timeOn1TimeOff1GoOverMidnight)
      	return result;
      
      // When the gap between periods, or the second period itself, crosses midnight, the second
      // range is cut at DAY_END and its return travel set to zero.
      if (timeOff1TimeOn2GoOverMidnight || timeOn2TimeOff2GoOverMidnight) {
      	start = start.withFields(timeOn2.toLocalTime());
      	end = start.withFields(DateUtility.DAY_END);
      	travelTime2 = new Period().withHours(0);
      } else {
      	start = start.withFields(timeOn2.toLocalTime());
      	// For example, timeOn2 13:00, timeOff2 16:00 and return "00:30" give a 13:00 to 16:30
      	// range with zero outbound travel.
      	end = start.withFields(timeOff2.toLocalTime()).plus(travelTime2);
      }
      	
      sessionRange = new DateRangeJobBreakdown(start, end, new Period(), travelTime2);
      // Only ranges that carry return travel take the allow-travel-change setting; the first range
      // of a two-period split does not.
      sessionRange.allowTravelChange(SettingsTableManager.isCompletedVisitChangeAllowed());
      result.add(sessionRange);
    } else {
     	// A single period carries both travels. It ends at timeOff1 (or timeOff2 if the first is
     	// absent) plus return travel, unless it crosses midnight, in which case it ends at DAY_END.
     	LocalDateTime off = timeOff1 != null ? timeOff1 : timeOff2;
     	// Without any off time there is no end, so the list comes back empty.
     	if (off == null)
     		return result;
     	// Adding return travel can move the end past midnight. For example, 23:45 plus "00:30"
     	// gives 00:15 on the next day.
     	LocalDateTime end = (timeOn1TimeOff1GoOverMidnight || timeOn2TimeOff2GoOverMidnight) ? start.withFields(DateUtility.DAY_END) : start.withFields(off.toLocalTime()).plus(travelTime2);
      DateRangeJobBreakdown sessionRange = new DateRangeJobBreakdown(start, end, travelTime1, travelTime2);
      sessionRange.allowTravelChange(SettingsTableManager.isCompletedVisitChangeAllowed());
      result.add(sessionRange);
    }
    
    return result;
  }
  
  public String getPeriod1() {   	
		// Dates are dropped, so a period is compared and shown as times of day only.
		return AbstractSessionTableBean.getPeriodDisplay(timeOn1 == null ? null : timeOn1.toLocalTime(), timeOff1 == null ? null : timeOff1.toLocalTime());
	}
  
  public String getPeriod2() {   	
		return AbstractSessionTableBean.getPeriodDisplay(timeOn2 == null ? null : timeOn2.toLocalTime(), timeOff2 == null ? null : timeOff2.toLocalTime());
	}
  
  public String getPeriod1DateTime() {   	
		return AbstractSessionTableBean.getPeriodDisplay(this.getTimeOn1(), this.getTimeOff1());
	}
  
  public String getPeriod2DateTime() {   	
		return AbstractSessionTableBean.getPeriodDisplay(this.getTimeOn2(), this.getTimeOff2());
	}
  
  /**
   * Returns an empty string when either end is missing or when on is after off; equal ends are
   * still shown. Otherwise it joins each end's date and time with " - ".
   */
  public static String getPeriodDisplay(LocalDateTime on, LocalDateTime off) {  
  	if (on == null || off == null)
  		return "";
  	
  	if (on.isAfter(off))
  		return "";

		return StringUtils.join(new String[]{on.toString(DateUtility.DASH_DISPLAY_FORMAT), " ", on.toString(DateUtility.SIMPLE_TIME_FORMAT), 
												" - ", off.toString(DateUtility.DASH_DISPLAY_FORMAT), " ", off.toString(DateUtility.SIMPLE_TIME_FORMAT)});
	}
  
  /**
   * Because only times of day are compared, a period from 22:00 to 02:00 counts as on after off
   * and shows as empty.
   */
  public static String getPeriodDisplay(LocalTime on, LocalTime off) {  
  	if (on == null || off == null)
  		return "";
  	
  	if (on.isAfter(off))
  		return "";

		return StringUtils.join(new String[]{on.toString(DateUtility.SIMPLE_TIME_FORMAT), " - ", off.toString(DateUtility.SIMPLE_TIME_FORMAT)});
	}
	
  /**
   * Returns the total time spent on the visit (ignoring travel).
   */
  public Period getTotalWorkTime() {
    Period period1 = Period.ZERO;
    Period period2 = Period.ZERO;

    // A period missing either end counts as zero. Period.plus adds field by field without
    // normalising, so 3h30m plus 2h45m gives 5 hours 75 minutes.
    if (timeOn1 != null && timeOff1 != null) period1 = new Period(timeOn1, timeOff1);
    if (timeOn2 != null && timeOff2 != null) period2 = new Period(timeOn2, timeOff2);
    return period1.plus(period2);
  }

  /**
   * Returns the total time spent travelling.
   */
  public Period getTravelPeriod() {
    LocalTime time = DateUtility.parseTime(travelTime);
    if (time == null) return Period.ZERO;
    
    // The travel string is parsed as a time of day and measured from midnight. For example,
    // "01:15" gives 1 hour 15 minutes, and a null parse gives zero.
    return new Period(LocalTime.MIDNIGHT, time);
  }
  
  /**
   * Returns the first off time as the visit date and time, or null if it is not set.
   */
  public LocalDateTime convertVisitDateToDateTime() {
    if (timeOff1 != null)
      return timeOff1;
    else {
      return null;
    }
  }

  /**
   * Gets and returns a json representation of this object.
   */
  @Override
  public ContentValues getJSONValues() {
    // The stored columns are extended with three display values: both period strings and the total
    // work time formatted with PERIOD_FORMAT.
    ContentValues values = getContentValues();
    values.put("Period1", getPeriod1());
    values.put("Period2",getPeriod2());
    values.put("TotalWorkTime", getTotalWorkTime().toString(DateUtility.PERIOD_FORMAT));
    return values;
  }

  public Integer getJobID() {
    return jobId;
  }

  public Integer getSessionId() {
    return sessionId;
  }

  public String getWorkReport() {
    return workReport;
  }

  public LocalDate getVisitDate() {
    return visitDate;
  }

  public LocalDateTime getTimeOn1() {
    return timeOn1;
  }

  public LocalDateTime getTimeOff1() {
    return timeOff1;
  }

  public LocalDateTime getTimeOn2() {
    return timeOn2;
  }

  public LocalDateTime getTimeOff2() {
    return timeOff2;
  }

  public String getTravelTime1Actual() {
    return travelTime1Actual;
  }

  public String getTravelTime2Actual() {
    return travelTime2Actual;
  }

  public String getTravelTime() {
    return travelTime;
  }

  public Integer getMileageActual() {
    return mileageActual;
  }

  public Integer getMileage() {
    return mileage;
  }

  public void setJobId(Integer jobId) {
    this.jobId = jobId;
  }

  public void setSessionId(Integer sessionId) {
    this.sessionId = sessionId;
  }

  public void setWorkReport(String workReport) {
    this.workReport = workReport;
  }

  public void setVisitDate(LocalDate visitDate) {
    this.visitDate = visitDate;
  }

  public void setTimeOn1(LocalDateTime time) {
    this.timeOn1 = time;
  }

  public void setTimeOff1(LocalDateTime time) {
    this.timeOff1 = time;
  }

  public void setTimeOn2(LocalDateTime time) {
    this.timeOn2 = time;
  }

  public void setTimeOff2(LocalDateTime time) {
    this.timeOff2 = time;
  }

  public void setTravelTime1Actual(String time) {
    this.travelTime1Actual = time;
  }

  public void setTravelTime2Actual(String time) {
    this.travelTime2Actual = time;
  }

  public void setTravelTime(String time) {
    this.travelTime = time;
  }

  public void setMileageActual(Integer mileage) {
    this.mileageActual = mileage;
  }

  public void setMileage(Integer mileage) {
    this.mileage = mileage;
  }

	@Override
	public String getEquivalentPrimaryKey() {
		// For example, job 12 and session 3 give "12-3", and a null ID appears as "null".
		return jobId + "-" + sessionId;
	}
	
	@Override
	public void onSyncComplete() throws MiderelSyncDataException{
		try {
			// Both null and blank fail. Every validation exception is rethrown as
			// MiderelSyncDataException, keeping the message that names the missing column.
			Validate.notBlank(travelTime1Actual, "Mandatory value missing - %s", ABSTRACT_COLUMNS[8]);
			Validate.notBlank(travelTime2Actual, "Mandatory value missing - %s", ABSTRACT_COLUMNS[9]);
			Validate.notBlank(travelTime, "Mandatory value missing - %s", ABSTRACT_COLUMNS[10]);
			// The mileage columns only need to be non-null; zero passes.
			Validate.notNull(mileageActual, "Mandatory value missing - %s", ABSTRACT_COLUMNS[11]);
			Validate.notNull(mileage, "Mandatory value missing - %s", ABSTRACT_COLUMNS[12]);
		} catch (Exception e) {			
			throw new MiderelSyncDataException(e.getMessage());
		} 	
	}

  @Override
  public int compareTo(AbstractSessionTableBean another) {
    // getComparable lets each subclass choose which bean supplies the fields compared on both
    // sides.
    AbstractSessionTableBean comp1 = this.getComparable();
    AbstractSessionTableBean comp2 = another.getComparable();
    
    // The class name comes first, so sessions of one concrete type sort together, then by job,
    // date, first start and session. CompareToBuilder orders null before any value.
    return new CompareToBuilder().append(comp1.getClass().getName(), comp2.getClass().getName()).append(comp1.jobId, comp2.jobId).append(comp1.visitDate, comp2.visitDate).append(comp1.timeOn1, comp2.timeOn1)
        .append(comp1.sessionId, comp2.sessionId).toComparison();  
  }
  
  /**
   * compareTo calls this on both beans and reads the compared fields from what it returns.
   */
  protected abstract AbstractSessionTableBean getComparable();
}
