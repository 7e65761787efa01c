/*
 * Lookup bean for a stock unit that holds its ID, symbol and name and copies them straight to and
 * from ContentValues.
 */
package uk.co.cytarix.android.tablebeans.stock;

import android.content.ContentValues;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.lookups.LookupTableBean;

public class StockUnitsTableBean extends LookupTableBean<StockUnitsTableBean> {

	public static final String TABLE = DBTable.STOCK_UNITS.getTableName();
	public static final String[] COLUMNS = new String[] {"StockUnitID","StockUnitSymbol","StockUnitName"};

	/**
	 * Defaults of 0 and empty strings remain until setFrom replaces them.
	 */
	public StockUnitsTableBean() {
		stockUnitID=0;
		stockUnitSymbol="";
		stockUnitName="";
	}
	
	private Integer stockUnitID;
	private String stockUnitSymbol;
	private String stockUnitName;
	
	@Override
	public void setContentValues(ContentValues values) {
		values.put("StockUnitID",stockUnitID);
		values.put("StockUnitSymbol", stockUnitSymbol);
		values.put("StockUnitName",stockUnitName);
	}

	@Override
	public void setFrom(ContentValues values) {
		// getAsInteger and getAsString return null for a missing key, so a partial row leaves null
		// fields.
		stockUnitID=values.getAsInteger("StockUnitID");
		stockUnitSymbol=values.getAsString("StockUnitSymbol");
		stockUnitName=values.getAsString("StockUnitName");
	}

	public Integer getStockUnitID() {
		return stockUnitID;
	}

	
	
	public String getStockUnitSymbol() {
		return stockUnitSymbol;
	}


	public String getStockUnitName() {
		return stockUnitName;
	}

	

}
