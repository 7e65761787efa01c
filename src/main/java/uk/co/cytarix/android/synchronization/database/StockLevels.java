/*
 * Carries one store's stock figures and position as a plain entity, filled from constructor
 * arguments, setters, or a ContentValues row through setFrom. Apart from StoreID, every field is a
 * boxed type, so an absent value stays null instead of defaulting to zero. This matches the
 * nullable columns that StockLevelsDao creates. TableParser converts each DataTable row into a new
 * instance by way of setFrom.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class StockLevels implements SyncTable<StockLevels> {
	private static final long serialVersionUID = 1L;
	
	/**
	 * A primitive long, so it always holds a value; the DAO stores it in a NOT NULL column.
	 */
	private long StoreID;
	private String Store;
	private Integer StockState;
	private Integer Qty;
	private Integer Allocated;
	private Integer QtyPO;
	/**
	 * Stored as REAL by the DAO, and kept as Float so a missing coordinate remains null.
	 */
	private Float Latitude;
	private Float Longitude;

	public StockLevels(){
		
	}
	public StockLevels(long StoreID,  String Store,  Integer StockState,  Integer Qty,  Integer Allocated,  Integer QtyPO,  Float Latitude,  Float Longitude){
		this.StoreID = StoreID;
		this.Store = Store;
		this.StockState = StockState;
		this.Qty = Qty;
		this.Allocated = Allocated;
		this.QtyPO = QtyPO;
		this.Latitude = Latitude;
		this.Longitude = Longitude;
	}
	public long getStoreID() {
		return StoreID;
	}
	public void setStoreID(long StoreID) {
		this.StoreID = StoreID;
	}
	public String getStore() {
		return Store;
	}
	public void setStore(String Store) {
		this.Store = Store;
	}
	public Integer getStockState() {
		return StockState;
	}
	public void setStockState(Integer StockState) {
		this.StockState = StockState;
	}
	public Integer getQty() {
		return Qty;
	}
	public void setQty(Integer Qty) {
		this.Qty = Qty;
	}
	public Integer getAllocated() {
		return Allocated;
	}
	public void setAllocated(Integer Allocated) {
		this.Allocated = Allocated;
	}
	public Integer getQtyPO() {
		return QtyPO;
	}
	public void setQtyPO(Integer QtyPO) {
		this.QtyPO = QtyPO;
	}
	public Float getLatitude() {
		return Latitude;
	}
	public void setLatitude(Float Latitude) {
		this.Latitude = Latitude;
	}
	public Float getLongitude() {
		return Longitude;
	}
	public void setLongitude(Float Longitude) {
		this.Longitude = Longitude;
	}
	/**
	 * Only StoreID is unboxed into a primitive, so its key must be present. Every other getAs call
	 * may yield null, which is kept as is. Store may come back null here, but the DAO needs it
	 * non-null to bind it.
	 */
	@Override
	public StockLevels setFrom(ContentValues values) {
		StoreID = values.getAsLong("StoreID");
		Store = values.getAsString("Store");
		StockState = values.getAsInteger("StockState");
		Qty = values.getAsInteger("Qty");
		Allocated = values.getAsInteger("Allocated");
		QtyPO = values.getAsInteger("QtyPO");
		Latitude = values.getAsFloat("Latitude");
		Longitude = values.getAsFloat("Longitude");
		return this;
	
	}
    public static class TableParser extends DataTableParser<StockLevels> {
        @Override
        public AbstractList<StockLevels> getEntities(DataTable table) {
            AbstractList<StockLevels> entities = new ArrayList<StockLevels>();

            // Builds one new entity per row, in row order; an empty table yields an empty list.
            for (ContentValues values : table.getData()) {
                entities.add(new StockLevels().setFrom(values));
            }
            return entities;
        }
    }
}
