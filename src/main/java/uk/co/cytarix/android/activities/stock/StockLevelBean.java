/*
 * Holds one store's stock level for one state: quantity on order, allocated, free, the store name
 * and a numeric state code turned into a StockState. It is filled either from ContentValues keyed
 * by COLUMNS or from a Parcel, and written back the same two ways. The Parcel read order in the
 * constructor must match writeToParcel: store, po, alloc, free, state.
 */
package uk.co.cytarix.android.activities.stock;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean.StockState;

public class StockLevelBean extends TableBean implements Parcelable {
    private static final long serialVersionUID = 1L;
    /**
     * Indexes matter: 0 maps to po, 1 to alloc, 2 to free, 3 to store and 4 to the state code in
     * setFrom and setContentValues.
     */
    public static final String[] COLUMNS = new String[]{"QtyPO","Allocated","Qty","Store","StockState"};
    private String store;
    /**
     * These are boxed; writeToParcel unboxes them, so a null read from ContentValues fails when
     * parcelled.
     */
    private Integer po, alloc, free, state;
    private StockState stockState;
    public StockLevelBean(){}

    public static final Parcelable.Creator<StockLevelBean> CREATOR = new Creator<StockLevelBean>() {
        @Override
        public StockLevelBean[] newArray(int size) {
            return new StockLevelBean[size];
        } 
        @Override
        public StockLevelBean createFromParcel(Parcel source) {
            return new StockLevelBean(source);
        } 
    };

    
    /**
     * Must read fields in the order writeToParcel writes them, or values land in the wrong fields.
     */
    public StockLevelBean(Parcel in){
        this.store = in.readString();
        this.po = in.readInt();
        this.alloc = in.readInt();
        this.free = in.readInt();
        this.state = in.readInt();
        // The StockState is not parcelled; it is derived again from the state code.
        stockState = StockState.findState(state);
    }
    public String getStore(){
        return store;
    }
    public Integer getPo(){
        return po;
    }
    public Integer getAlloc(){
        return alloc;
    }
    public Integer getFree(){
        return free;
    }
    public StockState getState() {
    	return stockState;
    }
    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }
    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(store);
        dest.writeInt(po);
        dest.writeInt(alloc);
        dest.writeInt(free);
        dest.writeInt(state);
    }

    /** Copies the attributes from the content values into the object */
	@Override
	public void setFrom(ContentValues cv) {
		store   = cv.getAsString  (COLUMNS[3]);
		po      = cv.getAsInteger (COLUMNS[0]);
		alloc   = cv.getAsInteger (COLUMNS[1]);
		free    = cv.getAsInteger (COLUMNS[2]);
		state   = cv.getAsInteger (COLUMNS[4]);
		// Derives the StockState from the code each time values are loaded, keeping both in step.
		stockState = StockState.findState(state);
	}
	@Override
	public void setContentValues(ContentValues values) {
		values.put(COLUMNS[3], store);
		values.put(COLUMNS[0], po);
		values.put(COLUMNS[1], alloc);
		values.put(COLUMNS[2], free);
		values.put(COLUMNS[4], state);
	}
}
