package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * One row of store data from sync. The ContentValues keys used in setFrom must match the incoming
 * column names exactly.
 */
public class StoreDetails implements SyncTable<StoreDetails>{
	
	private static final long serialVersionUID = 1L;
	
	private Long StoreID;
	private String Store;
	private Integer SiteID;
	private short Van;
	private Float Longitude;
	private Float Latitude;
	private String Phone;
	
	
	public StoreDetails(){		
	}
	
	public StoreDetails(Long StoreID){
		this.StoreID = StoreID;
	}

	public StoreDetails(Long StoreID, String Store, Integer SiteID, short Van, Float Longitude, Float Latitude, String Phone){
		this.StoreID = StoreID;
		
		this.Store = Store;
		this.SiteID = SiteID;
		this.Van = Van;
		this.Longitude = Longitude;
		this.Latitude = Latitude;
		this.Phone = Phone;
	}

	/**
	 * Represents the unique identifier of a store
	 * 
	 * @return Value of field StoreID.
	 */
	public Long getStoreID() {
		return StoreID;
	}

	public void setStoreID(Long StoreID) {
		this.StoreID = StoreID;
	}

	/**
	 * Represents the store details such as Store Name and company name for store
	 * 
	 * @return Value of field Store.
	 */
	public String getStore() {
		return Store;
	}

	public void setStore(String Store) {
		this.Store = Store;
	}

	/**
	 * Represents the unique identifier of the site associated with a store
	 * 
	 * @return Value of field SiteID.
	 */
	public Integer getSiteID() {
		return SiteID;
	}

	public void setSiteID(Integer SiteID) {
		this.SiteID = SiteID;
	}

	/**
	 * Status of van order for a particular store.
	 * 
	 * @return Value of field Van.
	 */
	public short getVan() {
		return Van;
	}

	public void setVan(short Van) {
		this.Van = Van;
	}

	/**
	 * Represents the Longitude straight line distance of the store from the prime meridian (Greenwich, England)
	 * 
	 * @return Value of field Longitude.
	 */
	public Float getLongitude() {
		return Longitude;
	}

	public void setLongitude(Float Longitude) {
		this.Longitude = Longitude;
	}

	/**
	 * Represents the Latitude straight line distance of the store from the equator
	 * 
	 * @return Value of field Latitude.
	 */
	public Float getLatitude() {
		return Latitude;
	}

	public void setLatitude(Float Latitude) {
		this.Latitude = Latitude;
	}

	/**
	 * Field represents the contact number for a store
	 * 
	 * @return Value of field Phone.
	 */
	public String getPhone() {
		return Phone;
	}

	public void setPhone(String Phone) {
		this.Phone = Phone;
	}
	
	@Override
	public StoreDetails setFrom(ContentValues values) {
		// A missing key leaves the matching boxed field null. StoreDetailsDao will not bind a null
		// Store, so a row without "Store" cannot be inserted.
		StoreID = values.getAsLong("StoreID");
		SiteID = values.getAsInteger("SiteID");
		Store = values.getAsString("Store");
		// getAsShort returns a Short that is unboxed into the primitive Van. A missing or null
		// "Van" value therefore throws NullPointerException.
		Van = values.getAsShort("Van");
		Longitude = values.getAsFloat("Longitude");
		Latitude = values.getAsFloat("Latitude");
		Phone = values.getAsString("Phone");
		return this;
	}

	public static class TableParser extends DataTableParser<StoreDetails> {
		
		/**
		 * Builds one new entity per row, in row order. An empty table gives an empty list.
		 */
		public AbstractList<StoreDetails> getEntities(DataTable data) {
			AbstractList<StoreDetails> StoreDetailss = new ArrayList<StoreDetails>();
			for (ContentValues values : data.getData()) {
				StoreDetails tmp = new StoreDetails();
				StoreDetailss.add(tmp.setFrom(values));
			}
			
			return StoreDetailss;
		}
	}

}
