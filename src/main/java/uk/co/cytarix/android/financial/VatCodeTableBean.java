/*
 * Holds dated VAT rates, one row per VAT code and effective date, and looks up the rate that
 * applies to a code on a given day. getEffectiveRate runs the query and returns the rate of the
 * first row. VATCalculator chains TaxCodeTableBean's code-pair lookup with that query to turn a
 * net amount into a VAT amount. setFrom and setContentValues map the three columns, and
 * onSyncComplete sets a zero rate when none arrived.
 */
package uk.co.cytarix.android.financial;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.tablebeans.SyncTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class VatCodeTableBean extends SyncTableBean  { 
	private static final long serialVersionUID = 1L;
	private static final String TAG = VatCodeTableBean.class.getSimpleName();

	public static final String TABLE = DBTable.VAT_CODES.getTableName();

	public static final String [] COLUMNS = { "VATCode","EffectiveDate","VATRate" };

	private String vatCode;
	private LocalDate effectiveDate;
	/**
	 * This field is the value getEffectiveRate hands back once the first matching row has been
	 * loaded into a bean.
	 */
	private BigDecimal vatRate = BigDecimal.ZERO;
	
	/**
	 * Rows come newest EffectiveDate first and only the first is read, so the latest matching
	 * entry wins. When nothing matches, this throws MiderelRuntimeException rather than returning
	 * zero. The cursor is closed either way.
	 */
	public static BigDecimal getEffectiveRate (final String vatCode, final LocalDate targetDate) {
		final Resources res = ApplicationContext.getContext().getResources();
		// targetDate is dereferenced here, so a null date fails before any query is run.
		Log.d(TAG, "Getting rate for code " + vatCode + " target date " + targetDate.toString());
		final String orderBy = "EffectiveDate Desc";
		Cursor cursor = null; 
		try {
		// The selection text comes from a string resource; the code and the date are passed as its
		// arguments in that order.
		final DBManager db = ApplicationContext.getContext().getDBManager();
		//  Get a cursor
		cursor = db.getItems(TABLE, COLUMNS,res.getString(R.string.vatWhereCodeDate),
				LangUtils.getAsStringArray(vatCode, targetDate), null, null, orderBy, null);
		if (!cursor.moveToFirst()) {
 					 throw new  MiderelRuntimeException("No VAT Code data found for Vat Code " + vatCode +
							" and date " + targetDate.toString());
		}

		// Only the rate is returned, taken from the bean built at the cursor's first position.
		final VatCodeTableBean bean = getBean(VatCodeTableBean.class, cursor);
 		return bean.vatRate;
		} finally {
   		if (cursor != null) cursor.close();			
		}
	}
	
	public static class  VATCalculator {
		
		/**
		 * Both tax codes are unboxed to int, so neither may be null. The rate is applied to the
		 * amount and rounded to pence: 12.50 at 0.20 gives 2.50, and 0.33 at 0.20 gives 0.066,
		 * returned as 0.07.
		 */
		public static BigDecimal getVAT (final BigDecimal amount, 
				final LocalDate taxDate,
				final Integer custTaxCode,
				final Integer prodTaxCode) {
			BigDecimal rate = TaxCodeTableBean.getVatRate(custTaxCode, prodTaxCode, taxDate);
			return amount.multiply(rate).setScale(2, RoundingMode.HALF_EVEN);
		}
	}
	
	@Override
	public void setContentValues(final ContentValues values) {
		putValue("VATCode", vatCode, values);
		putValue("EffectiveDate", effectiveDate, values);
		putValue("VATRate", vatRate, values);

	}

	@Override
	public void setFrom(final ContentValues values) {
		vatCode = getString("VATCode", values, true);
		effectiveDate = getDate("EffectiveDate", values, true);
		vatRate = getBigDecimal("VATRate", values, true);

	}
	
	/**
	 * Only vatRate is defaulted; vatCode and effectiveDate are left as setFrom set them.
	 */
	@Override
	public void onSyncComplete () throws MiderelSyncDataException {
		// provide default if vat rate not supplied 
	 	vatRate = ObjectUtils.defaultIfNull(vatRate, BigDecimal.ZERO);
	}

	/**
	 * @return the vatCode
	 */
	public String getVatCode() {
		return vatCode;
	}

	/**
	 * @param vatCode the vatCode to set
	 */
	public void setVatCode(final String vatCode) {
		this.vatCode = vatCode;
	}

	/**
	 * @return the effectiveDate
	 */
	public LocalDate getEffectiveDate() {
		return effectiveDate;
	}

	/**
	 * @param effectiveDate the effectiveDate to set
	 */
	public void setEffectiveDate(final LocalDate effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	/**
	 * @return the vatRate
	 */
	public BigDecimal getVatRate() {
		return vatRate;
	}

	/**
	 * @param vatRate the vatRate to set
	 */
	public void setVatRate(final BigDecimal vatRate) {
		this.vatRate = vatRate;
	}




}
