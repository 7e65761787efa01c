/*
 * Represents one stock line row, identified by a stock header ID plus a stock state, and moves it
 * between bean fields and ContentValues for the stock lines table. Static helpers query lines by
 * header and state, insert in bulk the lines parsed from a DataTable, and read a price. The parent
 * header is loaded lazily and then shared by getStockHeader, isVanStock and
 * getRemoteStockTransaction. getRemoteStockTransaction queues inserts for a newly added non-local
 * header and all of its lines. Equality and hashing use only the header ID and the state.
 */
package uk.co.cytarix.android.tablebeans.stock;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.text.WordUtils;
import org.apache.commons.lang3.tuple.Pair;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.financial.PartPriceSource;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.InsertTransaction;
import uk.co.cytarix.android.utils.db.RecordState;

public class StockLinesTableBean extends TableBean {

	private static final long serialVersionUID = 1L;

	public static String TABLE = DBTable.STOCK_LINES.getTableName();
	
	/**
	 * Default for qty, so a freshly built line reads as zero rather than null.
	 */
	public static final BigInteger UNKNOWN = BigInteger.ZERO;

	/**
	 * Condition of stock: the id is the integer stored in the StockState column, and the flag says
	 * whether stock in that state may be fitted.
	 */
	public enum StockState {
		NEW(1,true),
		REFURBISHED(2,true),
		USED(3,true), 
		QUARANTINED(4,false);

		private int id;
		private boolean usable;

		private StockState(int id, boolean usable){
			this.id=id;
			this.usable=usable;
		}

		/**
		 * Linear search over all constants; an id with no match, such as 0 or 5, gives null rather
		 * than an exception.
		 */
		public static StockState findState(int id){
			StockState result=null;
			for (StockState state:EnumSet.allOf(StockState.class)){
				if (state.getId()==id){
					result=state;
					break;
				}
			}
			return result;
		}

		/**
		 * Copies USABLE_STATE_NAMES into a new list on each call, so a caller may edit the list
		 * without touching the shared array.
		 */
		public static ArrayList<String> getUsableStateNames(){
			ArrayList<String> result = new ArrayList<String>();
			for (int i =0; i<USABLE_STATE_NAMES.length;i++){
				result.add(USABLE_STATE_NAMES[i]);
			}
			return result;
		}

		public int getId(){
			return id;
		}

		public boolean canBeFitted(){
			return usable;
		}

		/**
		 * capitalizeFully lower-cases all but the first letter, so REFURBISHED shows as
		 * Refurbished; USABLE_STATE_NAMES is built the same way and so matches these strings.
		 */
		@Override
		public String toString() {
			return WordUtils.capitalizeFully(name());
		}
	}

	/**
	 * Columns read back by the queries here; the names match the keys written in setContentValues
	 * and read in setFrom.
	 */
	public static final String[] COLUMNS = new String[]{"StockHeaderID","StockState","Price","LeadTime","Qty","SupplierName","Location","UnitCost",
		"UnitSupplierRRP","UnitSupplierPrice"};

	/**
	 * Display names of the three states whose usable flag is true: New, Refurbished and Used;
	 * QUARANTINED is left out.
	 */
	public static final String[] USABLE_STATE_NAMES=new String[] {WordUtils.capitalizeFully(StockState.NEW.name()),WordUtils.capitalizeFully(StockState.REFURBISHED.name()),
		WordUtils.capitalizeFully(StockState.USED.name())};

	/**
	 * Selection matching one header ID and one state, so its arguments must be given in that
	 * order.
	 */
	public static final String STOCK_WHERE = WHERE.and(WHERE.StockHeaderId,WHERE.StockState);

	private StockState stockState;

	private BigDecimal price;

	private String leadTime;

	private BigInteger qty = UNKNOWN;

	private String location;

	private Integer stockHeaderID;

	private String supplierName;

	private BigDecimal unitCost;

	private BigDecimal supplierPrice;

	private BigDecimal supplierRRP;

	/**
	 * Cached parent header; null until it is set or first fetched by getStockHeader.
	 */
	private StockHeadersTableBean stockHeader;

