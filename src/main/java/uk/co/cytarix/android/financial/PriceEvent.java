package uk.co.cytarix.android.financial;

/**
 * Pricing events are broadcast from an item to be priced and listened to by
 * an object capable of pricing.
 * 
 *
 * @param <C> 
 * 		The type of class motivating the price event
 */
public interface PriceEvent<C> {
	
	/**
	 * The object whose change raised the event. The calculator that handles the event prices it.
	 */
	C getContext() ;
	
}
