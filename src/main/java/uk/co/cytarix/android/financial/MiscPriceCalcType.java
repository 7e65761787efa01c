package uk.co.cytarix.android.financial;

import java.math.BigDecimal;
import java.math.RoundingMode;

public enum MiscPriceCalcType {
	
	SPECIAL_PRICE(1){
				  
		
		/**
		 * No adjusters in this function the price is the adjusted value, never below zero
		 * {@inheritDoc}
		 */
		@Override
		protected BigDecimal getPrice(BigDecimal currentPrice,
				BigDecimal currentCost, BigDecimal[] args) {
			BigDecimal calcPrice = args[1] ;
			// Uses only the monetary value. For example, -5.00 gives 0.
			return calcPrice.max(BigDecimal.ZERO) ;
		}},
		
	
	STANDARD_LESS_PERCENT(2){

		/**
		 * Decrease the price by a percentage
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected BigDecimal getPrice(BigDecimal currentPrice,
				BigDecimal currentCost, BigDecimal[] args) {
			
			BigDecimal percent = args[0] ;
			
			// The percentage is a fraction, for example 100.00 × (1 − 0.15) = 85.0000, which
			// rounds to 85.00. Unlike the value types, this result is not floored at zero.
			BigDecimal calcPrice =  currentPrice.multiply(BigDecimal.ONE.subtract(percent)) ;
			return calcPrice.setScale(2, RoundingMode.HALF_EVEN );
		}},
	STANDARD_LESS_VALUE(3){

		/**
		 * Decrease the price by a monetary value
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected BigDecimal getPrice(BigDecimal currentPrice,
				BigDecimal currentCost, BigDecimal[] args) {
			BigDecimal value = args[1] ;
			return currentPrice.subtract(value).max(BigDecimal.ZERO) ;
		}},

		
	COST_PLUS_PERCENT(4){

		/**
		 * Increase the cost by a percentage
		 * 
		 * {@inheritDoc}
		 */
		@Override
		protected BigDecimal getPrice(BigDecimal currentPrice,
				BigDecimal currentCost, BigDecimal[] args) {
			BigDecimal percent = args[0] ;
			// For example, a cost of 40.00 × (1 + 0.25) = 50.0000, which rounds to 50.00.
			BigDecimal calcPrice =  currentCost.multiply(BigDecimal.ONE.add(percent)) ;
			return calcPrice.setScale(2, RoundingMode.HALF_EVEN );
		}},
		
		
	COST_PLUS_VALUE(5){
		@Override

		/**
		 * Increase the cost by a monetary value
		 * 
		 * {@inheritDoc}
		 */
		protected BigDecimal getPrice(BigDecimal currentPrice,
				BigDecimal currentCost, BigDecimal[] args) {
			BigDecimal value = args[1] ;
			return currentCost.add(value).max(BigDecimal.ZERO) ;
		}},
		
		
	/**
	 * Types 6 to 9 have no override, so getPrice throws UnsupportedOperationException for them.
	 */
	SUPPLIER_RRP_LESS_PERCENT(6),		
		
	SUPPLIER_RRP_LESS_VALUE(7),
		
	SUPPLIER_COST_PLUS_PERCENT(8),
		
	SUPPLIER_COST_PLUS_VALUE(9),	
		;
	
	;

	private int id ;
	
	private MiscPriceCalcType(int id) {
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
	 * Convert the id passed in to the {@link MiscPriceCalcType} object. 
	 * The implementation relies on the id being the same as the array index (zero based offset of -1)
	 * 
	 * @param id
	 * 	  The id of the price calculation type that we are instantiating
	 * 
	 * @return
	 *    The relevant enum
	 */
	public static MiscPriceCalcType fromId(int id) {
		// Ids start at 1 and follow declaration order. An id below 1 or above 9 throws
		// ArrayIndexOutOfBoundsException.
		return MiscPriceCalcType.values()[id-1] ;
	}

	/**
	 * Supported calculation types override this; the default throws because the type
	 * is not yet supported.
	 * 
	 * @param currentPrice
	 * 	The current price
	 * 
	 * @param currentCost
	 *  The current cost
	 * 
	 * @param args
	 * 	 Adjustment values, the first a percentage the second a monetary value
	 * 
	 * @return
	 * 	 The new price 
	 */
	protected BigDecimal getPrice(BigDecimal currentPrice, BigDecimal currentCost, BigDecimal[] args) {
		throw new UnsupportedOperationException("Calculation Type not yet supported") ;
		
	}
}
