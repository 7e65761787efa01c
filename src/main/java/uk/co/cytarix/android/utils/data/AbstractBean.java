/*
 * Base for data beans whose fields move to and from Android ContentValues. Subclasses implement
 * setContentValues and setFrom. getContentValues, toJSON and toString each build a fresh
 * ContentValues through setContentValues, so all three show the same columns. Writing goes through
 * putValue, which picks a ContentType by the value's exact class and stores big numbers and Joda
 * date/time values as strings. Reading goes through the static getters, which parse getAsString,
 * so a value written as a string comes back in its typed form.
 */
package uk.co.cytarix.android.utils.data;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.math.NumberUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.json.JSONObject;

import uk.co.cytarix.android.utilclasses.DateUtility;

public abstract class AbstractBean implements Bean {

	private static final long serialVersionUID = 1L;

	/**
	 * Maps each supported Java type to how it is put into ContentValues (putValue) and bound to a
	 * compiled SQLite statement (bindValue); constants that keep the default bindValue bind the
	 * raw value.
	 */
	public static enum ContentType {

		BIG_DECIMAL(BigDecimal.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				// toPlainString avoids exponent notation, so new BigDecimal("1E+3") is stored as
				// "1000", which getBigDecimal parses back to the same value.
				values.put(key, ((BigDecimal) value).toPlainString());
			}

			@Override
			public void bindValue(SQLiteStatement sqlp, int columnIndex,
					Object value) {
				DatabaseUtils.bindObjectToProgram(sqlp, columnIndex,
						((BigDecimal) value).toPlainString());
			}
		},
		BIG_INTEGER(BigInteger.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				values.put(key, ((BigInteger) value).toString());
			}

