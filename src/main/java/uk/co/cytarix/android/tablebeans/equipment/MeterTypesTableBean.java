/*
 * Holds one meter type row, an id and a name, and maps it to and from ContentValues. getId and
 * getName expose these values to the SimpleLookupTableBean base class. getInstance loads one row
 * by MeterTypeID, and getAll loads every row sorted by name.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.lookups.SimpleLookupTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class MeterTypesTableBean extends SimpleLookupTableBean{

	public static final String METER_TYPE = "MeterType";
	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.METER_TYPES.getTableName();
	/**
	 * Decoding "1" gives the Integer 1.
	 */
	public static final Integer DEFAULT_ID = Integer.decode("1");
	public static final String[] COLUMNS = { "MeterTypeID", METER_TYPE};
	
	private int meterTypeID;
	private String meterType;
	
	@Override
	public void setContentValues(ContentValues cv) {
		cv.put("MeterTypeID", meterTypeID);
		cv.put(METER_TYPE, meterType);
	}
	
	@Override
	public void setFrom(ContentValues cv) {
		// getAsInteger returns null when MeterTypeID is missing, and unboxing that into the int
		// field throws NullPointerException.
		this.meterTypeID = cv.getAsInteger("MeterTypeID");
		this.meterType = cv.getAsString(METER_TYPE);
	}
	
	@Override
	public Integer getId() {
		return Integer.valueOf(meterTypeID);
	}

	@Override
	public String getName() {
		return meterType;
	}

	public int getMeterTypeID() {
		return meterTypeID;
	}

	public void setMeterTypeID(int meterTypeID) {
		this.meterTypeID = meterTypeID;
	}

	public String getMeterType() {
		return meterType;
	}

	public void setMeterType(String meterType) {
		this.meterType = meterType;
	}

	/**
	 * Gets an instance of MeterTypesTableBean with the unique key set to the passed value.
	 * 
	 * @param id the unique ID of the required MeterTypesTableBean
	 * @return an instance of MeterTypesTableBean initialised from the database if meterTypeID exists 
	 * or a new, empty MeterTypesTableBean if it does not.
	 */
	public static MeterTypesTableBean getInstance(Integer id) {
		// If no row matches, this empty bean (id 0, null name) is returned instead of null.
		MeterTypesTableBean m = new MeterTypesTableBean();
		
		Cursor cursor = null;
		
		try {
			DBManager dbm = ApplicationContext.getContext().getDBManager();
			// A null id throws at intValue before any query; the cursor is closed in the finally
			// block either way.
			cursor = dbm.getItem( TABLE, "MeterTypeID", COLUMNS, id.intValue());
			
			if(cursor.moveToFirst()){
				m = getBean(MeterTypesTableBean.class, cursor);
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		
		return m;
	}
	
	public static List<MeterTypesTableBean> getAll() {
		// No filter, ordered by the MeterType column.
		return getBeans(MeterTypesTableBean.class, COLUMNS, null, null, null, null, METER_TYPE, null);
	}
}
