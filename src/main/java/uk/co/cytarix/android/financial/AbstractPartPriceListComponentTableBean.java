/*
 * Adds a price calculation type to the shared price list row mapping. The type is written to and
 * read from the PriceCalcTypeID column as the enum's numeric id.
 */
package uk.co.cytarix.android.financial;

import android.content.ContentValues;

import java.math.BigDecimal;

import org.apache.commons.lang3.ArrayUtils;

public abstract class AbstractPartPriceListComponentTableBean extends AbstractPriceListComponentTableBean {

	private static final long serialVersionUID = 1L;

	private PartPriceCalcType calcType ;

	private Integer priceListId;
	private BigDecimal[] calcValues = new BigDecimal[2];

	/**
	 * Holds the parent's column list plus PriceCalcTypeID in a new array, leaving the parent's
	 * array as it was.
	 */
	static final public String[] ABSTRACT_PART_COLUMNS = ArrayUtils.add(ABSTRACT_COLUMNS, "PriceCalcTypeID");

	@Override
	public void setContentValues(ContentValues values){
		super.setContentValues(values) ;
		values.put("PriceCalcTypeID", calcType.getId()) ;
	}
	
	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values) ;
		// The column must hold a value from 1 up to the number of constants, because fromId
		// indexes values() at id minus one, so 3 gives STANDARD_LESS_VALUE.
		calcType = PartPriceCalcType.fromId(values.getAsInteger("PriceCalcTypeID")) ;
	}
	
	/**
	 * Get the price calculation type of this price list entry. 
	 * 
	 * @return
	 * 		Refer to {@link PartPriceCalcType} for details.
	 */
	PartPriceCalcType getPriceCalculationType()
	{
		return calcType ;
	}

	@Override
	public BigDecimal[] getValues() {
		return super.getValues();
	}
	

}