	@Override
	public   void setContentValues(ContentValues values) {
		putValue("StockHeaderID",stockHeaderID,values);
		putValue("StockState",Integer.valueOf(stockState.getId()),values);
		putValue("Price",price,values);
		putValue("LeadTime",leadTime,values);
		putValue("Qty",qty,values);
		putValue("SupplierName",supplierName,values);
		putValue("Location",location,values);
		putValue("UnitCost",unitCost,values);
		putValue("UnitSupplierPrice",supplierPrice,values);
		putValue("UnitSupplierRRP",supplierRRP,values);
	}

	@Override
	public void setFrom(ContentValues values){
		stockHeaderID=getInteger("StockHeaderID",values,true);
		// StockState is read as an integer and mapped back through findState, so an id with no
		// matching constant leaves stockState null.
		stockState=StockState.findState(getInteger("StockState",values,true));
		price=getBigDecimal("Price",values,true);
		leadTime=getString("LeadTime",values,false);
		qty=getBigInteger("Qty",values,false);
		supplierName=getString("SupplierName",values,false);
		location=getString("Location",values,false);
		unitCost=getBigDecimal("UnitCost",values,true);
		supplierPrice=getBigDecimal("UnitSupplierPrice",values,false);
		supplierRRP=getBigDecimal("UnitSupplierRRP",values,false);
	}

	/**
	 * Passes "1" as the last query argument and takes the first bean for the header and state;
	 * returns null when none matches.
	 */
	public static StockLinesTableBean getInstance(int stockHeaderID, StockState state) {
		List<StockLinesTableBean>beans = getBeans(StockLinesTableBean.class,COLUMNS,STOCK_WHERE,LangUtils.getAsStringArray(stockHeaderID,state.id),null,null,null,"1");
		return beans.isEmpty()?null:beans.get(0);
	}

	/**
	 * Same query as getInstance, but returns BigDecimal.ZERO rather than null when no line exists.
	 */
	public static BigDecimal getCurrentPrice(int stockHeaderID, StockState state) {
		List<StockLinesTableBean>beans = getBeans(StockLinesTableBean.class,COLUMNS,STOCK_WHERE,LangUtils.getAsStringArray(stockHeaderID,state.id),null,null,null,"1");
		return beans.isEmpty()?BigDecimal.ZERO:beans.get(0).price;
	}

	/**
	 * Inserts every bean loaded from the table, with one insertItem call per row; no check is made
	 * here for existing lines with the same header and state.
	 */
	public static void write(DBManager dbManager, DataTable table) {
		List<StockLinesTableBean>beans = table.loadBeans(StockLinesTableBean.class);
		for (StockLinesTableBean item:beans){
			dbManager.insertItem(TABLE,item.getContentValues());
		}		
	}

	/**
	 * Parses the raw data into a DataTable and delegates to the other write.
	 */
	public static void write(DBManager dbManager, String data) {
		write(dbManager,new DataTable(data));		
	}

	/**
	 * All lines for a header across every state, with no "1" argument passed.
	 */
	public static List<StockLinesTableBean> getLines(int stockHeaderID) {
		return getBeans(StockLinesTableBean.class,COLUMNS,WHERE.StockHeaderId.clause,new String[]{String.valueOf(stockHeaderID)},null,null,null,null);
	}

	public  Integer getStockHeaderID() {
		return stockHeaderID;
	}

	public  void setStockHeaderID(int stockHeaderID) {
		this.stockHeaderID = stockHeaderID;
	}

	public StockState getStockState() {
		return stockState;
	}


	public void setStockHeader(StockHeadersTableBean stockHeader) {
		this.stockHeader=stockHeader;		
	}

