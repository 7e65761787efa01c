/*
 * Holds one INVENTORY_LINES row as a plain entity and builds it from synchronized data.
 * TableParser turns each ContentValues row of a DataTable into an InventoryLines through setFrom,
 * which reads values by the Java-style property names. InventoryLinesDao uses the ten-argument
 * constructor and the setters to read rows from SQLite, and the getters to write them.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.utils.data.DataTable;

public class InventoryLines implements SyncTable<InventoryLines> {
    
    public static class TableParser extends DataTableParser<InventoryLines>{        
        
        /**
         * Produces one entity per DataTable row, in the same order. An empty table gives an empty
         * list.
         */
        @Override
        public AbstractList<InventoryLines> getEntities(final DataTable table) {
            final List<ContentValues> data = table.getData(); 
            final AbstractList<InventoryLines> list = new ArrayList<InventoryLines>();

            for (final ContentValues row : data) {
                final InventoryLines line = new InventoryLines().setFrom(row);
                list.add(line);
            }
            return list;
        }
    }
    

    private static final long serialVersionUID = 1L;

    
    public InventoryLines() {
	}


	/**
	 * Argument order matches the column ordinals that InventoryLinesDao.readEntity passes, from
	 * StockHeaderID at 0 through SupplierName at 9.
	 */
	public InventoryLines(long StockHeaderID, int StockState, Float Price,
			Integer Qty, String Location, Float UnitCost, Integer LeadTime,
			Float UnitSupplierRRP, Float UnitSupplierPrice, String SupplierName) {

		this.StockHeaderID = StockHeaderID;
		this.StockState = StockState;
		this.Price = Price;
		this.Qty = Qty;
		this.Location = Location;
		this.UnitCost = UnitCost;
		this.LeadTime = LeadTime;
		this.UnitSupplierRRP = UnitSupplierRRP;
		this.UnitSupplierPrice = UnitSupplierPrice;
		this.SupplierName = SupplierName;
	}
    
    

	/**
	 * The two primitive fields map to the NOT NULL columns. Every boxed field may be null and is
	 * stored as SQL NULL.
	 */
	private long         StockHeaderID;
	private int	         StockState;
	private Float	     Price;
	private Integer      Qty;
	private String       Location;
	private Float        UnitCost;
	private Integer      LeadTime;
	private Float        UnitSupplierRRP;
	private Float       UnitSupplierPrice;
	private String       SupplierName;
	public long getStockHeaderID() {
		return StockHeaderID;
	}
	public void setStockHeaderID(long stockHeaderID) {
		StockHeaderID = stockHeaderID;
	}
	public int getStockState() {
		return StockState;
	}
	public void setStockState(int stockState) {
		StockState = stockState;
	}
	public Float getPrice() {
		return Price;
	}
	public void setPrice(Float price) {
		Price = price;
	}
	public Integer getQty() {
		return Qty;
	}
	public void setQty(Integer qty) {
		Qty = qty;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public Float getUnitCost() {
		return UnitCost;
	}
	public void setUnitCost(Float unitCost) {
		UnitCost = unitCost;
	}
	public Integer getLeadTime() {
		return LeadTime;
	}
	public void setLeadTime(Integer leadTime) {
		LeadTime = leadTime;
	}
	public Float getUnitSupplierRRP() {
		return UnitSupplierRRP;
	}
	public void setUnitSupplierRRP(Float unitSupplierRRP) {
		UnitSupplierRRP = unitSupplierRRP;
	}
	public Float getUnitSupplierPrice() {
		return UnitSupplierPrice;
	}
	public void setUnitSupplierPrice(Float unitSupplierPrice) {
		UnitSupplierPrice = unitSupplierPrice;
	}
	public String getSupplierName() {
		return SupplierName;
	}
	public void setSupplierName(String supplierName) {
		SupplierName = supplierName;
	}
	@Override
	public InventoryLines setFrom(ContentValues values) {

		// Keys are property names such as "StockHeaderID", not database column names.
		// StockHeaderID and StockState are unboxed into primitives, so if either key is absent or
		// cannot be converted, the null result throws NullPointerException. The other fields
		// simply become null.
		this.StockHeaderID = values.getAsLong("StockHeaderID");
		this.StockState = values.getAsInteger("StockState");
		this.Price = values.getAsFloat("Price");
		this.Qty = values.getAsInteger("Qty");
		this.Location = values.getAsString("Location");
		this.UnitCost = values.getAsFloat("UnitCost");
		this.LeadTime = values.getAsInteger("LeadTime");
		this.UnitSupplierRRP = values.getAsFloat("UnitSupplierRRP");
		this.UnitSupplierPrice = values.getAsFloat("UnitSupplierPrice");
		this.SupplierName = values.getAsString("SupplierName");
		return this;
	}


	
	
}
