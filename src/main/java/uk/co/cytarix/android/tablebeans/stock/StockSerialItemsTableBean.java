/*
 * Extends the shared serial-number bean with a stock header ID and stock state, so each serial
 * number is tied to one stock line. Values travel through ContentValues for the table and through
 * a Parcel, each time after the parent's own fields. Queries build every bean through
 * getStockSerialItemsBean, which clears the selection and attaches the matching usage record.
 * inStock checks whether a serial number exists for a given stock line.
 */
package uk.co.cytarix.android.tablebeans.stock;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.jobs.SerialNosTableBean;
import uk.co.cytarix.android.tablebeans.jobs.UserSerialNumber;
import uk.co.cytarix.android.tablebeans.lookups.StoresTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean.StockState;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;

public class StockSerialItemsTableBean extends UserSerialNumber {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.STOCK_SERIAL_ITEMS.getTableName();

	/**
	 * Parent serial columns followed by the two keys that link a row to a stock line.
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(SERIAL_COLUMNS,new String[] {"StockHeaderID","StockState"});

	private Integer stockHeaderID;
    
	private StockState stockState;
    
	/**
	 * Usage record for this serial number, set only by getStockSerialItemsBean, so it is null on
	 * beans built any other way.
	 */
	private SerialNosTableBean usage;
	
	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.TableBean#setContentValues(android.content.ContentValues)
	 */
	@Override
	public void setContentValues(ContentValues values) {
		// Parent values go first; stockState must be non-null because its id is stored.
		super.setContentValues(values);
		putValue("StockHeaderID",stockHeaderID,values);
		putValue("StockState",Integer.valueOf(stockState.getId()),values);
	}

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.jobs.UserSerialNumber#setFrom(android.content.ContentValues)
	 */
	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		stockHeaderID = getInteger("StockHeaderID", values,true);
		// An unknown state id leaves stockState null.
		stockState = StockState.findState(getInteger("StockState",values,true));
	}

	/**
	 * Unboxes the stored Integer, so it throws if no header ID has been set or read.
	 */
	public int getStockHeaderID() {
		return stockHeaderID;
	}

	public void setStockHeaderID(int stockHeaderID) {
		this.stockHeaderID = stockHeaderID;
	}

	public StockState getStockState() {
		return stockState;
	}

	public void setStockState(StockState stockState) {
		this.stockState = stockState;
	}

	public SerialNosTableBean getUsage(){
		return usage;
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the state's id instead of the enum itself, so stockState must be non-null here and
		// in equals.
		return new HashCodeBuilder(31,29).appendSuper(super.hashCode()).append(stockHeaderID).append(stockState.getId()).toHashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj==null){
			return false;
		}
		if (obj==this){
			return true;
		}
		if (obj.getClass()!=getClass()){
			return false;
		}
		StockSerialItemsTableBean that=(StockSerialItemsTableBean)obj;
		// Parent equality plus header ID and state id.
		return new EqualsBuilder().appendSuper(super.equals(obj)).append(stockHeaderID, that.stockHeaderID).append(stockState.getId(), that.stockState.getId()).isEquals();

	}

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.jobs.UserSerialNumber#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Write order must match the Parcel constructor: parent fields, then header ID, then state
		// id.
		super.writeToParcel(out, flags);
		out.writeInt(stockHeaderID);
		out.writeInt(stockState.getId());
	}
	
	/**
	 * Parcelable factory that rebuilds a bean through the package-private Parcel constructor.
	 */
	public static final Parcelable.Creator<StockSerialItemsTableBean> CREATOR
    	= new Parcelable.Creator<StockSerialItemsTableBean>() {
		public StockSerialItemsTableBean createFromParcel(Parcel in) {
			return new StockSerialItemsTableBean(in);
		}

		public StockSerialItemsTableBean[] newArray(int size) {
			return new StockSerialItemsTableBean[size];
		}
};

	/**
	 * Reads in the order writeToParcel wrote; the state id is mapped back through findState.
	 */
	StockSerialItemsTableBean(Parcel in) {
		super(in);
		stockHeaderID = in.readInt();
		stockState = StockState.findState(in.readInt());
	}

	/**
	 * Holds the same text as the name of the factory method getStockSerialItemsBean.
	 */
	public static final String GET_BEAN="getStockSerialItemsBean";

	public StockSerialItemsTableBean() {
		super();
	}

	/**
	 * Fills the bean from the cursor's current row, then clears its selected flag and looks up
	 * usage by header ID, state and serial number, which costs one usage lookup per row read.
	 */
	public static StockSerialItemsTableBean getStockSerialItemsBean(Class<StockSerialItemsTableBean> cls, Cursor c){
		StockSerialItemsTableBean bean = TableBean.getBean(cls, c);
		bean.setSelected(false);
		bean.usage=SerialNosTableBean.getUsageInstance(bean.stockHeaderID,bean.getStockState(),bean.getSerialNo());
		return bean;
	}
	
	/**
	 * Arguments go in header, state, store order to match the three clauses; each row goes through
	 * getStockSerialItemsBean, and no rows give an empty list.
	 */
	public static List<StockSerialItemsTableBean> getSerialNumbers(Integer stockHeaderId, Integer stockState, Integer storeId){
		Cursor c = null;
		List<StockSerialItemsTableBean> result = new ArrayList<StockSerialItemsTableBean>();
		try{
			DBManager db = ApplicationContext.getContext().getDBManager();
			c = db.getItems(TABLE, COLUMNS, WHERE.and(WHERE.StockHeaderId,WHERE.StockState
					,WHERE.StoreId), LangUtils.getAsStringArray(stockHeaderId,stockState,storeId), null, null, null, null);
			if (c.moveToFirst()){
				do{					
					result.add(getStockSerialItemsBean(StockSerialItemsTableBean.class,c));
				}while(c.moveToNext());
			}			
		}
		finally{
			// Closed in finally so the cursor is released even if a row fails to load.
			LangUtils.closeQuietly(c);
		}		
		return result;
	}
	
	/**
	 * Takes the header ID and state from the stock line passed in.
	 */
	public static List<StockSerialItemsTableBean> getSerialNumbers(StockLinesTableBean stockHeader, StoresTableBean store){
		return getSerialNumbers(stockHeader.getStockHeaderID(), Integer.valueOf(stockHeader.getStockState().getId()), store.getStoreId());
	}

	/**
	 * True when at least one row has this line's header ID and state and the given serial number.
	 */
	public static boolean inStock(StockLinesTableBean item, String serialNo){
		Cursor c = null;
		try{
			DBManager db = ApplicationContext.getContext().getDBManager();
			c=db.getItems(TABLE, COLUMNS,WHERE.and(WHERE.StockHeaderId,WHERE.StockState,WHERE.SerialNo), LangUtils.getAsStringArray(item.getStockHeaderID(),item.getStockState().getId(),serialNo), null, null, null, null);
			// The count is taken before the finally block closes the cursor.
			return c.getCount()>0;
		}
		finally{
			LangUtils.closeQuietly(c);
		}		
	}
}
