/*
 * Stores a service-part row for one piece of equipment: it adds EquipID to the shared service-type
 * part columns and keeps it in the inherited contextId field. The ContentValues, positional insert
 * binding and by-name binding paths each map EquipID to contextId. Beans built by
 * getEquipSvcPartsBean have their stock line resolved at once; beans filled in another way, such
 * as through setFrom, get it only when createStockObj is called.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

/**
 * Bean for EQUIP_SVC_PARTS table data.
 */
public class EquipSvcPartsTableBean extends AbstractSvcTypePartTableBean<EquipSvcPartsTableBean> {

	private static final long serialVersionUID = 1L;
	
    /**
     * Read from string resources when the class is loaded, so the application context must already
     * exist by then.
     */
    public static final String PK_WHERE = ApplicationContext.getContext().getString(R.string.wherePkEquipSvcParts);
	
    public static final String TABLE = DBTable.EQUIP_SVC_PARTS.tableName;
	
    /**
     * The inherited columns with EquipID added at the end.
     */
    public static final String [] COLUMNS = ArrayUtils.addAll( ABSTRACT_COLUMNS, new String[] {"EquipID"});

	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);
		putValue( "EquipID", contextId, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		contextId = getInteger( "EquipID", values, true);
	}
	
	 @Override
    public void bindValuesForInsert(SQLiteStatement sql) {
        super.bindValuesForInsert(sql);
        // EquipID is bound at parameter 4, and this index has to match the column order of the
        // insert statement.
        bindValue(sql, 4, contextId);
    }

    @Override
    public void bindValue(SQLiteStatement sql, String column, int index) {
        // By-name binding handles EquipID here and passes every other column to the superclass.
        if ( "EquipID".equals( column)) {
            bindValue(sql, index, contextId);
        } else {
            super.bindValue(sql, column, index);
        }
    }
	
    public Integer getEquipId() {
    	return contextId;
    }
    

	public static List<EquipSvcPartsTableBean> getSvcParts(final Integer equipID, final Integer svcTypeID) {
		// The where clause comes from string resources and takes the equipment id and service type
		// id, in that order.
		return getBeans(EquipSvcPartsTableBean.class, COLUMNS, ApplicationContext.getContext().getString(R.string.equipSvcTypeLookup), LangUtils.getAsStringArray(equipID, svcTypeID), null, null, null, null);
	}
	
    /**
     * Called via reflection to populate data within bean.
     * @param beanClazz
     *            - the bean class to create
     * @param cursor
     *            - the cursor containing data
     * @return a new instance of the bean populated will all data for the current row in the cursor
     */
    public static EquipSvcPartsTableBean getEquipSvcPartsBean(Class<EquipSvcPartsTableBean> beanClazz, Cursor cursor) {
    	EquipSvcPartsTableBean result = TableBean.getBean(beanClazz, cursor);
    	// The stock line is looked up from the header id in the NEW stock state.
    	result.stock = StockLinesTableBean.getInstance( result.stockHeaderId, StockLinesTableBean.StockState.NEW);
		return result;
    }
	
    /**
     * instantiates the StockLine object from the StockHeaderId 
     */
    void createStockObj() {
		stock = StockLinesTableBean.getInstance( stockHeaderId, StockLinesTableBean.StockState.NEW);
    }

}
