/*
 * Central Joda-Time date and time parsing and formatting for the app. Format patterns come from a
 * string-array resource at class load, with the time part of four entries switched to the device's
 * 12 or 24 hour setting. They are held in mutable static formatters and parser lists. The parse
 * methods try each pattern in order, return the first success and throw IllegalArgumentException
 * when none match. A broadcast to onReceive, or a change seen by TimeFormatObserver, rebuilds the
 * patterns in place; the class also converts between periods, decimal hours and day counts from
 * 1899-12-30.
 */
package uk.co.cytarix.android.utilclasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;

public class DateUtility extends BroadcastReceiver {

	private final static String TAG = DateUtility.class.getSimpleName();
	
	public static LocalTime DAY_START = new LocalTime(0, 0);
	/**
	 * Ends at 23:59:00, unlike getEndOfDay, which goes to 23:59:59.999.
	 */
	public static LocalTime DAY_END = new LocalTime(23, 59);
	/**
	 * 3,600,000 ms; DAY is 86,400,000, which still fits in an int.
	 */
	public static final int HOUR = 1000 * 60 * 60;
	public static final int DAY = 24 * HOUR;
	public static final BigDecimal MILLIS_PER_HOUR = BigDecimal.valueOf(HOUR);
	public static final LocalDateTime START_OF_TIME = new LocalDateTime(1900,
			1, 1, 0, 0);
	/**
	 * Day zero for getDaysSince1899 and getDateFromDays, and the fixed date written by
	 * FULL_DATE_FORMAT.
	 */
	private final static LocalDateTime YEAR_DOT = new LocalDateTime(1899, 12,
			30, 0, 0);
	/**
	 * Same value as START_OF_TIME.
	 */
	public static final LocalDateTime MINIMUM = new LocalDateTime(1900, 01, 01,
			0, 0);
	private static final String H12 = "h:mm a";
	private static final String H24 = "HH:mm";
	

	/**
	 * Must stay above the formatters that index it, because static fields initialise in textual
	 * order. The resource array needs at least 16 entries, and ApplicationContext must already
	 * hold a context when the class loads.
	 */
	public static String[] PARSE_PATTERNS = loadParsePatterns(ApplicationContext.getContext().getResources().getStringArray(R.array.parsePatterns));

