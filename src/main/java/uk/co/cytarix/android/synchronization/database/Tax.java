package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * Maps a customer tax code and product tax code pair to a VAT code. TaxDao allows only one row per
 * pair.
 */
public class Tax implements SyncTable<Tax>{
	
	private static final long serialVersionUID = 1L;
	
	private long CustomerTaxCodeID;
	private long ProductTaxCodeID;
	private String VATCode;
	
	
	public Tax(){		
	}
	

	public Tax(long CustomerTaxCodeID, long ProductTaxCodeID, String VATCode){
		
		this.CustomerTaxCodeID = CustomerTaxCodeID;
		this.ProductTaxCodeID = ProductTaxCodeID;
		this.VATCode = VATCode;
	}

	/**
	 * Unique ID of tax code relating to a customer type
	 * 
	 * @return Value of field CustomerTaxCodeID.
	 */
	public long getCustomerTaxCodeID() {
		return CustomerTaxCodeID;
	}

	public void setCustomerTaxCodeID(long CustomerTaxCodeID) {
		this.CustomerTaxCodeID = CustomerTaxCodeID;
	}

	/**
	 * Unique ID of tax code relating to a product
	 * 
	 * @return Value of field ProductTaxCodeID.
	 */
	public long getProductTaxCodeID() {
		return ProductTaxCodeID;
	}

	public void setProductTaxCodeID(long ProductTaxCodeID) {
		this.ProductTaxCodeID = ProductTaxCodeID;
	}

	/**
	 * Provides the VAT Code associated with a tax identifier.
	 * 
	 * @return Value of field VATCode.
	 */
	public String getVATCode() {
		return VATCode;
	}

	public void setVATCode(String VATCode) {
		this.VATCode = VATCode;
	}
	
	@Override
	public Tax setFrom(ContentValues values) {
		// getAsLong returns a Long that is unboxed into a primitive field. A missing or null ID
		// throws NullPointerException.
		CustomerTaxCodeID = values.getAsLong("CustomerTaxCodeID");
		ProductTaxCodeID = values.getAsLong("ProductTaxCodeID");
		// VATCode may come back null here, but TaxDao binds it unconditionally and cannot store
		// it.
		VATCode = values.getAsString("VATCode");
		return this;
	}

	public static class TableParser extends DataTableParser<Tax> {
		
		/**
		 * Builds one new entity per row, in row order. An empty table gives an empty list.
		 */
		public AbstractList<Tax> getEntities(DataTable data) {
			AbstractList<Tax> Taxs = new ArrayList<Tax>();
			for (ContentValues values : data.getData()) {
				Tax tmp = new Tax();
				Taxs.add(tmp.setFrom(values));
			}
			
			return Taxs;
		}
	}

}
