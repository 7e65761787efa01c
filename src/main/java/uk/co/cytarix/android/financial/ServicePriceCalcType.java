/*
 * Defines the three ways a service price is derived from a percentage, a fixed value and a base
 * price, passed in that order as values[0], values[1] and values[2].
 */
package uk.co.cytarix.android.financial;

import java.math.BigDecimal;

public enum ServicePriceCalcType
{
	SPECIAL_PRICE(1) {
		@Override protected BigDecimal getPrice(final BigDecimal... values)
		{
			// The configured value is the price; a base price passed third is not used.
			return values[1];
		}
	},
	STANDARD_LESS_PERCENT(2) {
		@Override protected BigDecimal getPrice(final BigDecimal... values)
		{
			// With only two values, values[1] is taken as the base instead.
			BigDecimal value = values.length==2 ? values[1] : values[2];
			BigDecimal percent = values[0];
			// percent is a fraction: 0.15 on a base of 80 gives 80 - 12 = 68.
			return value.subtract(value.multiply(percent));
		}
	},
	STANDARD_LESS_VALUE(3) {
		@Override protected BigDecimal getPrice(final BigDecimal... values)
		{
			BigDecimal subtrahend = values[1];
			BigDecimal value = values[2];
			// Floored at zero: a base of 50 less 70 gives 0.
			return value.subtract(subtrahend).max(BigDecimal.ZERO);
		}
	};
	
	private int id;
	
	private ServicePriceCalcType(final int id)
	{
		this.id = id;
	}
	
	public int getId()
	{
		return this.id;
	}
	
	public static ServicePriceCalcType fromId(final int id)
	{
		// Ids map to declaration order, so fromId(2) is values()[1], STANDARD_LESS_PERCENT; ids
		// outside 1 to 3 throw ArrayIndexOutOfBoundsException.
		return values()[id-1];
	}
	
	
	protected abstract BigDecimal getPrice(final BigDecimal...values);
}
