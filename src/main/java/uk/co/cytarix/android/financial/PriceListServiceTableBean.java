/*
 * Maps price-list rows that set a service price for an equipment classification (category, type,
 * sub-type) and service type, and computes a service price from such a row. getSvcPrice queries
 * for the row matching a piece of equipment's make-model classification and service type. It then
 * applies that row's ServicePriceCalcType to the equipment's own service price. A null result
 * tells PriceListTableBean.getSvcPrice to use the list-wide service defaults instead.
 */
package uk.co.cytarix.android.financial;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;

import org.apache.commons.lang3.ArrayUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.equipment.EquipTableBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelClassification;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

/**
 * 
 * This class holds the price details for a particular service based on multiple
 * parameters.
 * 
 */
public class PriceListServiceTableBean extends AbstractPriceListComponentTableBean {

    private static final long serialVersionUID = 1L;
    public static final String TABLE = DBTable.PRICE_LIST_SERVICE.tableName;
    public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_COLUMNS,
            new String[] { "PriceCalcTypeID", "PriceListItemID", "EquipCatID", "EquipTypeID", "EquipSubTypeID",
                    "SvcTypeID" });

 
    private Integer itemId;
    private ServicePriceCalcType calcType;
    private Integer catId;
    private Integer typeId;
    private Integer subTypeId;
    private Integer svcTypeId;

    @Override
    public void setContentValues(ContentValues values) {
        super.setContentValues(values);
        putValue("PriceListItemID", itemId, values);
        // calcType must already be set, normally by setFrom, or reading its id throws
        // NullPointerException.
        putValue("PriceCalcTypeID", calcType.getId(), values);
        putValue("EquipCatID", catId, values);
        putValue("EquipTypeID", typeId, values);
        putValue("EquipSubTypeID", subTypeId, values);
        putValue("SvcTypeID", svcTypeId, values);

    }

    @Override
    public void setFrom(ContentValues values) {
        super.setFrom(values);
        itemId = getInteger("PriceListItemID", values, true);
        catId = getInteger("EquipCatID", values, true);
        typeId = getInteger("EquipTypeID", values, false);
        subTypeId = getInteger("EquipSubTypeID", values, false);
        svcTypeId = getInteger("SvcTypeID", values, false);

        // fromId takes an int, so a missing or unreadable PriceCalcTypeID comes back null from
        // getAsInteger and throws NullPointerException when unboxed.
        calcType = ServicePriceCalcType.fromId(values.getAsInteger("PriceCalcTypeID"));
    }

    ServicePriceCalcType getPriceCalculationType() {
        return calcType;
    }
    
    private BigDecimal getPrice(BigDecimal basePrice) {
    	// The base price is appended after the adjuster values from getValues. The calc types read
    	// the base at index 2, or at index 1 for STANDARD_LESS_PERCENT when only two values
    	// arrive.
    	return calcType.getPrice(ArrayUtils.add(getValues(), basePrice));
    }
    

    public static PriceListServiceTableBean getInstance(Integer priceListID, Integer itemID) {
        String query = ApplicationContext.getContext().getResources().getString(R.string.itemPriceWhere);
        PriceListServiceTableBean result = null;
        DBManager db = ApplicationContext.getContext().getDBManager();
        Cursor c = null;
        try {
            c = db.getItems(TABLE, COLUMNS, query, LangUtils.getAsStringArray(priceListID, itemID), null, null, null,
                    null);
            if (c.moveToFirst()) {
                result = getBean(PriceListServiceTableBean.class, c);
            }
        } finally {
            LangUtils.closeQuietly(c);
        }
        return result;
    }

	static BigDecimal getSvcPrice(PriceListTableBean priceList,EquipTableBean equipment, SvcTypeTableBean serviceType) {
		MakeModelClassification modelClass = equipment.getMakeModel().getClassification();
		String query = ApplicationContext.getContext().getResources().getString(R.string.findSvcTypePrices);
		// Arguments run price list id, category, type, sub-type, service type id, and must match
		// the placeholders in the findSvcTypePrices resource in that order.
		String[] args = LangUtils.getAsStringArray(priceList.getId(),modelClass.getCatId(),modelClass.getTypeId(),modelClass.getSubTypeId(),serviceType.getId());	
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor c = null;
		try {
			c = db.execSQLForResult(query, args);
			// Only the first row the query returns is used, so any preference among several
			// matching rows has to come from the query's own ordering.
			if (c.moveToFirst()) {
				PriceListServiceTableBean servicePrice = getBean(PriceListServiceTableBean.class, c);
				// Returning inside try still runs the finally block, so the cursor is closed
				// whether or not a row was found.
				return servicePrice.getPrice(equipment.getSvcPrice(serviceType));
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return null;
	}


}
