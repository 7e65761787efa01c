/*
 * Holds one pick-list row (job, part, store, stock state, quantity, description, part number,
 * location and a picked flag) and copies it to and from ContentValues for the table.
 * retrieveCurrentPickList reads every row into beans. equals and hashCode identify an item by job,
 * part, store and stock state, and AddPartMode maps the numeric ids 1 to 3 onto its constants.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;

import java.math.BigInteger;
import java.util.ArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.utils.data.WHERE;

public class PickListItemTableBean extends TableBean {
	private static final long serialVersionUID = 1L;
	
	private static final String TAG = PickListItemTableBean.class.getSimpleName(); 
	
	public final static String TABLE = DBTable.PICK_LIST_ITEM.getTableName();   

	public final static String[] COLUMNS = {
        "JobID", //0
		"PartID", //1 
		"StoreID", //2 
		"Store", //3 
		"StockState", //4 
		"Qty", //5 
		"Description", //6 
		"PartNo", //7
		"Location", //8
        "Picked" //9
		}; 

	/**
	 * Filters on the same four fields that equals compares: job, store, part and stock state.
	 */
	public final static String DEFAULT_WHERE = WHERE.and(WHERE.JobId, WHERE.StoreId, WHERE.PartId, WHERE.StockState);
	
	private Integer jobID = null; 
	private Integer partID = 0; 
	private StockLinesTableBean.StockState stockState = null; 
	private Integer storeId = null; 
	private String store = null; 
	private BigInteger qty = BigInteger.ZERO; 
	private String description = null;
	private String location = null;
    private boolean picked = false;

	private String partNo = null;
	
	public PickListItemTableBean(){
	}
	
	@Override
	public void setContentValues(ContentValues cv) {
		putValue("JobID", this.jobID, cv); 
		putValue("PartID", this.partID, cv); 
		putValue("StoreID", this.storeId, cv); 
		putValue("Store", this.store, cv); 
		// Stock state is stored as its numeric id, so stockState must be set before this runs;
		// setFrom maps the id back through findState.
		putValue("StockState", Integer.valueOf(this.stockState.getId()), cv); 
		putValue("Qty", this.qty, cv); 
		putValue("Description", this.description, cv); 
		putValue("PartNo", this.partNo, cv);
		putValue("Location", this.location, cv);
        putValue("Picked", Boolean.valueOf(this.picked), cv);

	}

	@Override
	public void setFrom(ContentValues cv) {
		jobID = getInteger("JobID", cv, true); 
		partID = getInteger("PartID", cv, true); 
		storeId = getInteger("StoreID", cv, true); 
		store = getString("Store", cv, false);  
		stockState = StockLinesTableBean.StockState.findState(getInteger("StockState", cv, true)); 
		qty = getBigInteger("Qty", cv, true); 
		description = getString("Description", cv, false);
		location = getString("Location", cv, false);
		partNo = getString("PartNo", cv, true);
		stockState = StockLinesTableBean.StockState.findState(getInteger("StockState", cv, true));
        picked = getBoolean("Picked", cv);
	}
	public Integer getJobID() {
		return jobID;
	}

	public Integer getPartID() {
		return partID;
	}

    public Integer getStoreId(){
        return storeId;
    }
	public String getStore() {
		return store;
	}

	public BigInteger getQty() {
		return qty;
	}

	public String getDescription() {
		return description;
	}

    public String getPartNo() {
        return partNo;
    }

    public boolean isPicked(){
        return this.picked;
    }

    public void setPicked(boolean value){
        this.picked = value;
    }

	public String getLocation() {
		return location;
	}
	public String getStockState() {
        return  stockState.toString();
    }

    public String getDisplayStockState() {
        // NEW stock shows as an empty string; any other state shows its toString text.
        String result = (this.stockState == StockLinesTableBean.StockState.NEW) ? "" : getStockState();
        return result;
    }
    public static ArrayList<PickListItemTableBean> retrieveCurrentPickList(){
        // No selection, arguments or ordering are passed, so every row in the table is returned.
        return (ArrayList) getBeans(PickListItemTableBean.class, COLUMNS,null,null,null,null,null,null);
    }


    public enum AddPartMode{
        NORMAL(1),
        RETIRED(2),
        NEW_SALE(3);

        private int id;

        AddPartMode(int id){
            this.id = id;
        }
        public int getId(){
            return id;
        }
        public boolean isForRetired(){
            return this == RETIRED;
            }
        public boolean isForNewSale(){
            return this == NEW_SALE;
        }

        public static AddPartMode fromId(int id){
            // Relies on declaration order matching the ids: 1 gives NORMAL, 3 gives NEW_SALE, and
            // 0 or 4 throws ArrayIndexOutOfBoundsException.
            return AddPartMode.values()[id - 1];
            }

    }

    @Override
    public String toString() {
        // Built from the content values, so it shows column values, with stock state as its id.
        return new ToStringBuilder(this).append(getContentValues()).toString();
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Classes are compared exactly, so an instance of a subclass never equals this class.
        if (obj.getClass() != getClass()) {
            return false;
        }
        PickListItemTableBean rhs = (PickListItemTableBean) obj;
        // Quantity, the picked flag and the text fields are ignored, so two rows for the same job,
        // part, store and state are equal even if their quantities differ.
        return new EqualsBuilder()
                .append(this.jobID, rhs.jobID)
                .append(this.partID, rhs.partID)
                .append(this.storeId, rhs.storeId)
                .append(this.stockState, rhs.stockState).isEquals();
    }


    @Override
    public int hashCode() {
        // storeId is left out, which keeps the hash consistent with equals because equal items
        // also share job, part and stock state; items that differ only by store share a hash.
        return new HashCodeBuilder(3, 19).// two prime numbers
                append(jobID).
                append(partID).
                append(stockState).
                toHashCode();
    }




}
