package uk.co.cytarix.android.utilclasses;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class ConversionUtils {
	
	private static final float METRES_SEC_TO_MILES_HR=2.2369363f;
	private static final float MILES_HR_TO_METRES_SEC=0.44704f;
	private static final float METRES_TO_MILES=0.00062137f;

	/**
	 * Maps a bearing in -180..180 onto 0..360, e.g. -90 becomes 270; non-negative values pass
	 * through.
	 */
	public static float north180ToNorth360(float f){
		return f < 0 ? 360 - Math.abs(f) : f;
	}
	
	/**
	 * Inverse of north180ToNorth360: 270 becomes -90, and 180 itself stays 180.
	 */
	public static float north360ToNorth180(float f){
		return f > 180 ? f - 360 : f;
	}
	
	public static float metresPerSecondToMilesPerHour(float mps){
		return mps * METRES_SEC_TO_MILES_HR;
	}
	
	public static float milesPerHourToMetresPerSecond(float mph){
		return mph * MILES_HR_TO_METRES_SEC;
	}
	
	public static float metresToMiles(float metres){
		return metres * METRES_TO_MILES;
	}
	
	/**
	 * Prepends the currency symbol onto the provided money BigDecimal and optionally pads space
	 * to ensure that all the numbers line up in a vertical alignment. (If valueBefore is provided)
	 * @param value the value to convert
	 * @param valueBefore the minimum width of the formatted value
	 */
	public static String toMoneyWithSymbol(BigDecimal value, Integer valueBefore) {
		String symbol=SettingsTableManager.getBaseCurrencySymbol();
		return symbol + " " + toMoney(value,valueBefore);
	}
	
	public static String stripMoneySymbol(String value) {
		// Removes the symbol only at the start, then strips the space and padding added by
		// toMoneyWithSymbol.
		return StringUtils.strip(StringUtils.removeStart(value,SettingsTableManager.getBaseCurrencySymbol()));
	}
	
	public static String toMoney(BigDecimal value, Integer valueBefore) {
		String mask;
		// Two decimals with the given minimum width, e.g. valueBefore 8 formats 12.5 as "
		// 12.50". Output follows the default locale's decimal separator.
		if (valueBefore==null) mask="%3.2f";
		else mask="%" + valueBefore + ".2f";
		return String.format(mask,value);
	}
	
}
