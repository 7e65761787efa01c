package uk.co.cytarix.android.financial;

/**
 * The implementing class knows how to charge itself
 * given a price calculator.
 *
 * @param <C> 
 * 		The type of class motivating the price event
 */
public interface ChargeableContext<C> {
	
	/**
	 * Supplies the calculator that prices this object.
	 */
	PriceCalculator<C>  getPriceCalculator() ;
	
}
