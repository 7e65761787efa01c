/*
 * Maps an assigned part line between object fields, ContentValues and the parameters of a prepared
 * SQLite statement; the mapped columns are part ID, store ID, quantity and record state.
 * Descriptive and pricing questions are passed on to a JobPartTableBean that is looked up from
 * partId on first use and then cached. Subclasses supply the job ID and the serial numbers.
 * Calling setPartID drops the cached part, so later lookups follow the new ID. The nested
 * AssignedPartMaterial carries an already-priced summary row, and getPartSummary builds a list of
 * them from a per-session summary query for one job.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.jobs.adapters.Selectable;
import uk.co.cytarix.android.financial.SessionPaymentBean;
import uk.co.cytarix.android.tablebeans.AbstractPreparedStatementBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.Validator;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.db.RecordState;

/**
 * 
 * TableBeans represents an assigned part item for a JobAssignment record.
 *
 */
public abstract class AssignedPartTableBean<AP> extends AbstractPreparedStatementBean<AssignedPartTableBean>
		implements ChargeableMaterial, Selectable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column names that the mapping methods of this class read and write.
	 */
	public static final String[] ABSTRACT_COLUMNS = {"_id","PartID","StoreID","Qty","RecordState"};	
	
	/**
	 * The foreign key value to the jobpart table.
	 */
	protected Integer partId;
	/**
	 * A new assigned part starts at a quantity of one, and setFrom replaces it with the stored
	 * Qty.
	 */
	protected BigInteger qty = BigInteger.ONE;
	protected Integer _id;
	protected Integer storeId;
	/**
	 * A bean built in code starts as ADDED, whereas setFrom falls back to UNCHANGED when a row has
	 * no RecordState, so a loaded row with no state counts as unchanged.
	 */
	private RecordState state = RecordState.ADDED; 
	/**
	 * Selection flag for the Selectable interface; no column holds it, and after deserialisation
	 * it is false.
	 */
	private transient boolean selected = false;
	
	@Override
	public void setContentValues(ContentValues values) {
		// _id is written here even though bindValuesForInsert does not bind it.
		putValue("_id", _id, values);
		putValue("PartID",this.partId,values);
		putValue("StoreID",this.storeId,values);
		putValue("Qty",this.qty,values);
		// The state is stored as its numeric code, which setFrom maps back to the enum.
		putValue("RecordState",this.state.code,values);
	}

	@Override
	public void setFrom(ContentValues values) {
		_id = getInteger("_id", values,false);
		partId = getInteger("PartID",values,true);
		storeId = getInteger("StoreID",values,false);
		qty = getBigInteger("Qty", values, true);
		// A missing RecordState becomes UNCHANGED.code before RecordState.getRecordState turns the
		// code back into an enum.
		state = RecordState.getRecordState(ObjectUtils.defaultIfNull(getInteger("RecordState",values,false),RecordState.UNCHANGED.code));
	}
	
	@Override
	public void bindValuesForInsert(final SQLiteStatement sql) {
		// Parameter positions 1 to 4 are PartID, StoreID, Qty and RecordState in that order, so
		// the insert statement must list its columns the same way.
		bindValue(sql, 1, this.partId);
		bindValue(sql, 2, this.storeId);
		bindValue(sql, 3, this.qty);
		bindValue(sql, 4, this.state.code);
	}
	
	@Override
	public void bindValue(SQLiteStatement sql, String column, int position) {
		// Binds one named column at the given position; any other name, including _id, binds
		// nothing.
		if ("PartID".equals(column)) {
			bindValue(sql, position, this.partId);
		} else if ("Qty".equals(column)) {
			bindValue(sql, position, this.qty);
		} else if ("StoreID".equals(column)) {
			bindValue(sql, position, this.storeId);
		} else if ("RecordState".equals(column)) {
			bindValue(sql, position, this.state.code);
		}
	}

	public Integer getPartID() {
		return partId;
	}
	public void setPartID(Integer id) {
		this.partId = id;
		// Clearing the cached part makes the next getPart call load the JobPartTableBean for the
		// new ID rather than keep the old one.
		this.part = null;
	}
	@Override
	public BigInteger getQty() {
		return qty;
	}
	public void setQty(BigInteger qty) {
		this.qty = qty;
	}
	public Integer getStoreID() {
		return storeId;
	}
	/**
	 * @return job ID.
	 */
	public abstract Integer getJobId();
	@Override
	public boolean isSelected() {
		return selected;
	}
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		
	}
	@Override
	public String getDescription() {		
		// This getter and the pricing getters below all go through getPart, so the first of them
		// to run triggers the part lookup.
		return getPart().getDescription();
	}

	public StockLinesTableBean getStockLine(){
		return getPart().getStockLine();
	}

	public String getPartNo(){
		return getPart().getPartNo();
	}

	@Override
	public BigDecimal getTotalPrice(boolean sex) {
		return getPart().getTotalPrice(sex);
	}
	public BigDecimal getPriceForQty(final BigInteger qty , boolean useSex){
		return getPart().getPriceForQty(qty,useSex);
	}

	public BigDecimal getPriceForQty(boolean useSex){
		// Prices this line's own qty, while the overload above prices whatever quantity it is
		// given.
		return getPart().getPriceForQty(qty,useSex);
	}

	@Override
	public Integer getTaxCode() {
		return getPart().getProductTaxCodeID();
	}

	@Override
	public Boolean isSx() {
		return getPart().isSx();
	}

