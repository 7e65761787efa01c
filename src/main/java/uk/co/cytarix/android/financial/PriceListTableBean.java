/*
 * Holds a price list's default calculation type, fixed value and percentage for parts,
 * miscellaneous items and services, and answers price queries for each. Every price method first
 * looks for a more specific override row in the matching component table bean. It falls back to
 * these list-wide defaults when none exists. Parts try a per-stock-header row, then a stock price
 * category row, then the defaults; misc items try a per-misc-type row; services try a
 * per-equipment-classification row.
 */
package uk.co.cytarix.android.financial;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;

import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.SyncTableBean;
import uk.co.cytarix.android.tablebeans.jobs.JobEquipTableBean;
import uk.co.cytarix.android.tablebeans.jobs.MiscTableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.db.SettingsTableManager;

public class PriceListTableBean extends SyncTableBean {

	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.PRICE_LIST.tableName;
	public static final String[] COLUMNS = new String[] { "PriceListID", "PriceCalcTypeIDParts", "ValueParts",
			"PercentageParts", "PriceCalcTypeIDMisc", "ValueMisc", "PercentageMisc", "PriceCalcTypeIDService",
			"ValueService", "PercentageService", "Timestamp" };

	private Integer priceListId;
	private PartPriceCalcType calcTypeParts;
	private MiscPriceCalcType calcTypeMisc;
	private ServicePriceCalcType calcTypeService;
	private Long timestamp;

	private BigDecimal valueParts;
	private BigDecimal valueSvc;
	private BigDecimal percentMisc;
	private BigDecimal percentParts;
	private BigDecimal percentSvc;
	private BigDecimal valueMisc;

	@Override
	public void setContentValues(ContentValues values) {

		putValue("PriceListID", priceListId, values);
		// All three calc types must be set, normally by setFrom, since each id is read without a
		// null check.
		putValue("PriceCalcTypeIDParts", calcTypeParts.getId(), values);
		putValue("PriceCalcTypeIDMisc", calcTypeMisc.getId(), values);
		putValue("PriceCalcTypeIDService", calcTypeService.getId(), values);

		putValue("PercentageMisc", percentMisc, values);
		putValue("PercentageParts", percentParts, values);
		putValue("PercentageService", percentSvc, values);
		putValue("ValueParts", valueParts, values);
		putValue("ValueMisc", valueMisc, values);
		putValue("ValueService", valueSvc, values);

		putValue("Timestamp", timestamp, values);
	}

	@Override
	public void setFrom(ContentValues values) {

		priceListId = values.getAsInteger("PriceListID");
		timestamp = getTimestamp(values);

		calcTypeParts = PartPriceCalcType.fromId(getInteger("PriceCalcTypeIDParts", values, true));
		calcTypeMisc = MiscPriceCalcType.fromId(getInteger("PriceCalcTypeIDMisc", values, true));
		calcTypeService = ServicePriceCalcType.fromId(getInteger("PriceCalcTypeIDService", values, true));
		percentParts = getBigDecimal("PercentageParts", values, true);
		percentMisc = getBigDecimal("PercentageMisc", values, true);
		percentSvc = getBigDecimal("PercentageService", values, true);
		valueParts = getBigDecimal("ValueParts", values, true);
		valueMisc = getBigDecimal("ValueMisc", values, true);
		valueSvc = getBigDecimal("ValueService", values, true);
	}

	public Integer getId() {
		return priceListId;
	}

	public static PriceListTableBean getInstance(Integer priceListID) {
		String query = ApplicationContext.getContext().getResources().getString(R.string.priceWhere);
		PriceListTableBean result = null;
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor c = null;
		try {
			c = db.getItems(TABLE, COLUMNS, query, LangUtils.getAsStringArray(priceListID), null, null, null, null);
			// Returns null when no price list has this id; otherwise the first matching row
			// becomes the bean.
			if (c.moveToFirst()) {
				result = getBean(PriceListTableBean.class, c);
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	public Pair<BigDecimal, BigDecimal> getPartPrice(StockLinesTableBean line) {
		// Fallback order is the per-stock-header row first, then the stock price category row when
		// the header has a category, then this list's own part defaults, so seed is never null by
		// the final call.
		PartPriceCalculatorSeed seed = PriceListPartsTableBean.getCalculatorSeed(priceListId, line);
		if (seed == null) {
			Integer catId = line.getStockHeader().getStockPriceCatId();
			if (catId != null) {
				seed = PriceListPriceCatTableBean.getCalculatorSeed(priceListId, catId, line);
			}
		}
		if (seed == null) {
			seed = this.getPartCalculatorSeed(line);
		}
		return seed.getPrice(SettingsTableManager.use4DigitPartPricing());
	}

	public BigDecimal getMiscPrice(MiscTableBean misc) {
		PriceListMiscTableBean miscPriceList = PriceListMiscTableBean.getInstance(priceListId, misc
				.getMiscType().getMiscTypeID());
		final MiscPriceCalcType calcType;
		final BigDecimal[] adjusterValues;
		if (miscPriceList != null) {
			calcType = miscPriceList.getCalcType();
			adjusterValues = miscPriceList.getValues();
		} else {
			calcType = calcTypeMisc;
			// Without an override row, the list defaults are passed as percent then value.
			adjusterValues = new BigDecimal[] { percentMisc, valueMisc };
		}
		// The misc type's list price, the item's cost and the adjusters go to the chosen calc
		// type, which decides how they combine.
		return calcType.getPrice(misc.getMiscType().getPrice(),misc.getCost(),adjusterValues);
	}

	private PartPriceCalculatorSeed getPartCalculatorSeed(StockLinesTableBean stockLine) {
		return new PartPriceCalculatorSeed(calcTypeParts, stockLine, valueParts, percentParts);
	}

	public BigDecimal getSvcPrice(JobEquipTableBean jobEquip) {
		SvcTypeTableBean svcType = jobEquip.getServiceType();
		if (svcType != null) {
			BigDecimal result = PriceListServiceTableBean.getSvcPrice(this, jobEquip.getEquipment(), svcType);
			// A null result means no classification row matched, so the equipment's own service
			// price is adjusted by this list's service defaults. For example,
			// STANDARD_LESS_PERCENT with percentSvc 0.1 and a base of 200 gives 200 - 200 × 0.1 =
			// 180. STANDARD_LESS_VALUE with valueSvc 30 on the same base gives 170.
			if (result == null) {
				result = jobEquip.getEquipment().getSvcPrice(svcType);
				return calcTypeService.getPrice(percentSvc, valueSvc, result);
			} else {
				return result;
			}
		}
		// With no service type on the job equipment there is nothing to price, so null is
		// returned.
		return null;
	}

}
