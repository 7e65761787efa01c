/*
 * Maps the shared price list component columns to and from ContentValues: the price list id plus a
 * two-slot adjuster array.
 */
package uk.co.cytarix.android.financial;

import android.content.ContentValues;

import java.math.BigDecimal;

import uk.co.cytarix.android.tablebeans.SyncTableBean;

/**
 * Defines the common behaviour for price list components (i.e. equipment, services, parts etc)
 *
 *
 */
public abstract class AbstractPriceListComponentTableBean extends SyncTableBean {


	static final public String[] ABSTRACT_COLUMNS = {"PriceListID","Value","Percentage"};
	private static final long serialVersionUID = 1L;
	private Integer priceListId;
	/**
	 * Slot 0 holds Percentage and slot 1 holds Value. getValues returns this same array, so
	 * changes a caller makes to it reach the row that is written.
	 */
	private BigDecimal[] calcValues = new BigDecimal[2];
	
	@Override
	public void setContentValues(ContentValues values){
		values.put ("PriceListID", priceListId) ;
		putValue("Percentage", calcValues[0], values);
		putValue("Value", calcValues[1], values);
	}

	@Override
	public void setFrom(ContentValues values) {
		priceListId = values.getAsInteger("PriceListID") ;
		calcValues[0] = getBigDecimal("Percentage", values, false) ;
		calcValues[1] = getBigDecimal("Value", values, false) ;
	}

	public BigDecimal[] getValues() {
		return calcValues;
	}

}
