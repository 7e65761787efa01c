/*
 * Maps one row of the position table to fields and back through ContentValues, and turns a stored
 * row into an android Location. setContentValues and setFrom use the same six column names as
 * COLUMNS, so a bean written by one can be rebuilt by the other. getLocation converts speed and
 * heading and parses the stored time text before filling the Location, while getPositionHistory
 * loads rows through the shared TableBean reader.
 */
package uk.co.cytarix.android.tablebeans.settings;

import android.content.ContentValues;
import android.location.Location;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.ConversionUtils;
import uk.co.cytarix.android.utilclasses.DateUtility;

public class PositionTableBean extends TableBean {

	private static final long serialVersionUID = 4661145620218972175L;
	public static final String TAG = PositionTableBean.class.getSimpleName();
	public static final String TABLE = DBTable.POSITION.getTableName();
	/**
	 * Selection for deleting by time: the ? is bound to a PositionTime value, so only rows whose
	 * stored time text equals it exactly are matched.
	 */
	public static final String DELETE_WHERE = StringUtils.join(new String[]{"PositionTime"," = ?"});
	/**
	 * Column list used by getPositionHistory; the names match the ContentValues keys used in
	 * setContentValues and setFrom.
	 */
	public static final String[] COLUMNS = {"PositionTime", "Longitude",
			"Latitude", "Speed", "Heading", "Precision"};

	/**
	 * Time is kept as text and is only parsed in getLocation; a null time makes getLocation return
	 * null.
	 */
	private String positionTime;
	private Float longitude;
	private Float latitude;
	private Double speed;
	private Double heading;
	private Integer precision;

	@Override
	public void setContentValues(ContentValues values) {
		values.put("PositionTime", positionTime);
		values.put("Longitude", longitude);
		values.put("Latitude", latitude);
		values.put("Speed", speed);
		values.put("Heading", heading);
		values.put("Precision", precision);
	}

	@Override
	public void setFrom(ContentValues values) {
		// The getAs methods give null when a key is absent or its value cannot be converted, so
		// missing columns leave the matching fields null.
		setPositionTime(values.getAsString("PositionTime"));
		setLongitude(values.getAsFloat("Longitude"));
		setLatitude(values.getAsFloat("Latitude"));
		setSpeed(values.getAsDouble("Speed"));
		setHeading(values.getAsDouble("Heading"));
		setPrecision(values.getAsInteger("Precision"));
	}

	/**
	 * @return the positionTime
	 */
	public String getPositionTime() {
		return positionTime;
	}

	/**
	 * @param positionTime
	 *            the positionTime to set
	 */
	public void setPositionTime(String positionTime) {
		this.positionTime = positionTime;
	}

	/**
	 * @return the longitude
	 */
	public Float getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the latitude
	 */
	public Float getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the speed
	 */
	public Double getSpeed() {
		return speed;
	}

	/**
	 * @param speed
	 *            the speed to set
	 */
	public void setSpeed(Double speed) {
		this.speed = speed;
	}

	/**
	 * @return the heading
	 */
	public Double getHeading() {
		return heading;
	}

	/**
	 * @param heading
	 *            the heading to set
	 */
	public void setHeading(Double heading) {
		this.heading = heading;
	}

	/**
	 * @return the precision
	 */
	public Integer getPrecision() {
		return precision;
	}

	/**
	 * @param precision
	 *            the precision to set
	 */
	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	/**
	 * Returns null when positionTime is null; otherwise latitude, longitude, precision, speed and
	 * heading are all unboxed, so each must be non-null as well.
	 */
	public Location getLocation() {
		Location result = null;
		if (positionTime != null) {
			// The provider name is a fixed string and does not reflect where the fix came from.
			result = new Location("Miderel");
			result.setLatitude(latitude);
			result.setLongitude(longitude);
			result.setAccuracy(precision);
			// Speed goes through milesPerHourToMetresPerSecond before setSpeed, which takes metres
			// per second; heading goes through north360ToNorth180 before becoming the bearing.
			result.setSpeed(ConversionUtils.milesPerHourToMetresPerSecond(
					speed.floatValue()));
			result.setBearing(ConversionUtils.north360ToNorth180(
					heading.floatValue()));
			// Joda's toDate reads the LocalDateTime in the device's default time zone, so the
			// epoch milliseconds set here depend on that zone.
			LocalDateTime date = DateUtility.parseDateTime(positionTime);
			result.setTime(date.toDate().getTime());
		}
		return result;
	}

	/**
	 * Reads every position row with all COLUMNS, since no selection is passed; the only other
	 * argument given is the PositionTime column name.
	 */
	public static List<PositionTableBean> getPositionHistory() {
		return TableBean.getBeans(PositionTableBean.class, COLUMNS, null, null, null, null,
				"PositionTime", null);
	}
}
