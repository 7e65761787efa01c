package uk.co.cytarix.android.financial;

/**
 * A price calculator knows how to reprice items against it. The price calculator
 * participates in the event bus and when an event of a certain type comes along it
 * responds appropriately.
 * 
 *
 * @param <I> 
 * 		The type of item that the calculator does specialist repricing of
 * 
 *@see AbstractPriceEvent
 */
public interface PriceCalculator<I> {
	

}
