package uk.co.cytarix.android.synchronization.database;

import android.content.ContentValues;

import java.util.AbstractList;
import java.util.ArrayList;

import uk.co.cytarix.android.utils.data.DataTable;

/**
 * One rate for a VAT code from an effective date. VATDao makes the code and date pair unique, so
 * one code can hold several rates over time.
 */
public class VAT implements SyncTable<VAT>{
	
	private static final long serialVersionUID = 1L;
	
	private String VATCode;
	/**
	 * The effective date is kept as the text received. No date parsing or validation happens here.
	 */
	private String EffectiveDate;
	private float VATRate;
	
	
	public VAT(){		
	}
	

	public VAT(String VATCode, String EffectiveDate, float VATRate){
		
		this.VATCode = VATCode;
		this.EffectiveDate = EffectiveDate;
		this.VATRate = VATRate;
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

	/**
	 * Represents the date in which a VAT Rate becomes active
	 * 
	 * @return Value of field EffectiveDate.
	 */
	public String getEffectiveDate() {
		return EffectiveDate;
	}

	public void setEffectiveDate(String EffectiveDate) {
		this.EffectiveDate = EffectiveDate;
	}

	/**
	 * VAT Percentage rate associated with a VATCode.
	 * 
	 * @return Value of field VATRate.
	 */
	public float getVATRate() {
		return VATRate;
	}

	public void setVATRate(float VATRate) {
		this.VATRate = VATRate;
	}
	
	@Override
	public VAT setFrom(ContentValues values) {
		VATCode = values.getAsString("VATCode");
		EffectiveDate = values.getAsString("EffectiveDate");
		// getAsFloat returns a Float that is unboxed into the primitive VATRate. A missing or null
		// "VATRate" throws NullPointerException.
		VATRate = values.getAsFloat("VATRate");
		return this;
	}

	public static class TableParser extends DataTableParser<VAT> {
		
		/**
		 * Builds one new entity per row, in row order. An empty table gives an empty list.
		 */
		public AbstractList<VAT> getEntities(DataTable data) {
			AbstractList<VAT> VATs = new ArrayList<VAT>();
			for (ContentValues values : data.getData()) {
				VAT tmp = new VAT();
				VATs.add(tmp.setFrom(values));
			}
			
			return VATs;
		}
	}

}
