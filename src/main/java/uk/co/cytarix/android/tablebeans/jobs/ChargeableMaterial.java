package uk.co.cytarix.android.tablebeans.jobs;

import java.math.BigDecimal;

/**
 * ChargeableMaterial is an interface defining the methods needed to
 * represent chargeable materials and part line items
 *
 */
public interface ChargeableMaterial extends Material{
	
	/**
	 * The flag is passed through unchanged to the pricing calculation.
	 */
	BigDecimal getTotalPrice(boolean sex);
	Integer getTaxCode();
	Boolean isSx();
	/**
	 * May be null when an item has no stock unit.
	 */
	Integer getStockUnitID();
	String getStockUnitSymbol();
}
