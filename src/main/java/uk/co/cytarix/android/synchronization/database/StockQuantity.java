/*
 * Holds one quantity figure identified by stock header, stock state and store, as a plain entity
 * filled by its constructor, setters, or setFrom from a ContentValues row. Only Qty is boxed and
 * so may be null. TableParser makes one instance per DataTable row through setFrom.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class StockQuantity implements SyncTable<StockQuantity> {
	private static final long serialVersionUID = 1L;

	private long StockHeaderID;
	private int StockState;
	private long StoreID;
	private Integer Qty;
	
	public StockQuantity(){
		
	}
	public StockQuantity(long StockHeaderID,  int StockState,  long StoreID,  Integer Qty){
		this.StockHeaderID = StockHeaderID;
		this.StockState = StockState;
		this.StoreID = StoreID;
		this.Qty = Qty;
	}
	public long getStockHeaderID() {
		return StockHeaderID;
	}
	public void setStockHeaderID(long StockHeaderID) {
		this.StockHeaderID = StockHeaderID;
	}
	public int getStockState() {
		return StockState;
	}
	public void setStockState(int StockState) {
		this.StockState = StockState;
	}
	public long getStoreID() {
		return StoreID;
	}
	public void setStoreID(long StoreID) {
		this.StoreID = StoreID;
	}
	public Integer getQty() {
		return Qty;
	}
	public void setQty(Integer Qty) {
		this.Qty = Qty;
	}
	/**
	 * StoreID, StockHeaderID and StockState are unboxed into primitives, so each key must be
	 * present with a convertible value or a NullPointerException is thrown. The fields are read in
	 * a different order from their declaration, which has no effect on the result.
	 */
	@Override
	public StockQuantity setFrom(ContentValues values) {
		StoreID = values.getAsLong("StoreID");
		StockHeaderID = values.getAsLong("StockHeaderID");
		StockState = values.getAsInteger("StockState");
		Qty = values.getAsInteger("Qty");
		return this;
	
	}
	
    public static class TableParser extends DataTableParser<StockQuantity> {
        @Override
        public AbstractList<StockQuantity> getEntities(DataTable table) {
            AbstractList<StockQuantity> entities = new ArrayList<StockQuantity>();

            for (ContentValues values : table.getData()) {
                entities.add(new StockQuantity().setFrom(values));
            }
            return entities;
        }
    }
}
