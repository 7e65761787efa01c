package uk.co.cytarix.android.financial;

/**
 * A specification that fires events. The events fired are of a generified
 * type that implement {@link PriceEvent}.
 * 
 *
 *@param <E> The type of pricing event
 */
public interface PriceEventGenerator<E extends PriceEvent<?>> {

	/**
	 * Fires one pricing event, of the generator's declared event type.
	 */
	void notify(E e);
}
