package uk.co.cytarix.android.financial;

import static uk.co.cytarix.android.utilclasses.DateUtility.MINIMUM;
import static uk.co.cytarix.android.utilclasses.DateUtility.SIMPLE_TIME_FORMAT;
import static uk.co.cytarix.android.utilclasses.DateUtility.getDecimalHours;
import static uk.co.cytarix.android.utilclasses.DateUtility.parseTime;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.MutableInterval;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.TravelTimeException;
import uk.co.cytarix.android.financial.SessionPaymentBean.SummaryValue;
import uk.co.cytarix.android.financial.SessionPaymentBean.SummaryValueWithVatValue;
import uk.co.cytarix.android.tablebeans.jobs.SessionInfoTableBean;
import uk.co.cytarix.android.tablebeans.lookups.LookupTableBean;
import uk.co.cytarix.android.tablebeans.lookups.PublicHolidaysTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.file.FileSystemUtils;

/**
 * Implements the LabourRates lookup and the labour charge calculation based on
 * the rate scales held in the rate's object string.
 */
public class LabourRateTableBean extends LookupTableBean {
	
	private static boolean RUN_TEST=true ;
	private static final String TAG = LabourRateTableBean.class.getSimpleName();
	public static final String TABLE = DBTable.LABOUR_RATES.getTableName() ;
	public static final int STANDARD_HOURS = 0 ;
	public static final int WEEK = 1 ;
	public static final int SATURDAY = 2 ;
	public static final int SUNDAY = 3 ;
	public static final int HOLIDAY = 4 ;
	public static final String END_TIME = "00:00" ;
	public static final int INITIAL_PERIOD = 1 ;
	public static final int MILEAGE_RATE = 2;
	public static final int TRAVEL = 3 ;

	// local constants
	private static final String LAST_CLOSE = "]" ;
	private static final String SEMICOLON = ";" ;
	private static final String OPEN="[" ;
	private static final String CLOSE="];" ;
	public enum LabourType {
		STANDARD_HOURS,
		INITIAL_HOURS,
		TRAVEL
	} ;
	
	private static final long serialVersionUID = 1L;

	public static final String PK_WHERE = "LabourID =  %s " ;
	
	/**
	 * Column layout of the labour test csv file
	 * 
	 */
	public static class TestData {
		public static final String CALC_NET = "calculatedNet" ;
		public static final String CALC_VAT = "calculatedVat" ;
		public static final String LABOUR_TAX_RATE= "labourTaxRate" ;
		public static final String MILEAGE_TAX_RATE = "mileageTaxRate" ;
		public static String[] columns = { "JobID", "SessionID", "LabourID", "VisitDate", "TimeOn1", "TimeOff1",
				"TimeOn2", "TimeOff2", "TravelTime", "Mileage", LABOUR_TAX_RATE,
			      MILEAGE_TAX_RATE, CALC_NET, CALC_VAT };
		
		/**
		 * Returns -1 when the name is not one of the columns.
		 */
		public static int getPos(String col) {
			return ArrayUtils.indexOf(columns, col) ;
		}	
	}

	/**
	 * Column order as passed to the query when building the bean in getInstance.
	 */
	public static final String[] COLUMNS = {"LabourID", "Object", "InitialPeriodLength", "ChargeUnits" };
	