public Boolean isSxItem() {
	return getPart().isSxItem();
}

	@Override
	public Integer getStockUnitID() {
		// This class reports no stock unit: both unit getters return null.
		return null;
	}

	@Override
	public String getStockUnitSymbol() {
		return null;
	}

	public Boolean isSerialNoItem() {
		return getPart().isSerialNoItem();
	}

	/**
	 * Cached result of the lookup by partId; being transient, it is null after deserialisation,
	 * and getPart then reloads it.
	 */
	public transient JobPartTableBean part;
	public JobPartTableBean getPart() {
		if(part==null){
			part = JobPartTableBean.getInstance(this.partId);
		}
		return part;
	}
	public void setRecordState(RecordState state) {
		this.state = state;
	}
	public RecordState getRecordState() {
		return this.state;
	}
	
	/**
	 * A list of serial nos assigned to this part.
	 */
	abstract public List<SerialNosTableBean> getSerialNumbers();
	
	@Override
	public void accept(final Validator<Material> validator) {
		validator.validate(this);
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
				.append("_id", _id)
				.append("PartID", partId)
				.append("Qty", qty)
				.append("StoreID",storeId)
				.toString();
	}
	/**
	 * Simple Material class used for assigned parts
	 *
	 */
	public static class AssignedPartMaterial extends AbstractBean implements ChargeableMaterial{
		private static final long serialVersionUID = 1L;
		private String description;
		private BigInteger qty;
		private BigDecimal priceUsed;
		private BigDecimal discUsed;		
		private Boolean isSx = Boolean.FALSE;
		private Integer jobID;
		private Integer taxCode;
		private Integer StockUnitID;
		private String StockUnitSymbol;
		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public BigInteger getQty() {
			return qty;
		}

		@Override
		public void accept(final Validator<Material> validator) {
			
		}
		
		@Override
		public BigDecimal getTotalPrice(boolean sex) {
			// Passes qty, price, discount and the sex flag to SessionPaymentBean.calcQtyPrice,
			// which does the arithmetic.
			return SessionPaymentBean.calcQtyPrice(qty, priceUsed, discUsed, sex);
		}

		@Override
		public Integer getTaxCode() {
			return taxCode;
		}

		@Override
		public Integer getStockUnitID() {
			return StockUnitID;
		}

		@Override
		public String getStockUnitSymbol() {
			return StockUnitSymbol;
		}		
		
		@Override
		  public void setContentValues(final ContentValues values) {
			putValue("Description", description, values);
			putValue("Qty", qty, values);
			putValue("PriceUsed",priceUsed,values);
			putValue("DiscUsed",discUsed,values);
			putValue("SX",isSx,values);
			putValue("JobID",jobID,values);
			putValue("ProductTaxCodeID",taxCode,values);
		  }
		
		@Override
		public Boolean isSx() {
			return isSx;
		}
		
		@Override
		  public void setFrom(final ContentValues values) {
			description = getString("Description", values,true);
			qty = getBigInteger("Qty", values, true);
			priceUsed = getBigDecimal("PriceUsed", values, true);
			discUsed = getBigDecimal("DiscUsed", values, true);
			isSx = getBoolean("SX", values);
			jobID = getInteger("JobID", values, true);
			taxCode = getInteger("ProductTaxCodeID", values, true);
			StockUnitID = getInteger("StockUnitID", values, true);
			StockUnitSymbol = getString("StockUnitSymbol", values, true);
		  }				
		
	}
	
	/**
	 * Utility method to return a summary set of materials for the passed list of session IDs
	 * as a list of Chargeable Materials. 
	 * @param jobID
	 * @param sessionList
	 * @return
	 */
	public static List<ChargeableMaterial> getPartSummary(final Integer jobID,final ArrayList<Integer> sessionList){
		final ArrayList<ChargeableMaterial> materials = new ArrayList<ChargeableMaterial>();
		
		// The session IDs are joined straight into the query text, so [12, 15] becomes "12,15",
		// while jobID is passed separately as the bound argument.
		final String sSql = ApplicationContext.getContext().getString(R.string.findSessionPartSummary, StringUtils.join(sessionList,","));
		
		final String[] whereArgs = LangUtils.getAsStringArray(jobID);
		Cursor cursor = null;
		try{
			final DBManager dbManager = ApplicationContext.getContext().getDBManager();
			cursor = dbManager.execSQLForResult(sSql, whereArgs);
			// Each result row is copied into a fresh ContentValues and loaded into a new
			// AssignedPartMaterial, so the list keeps the query's row order, and a query with no
			// rows gives an empty list.
			while(cursor.moveToNext()){
				AssignedPartMaterial material = new AssignedPartMaterial();
				final ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, values);
				material.setFrom(values);
				materials.add(material);
			}
		} finally {
			// The finally block runs whether the loop completes or throws, so the cursor is closed
			// in both cases.
			LangUtils.closeQuietly(cursor);
		}
		return materials;
	}
}
