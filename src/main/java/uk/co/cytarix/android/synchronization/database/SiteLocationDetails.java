/*
 * Holds one customer-to-location pairing as a plain entity. It can be filled through its
 * constructors and setters, or from a ContentValues row via setFrom. The nested TableParser turns
 * each row of a DataTable into a new instance by calling setFrom, so the row keys must match the
 * field names exactly.
 */
package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

public class SiteLocationDetails implements SyncTable<SiteLocationDetails> {
	private static final long serialVersionUID = 1L;

	private long CustomerID;
	private long LocationID;
	private String Location;
	public SiteLocationDetails(){
		
	}
	public SiteLocationDetails(long CustomerID, long LocationID, String Location){
		this.CustomerID = CustomerID;
		this.LocationID = LocationID;
		this.Location = Location;
	}
	public long getCustomerID() {
		return CustomerID;
	}
	public void setCustomerID(long CustomerID) {
		this.CustomerID = CustomerID;
	}
	public long getLocationID() {
		return LocationID;
	}
	public void setLocationID(long LocationID) {
		this.LocationID = LocationID;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String Location) {
		this.Location = Location;
	}
	/**
	 * Both IDs are unboxed from getAsLong, so each key must be present with a convertible value or
	 * the assignment throws NullPointerException. Location may come back null. Returning this lets
	 * the parser create and fill an instance in one expression.
	 */
	@Override
	public SiteLocationDetails setFrom(ContentValues values) {
		CustomerID = values.getAsLong("CustomerID");
		LocationID = values.getAsLong("LocationID");
		Location = values.getAsString("Location");
		return this;
	
	}
    public static class TableParser extends DataTableParser<SiteLocationDetails> {
        @Override
        public AbstractList<SiteLocationDetails> getEntities(DataTable table) {
            AbstractList<SiteLocationDetails> entities = new ArrayList<SiteLocationDetails>();

            // Rows are converted in order, one new entity per row, so an empty table yields an
            // empty list.
            for (ContentValues values : table.getData()) {
                entities.add(new SiteLocationDetails().setFrom(values));
            }
            return entities;
        }
    }
}
