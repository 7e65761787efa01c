/*
 * Maps a price-list row that sets part pricing for a whole stock price category, keyed by price
 * list and category id. getCalculatorSeed turns a matching row into a PartPriceCalculatorSeed.
 * PriceListTableBean.getPartPrice consults it only when no per-stock-header row exists and the
 * stock header has a category.
 */
package uk.co.cytarix.android.financial;

import android.content.ContentValues;
import android.database.Cursor;

import org.apache.commons.lang3.ArrayUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class PriceListPriceCatTableBean extends AbstractPartPriceListComponentTableBean {

    private static final long serialVersionUID = 1L;
    public static final String TABLE = DBTable.PRICE_LIST_PRICE_CAT.tableName;
    /**
     * ArrayUtils.add returns a new array with StockPriceCatID appended, leaving the shared
     * ABSTRACT_PART_COLUMNS array unchanged.
     */
    public static final String[] COLUMNS = ArrayUtils.add(ABSTRACT_PART_COLUMNS, "StockPriceCatID");
    
    private Integer stockPriceCatId;

    @Override
    	public void setContentValues(ContentValues values) {
    		super.setContentValues(values);
    		// ContentValues.put accepts a null Integer and stores a null value for the column.
    		values.put("StockPriceCatID", stockPriceCatId);
    	}
    	
    	@Override
    	public void setFrom(ContentValues values) {
    		super.setFrom(values);
    		stockPriceCatId = values.getAsInteger("StockPriceCatID");
    	}

    
    public static PriceListPriceCatTableBean getInstance(Integer priceListID, Integer stockPriceCatID) {
	String query = ApplicationContext.getContext().getResources().getString(R.string.catPriceWhere);
	PriceListPriceCatTableBean result = null;
	DBManager db = ApplicationContext.getContext().getDBManager();
	Cursor c = null;
	try {
	    c = db.getItems(TABLE, COLUMNS, query, LangUtils.getAsStringArray(priceListID, stockPriceCatID), null, null,
		    null, null);
	    // Only the first matching row is read; null means the category has no entry for this price
	    // list.
	    if (c.moveToFirst()) {
		result = getBean(PriceListPriceCatTableBean.class, c);
	    }
	} finally {
	    LangUtils.closeQuietly(c);
	}
	return result;
    }

    public static PartPriceCalculatorSeed getCalculatorSeed(Integer priceListID, Integer stockPriceCatID, StockLinesTableBean stockLine) {
    PartPriceCalculatorSeed result = null;
    // A null bean leaves the result null, letting the caller fall back to the price list's own
    // part defaults.
    PriceListPriceCatTableBean bean = getInstance(priceListID, stockPriceCatID);
    if (bean != null) {
    PartPriceCalcType calcType = PartPriceCalcType.fromId(bean.getContentValues().getAsInteger("PriceCalcTypeID"));
    result = new PartPriceCalculatorSeed(calcType, stockLine, bean.getBigDecimal("Value", bean.getContentValues(), false),bean.getBigDecimal("Percentage", bean.getContentValues(), false));
    }
    return result;
}

    
}
