package uk.co.cytarix.android.financial;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;

/**
 * Each constant returns a pair of the percentage to apply and the price. Most return zero as the
 * percentage because the adjustment is already in the price.
 */
public enum PartPriceCalcType {
	
	SPECIAL_PRICE(1){
				  
		
		/**
		 * No adjusters in this function the price is the adjusted value, never below zero
		 * {@inheritDoc}
		 */
		@Override
		protected Pair<BigDecimal, BigDecimal> getPrice(
				StockLinesTableBean stockLine,
				Pair<BigDecimal, BigDecimal> adjuster, boolean use4DigitPricing) {
			
			
			// Uses only the left, monetary, adjuster as the price itself. A negative value gives
			// 0.
			BigDecimal calcPrice = adjuster.getLeft() ;
			return Pair.of(BigDecimal.ZERO, calcPrice.max(BigDecimal.ZERO)) ;
		}},
		
	
	STANDARD_LESS_PERCENT(2){

		/**
		 * Decrease the price by a percentage
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected Pair<BigDecimal, BigDecimal> getPrice(StockLinesTableBean stockLine,
				Pair<BigDecimal, BigDecimal> adjuster, boolean use4DigitPricing) {
			
			BigDecimal currentPrice = stockLine.getValueForPriceType(PartPriceSource.STANDARD_PRICE) ;
			BigDecimal percent = adjuster.getRight() ;
			
			// The percentage is returned alongside the unreduced standard price and is not applied
			// here. It is rounded to 4 or 2 places and floored at zero.
			return Pair.of(percent, currentPrice.setScale(use4DigitPricing ? 4 : 2, RoundingMode.HALF_EVEN).max(BigDecimal.ZERO)) ;
		}},
	STANDARD_LESS_VALUE(3){

		/**
		 * Decrease the price by a monetary value
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected Pair<BigDecimal, BigDecimal> getPrice(StockLinesTableBean stockLine,
				Pair<BigDecimal, BigDecimal> adjuster, boolean use4DigitPricing) {
			
			BigDecimal curPrice = stockLine.getValueForPriceType(PartPriceSource.STANDARD_PRICE) ;
			BigDecimal decreaseBy = adjuster.getLeft() ;
			// For example, 20.00 − 25.00 gives 0. The scale follows the operands, and no rounding
			// is applied.
			return Pair.of(BigDecimal.ZERO, curPrice.subtract(decreaseBy).max(BigDecimal.ZERO)) ;
		}},

		
	COST_PLUS_PERCENT(4){

		/**
		 * Increase the cost by a percentage
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected Pair<BigDecimal, BigDecimal> getPrice(StockLinesTableBean stockLine,
				Pair<BigDecimal, BigDecimal> adjuster, boolean use4DigitPricing) {
			
			BigDecimal currentCost =  stockLine.getValueForPriceType(PartPriceSource.COST_PRICE) ;
			BigDecimal percent = adjuster.getRight() ;
			
			// For example, a cost of 12.3456 × 1.1 = 13.58016, which gives 13.5802 at 4 places or
			// 13.58 at 2.
			return Pair.of(BigDecimal.ZERO, currentCost.multiply(BigDecimal.ONE.add(percent)).setScale(use4DigitPricing ? 4 : 2, RoundingMode.HALF_EVEN ).max(BigDecimal.ZERO));
		}},
		
		
	COST_PLUS_VALUE(5){
		@Override

		/**
		 * Increase the cost by a monetary value
		 * 
		 * {@inheritDoc}
		 */
		protected Pair<BigDecimal, BigDecimal> getPrice(StockLinesTableBean stockLine,
				Pair<BigDecimal, BigDecimal> adjuster, boolean use4DigitPricing) {
			
			BigDecimal currentCost =  stockLine.getValueForPriceType(PartPriceSource.COST_PRICE) ;
			BigDecimal increaseBy = adjuster.getLeft() ;
			// No rescaling: a 10.5 cost plus 2.25 gives 12.75 at whatever scale the operands
			// carry.
			return Pair.of(BigDecimal.ZERO,currentCost.add(increaseBy).max(BigDecimal.ZERO)) ;
		}},
		
		
	SUPPLIER_RRP_LESS_PERCENT(6){		

	
		/**
		 * Decrease the recommended retail price by a percentage
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected Pair<BigDecimal, BigDecimal> getPrice(StockLinesTableBean stockLine,
				Pair<BigDecimal, BigDecimal> adjuster, boolean use4DigitPricing) {
			
			BigDecimal currentPrice = stockLine.getValueForPriceType(PartPriceSource.RETAIL_PRICE) ;
			BigDecimal percent = adjuster.getRight() ;
			
			// As with the standard percentage, the percentage is passed back and the retail price
			// is returned unreduced.
			return Pair.of(percent, currentPrice.setScale(use4DigitPricing ? 4 : 2, RoundingMode.HALF_EVEN ).max(BigDecimal.ZERO)) ;
		}},
		
	SUPPLIER_RRP_LESS_VALUE(7){		

	
		/**
		 * Decrease the recommended retail price by a monetary value
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected Pair<BigDecimal, BigDecimal> getPrice(StockLinesTableBean stockLine,
				Pair<BigDecimal, BigDecimal> adjuster, boolean use4DigitPricing) {
			
			BigDecimal curPrice = stockLine.getValueForPriceType(PartPriceSource.RETAIL_PRICE) ;
			BigDecimal decreaseBy = adjuster.getLeft() ;
			// Floored at zero. A result below zero becomes BigDecimal.ZERO, whose scale is 0.
			return Pair.of(BigDecimal.ZERO, curPrice.subtract(decreaseBy).max(BigDecimal.ZERO)) ;
		}},
		
	SUPPLIER_COST_PLUS_PERCENT(8){		

	
		/**
		 * Increase the supplier cost by a percentage
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected Pair<BigDecimal, BigDecimal> getPrice(StockLinesTableBean stockLine,
				Pair<BigDecimal, BigDecimal> adjuster, boolean use4DigitPricing) {
			
			BigDecimal currentSupplierCost =  stockLine.getValueForPriceType(PartPriceSource.SUPPLIER_COST) ;
			BigDecimal percent = adjuster.getRight() ;
			
			// Same arithmetic as COST_PLUS_PERCENT, but based on the supplier cost.
			return Pair.of(BigDecimal.ZERO, currentSupplierCost.multiply(BigDecimal.ONE.add(percent)).setScale(use4DigitPricing ? 4 : 2, RoundingMode.HALF_EVEN ).max(BigDecimal.ZERO));
		}},	
	
	SUPPLIER_COST_PLUS_VALUE(9){		

	
		/**
		 * Increase the supplier cost by a monetary value
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected Pair<BigDecimal, BigDecimal> getPrice(StockLinesTableBean stockLine,
				Pair<BigDecimal, BigDecimal> adjuster, boolean use4DigitPricing) {
			
			BigDecimal curPrice = stockLine.getValueForPriceType(PartPriceSource.SUPPLIER_COST) ;
			BigDecimal increaseBy = adjuster.getLeft() ;
			return Pair.of(BigDecimal.ZERO, curPrice.add(increaseBy).max(BigDecimal.ZERO)) ;
		}},	
		
		;
	
	private int id ;

	private PartPriceCalcType(int id) {
		this.id = id ;
	}
	
	/**
	 * Each type of price calculation is given a different id.
	 * 
	 * @return
	 * The unique id of the current price calculation type
	 */
	public int getId() {
		return id ;
	}
	
	/**
	 * Convert the id passed in to the {@link PartPriceCalcType} object. 
	 * The implementation relies on the id being the same as the array index (zero based offset of -1)
	 * 
	 * @param id
	 * 	  The id of the price calculation type that we are instantiating
	 * 
	 * @return
	 *    The relevant enum
	 */
	public static PartPriceCalcType fromId(int id) {
		// Ids start at 1 and follow declaration order, so reordering constants changes the
		// mapping. Out-of-range ids throw ArrayIndexOutOfBoundsException.
		return PartPriceCalcType.values()[id-1] ;
	}

	/**
	 * Given a stock line, calculate the new price for the part. The precision to which this is calculated to 
	 * is dependent on the last argument. If calculated at 4 decimal places it is the responsibility of the 
	 * consumer to round it down as appropriate.
	 * 
	 * @param stockLine
	 * 	The record that is going to be manipulated
	 * 
	 * @param adjuster
	 *  The left item corresponds to the monetary adjuster <br>
	 *  The right item corresponds to the percentage adjuster <br>
	 *  
	 * @param use4DigitPricing
	 *  If set the price is calculated to 4 dp
	 * 
	 * @return
	 * 	A pair with the adjustment percentage and the price 
	 */
	protected Pair<BigDecimal, BigDecimal> getPrice(StockLinesTableBean stockLine,
			Pair<BigDecimal, BigDecimal> adjuster, boolean use4DigitPricing) {
		throw new UnsupportedOperationException("Calculation Type not yet supported") ;
		
	}
}