	public static LabourRateTableBean getInstance(int labourId) throws SQLException {
		LabourRateTableBean result = null;
		Cursor c = null ;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			c = db.getItems(TABLE, COLUMNS , String.format(PK_WHERE, labourId), null, null, null, null, null);
			// Returns null when no row matches the labour id.
			if (c.moveToFirst()) {
				result = getBean(LabourRateTableBean.class, c);
			}
		} finally { 
			LangUtils.closeQuietly(c);
		}
		return result;
	}
	
	public BigDecimal getMileageRate() {
		return this.mileageRate ;
	}
	
	public BigDecimal getTravelRate() {
		return this.travelRate ;
	}
	
	////////////////////////////////////////////////////////////////////////
	//
	//  PROCESSING LOGIC FOR LABOUR CALC
	//
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * THis member is updated after each ProcessPeriod call. It is a way of transferring values back to the caller
	 */
	private transient HashMap<LabourType, SummaryValue> labourTotals = new HashMap<LabourType, SummaryValue>() ;

	/**
	 * Returns the totalled labour payments for a session.
	 * A MiderelRuntimeException is thrown when the session falls outside of the labour rate scale defined
	 * for the rate, or when the travel time cannot be applied.
	 */
	public HashMap<LabourType, SummaryValue> labourCalc(SessionInfoTableBean infoBean, BigDecimal labourTaxRate, 
			boolean includeTravel) {
		
		Log.d(TAG,"Processing labour calculation for Job Id " + infoBean.getJobID() + " Session Id " + infoBean.getSessionId());
		try {
			return labourCalc(infoBean.getVisitDate(), infoBean.getTimeOn1(), infoBean.getTimeOff1(), 
					infoBean.getTimeOn2(), infoBean.getTimeOff2(), infoBean.getTravelTime(), labourTaxRate, includeTravel)  ;
		} catch (TravelTimeException e) {
			// Turns the checked travel exception into the runtime exception documented above.
			throw new MiderelRuntimeException(e);
		}
	}
	
	private LocalDateTime visitDateTime ;
	/**
	 * Calculates the labour totals from explicit visit times, without needing an infobean. Only the time
	 * component of each date time is used in the calcs.
	 * If includeTravel is true then the travel period is taken to end at the start of the visit (timeOn1).
	 * This will generate an exception when the start of the travel period falls into the previous day.
	 * 
	 * This method is called from the infobean labourCalc method as well
	 * 
	 * @throws TravelTimeException 
	 */
	public HashMap<LabourType, SummaryValue> labourCalc(LocalDate visitDate, LocalDateTime timeOn1, 
			LocalDateTime timeOff1, LocalDateTime timeOn2, LocalDateTime timeOff2, 
			String travelTime,BigDecimal labourTaxRate, boolean includeTravel) throws TravelTimeException {
		
		
		// Must be set before anything else here: determineScale reads its day of week, and
		// getInterval and LabourScale.calc anchor every time onto this date at midnight.
		this.visitDateTime = visitDate.toLocalDateTime(LocalTime.MIDNIGHT) ;
		// reset total representations
		labourTotals = new HashMap<LabourType, SummaryValue>() ;
		labourTotals.put(LabourType.STANDARD_HOURS, new SummaryValue(labourTaxRate)) ;
		labourTotals.put(LabourType.INITIAL_HOURS, new SummaryValue(labourTaxRate)) ;
		labourTotals.put(LabourType.TRAVEL, new SummaryValue(labourTaxRate)) ;
		
		// generate the initial period duration and time allocated to it so far
		initialPeriod = new Duration(this.initialPeriodLength * 60 * 1000) ;
		timeAllocated = new Duration(0l) ;
		
		// Determine which scale is in operation from the visitDate and labour period
		LabourScale scaleToUse = determineScale(visitDate) ;
		Log.v(TAG, "Labour scale in use : " + scaleToUse.toString()) ; 
		boolean twoPeriods = false ;
		MutableInterval firstPeriod = getInterval(timeOn1.toLocalTime(), 
												  timeOff1.toLocalTime()) ;
			
		// If only one period has been set then the second period is a zero length interval
		MutableInterval secondPeriod = new MutableInterval(0l, 0l) ;
		// timeOn2 must be non-null whenever timeOff2 is. Equal on and off times count as no second
		// period.
		if ( timeOff2 != null && !timeOn2.isEqual(timeOff2)) {
			secondPeriod = getInterval(timeOn2.toLocalTime(), 
										timeOff2.toLocalTime()) ;			
			twoPeriods = true ;
		}
		// if the total minutes don't fit into whole chargeable units then extend the last time off
		// up to the next whole unit
		int totalMinutes = firstPeriod.toPeriod().toStandardMinutes().getMinutes()  + 
		 				   secondPeriod.toPeriod().toStandardMinutes().getMinutes()  ;
		Log.v(TAG, "Total minutes for visit = " + totalMinutes ) ;
		// chargeUnits must be non-zero, otherwise the int modulo throws ArithmeticException.
		// Example: 15 minute units and 50 minutes worked gives 50 % 15 = 5, so 10 extra minutes
		// are added to make 60.
		if ( totalMinutes % this.chargeUnits != 0) {
			int extraMins = this.chargeUnits - (totalMinutes % this.chargeUnits) ;
			Log.v(TAG, "Adding extra minutes to end - " + extraMins ) ;
			
			// Only the last time off is extended. This can push it past midnight, and calc then
			// throws because no scale period reaches that far.
			if (twoPeriods) {
				secondPeriod.setEnd(secondPeriod.getEnd().plusMinutes(extraMins)) ;
			} else {
				firstPeriod.setEnd(firstPeriod.getEnd().plusMinutes(extraMins)) ;
			}
		}
		// The first period must be processed before the second, because the initial period rate is
		// used up in processing order.
		processPeriod(firstPeriod, scaleToUse, false, labourTotals) ;
		if (twoPeriods) {
			processPeriod(secondPeriod, scaleToUse, false, labourTotals); 		
		}			

		if (!includeTravel) {
			return labourTotals ;
		} 

		// calc travel time
		// the travelTime is how long travelling takes and is taken to end at the start of the visit
		LocalTime t1 = parseTime(travelTime) ;
		// A null parse result or a travel time of 00:00 means no travel is charged.
		if ( t1 != null && t1.compareTo(LocalTime.MIDNIGHT)!= 0 ) {
			LocalTime start = timeOn1.toLocalTime().minus(new Period().
					withHours(t1.getHourOfDay()).withMinutes(t1.getMinuteOfHour())) ;
			LocalTime end = timeOn1.toLocalTime() ;
			// LocalTime arithmetic wraps round midnight. Example: timeOn1 01:00 with 02:00 of
			// travel gives a start of 23:00, which is after the end.
			if (end.isBefore(start)) {
				throw new TravelTimeException("Applying travel time " + travelTime + " before start time " + timeOn1 + " falls into previous day") ;
			}
			MutableInterval travelInterval = getInterval(start, end) ;
			processPeriod(travelInterval, scaleToUse, true, labourTotals); 							
		}
		
		Log.v(TAG, "Calculated total values for session :") ;
		Log.v(TAG, "  session calculated labour values stdHours = " + labourTotals.get(LabourType.STANDARD_HOURS).toString())	;
		Log.v(TAG, "  session calculated labour values initialHours = " + labourTotals.get(LabourType.INITIAL_HOURS).toString()) ;
		Log.v(TAG, "  session calculated labour values travel = " + labourTotals.get(LabourType.TRAVEL).toString()) ;
		return labourTotals ;
	}
	
	private void processPeriod(MutableInterval visitPeriod,
							   LabourScale scaleToUse,
							   boolean isTravel,	
							   HashMap<LabourType, SummaryValue> labourTotals) {
		Log.v(TAG," ") ;
		Log.v(TAG,(isTravel?"Travel times ":"Period Visit times ") + visitPeriod.getStart().toString(SIMPLE_TIME_FORMAT) + " - "
				 + visitPeriod.getEnd().toString(SIMPLE_TIME_FORMAT))	;
		Log.v(TAG, "Labour scale used : " + scaleToUse.toString()) ; 
		ArrayList<VisitLabourBreakdown> labourBreakdown = scaleToUse.calc(visitPeriod) ;
		ArrayList<VisitLabourBreakdownWithRate> labourBreakdownRate = scaleToUse.applyRate(labourBreakdown, isTravel) ;
		Log.v(TAG, "Detail for period:") ;
		for (VisitLabourBreakdownWithRate breakdown : labourBreakdownRate) {
			Log.v(TAG, breakdown.toString()) ;
			// Adds into the map passed in, keyed by the labour type chosen in applyRate.
			labourTotals.get(breakdown.labourType).addValue(breakdown.getValue()) ;
		}
	}
	
	private MutableInterval getInterval (String timeOn, String timeOff) {
		DateTime start = visitDateTime.withFields(parseTime(timeOn)).toDateTime() ;
		DateTime end = start.withFields(parseTime(timeOff)) ;
		return new MutableInterval(start, end) ;
	}
	
	private MutableInterval getInterval (LocalTime startTime, LocalTime endTime) {
				
		// The end is built from the start with only the time fields changed, so both lie on the
		// visit date. An end time earlier than the start time makes the Joda Interval constructor
		// throw.
		DateTime start = visitDateTime.withFields(startTime).toDateTime() ;
		DateTime end = start.withFields(endTime) ;
		return new MutableInterval(start, end) ;
	}
	
	private LabourScale determineScale(LocalDate visit) {
		// A public holiday takes precedence over the day of the week.
		if ( PublicHolidaysTableBean.getInstance(visit.toString(DateUtility.INTERNAL_DATE_FORMAT)) != null) {
			return this.holidayScale ;	
		} else {
			// not a holiday - what day of week is it ?
		
			switch (visitDateTime.getDayOfWeek()) {
				case DateTimeConstants.SATURDAY: 
					return this.saturdayScale ; 
				case DateTimeConstants.SUNDAY : 
					return this.sundayScale ;
				default :
					return this.weekScale ;
			}
		}
	}
	
	@Override
	public void setContentValues(ContentValues values) {
		values.put("LabourID", labourID);
		values.put("Object", object);
		values.put("InitialPeriodLength", initialPeriodLength);
		values.put("ChargeUnits", chargeUnits);
	}
	
	@Override
	public void setFrom(ContentValues values) {
		labourID = values.getAsInteger("LabourID");
		object = values.getAsString("Object");
		initialPeriodLength = values.getAsInteger("InitialPeriodLength");
		this.chargeUnits = values.getAsInteger("ChargeUnits");
		// The derived rates and scales exist only after this parse. Until then
		// objectValuesToString reports the object as not parsed.
		parseObject();	
	}

	/**
	 * fields in the table record
	 */
	private int labourID ;
	private String object ;
	private int initialPeriodLength ;
	private int chargeUnits ;

	/**
	 * fields derived from calcObject
	 */
	// hourly rates
	private BigDecimal standardHoursRate ;
	private BigDecimal initialPeriodRate ;
	private BigDecimal mileageRate ;
	private BigDecimal travelRate ;
	private transient Duration initialPeriod ;
	private transient Duration timeAllocated ;
	// the labour scales are time of day related rates
	private LabourScale weekScale ;
    private LabourScale saturdayScale ;
	private LabourScale sundayScale ;
	private LabourScale holidayScale ;
	
	public int getLabourID() {
		return labourID;
	}

	public void setLabourID(int labourID) {
		this.labourID = labourID;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}
	
	public int getInitialPeriodLength() {
		return initialPeriodLength;
	}

	public void setInitialPeriodLength(int initialPeriodLength) {
		this.initialPeriodLength = initialPeriodLength;
	}

	public int getChargeUnits() {
		return chargeUnits;
	}

	public void setChargeUnits(int chargeUnits) {
		this.chargeUnits = chargeUnits;
	}

	public String objectValuesToString() {
		if (this.standardHoursRate == null) {
			return "Object not yet parsed" ;
		} else {
			return "Labour Rate ID " + this.getLabourID() + "\r"
			       + " Initial Period: " + this.initialPeriodLength + "\r"
			       + " ChargeUnits : " + this.chargeUnits + "\r"
			       + "\r"
			       + " Standard Hours rate: " + this.standardHoursRate.toPlainString() + "\r"
			       + " Initial Period rate: " + this.initialPeriodRate.toPlainString() + "\r"
			       + " Mileage Rate: " + this.mileageRate.toPlainString() + "\r"
			       + " Travel Rate: " + this.travelRate.toPlainString() + "\r"
			       + "\r"
			       + " Week scale : " + this.weekScale.toString() + "\r"
			       + " Saturday scale : " + this.saturdayScale.toString() + "\r"
			       + " Sunday scale : " + this.sundayScale.toString() + "\r"
			       + " Holiday scale : " + this.holidayScale.toString() ;
		}
	}

	private void parseObject() {
		
		// The object string holds four rates followed by four bracketed scales,
		// "std;initial;mileage;travel;[week];[saturday];[sunday];[holiday]". StringUtils.split
		// drops empty tokens, so sets[0] is the rates and sets[1] to sets[4] are the scales in
		// that order.
		String[] sets = StringUtils.split(object, OPEN) ;
		String[] items = StringUtils.split(sets[0], SEMICOLON) ;
		
		standardHoursRate = new BigDecimal(items[0]);
		initialPeriodRate = new BigDecimal(items[1]) ;
		mileageRate = new BigDecimal(items[2]) ;
		travelRate = new BigDecimal(items[3]) ;
		
		// Each scale text still ends in "];", or in "]" for the last one, and clean strips these
		// before the factor;endTime pairs are split.
		weekScale = new LabourScale(clean(sets[1])) ;
		saturdayScale = new LabourScale(clean(sets[2])) ;
		sundayScale = new LabourScale(clean(sets[3])) ;
		holidayScale = new LabourScale(clean(sets[4])) ;
	}
	
	/**
	 * "];" is removed first so that a trailing "]" on the last set is caught by the final
	 * removeEnd.
	 */
	private String clean (String s) {
		return StringUtils.removeEnd(
				 StringUtils.removeStart(
				  StringUtils.removeEnd(s, CLOSE),
				  OPEN),
				LAST_CLOSE);
	}
	
	/**
	 * Class to hold the main concept, which is a set of rate multipliers which cover the full 24 hour clock
	 * on a day applicable to the scale. The Scale is assumed to be in 24 hour format.
	 * 
	 *
	 */
	public static class RateMultiplier {
		/**
		 * One day after MINIMUM, so an end time of 00:00 closes the last period at the end of the
		 * day instead of at its start.
		 */
		public static final LocalDateTime MIDNIGHT_DAY_END = MINIMUM.plusDays(1) ;
		public Interval period ;
		public BigDecimal multiplier ;
		
		public Double getPeriodDuration() {
			// Rounded to 2 decimal places for display only. The calculation uses unrounded hours.
			return getDecimalHours(period).setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue() ;
		}
		
		@Override
		public String toString() {
			return "\n Start = " + period.getStart().toLocalDateTime().toString(SIMPLE_TIME_FORMAT) +
				   " End = " + period.getEnd().toLocalDateTime().toString(SIMPLE_TIME_FORMAT) +
				   " Duration = " + getPeriodDuration() +
				   " - multiplier = " + multiplier.toPlainString() ;
		}
		
		public RateMultiplier (String factor, String endTime) {
			multiplier = new BigDecimal(factor) ;
			LocalDateTime start = MINIMUM ;
			LocalDateTime end = getEndDateTime(start, endTime) ;
			 this.period = new Interval(start.toDateTime(), end.toDateTime()) ;		
		}
		
		/**
		 * Each period starts where the previous one ended, so end times must increase through the
		 * day. An earlier end time makes the Interval constructor throw.
		 */
		public RateMultiplier (String factor, String endTime, Interval previous) {
			multiplier = new BigDecimal(factor) ;
			LocalDateTime start = previous.getEnd().toLocalDateTime() ;
			LocalDateTime end = getEndDateTime(start, endTime) ;
			this.period = new Interval(start.toDateTime(), end.toDateTime()) ;
		}
		
		/**
		 * Resolves the end of a rate period; an end time of 00:00 denotes the end of the day.
		 */
		private LocalDateTime getEndDateTime(LocalDateTime start, String endTime) {
			if (endTime.equals(END_TIME)) {
				return MIDNIGHT_DAY_END ;
			} else {
				return start.withFields(parseTime(endTime)) ;
			}
		}
	}	
	
	/**
	 * A labour scale of time of day rate multipliers, which is applied to give 3 distinct types of labour:
	 * STANDARD_HOURS  The normal rate
	 * INITIAL_HOURS up to the initial period at a different rate
	 * TRAVEL Time spent travelling
	 * 
	 *
	 */
	public class LabourScale {
		
			/**
			 * A scale is a collection of rate multipliers which together cover the full 24 hour clock starting at midnight ( not the most correct dictionary definition).
			 */
			private ArrayList<RateMultiplier> scaleRates = new ArrayList<RateMultiplier>() ;

			// the input string is a list of factor;endTime; pairs
			public LabourScale(String s) {
				String[] rates = StringUtils.split(s, SEMICOLON) ;
				RateMultiplier rate= null ;
			    // Entries are consumed in pairs, so the string must hold an even number of items
			    // or rates[i+1] is out of bounds.
			    for ( int i=0; i < rates.length; i+=2) {
			    	if (i==0) {
			    		rate = new RateMultiplier(rates[i], rates[i+1]) ;
			    	} else {
			    		// rate still holds the previous pair here, which is what chains the
			    		// periods together.
			    		rate = new RateMultiplier(rates[i],rates[i+1], rate.period) ;
			    	}
			    	scaleRates.add(rate) ;
			    }
			}
			
			@Override
			public String toString() {
				StringBuilder sb = new StringBuilder() ;
				for (RateMultiplier rate : scaleRates) {
					sb.append("\r") ;
					sb.append(rate.toString()) ;
					sb.append(" ") ;
				}
				return sb.toString() ;
			}
			
			/**
			 * Returns the list of chunks of visit which are in the scale periods starting at midnight.
			 * 
			 * @param visitPeriod period(s) of visits - whatever has been agreed to pay for
			 * @return ArrayList of Visit breakdowns against the scale periods (starting at midnight e.g. hours may be less that the visit period)
			 */
			private ArrayList<VisitLabourBreakdown> calc(MutableInterval visitPeriod) {
				ArrayList<VisitLabourBreakdown> result = new ArrayList<VisitLabourBreakdown>() ;
				boolean startFound = false ;
				boolean endFound = false ;		
			
				for (RateMultiplier rate : scaleRates) {
					// Scale periods are held against MINIMUM and moved onto the visit date here so
					// they can be compared with the visit interval.
					LocalDateTime start = visitDateTime.withFields(rate.period.getStart().toLocalTime()) ;
					LocalDateTime end = null ;
					// this looks messy, but is to make the logic in the calcs easier as 00:00 represents last time MINIMUM + 1 henceforth called 24:00)
					if (rate.period.getEnd().toLocalDateTime().equals(RateMultiplier.MIDNIGHT_DAY_END)) {
						end = visitDateTime.withFields(rate.period.getEnd().toLocalTime()).plusDays(1) ;
					} else {
						end = visitDateTime.withFields(rate.period.getEnd().toLocalTime()) ;
					}
					Interval adjustedPeriod = new Interval(start.toDateTime(), end.toDateTime()) ;
					
					// find the starting period (the start and end might be in the same scale period)
					if ( !startFound ) {
						// NOTE 00:00 is interpreted as MIDNIGHT_END !
						if (adjustedPeriod.contains(visitPeriod)) { 
							startFound = true ;
							endFound = true ;
							VisitLabourBreakdown labourBreakdown = new VisitLabourBreakdown(getDecimalHours(visitPeriod.toInterval()), rate.multiplier) ;
							result.add(labourBreakdown) ;
							break ;
						} else if (adjustedPeriod.overlaps(visitPeriod)) {
							startFound = true ; 
							VisitLabourBreakdown labourBreakdown = new VisitLabourBreakdown(getDecimalHours(adjustedPeriod.overlap(visitPeriod)), rate.multiplier) ;
							result.add(labourBreakdown) ;
						}
					} else {
						
						// The scale period ends strictly before the visit ends, so the whole
						// scale period lies inside the visit.
						if (adjustedPeriod.getEnd().isBefore(visitPeriod.getEnd())) {
							// the visit ends in a later scale period, so this whole scale period is covered
							VisitLabourBreakdown labourBreakdown = new VisitLabourBreakdown(getDecimalHours(adjustedPeriod.toInterval()), rate.multiplier) ;
							result.add(labourBreakdown) ;
						} else if ( adjustedPeriod.overlaps(visitPeriod)) {
							// found the final period, break the loop
							endFound = true ;
							VisitLabourBreakdown labourBreakdown = new VisitLabourBreakdown(getDecimalHours(adjustedPeriod.overlap(visitPeriod)), rate.multiplier) ;
							result.add(labourBreakdown) ;
							break ;
						}
					}
				}
				// Thrown when the scale has a gap or stops before 24:00 where the visit falls, or
				// when the visit end lies beyond the day.
				if (!startFound || !endFound) {
					throw new MiderelRuntimeException("Visit start and/or end lie outside of labour rate scale") ;
				} 
				return result ;
			}

			/**
			 * Returns the labour breakdown with the rate and labour type (initial/standard/travel) applied to each chunk.
			 * Chunks which cross the end of the initial period are split into an initial and a standard part.
			 * @param labour the breakdown of the period against the scale
			 * @param isTravel should this be called for travel indicator
			 * @return the breakdown with rates applied
			 */
			private ArrayList<VisitLabourBreakdownWithRate> applyRate(ArrayList<VisitLabourBreakdown> labour,
					boolean isTravel) {
				ArrayList<VisitLabourBreakdownWithRate> result = new ArrayList<VisitLabourBreakdownWithRate>() ;
			
				for ( VisitLabourBreakdown breakdown : labour){
					// Travel never counts towards the initial period, so timeAllocated is left
					// untouched.
					if ( isTravel) {
						result.add(new VisitLabourBreakdownWithRate(breakdown.hours, breakdown.multiplier,travelRate, LabourType.TRAVEL)) ;
					} else {
						// The initial period is shared across chunks, both visit periods and calls
						// to applyRate. Example: 60 minutes initial, nothing allocated yet, a 1.5
						// hour chunk gives 1.0 h at the initial rate and 0.5 h at the standard
						// rate.
						if (timeAllocated.isShorterThan(initialPeriod)) {
							if (breakdown.hours.add(DateUtility.getDecimalHours(timeAllocated)).compareTo(DateUtility.getDecimalHours(initialPeriod)) > 0) {
								// crossover - part of the value will be at initial rate, the remainder at standard
								result.add(new VisitLabourBreakdownWithRate(DateUtility.getDecimalHours(initialPeriod.minus(timeAllocated)),					
										                                    breakdown.multiplier,initialPeriodRate, LabourType.INITIAL_HOURS)) ;	
								result.add(new VisitLabourBreakdownWithRate(
										   breakdown.hours.subtract(DateUtility.getDecimalHours(initialPeriod.minus(timeAllocated))), 
										   breakdown.multiplier, standardHoursRate, LabourType.STANDARD_HOURS)) ;				
							} else {
								// initial period not used up
								result.add(new VisitLabourBreakdownWithRate(breakdown.hours, breakdown.multiplier,initialPeriodRate, LabourType.INITIAL_HOURS)) ;	
							}		
							// The whole chunk is added, so once the initial period is used up this
							// branch is skipped for the rest of the calculation.
							timeAllocated = timeAllocated.plus(DateUtility.getMillisForHours(breakdown.hours)) ;
						} else {
							// this period is permanently at standard rate
							result.add(new VisitLabourBreakdownWithRate(breakdown.hours, breakdown.multiplier,standardHoursRate, LabourType.STANDARD_HOURS)) ;
						}
					}		
				}
				return result ;
			}
	}
	
	/**
	 * Utility class to hold the duration of visit which falls within a chunk of rate multiplier scale 
	 * when a visit goes over multiple periods (also a visit may start part way through). The chunk
	 * is either the section of a chargeable period which overlaps with the visit, or the whole chargeable period.
	 * 
	 *
	 */
	private class VisitLabourBreakdown {
		public BigDecimal hours ;
		public BigDecimal multiplier ;
		
		public VisitLabourBreakdown(BigDecimal hr, BigDecimal factor) { 
	    	hours = hr ;
	    	multiplier = factor ;
	    }

	    @Override
	    public String toString() { 
	    	return hours.toPlainString() + " x " + multiplier.toPlainString() + "(multiplier) " ;
	    }
	}

	/**
	 * VisitLabourBreakdown has a multiplier and hours which contribute to the final labour calc. This class 
	 * adds the rate, the labour type and a value method which returns the labour value (hours x rate x multiplier).
	 *
	 */
	private class VisitLabourBreakdownWithRate extends VisitLabourBreakdown {
		public BigDecimal rate ;
		public LabourType labourType ;
		
		public VisitLabourBreakdownWithRate(BigDecimal hr, BigDecimal factor,BigDecimal rateToUse, LabourType labType ) { 
	    	super(hr, factor) ;
	    	rate = rateToUse ;
	    	labourType = labType ;
	    }
		
	    public BigDecimal getValue() {
	    	// Each chunk is rounded to 2 places half-even on its own, so totals are sums of
	    	// rounded chunks. Example: 0.25 h x 10.00 x 1.5 gives 3.75.
	    	BigDecimal result = this.hours.multiply(this.rate).multiply(this.multiplier) ;	
	    	result = result.setScale(2, BigDecimal.ROUND_HALF_EVEN) ;
	    	return result ;
	    }
	    
	    @Override
	    public String toString() { 
	    	return "With rate : " + super.toString() +
	    			" @ rate = " + this.rate.toPlainString() +
	    			" : value = " + this.getValue().toPlainString() + 
	    			" Labour Type " + labourType.name() ;
	    }
	}	
	
	/**
	 * Utility code to ensure that the calc is doing the same thing each time from an input csv file
	 */
	public static void performTest() {
		Log.v("LabourCalcTest","===============STARTING LABOUR TEST ================") ;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Log.v("LabourCalcTest","No external media found") ;
		}
		File testDir = FileSystemUtils.getRoot(); 		
		
		try {
			File jobFile = new File(testDir, "LabourTest.csv") ;
			FileReader fileInput = new FileReader(jobFile) ;
			BufferedReader br = new BufferedReader(fileInput);
			
			File outputFile = new File(testDir, "labourResult") ;
			FileWriter fw = new FileWriter(outputFile) ;
			BufferedWriter output = new BufferedWriter(fw)	;

			
			int rowNumber = 0 ;
			String record = ""  ;
			    
			// skip past header
			br.readLine() ;
			rowNumber +=1; 
			    
			while ( (record = br.readLine()) != null) {
	            record = record.trim();
	            if (record.equals("")) {
	            	continue ;
	            }
	            String[] fields = record.split(",") ;
	            if ( fields.length != TestData.columns.length) {
	            	// the row should have exactly the defined columns; a mismatch is only logged
	            	Log.v("LabourCalcTest","Incoming data not valid: " + fields.length + " columns in file, " + TestData.columns.length + " in test definition" );
	            	Log.v("LabourCalcTest",record);
	            }
	            rowNumber +=1 ;
	            int jobID = Integer.valueOf(fields[TestData.getPos("JobID")]) ;
	            int sessionId = Integer.valueOf(fields[TestData.getPos("SessionID")]) ;
	        
    		    Log.v("LabourCalcTest_data", "input record : " + rowNumber + " : " + record) ;
    		    int labourId = Integer.valueOf(fields[TestData.getPos("LabourID")]);
		        LabourRateTableBean ratesBean = LabourRateTableBean.getInstance(labourId) ;
		        
		        // Calc net pay we expect for this session
		        BigDecimal labourTaxRate = new BigDecimal(fields[TestData.getPos(TestData.LABOUR_TAX_RATE)]) ;
		        SummaryValueWithVatValue totalLabour = new SummaryValueWithVatValue(labourTaxRate) ;	        
		        // Add in the mileage
		        SummaryValue mileage = new SummaryValue(new BigDecimal(fields[TestData.getPos(TestData.MILEAGE_TAX_RATE)])) ;
		        // Mileage is rounded to 2 places before it is added, just as labour chunks are.
		        mileage.addValue(ratesBean.getMileageRate().multiply(new BigDecimal(fields[TestData.getPos("Mileage")]))
		        												.setScale(2, BigDecimal.ROUND_HALF_EVEN)) ;
		        Log.v("LabourCalcTest", " Mileage = " + mileage.toString()) ;
		        
		        // calc labour values - travel included so that we check this too
		        LocalDate visitDate = DateTimeFormat.forPattern("dd/MM/yyyy").parseLocalDate(fields[TestData.getPos("VisitDate")]) ;
		        HashMap<LabourType, SummaryValue> labourTotals = null ;
		        try {
			        // Travel is always included here so that travel is checked as well.
			        labourTotals = ratesBean.labourCalc(visitDate,
			        	DateUtility.parseDateTime(fields[TestData.getPos("TimeOn1")]),
			        	DateUtility.parseDateTime(fields[TestData.getPos("TimeOff1")]),
			        	DateUtility.parseDateTime(fields[TestData.getPos("TimeOn2")]),
			        	DateUtility.parseDateTime(fields[TestData.getPos("TimeOff2")]), fields[TestData.getPos("TravelTime")], labourTaxRate, true ) ;
		        } catch (TravelTimeException e) {
		        	Log.w("LabourCalcTest",e.getMessage()) ;
		        	// fail - don't try to process further 
		        	output.write("-1,-1");
					output.newLine() ;
		        	continue ;
		        }

		        for (SummaryValue labour : labourTotals.values()) {
		        	totalLabour.add(labour);
		        }
		    	Log.v("LabourCalcTest"," Labour = " + totalLabour.toString()) ;
		    	
		    	// add mileage
		    	totalLabour.add(mileage);
		    	Log.v("LabourCalcTest","Labour+Mileage " + totalLabour.toString()) ;		        	       	
		    	// now output results and totals for comparison
		    	Log.v("LabourCalcTest_data", StringUtils.join(new String[]{totalLabour.getValue().toPlainString(),",",totalLabour.getStoredVatValue().toPlainString()}) ) ;
		    	output.write(StringUtils.join(new String[]{totalLabour.getValue().toPlainString(),",",totalLabour.getStoredVatValue().toPlainString()})) ;
				output.newLine() ;
			}
			br.close();
			output.close();			
			
		} catch (IOException e) {
			Log.e("LabourCalcTest", "Unexpected File IO Error", e) ;
		}
		Log.v("LabourCalcTest","===============LABOUR TEST FINISHED ================") ;

	}	
	
}