			@Override
			public void bindValue(SQLiteStatement sqlp, int columnIndex,
					Object value) {
				DatabaseUtils.bindObjectToProgram(sqlp, columnIndex,
						((BigInteger) value).toString());
			}
		},
		BOOLEAN(Boolean.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				values.put(key, (Boolean) value);
			}
		},
		BYTE(Byte.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				values.put(key, (Byte) value);
			}
		},
		BYTE_ARRAY(byte[].class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				values.put(key, (byte[]) value);
			}
		},
		DOUBLE(Double.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				values.put(key, (Double) value);
			}
		},
		FLOAT(Float.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				values.put(key, (Float) value);
			}
		},
		INTEGER(Integer.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				values.put(key, (Integer) value);
			}
		},
		LOCAL_DATE(LocalDate.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				// A date is widened to midnight and delegated, so dates and date-times share one
				// stored form and getDate can read it back through getDateTime.
				LOCAL_DATE_TIME
						.putValue(key, ((LocalDate) value)
								.toLocalDateTime(LocalTime.MIDNIGHT), values);
			}

			@Override
			public void bindValue(SQLiteStatement sqlp, int columnIndex,
					Object value) {
				LOCAL_DATE_TIME.bindValue(sqlp, columnIndex,
						((LocalDate) value).toLocalDateTime(LocalTime.MIDNIGHT));
			}

		},
		LOCAL_DATE_TIME(LocalDateTime.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				values.put(key, DateUtility
						.getInternalDate((LocalDateTime) value));
			}

			@Override
			public void bindValue(SQLiteStatement sqlp, int columnIndex,
					Object value) {
				sqlp.bindString(columnIndex, DateUtility
						.getInternalDate((LocalDateTime) value));
			}
		},
		LOCAL_TIME(LocalTime.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				values.put(key, DateUtility.getInternalTime((LocalTime) value));
			}

			@Override
			public void bindValue(SQLiteStatement sqlp, int columnIndex,
					Object value) {
				sqlp.bindString(columnIndex, DateUtility
						.getInternalTime((LocalTime) value));
			}
		},
		LONG(Long.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				values.put(key, (Long) value);
			}
		},
		SHORT(Short.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				values.put(key, (Short) value);
			}
		},
		STRING(String.class) {
			@Override
			public void putValue(String key, Object value, ContentValues values) {
				values.put(key, (String) value);
			}
		};

		/**
		 * Compares exact classes, so a subclass or any unlisted type throws
		 * IllegalArgumentException; value must not be null, which putValue(Object) checks before
		 * calling.
		 */
		public static ContentType get(Object value) {
			for (ContentType ct : ContentType.values()) {
				if (ct.clazz.equals(value.getClass())) {
					return ct;
				}
			}

			throw new IllegalArgumentException(value.getClass().getSimpleName()
					+ "not supported");
		}

		Class<?> clazz;

		private ContentType(Class<?> clazz) {
			this.clazz = clazz;
		}

		/**
		 * Passes the value to DatabaseUtils unchanged; constants stored as strings override this
		 * to bind that string instead.
		 */
		public void bindValue(SQLiteStatement sqlp, int columnIndex,
				Object value) {
			DatabaseUtils.bindObjectToProgram(sqlp, columnIndex, value);
		}

		public abstract void putValue(String key, Object value,
				ContentValues values);

	}

	/**
	 * With mandatory set, Validate.notBlank throws on a null or blank value; otherwise a null or
	 * empty string yields null.
	 */
	public static BigDecimal getBigDecimal(final String key,
			final ContentValues values, final boolean mandatory) {
		final String decimal = values.getAsString(key);
		if (mandatory) {
			Validate.notBlank(decimal);
		}
		BigDecimal retVal = null;
		if (StringUtils.isNotEmpty(decimal)) {
			retVal = new BigDecimal(decimal);
		}
		return retVal;
	}

	public static BigInteger getBigInteger(final String key,
			final ContentValues values, final boolean mandatory) {
		final String integer = values.getAsString(key);
		if (mandatory) {
			Validate.notBlank(integer);
		}
		BigInteger retVal = null;
		if (StringUtils.isNotEmpty(integer)) {
			retVal = new BigInteger(integer);
		}
		return retVal;
	}

	/**
	 * Same pattern as getBigDecimal; text that is not a valid long makes createLong throw
	 * NumberFormatException.
	 */
	public static Long getLong(final String key, final ContentValues values,
			final boolean mandatory) {
		final String longavlue = values.getAsString(key);
		if (mandatory) {
			Validate.notBlank(longavlue);
		}
		Long retVal = null;
		if (StringUtils.isNotEmpty(longavlue)) {
			retVal = NumberUtils.createLong(longavlue);
		}
		return retVal;
	}

	/**
	 * Never returns null. A digits-only string goes through an integer, so "0" gives FALSE and "1"
	 * or "2" give TRUE. Null or blank gives FALSE. Other text is parsed by BooleanUtils, so "yes"
	 * gives TRUE and "no" gives FALSE. Text it does not recognise, such as "abc", falls back to
	 * TRUE.
	 */
	public static Boolean getBoolean(final String key,
			final ContentValues values) {
		Boolean retVal;
		final String boolval = values.getAsString(key);

		if (NumberUtils.isDigits(boolval)) {
			retVal = BooleanUtils.toBooleanObject(NumberUtils
					.createInteger(boolval));
		} else {
			retVal = ObjectUtils.defaultIfNull(BooleanUtils.toBooleanObject(
					StringUtils.defaultIfBlank(boolval, Boolean.FALSE
							.toString())), Boolean.TRUE);
		}

		return retVal;
	}

	/**
	 * Reads the array directly with no string step; with mandatory set, a missing value fails
	 * Validate.isTrue.
	 */
	public static byte[] getByteArray(final String key,
			final ContentValues values, final boolean mandatory) {
		byte[] byteArrayVal = values.getAsByteArray(key);
		if (mandatory) {
			Validate.isTrue(byteArrayVal != null);
		}
		return byteArrayVal;
	}

	/**
	 * Drops the time part of getDateTime, matching LOCAL_DATE, which stores dates at midnight.
	 */
	public static LocalDate getDate(final String key,
			final ContentValues values, final boolean mandatory) {
		LocalDateTime date = getDateTime(key, values, mandatory);
		return date != null ? date.toLocalDate() : null;
	}

	public static LocalDateTime getDateTime(final String key,
			final ContentValues values, final boolean mandatory) {
		final String dateString = values.getAsString(key);
		if (mandatory) {
			Validate.notBlank(dateString);
		}
		LocalDateTime datetime = null;
		if (StringUtils.isNotEmpty(dateString)) {
			datetime = DateUtility.parseDateTime(dateString);
		}
		return datetime;
	}

	/**
	 * defaultIfBlank turns blank text into null and createFloat returns null for null, so an
	 * absent optional value yields null instead of an exception; getInteger works the same way.
	 */
	public static Float getFloat(final String key,
			final ContentValues values, final boolean mandatory) {
		final String floatavlue = values.getAsString(key);
		if (mandatory) {
			Validate.notBlank(floatavlue);
		}
		return NumberUtils.createFloat(StringUtils.defaultIfBlank(floatavlue,
				null));
	}

	public static java.lang.Integer getInteger(final String key,
			final ContentValues values, final boolean mandatory) {
		final String intavlue = values.getAsString(key);
		if (mandatory) {
			Validate.notBlank(intavlue);
		}
		return NumberUtils.createInteger(StringUtils.defaultIfBlank(intavlue,
				null));
	}

	/**
	 * Whitespace-only strings also come back as null, so callers never get an empty string.
	 */
	public static String getString(final String key,
			final ContentValues values, final boolean mandatory) {
		final String stringavlue = values.getAsString(key);
		if (mandatory) {
			Validate.notBlank(stringavlue);
		}
		return StringUtils.defaultIfBlank(stringavlue, null);
	}

	public static LocalTime getTime(final String key,
			final ContentValues values, final boolean mandatory) {
		final String timestring = values.getAsString(key);
		if (mandatory) {
			Validate.notBlank(timestring);
		}
		LocalTime localTime = null;
		if (StringUtils.isNotEmpty(timestring)) {
			localTime = DateUtility.parseTime(timestring);
		}
		return localTime;
	}

	/**
	 * Chosen at compile time for byte[] arguments; it skips the ContentType lookup and stores an
	 * explicit null for a null array.
	 */
	public static void putValue(String key, byte[] value, ContentValues values) {
		if (value == null) {
			values.putNull(key);
		} else {
			values.put(key, value);
		}
	}

	/**
	 * A null becomes an explicit null entry, so the key stays present; other values are dispatched
	 * by exact class.
	 */
	public static void putValue(String key, Object value, ContentValues values) {
		if (value == null) {
			values.putNull(key);
		} else {
			ContentType.get(value).putValue(key, value, values);
		}
	}

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		setContentValues(cv);
		return cv;
	}

	/**
	 * Null entries are swapped for JSONObject.NULL, so each null column appears as an explicit
	 * JSON null.
	 */
	public JSONObject toJSON() {
		HashMap<String, Object> entries = new HashMap<String, Object>();
		ContentValues cs = getJSONValues();
		for (Map.Entry<String, Object> entry : cs.valueSet()) {
			entries.put(entry.getKey(), ObjectUtils.defaultIfNull(entry
					.getValue(), JSONObject.NULL));
		}
		return new JSONObject(entries);
	}

	/**
	 * Subclasses can override this to change what toJSON emits.
	 */
	public ContentValues getJSONValues() {
		return getContentValues();
	}

	@Override
	public String toString() {
		ContentValues cv = new ContentValues();
		setContentValues(cv);
		return new ToStringBuilder(this).append("Values", cv.toString())
				.toString();
	}

	@Override
	public abstract void setContentValues(ContentValues values);

	/**
	 * values may come from a cursor row or from JSON, where every entry is a string, which is why
	 * the static getters parse getAsString.
	 */
	@Override
	public abstract void setFrom(ContentValues values);

}
