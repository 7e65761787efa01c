/*
 * Maps a pair of customer and product tax codes to a VAT code and, through VatCodeTableBean, to
 * the VAT rate in force on a date. getInstance reads the row keyed by both codes, and getVAtCode
 * and getVatRate build on it. setFrom and setContentValues copy the three columns to and from
 * ContentValues.
 */
package uk.co.cytarix.android.financial;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;

import org.joda.time.LocalDate;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.SyncTableBean;

public class TaxCodeTableBean extends SyncTableBean  { 
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE = DBTable.TAX_CODES.getTableName();
	public static final String [] COLUMNS = { "CustomerTaxCodeID","ProductTaxCodeID","VATCode" };

	public static final String PK_WHERE = "CustomerTaxCodeID = ? AND ProductTaxCodeID = ? ";
	/**
	 * Selects by product code and takes the customer code from the job's JobInfo row, so a caller
	 * can pass a product code and a job id instead of both tax codes.
	 */
	public static final String PROD_JOB_WHERE = "ProductTaxCodeID = ? AND CustomerTaxCodeID = ( SELECT CustomerTaxCodeID "
			+ "FROM JobInfo WHERE JobID = ? )";

	private int customerTaxCodeID;
	private int productTaxCodeID;
	private String vatCode;

	/**
	 * Returns null when no row matches. The cursor is closed in the finally block on both the null
	 * path and the found path.
	 */
	public static TaxCodeTableBean  getInstance(final int custTaxId, final int prodTaxId) {
		Cursor cursor = null;		
		try  {
		final DBManager db = ApplicationContext.getContext().getDBManager();
		//  Get a cursor
		final String [] whereValues = {String.valueOf(custTaxId), String.valueOf(prodTaxId)};
		cursor = db.getItems(TABLE,  COLUMNS, PK_WHERE, whereValues, null, null, null, null);
		if (!cursor.moveToFirst()) return null;
		return getBean (TaxCodeTableBean.class, cursor);
		} finally {
		if (cursor != null) cursor.close();
		}		
	}

	/**
	 * The pair must exist, because getInstance's null result is dereferenced here and gives a
	 * NullPointerException.
	 */
	public static String getVAtCode(final int custTaxId, final int prodTaxId) {
		return getInstance(custTaxId, prodTaxId).getVATCode();
	}	



	/**
	 * Gets the actual VAT rate for the combination of customer and product code.
	 * Gets the day VAT rate before and nearest the given date.
	 * @return VAT Rate
	 */
	public static BigDecimal getVatRate(final int custTaxId,
			final int prodTaxId, final LocalDate dateToUse) {
		// The same rule as getVAtCode applies to the code pair. If the VAT code has no rate data
		// for the date, getEffectiveRate throws MiderelRuntimeException.
		return getInstance( custTaxId, prodTaxId).getVATRate(dateToUse);
	}

	@Override
	public void setContentValues(final ContentValues values) {
		putValue("CustomerTaxCodeID", Integer.valueOf(customerTaxCodeID), values);
		putValue("ProductTaxCodeID", Integer.valueOf(productTaxCodeID), values);
		putValue("VATCode", vatCode, values);
	}

	@Override
	public void setFrom(final ContentValues values) {
		customerTaxCodeID = getInteger("CustomerTaxCodeID", values, true);
		productTaxCodeID = getInteger("ProductTaxCodeID", values, true);
		vatCode = getString("VATCode", values, true);

	}
	
	/**
	 * Delegates to the dated lookup on this row's VAT code, so tax code pairs that share a VAT
	 * code also share its rate history.
	 */
	public BigDecimal getVATRate (final LocalDate dateToUse) {
		return VatCodeTableBean.getEffectiveRate(vatCode, dateToUse);
	}

	/**
	 * @return the customerTaxCodeID
	 */
	public int getCustomerTaxCodeID() {
		return customerTaxCodeID;
	}

	/**
	 * @param customerTaxCodeID the customerTaxCodeID to set
	 */
	public void setCustomerTaxCodeID(final int customerTaxCodeID) {
		this.customerTaxCodeID = customerTaxCodeID;
	}

	/**
	 * @return the productTaxCodeID
	 */
	public int getProductTaxCodeID() {
		return productTaxCodeID;
	}

	/**
	 * @param productTaxCodeID the productTaxCodeID to set
	 */
	public void setProductTaxCodeID(final int productTaxCodeID) {
		this.productTaxCodeID = productTaxCodeID;
	}

	/**
	 * @return the vatCode
	 */
	public String getVATCode() {
		return vatCode;
	}

	/**
	 * @param vatCode the vatCode to set
	 */
	public void setVATCode(final String vatCode) {
		this.vatCode = vatCode;
	}
}