	/**
	 * Loads the header by ID on first use and caches it, so later calls, including isVanStock,
	 * reuse the same object.
	 */
	public StockHeadersTableBean getStockHeader(){
		if (stockHeader==null){
			stockHeader=StockHeadersTableBean.getInstance(stockHeaderID);
		}
		return stockHeader;
	}

	
	/**
	 * STANDARD_PRICE and COST_PRICE return the stored values as they are, possibly null, while
	 * RETAIL_PRICE and SUPPLIER_COST fall back to zero; any other source throws.
	 */
	public BigDecimal getValueForPriceType(PartPriceSource priceType){
			switch (priceType){
			case STANDARD_PRICE:return price;
			case COST_PRICE:return unitCost;
			case RETAIL_PRICE:return ObjectUtils.defaultIfNull(supplierRRP,BigDecimal.ZERO);
			case SUPPLIER_COST:return ObjectUtils.defaultIfNull(supplierPrice,BigDecimal.ZERO);
		default: throw new RuntimeException("Unknown payment source found in Price calculation type "+priceType.toString());
		}
	}
	
	public void setStockState(StockState stockState) {
		this.stockState = stockState;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public BigDecimal getUnitCost(){
		return this.unitCost;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public void setUnitCost(BigDecimal unitCost) {
		this.unitCost = unitCost;
	}

	public String getLeadTime() {
		return leadTime;
	}

	public void setLeadTime(String leadTime) {
		this.leadTime = leadTime;
	}

	public BigInteger getQty() {
		return qty;
	}

	public void setQty(BigInteger qty) {
		this.qty = qty;
	}

	/**
	 * Subtracts without a lower bound: qty 5 after use(2) is 3, and use(7) on 5 gives -2; qty must
	 * be non-null.
	 */
	public void use(BigInteger qty){
		this.qty=this.qty.subtract(qty);
	}
	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	/**
	 * True when the lazily loaded header reports itself local.
	 */
	public boolean isVanStock(){
		return getStockHeader().isLocal();
	}

	/**
	 * Builds inserts only for a header that is not local and is in the ADDED state; otherwise
	 * returns null.
	 */
	public DBTransaction getRemoteStockTransaction(){
		DBTransaction result = null;
		// Ensures the stockHeader field is populated before it is read directly below.
		getStockHeader();
		if (!isVanStock()&&RecordState.ADDED.equals(stockHeader.getRecordState())){
			CompositeDBTransaction composite=new CompositeDBTransaction();
			// The header is marked UNCHANGED before its values are taken, so a later call on this
			// line finds it no longer ADDED and returns null.
			stockHeader.setRecordState(RecordState.UNCHANGED);
			composite.addElement(new InsertTransaction(StockHeadersTableBean.TABLE,stockHeader.getContentValues(),3));
			// The header insert is queued first, then one insert for each line the header returns.
			for (StockLinesTableBean line:getStockHeader().getLines()){
				composite.addElement(new InsertTransaction(TABLE,line.getContentValues(),3));
			}
			result=composite;
		}
		return result;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj==null){
			return false;
		}
		else if (obj==this){
			return true;
		}
		else if (obj.getClass()!=getClass()){
			return false;
		}
		else{
			StockLinesTableBean that = (StockLinesTableBean)obj;
			// Two lines with the same header and state are equal even if price, quantity or
			// supplier differ, which matches hashCode.
			return new EqualsBuilder().append(stockHeaderID,that.stockHeaderID).append(stockState,that.stockState).isEquals();
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder(11,53).append(stockHeaderID).append(stockState).toHashCode();
	}

	/**
	 * Runs the SQL held in the string resource getStockQuantityAssignedToJob with job ID, header
	 * ID and state id, and pairs the first two columns of the first row parsed as BigInteger; with
	 * no row both stay zero.
	 */
	public Pair<BigInteger,BigInteger>getAvailableQuantity(Integer jobId){
		Pair<BigInteger,BigInteger> result=Pair.of(BigInteger.ZERO, BigInteger.ZERO);
		Cursor c = null;
		try{
			c = ApplicationContext.getContext().getDBManager().execSQLForResult(ApplicationContext.getContext().getString(R.string.getStockQuantityAssignedToJob)
					,LangUtils.getAsStringArray(jobId,stockHeaderID,stockState.id));
			if (c.moveToFirst()){
				result=Pair.of(new BigInteger(c.getString(0)),new BigInteger(c.getString(1)));
			}
		}
		finally{
			// Closed in finally so the cursor is released even if parsing throws.
			LangUtils.closeQuietly(c);
		}		
		return result;
	}
}
