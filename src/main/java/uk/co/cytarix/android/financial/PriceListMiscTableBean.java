/*
 * Maps one price-list row for a miscellaneous item type to and from ContentValues, adding a calc
 * type and misc type id to the shared price-list columns handled by the superclass. getInstance
 * finds the row for a given price list and misc type. PriceListTableBean.getMiscPrice uses that
 * row's calc type and adjuster values in place of the list-wide misc defaults.
 */
package uk.co.cytarix.android.financial;

import android.content.ContentValues;
import android.database.Cursor;

import org.apache.commons.lang3.ArrayUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class PriceListMiscTableBean extends AbstractPriceListComponentTableBean {

	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.PRICE_LIST_MISC.tableName;
	public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_COLUMNS,
			new String[] { "PriceCalcTypeID", "MiscTypeID" });

	private Integer miscTypeId;
	private MiscPriceCalcType calcType;

	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);
		// calcType must be set before this runs, normally by setFrom, because its id is read
		// without a null check and a null calcType throws NullPointerException.
		putValue("PriceCalcTypeID", calcType.getId(), values);
		putValue("MiscTypeID", miscTypeId, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		miscTypeId = getInteger("MiscTypeID", values, true);
		calcType = MiscPriceCalcType.fromId(getInteger("PriceCalcTypeID", values, true));
	}

	public MiscPriceCalcType getCalcType() {
		return calcType;
	}


	public static PriceListMiscTableBean getInstance(Integer priceListID, Integer miscTypeID) {
		String query = ApplicationContext.getContext().getResources().getString(R.string.miscPriceWhere);
		PriceListMiscTableBean result = null;
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor c = null;
		try {
			c = db.getItems(TABLE, COLUMNS, query, LangUtils.getAsStringArray(priceListID, miscTypeID), null, null, null,
					null);
			// Only the first matching row is used, and null is returned when none match, which
			// callers treat as having no override.
			if (c.moveToFirst()) {
				result = getBean(PriceListMiscTableBean.class, c);
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}


}
