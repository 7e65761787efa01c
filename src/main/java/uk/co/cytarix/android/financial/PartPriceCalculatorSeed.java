package uk.co.cytarix.android.financial;

import java.math.BigDecimal;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;

/**
 * Holds the inputs for a part price calculation.
 * 
 *
 */
public class PartPriceCalculatorSeed {
	
	/**
	 * Public fields are read when getPrice is called, so changes made after construction affect
	 * the result.
	 */
	public PartPriceCalcType calcType ;
	public StockLinesTableBean stockLine ;
	public BigDecimal valueAdjuster ;
	public BigDecimal percentAdjuster ;
	
	/**
	 * Create the seed
	 * 
	 * @param type
	 * 		A {@link PartPriceCalcType}
	 * 
	 * @param stockLine
	 * 		The stock line that may be manipulated
	 * 
	 * @param valueAdjuster
	 * 		amount to adjust the price by 
	 * 
	 * @param percentAdjuster
	 * 		amount to adjust the price by by percent
	 */
	public PartPriceCalculatorSeed(PartPriceCalcType type, 
							StockLinesTableBean stockLine, 
							BigDecimal valueAdjuster, 
							BigDecimal percentAdjuster) {
		this.calcType = type ;
		this.stockLine =  stockLine ;
		this.valueAdjuster = valueAdjuster ;
		this.percentAdjuster = percentAdjuster ;
	}
	
	/**
	 * Returns a pair of 2 values, the first a percentage the second a price.
	 * 
	 * @return
	 * 		2 element pair as described above.
	 */
	public Pair<BigDecimal, BigDecimal> getPrice(boolean use4DigitPricing) {
		// The value adjuster goes left and the percent adjuster right, the order every
		// PartPriceCalcType reads them in.
		return calcType.getPrice(stockLine, Pair.of(valueAdjuster,  percentAdjuster), use4DigitPricing) ;
	}

}
