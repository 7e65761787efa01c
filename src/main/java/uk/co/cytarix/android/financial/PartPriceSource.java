package uk.co.cytarix.android.financial;

/**
 * An enumerated type that defines the value that is to be part of the price manipulation.
 * 
 *
 */
public enum PartPriceSource {
	
	STANDARD_PRICE(1),
	COST_PRICE(2),
	RETAIL_PRICE(3),
	SUPPLIER_COST(4) ;

	private int id ;
	
	private PartPriceSource(int id) {
		this.id = id ;
	}
	public int getId(){ return id; }
	public static PartPriceSource fromId(int id) {
		// Ids start at 1 and follow declaration order. Reordering the constants changes which
		// source an id maps to.
		return PartPriceSource.values()[id-1] ;
	}
}
