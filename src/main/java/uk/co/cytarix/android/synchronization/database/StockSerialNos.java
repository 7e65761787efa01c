/*
 * Represents one serial number tied to a stock header, stock state and store, as a plain entity
 * filled by its constructor, setters, or setFrom from a ContentValues row. Its TableParser can be
 * built with header, state and store values. These are written into each row before setFrom reads
 * it, so rows lacking those columns still produce complete entities.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class StockSerialNos  implements SyncTable<StockSerialNos> {
	private static final long serialVersionUID = 1L;
	
	private long StockHeaderID;
	private int StockState;
	private String SerialNo;
	/**
	 * Boxed, unlike StockHeaderID and StockState, so setFrom accepts a row with no StoreID.
	 */
	private Long StoreID;
	
	public StockSerialNos(){
		
	}
	public StockSerialNos(long StockHeaderID, int StockState, String SerialNo, Long StoreID){
		this.StockHeaderID = StockHeaderID;
		this.StockState = StockState;
		this.SerialNo = SerialNo;
		this.StoreID = StoreID;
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
	public String getSerialNo() {
		return SerialNo;
	}
	public void setSerialNo(String SerialNo) {
		this.SerialNo = SerialNo;
	}
	public Long getStoreID() {
		return StoreID;
	}
	public void setStoreID(Long StoreID) {
		this.StoreID = StoreID;
	}
	/**
	 * StockHeaderID and StockState are unboxed into primitives and must be present with
	 * convertible values. SerialNo and StoreID may be null.
	 */
	@Override
	public StockSerialNos setFrom(ContentValues values) {
		StockHeaderID = values.getAsLong("StockHeaderID");
		StockState = values.getAsInteger("StockState");
		SerialNo = values.getAsString("SerialNo");
		StoreID = values.getAsLong("StoreID");
		return this;
	
	}
	
    public static class TableParser extends DataTableParser<StockSerialNos> {
        /**
         * These hold override values applied to every row, and a null stockHeaderId switches the
         * override off.
         */
        private final Integer stockHeaderId;
        private final Integer stockState;
        private final Integer storeId;

        public TableParser(final Integer stockHeaderId, final Integer stockState, final Integer storeId){
            this.stockHeaderId = stockHeaderId;
            this.stockState = stockState;
            this.storeId = storeId;
        }

        @Override
        public AbstractList<StockSerialNos> getEntities(DataTable table) {
            AbstractList<StockSerialNos> entities = new ArrayList<StockSerialNos>();

            for (ContentValues values : table.getData()) {
            	// All three overrides depend on stockHeaderId alone. When it is null, the row's
            	// own values are used unchanged. When it is set, stockState and storeId are
            	// written as well, even if null, and replace whatever the row held, so stockState
            	// must then be non-null for setFrom's unboxing. For example, a parser built with
            	// (10, 1, 3) turns a row holding only SerialNo into an entity with header 10,
            	// state 1 and store 3.
            	if (stockHeaderId != null) { 
                    values.put("StockHeaderID", stockHeaderId);
                    values.put("StockState", stockState);
                    values.put("StoreID", storeId);
            	}
                entities.add(new StockSerialNos().setFrom(values));
            }
            return entities;
        }
    }
}