	/**
	 * Follows the device's 12/24 hour setting as it stood at load time; TimeFormatObserver
	 * rebuilds it later.
	 */
	public static DateTimeFormatter SIMPLE_TIME_FORMAT = DateTimeFormat
			.forPattern(DateFormat.is24HourFormat(ApplicationContext.getContext()) ? H24
					: H12);
	public static DateTimeFormatter INTERNAL_TIME_FORMAT = DateTimeFormat
			.forPattern(H24);
	public static DateTimeFormatter INTERNAL_DATE_FORMAT = DateTimeFormat
			.forPattern(PARSE_PATTERNS[0]);
	public static DateTimeFormatter ZULU_DATE_FORMAT = DateTimeFormat
			.forPattern(PARSE_PATTERNS[1]);
	public static DateTimeFormatter SHORT_ZULU_DATE_FORMAT = DateTimeFormat
			.forPattern(PARSE_PATTERNS[2]);
	public static DateTimeFormatter DAY_DISPLAY_FORMAT = DateTimeFormat
			.forPattern(PARSE_PATTERNS[3]);
	public static DateTimeFormatter FULL_DAY_DISPLAY_FORMAT = DateTimeFormat
			.forPattern(PARSE_PATTERNS[4]);
	public static DateTimeFormatter SIMPLE_DATE_FORMAT = DateTimeFormat
			.forPattern(PARSE_PATTERNS[5]);
	public static DateTimeFormatter DASH_DISPLAY_FORMAT = DateTimeFormat
			.forPattern(PARSE_PATTERNS[6]);
	public static DateTimeFormatter DAY_DASH_DISPLAY_FORMAT = DateTimeFormat
			.forPattern(PARSE_PATTERNS[7]);
	public static DateTimeFormatter ISO_DATE_FORMAT = DateTimeFormat
			.forPattern(PARSE_PATTERNS[8]);
	public static DateTimeFormatter DISPLAY_DATE_TIME_FORMAT = DateTimeFormat
			.forPattern(PARSE_PATTERNS[9]);
	public static DateTimeFormatter SHORT_DASH_DISPLAY_FORMAT = DateTimeFormat
			.forPattern(PARSE_PATTERNS[10]);
	public static DateTimeFormatter DAY_TIME_DISPLAY_FORMAT= DateTimeFormat.forPattern(PARSE_PATTERNS[11]);
	public static DateTimeFormatter DATE_TIME_DISPLAY_FORMAT= DateTimeFormat.forPattern(PARSE_PATTERNS[12]);
	public static DateTimeFormatter DATE_TIME_FILE_NAME_FORMAT= DateTimeFormat.forPattern(PARSE_PATTERNS[13]);
	public static DateTimeFormatter SHORT_DAY_DASH_DISPLAY_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[14]);
	public static DateTimeFormatter SHORT_DAY_DASH_DISPLAY_FORMAT2 = DateTimeFormat.forPattern(PARSE_PATTERNS[15]);

	/**
	 * Order matters: parseDate returns the result from the first formatter that accepts the
	 * string.
	 */
	public static DateTimeFormatter[] DATE_PARSERS = new DateTimeFormatter[] {
		INTERNAL_DATE_FORMAT, ZULU_DATE_FORMAT, SHORT_ZULU_DATE_FORMAT,
		DAY_DISPLAY_FORMAT, FULL_DAY_DISPLAY_FORMAT, SIMPLE_DATE_FORMAT,
		DASH_DISPLAY_FORMAT, DAY_DASH_DISPLAY_FORMAT, ISO_DATE_FORMAT,
		DISPLAY_DATE_TIME_FORMAT, SHORT_DASH_DISPLAY_FORMAT,DAY_TIME_DISPLAY_FORMAT,
		DATE_TIME_DISPLAY_FORMAT, DATE_TIME_FILE_NAME_FORMAT,
		SHORT_DAY_DASH_DISPLAY_FORMAT, SHORT_DAY_DASH_DISPLAY_FORMAT2
		};

		/**
		 * Pins a time to the 1899-12-30 base date, so 14:30 becomes 1899-12-30 14:30:00.000.
		 */
		private static final String FULL_DATE_FORMAT = "1899-12-30 %s:00.000";

	/**
	 * Tries the device-preferred format first, then 24 hour, then the internal date pattern.
	 */
	public static DateTimeFormatter[] TIME_PARSERS = new DateTimeFormatter[] {
			SIMPLE_TIME_FORMAT, INTERNAL_TIME_FORMAT, INTERNAL_DATE_FORMAT };
	/**
	 * Prints hours then two-digit minutes, so 7h 5m prints as 7:05, and parsePeriod reads 7:05
	 * back as 7 hours 5 minutes.
	 */
	public static PeriodFormatter PERIOD_FORMAT = new PeriodFormatterBuilder()
			.printZeroIfSupported().appendHours().appendSeparator(":")
			.minimumPrintedDigits(2).appendMinutes().toFormatter();
	public static PeriodFormatter LABOUR_PERIOD_FORMAT = new PeriodFormatterBuilder()
			.maximumParsedDigits(3).minimumPrintedDigits(2).appendDays()
			.appendSeparatorIfFieldsBefore(":").minimumPrintedDigits(2)
			.printZeroIfSupported().appendHours().appendSeparator(":")
			.minimumPrintedDigits(2).appendMinutes().toFormatter();
	/**
	 * Always prints both fields padded to two digits: 7h 5m gives 07:05, and an empty period gives
	 * 00:00.
	 */
	public static PeriodFormatter PERIOD_FORMAT_WITH_LEADING_ZERO = new PeriodFormatterBuilder()
			.printZeroAlways().minimumPrintedDigits(2).appendHours()
			.appendSeparator(":").minimumPrintedDigits(2).appendMinutes()
			.toFormatter();

	public DateUtility() {
		
	}

	/**
	 * Unlike parseDate, this builds a fresh formatter from PARSE_PATTERNS on every call and tries
	 * them in array order; the first that parses wins.
	 */
	public static LocalDateTime parseDateTime(String string) {
		LocalDateTime result = null;
		for (String s : PARSE_PATTERNS) {
			DateTimeFormatter fmt = DateTimeFormat.forPattern(s);
			try {
				result = fmt.parseLocalDateTime(string);
				break;
			} catch (IllegalArgumentException ex) {

			}

		}
		if (result == null)
			throw new IllegalArgumentException(
					"Invalid date string passed - " + string);
		return result;
	}

	/**
	 * Failures are swallowed until every entry in DATE_PARSERS has been tried, then one
	 * IllegalArgumentException names the input.
	 */
	public static LocalDate parseDate(String string) {
		LocalDate result = null;
		for (DateTimeFormatter f : DATE_PARSERS) {
			try {
				result = f.parseLocalDate(string);
				break;
			} catch (IllegalArgumentException ex) {
				// try the next parser
			}
		}
		if (result == null)
			throw new IllegalArgumentException(
					"Invalid date string passed - " + string);
		return result;
	}

	/**
	 * Blank or null input returns null instead of throwing; other input that no parser accepts
	 * throws IllegalArgumentException.
	 */
	public static LocalTime parseTime(String string) {
		if (StringUtils.isBlank(string))
			return null;
		LocalTime result = null;
		for (DateTimeFormatter f : TIME_PARSERS) {
			try {
				result = f.parseLocalTime(string);
				break;
			} catch (IllegalArgumentException ex) {
				// try the next parser
			}
		}
		if (result == null)
			throw new IllegalArgumentException(
					"Invalid time string passed - " + string);
		return result;
	}

	public static Period parsePeriod(String string) {
		return Period.parse(string, PERIOD_FORMAT);
	}

	public static String getDisplayFormat(LocalDate t) {
		return t.toString(SIMPLE_DATE_FORMAT);
	}

	public static String getDisplayFormat(LocalTime t) {
		return t.toString(SIMPLE_TIME_FORMAT);
	}
	public static String getDisplayFormat(LocalDateTime t,DateTimeFormatter f) {
		return t.toString(f);
	}

	public static String getInternalDate(LocalDateTime t) {
		return t.toString(INTERNAL_DATE_FORMAT);
	}

	/**
	 * Null in gives null out, so optional times pass straight through.
	 */
	public static String getInternalTime(LocalTime t) {
		return t == null ? null : String.format(FULL_DATE_FORMAT,
				t.toString(INTERNAL_TIME_FORMAT));
	}

	/**
	 * Accepts periods of up to one standard day whose hours fit 0–23, and drops seconds and
	 * smaller fields. PT25H passes the day check, since one day is not greater than one, but
	 * LocalTime rejects hour 25 and that becomes MiderelRuntimeException.
	 */
	public static String getInternalTime(Period p) {
		if (p.toStandardDays().isGreaterThan(Days.ONE))
			throw new MiderelRuntimeException(
					"Trying to get time string from long period" + " :" + p);
		LocalTime t;
		try {
			t = new LocalTime(p.getHours(), p.getMinutes());
		} catch (IllegalArgumentException ex) {
			throw new MiderelRuntimeException(
					"Trying to get time string from invalid period" + " :" + p);
		}
		return String.format(FULL_DATE_FORMAT,
				t.toString(INTERNAL_TIME_FORMAT));
	}

	public static LocalDateTime getEndOfDay(LocalDateTime date) {
		// Sets 23:59:59.999, the last millisecond of the same date.
		return date.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withMillisOfSecond(999);
	}

	public static LocalDateTime getEndOfDay(LocalDate date) {
		return getEndOfDay(date.toLocalDateTime(DAY_START));
	}

	/**
	 * Zeroes hour and minute only; seconds and milliseconds are kept.
	 */
	public static LocalDateTime stripTime(LocalDateTime t) {
		return t.withHourOfDay(0).withMinuteOfHour(0);
	}

	/**
	 * Divides milliseconds by 3,600,000 to eight decimal places, rounding half-even: 90 minutes
	 * (5,400,000 ms) gives 1.50000000.
	 */
	public static BigDecimal getDecimalHours(Interval period) {
		BigDecimal bd1 = new BigDecimal(period.toDurationMillis()).divide(
				MILLIS_PER_HOUR, 8, RoundingMode.HALF_EVEN);
		return bd1;
	}

	public static BigDecimal getDecimalHours(Duration d) {
		BigDecimal bd1 = new BigDecimal(d.getMillis()).divide(
				MILLIS_PER_HOUR, 8, RoundingMode.HALF_EVEN);
		return bd1;
	}

	/**
	 * Inverse of getDecimalHours: 1.5 gives 5,400,000, and longValue drops any fractional
	 * millisecond.
	 */
	public static long getMillisForHours(BigDecimal decimalHours) {
		return decimalHours.multiply(MILLIS_PER_HOUR).longValue();
	}

	/**
	 * Counts whole days from 1899-12-30 00:00, so 1900-01-01 gives 2, and an earlier date gives a
	 * negative count.
	 */
	public static long getDaysSince1899(LocalDateTime date) {
		return Days.daysBetween(YEAR_DOT, date).getDays();
	}

	/**
	 * intValue drops the fraction, so 2.75 gives 1900-01-01 00:00 and any time-of-day part is
	 * lost.
	 */
	public static LocalDateTime getDateFromDays(BigDecimal days) {
		return YEAR_DOT.plusDays(days.intValue());
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Log.i(TAG,"Locale Changed to " + ctx.getResources().getConfiguration().locale.toString());
		reloadParsePatterns();
	}
	/**
	 * Edits the passed array in place and returns it, checking only entries 9, 11, 12 and 15. If
	 * an entry lacks the current device pattern, the other pattern in it is replaced, so on a 24
	 * hour device h:mm a becomes HH:mm.
	 */
	private static String[] loadParsePatterns(String[] formatStrings) {
	
		String s = DateFormat.is24HourFormat(ApplicationContext.getContext()) ? H24
				: H12;
		// replace any patterns that don't match the current system setting.
		String original = new String(s).equals(H24) ? H12 : H24;
		String match = s.equals(H24) ? H24 : H12;
		if (!formatStrings[9].contains(s))
			formatStrings[9] = formatStrings[9].replace(original, match);
		if (!formatStrings[11].contains(s))
			formatStrings[11] = formatStrings[11].replace(original, match);
		if (!formatStrings[12].contains(s))
			formatStrings[12] = formatStrings[12].replace(original, match);
		if (!formatStrings[15].contains(s))
			formatStrings[15] = formatStrings[15].replace(original, match);
		
		return formatStrings;

	}
	/**
	 * Re-reads the resource and reassigns each formatter and DATE_PARSERS so later calls see the
	 * new patterns. SIMPLE_TIME_FORMAT and TIME_PARSERS are not touched here, so TIME_PARSERS
	 * keeps the earlier INTERNAL_DATE_FORMAT until TimeFormatObserver rebuilds it.
	 */
	private static void reloadParsePatterns() {
		
		PARSE_PATTERNS = loadParsePatterns(ApplicationContext.getContext().getResources().getStringArray(R.array.parsePatterns));

		INTERNAL_DATE_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[0]);
		ZULU_DATE_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[1]);
		SHORT_ZULU_DATE_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[2]);
		DAY_DISPLAY_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[3]);
		FULL_DAY_DISPLAY_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[4]);
		SIMPLE_DATE_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[5]);
		DASH_DISPLAY_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[6]);
		DAY_DASH_DISPLAY_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[7]);
		ISO_DATE_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[8]);
		DISPLAY_DATE_TIME_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[9]);
		SHORT_DASH_DISPLAY_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[10]);
		DAY_TIME_DISPLAY_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[11]);
		DATE_TIME_DISPLAY_FORMAT= DateTimeFormat.forPattern(PARSE_PATTERNS[12]);
		DATE_TIME_FILE_NAME_FORMAT= DateTimeFormat.forPattern(PARSE_PATTERNS[13]);
		SHORT_DAY_DASH_DISPLAY_FORMAT = DateTimeFormat.forPattern(PARSE_PATTERNS[14]);
		SHORT_DAY_DASH_DISPLAY_FORMAT2 = DateTimeFormat.forPattern(PARSE_PATTERNS[15]);
		DATE_PARSERS = new DateTimeFormatter[] {
				INTERNAL_DATE_FORMAT, ZULU_DATE_FORMAT, SHORT_ZULU_DATE_FORMAT,
				DAY_DISPLAY_FORMAT, FULL_DAY_DISPLAY_FORMAT, SIMPLE_DATE_FORMAT,
				DASH_DISPLAY_FORMAT, DAY_DASH_DISPLAY_FORMAT, ISO_DATE_FORMAT,
				DISPLAY_DATE_TIME_FORMAT, SHORT_DASH_DISPLAY_FORMAT,DAY_TIME_DISPLAY_FORMAT,
				DATE_TIME_DISPLAY_FORMAT, DATE_TIME_FILE_NAME_FORMAT,
				SHORT_DAY_DASH_DISPLAY_FORMAT, SHORT_DAY_DASH_DISPLAY_FORMAT2
				};

	}
	
	/**
	 * ContentObserver that refreshes the time-format-dependent formatters and parser lists each
	 * time it is notified.
	 */
	public static class TimeFormatObserver extends ContentObserver {

		public TimeFormatObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// df is read only for the log line; the 12/24 choice itself comes from
			// DateFormat.is24HourFormat.
			String df=Settings.System.getString(ApplicationContext.getContext().getContentResolver(), Settings.System.TIME_12_24);
			Log.d("TimeFormatObserver","change notified DF is " + df);
			SIMPLE_TIME_FORMAT = DateTimeFormat
					.forPattern(DateFormat.is24HourFormat(ApplicationContext.getContext()) ? H24
							: H12);
			// Must run before TIME_PARSERS is rebuilt so the new array holds the reloaded
			// INTERNAL_DATE_FORMAT.
			reloadParsePatterns();
			TIME_PARSERS = new DateTimeFormatter[] {
					SIMPLE_TIME_FORMAT, INTERNAL_TIME_FORMAT, INTERNAL_DATE_FORMAT };
			
			
		}
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

	}
}
