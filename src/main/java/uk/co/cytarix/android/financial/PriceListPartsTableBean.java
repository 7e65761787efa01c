/*
 * Maps a price-list row that overrides the part price for one stock header in one stock state, and
 * turns a matching row into a PartPriceCalculatorSeed. getCalculatorSeed finds the row through
 * getInstance. It is the first source PriceListTableBean.getPartPrice tries, and a null seed from
 * here sends that method on to the price-category and list-wide defaults.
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

public class PriceListPartsTableBean extends AbstractPartPriceListComponentTableBean {

	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.PRICE_LIST_PARTS.tableName;
	public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_PART_COLUMNS,
			new String[] { "StockHeaderID", "StockState" });

	private Integer stockHeaderId;
	private Integer stockState;

	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);
		putValue("StockHeaderID", stockHeaderId, values);
		putValue("StockState", stockState, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		// ContentValues.getAsInteger returns null for a missing or non-integer value, so both ids
		// may be null after this.
		stockHeaderId = values.getAsInteger("StockHeaderID");
		stockState = values.getAsInteger("StockState");
	}

	public static PriceListPartsTableBean getInstance(Integer priceListID, Integer stockHeaderID, Integer stockState) {
		String query = ApplicationContext.getContext().getResources().getString(R.string.partsPriceWhere);
		PriceListPartsTableBean result = null;
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor c = null;
		try {
			// Arguments are passed in the order price list, stock header, stock state, which must
			// match the placeholders in the partsPriceWhere resource.
			c = db.getItems(TABLE, COLUMNS, query, LangUtils.getAsStringArray(priceListID, stockHeaderID, stockState),
					null, null, null, null);
			if (c.moveToFirst()) {
				result = getBean(PriceListPartsTableBean.class, c);
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	public static PartPriceCalculatorSeed getCalculatorSeed(Integer priceListId, StockLinesTableBean stockLine) {
		PartPriceCalculatorSeed result = null;
		// stockLine and its stock state must be non-null, as the state id is read directly.
		PriceListPartsTableBean bean = PriceListPartsTableBean.getInstance(priceListId, stockLine.getStockHeaderID(),
				stockLine.getStockState().getId());
		if (bean != null) {
			// The calc type, value and percentage are read back from the bean's content values by
			// column name, since this class keeps no fields for them.
			PartPriceCalcType calcType = PartPriceCalcType.fromId(bean.getContentValues().getAsInteger("PriceCalcTypeID"));
			result = new PartPriceCalculatorSeed(calcType, stockLine, bean.getBigDecimal("Value", bean.getContentValues(), false),
					bean.getBigDecimal("Percentage", bean.getContentValues(), false));
		}
		return result;
	}
}
