/*
 * Maps one row of the job parts table to a bean and back. setContentValues and setFrom move fields
 * to and from ContentValues, while bindValuesForInsert and bindValue fill prepared statements by
 * position or by column name. The static finders query through the DBManager, build beans via
 * getJobPartBean (which also loads the make model), and close each cursor in a finally block.
 * Pricing runs through recalcPrices, which loads the stock line lazily and sets the standard price
 * and discount from the job's price list or the line's current price. It then sets priceUsed from
 * the job type. getDeleteTransaction bundles the part's delete with a delete on the stock headers
 * table.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDateTime;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.general.DatabaseConnector;
import uk.co.cytarix.android.activities.jobs.parts.RemoteStoreItem;
import uk.co.cytarix.android.financial.PriceListTableBean;
import uk.co.cytarix.android.financial.SessionPaymentBean;
import uk.co.cytarix.android.synchronization.jobs.RequiredItem;
import uk.co.cytarix.android.tablebeans.AbstractPreparedStatementBean;
import uk.co.cytarix.android.tablebeans.equipment.MakeModelTableBean;
import uk.co.cytarix.android.tablebeans.lookups.JobTypePartExclTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockHeadersTableBean;
import uk.co.cytarix.android.tablebeans.stock.StockLinesTableBean;
import uk.co.cytarix.android.utilclasses.DateUtility;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransaction;
import uk.co.cytarix.android.utils.db.DeleteTransaction;

/**
 * Defines the JobParts table
 *
 */
public class JobPartTableBean extends AbstractPreparedStatementBean<JobPartTableBean> implements RequiredItem {

	private static final long serialVersionUID = 1L;

	private static final String TAG = JobPartTableBean.class.getSimpleName();

	public static final String TABLE = DBTable.JOB_PARTS.getTableName();

	/**
	 * Equals the name of the static factory getJobPartBean below.
	 */
	public static final String GET_BEAN = "getJobPartBean";

	/**
	 * Twenty-four columns read by every static finder. bindValuesForInsert binds them in this same
	 * order, so index n there is element n-1 here. Adding a column means changing this array,
	 * setContentValues, setFrom, bindValuesForInsert and bindValue together.
	 */
	public static final String[] COLUMNS = { "PartID", "JobID", "StockHeaderID", "StockUnitID", "StockState", "Qty",
			"SX", "PartNo", "Description", "EngineerPurchase", "UnitCost", "SXItem", "SerialNoItem",
			"RecordModified", "ProductTaxCodeID", "FixedPrice", "PriceStandard", "PriceUsed", "DiscUsed",
			"MakeModelID", "Make", "Model", "BookedOut", "Notes" };

	private Integer jobID = null;

	private Integer partID = null;

	private Integer stockHeaderID = null;

	private Integer stockUnitID = null;

	/**
	 * Persisted as its numeric id rather than the enum itself.
	 */
	private StockLinesTableBean.StockState stockState = StockLinesTableBean.StockState.NEW;

	/**
	 * A new part defaults to a quantity of one.
	 */
	private BigInteger qty = BigInteger.ONE;

	private Boolean sx = false;

	private String partNo = null;

	private String description = null;

	private Boolean engineerPurchase = false;

	private BigDecimal unitCost = BigDecimal.ZERO;

	private Boolean sXItem = false;

	private Boolean serialNoItem = false;

	/**
	 * Left at START_OF_TIME until a stored value is loaded; isLocal treats that default as a row
	 * not yet on the server.
	 */
	private LocalDateTime recordModified = DateUtility.START_OF_TIME;

	private Integer productTaxCodeID = null;

	private Boolean fixedPrice = false;

	private BigDecimal priceStandard = BigDecimal.ZERO;

	/**
	 * A non-null id is what isReplacementPart tests for.
	 */
	private Integer makeModelID = null;

	private String make = null;

	private String model = null;

	/**
	 * Together with discUsed, this is the input to calcQtyPrice in getPriceForQty and
	 * getTotalPrice.
	 */
	private BigDecimal priceUsed = BigDecimal.ZERO;

	private BigDecimal discUsed = BigDecimal.ZERO;

	private Boolean bookedOut = false;

	private String notes = null;

	/**
	 * Cached by getStockLine and replaced by setStockLine or setStockDetail; it is not one of the
	 * table columns.
	 */
	private StockLinesTableBean stockLine;

	private StockHeadersTableBean stockHeader;

	/**
	 * Transient, so it is not serialized with the bean; getJobPartBean and getMakeModel reload it
	 * from makeModelID.
	 */
	private transient MakeModelTableBean makeModel;

	/**
	 * Not a table column; set only by setPriceAndDiscount and setStockDetail, and used to look up
	 * job type part exclusions.
	 */
	private Integer stockTypeID = null;

	/**
	 * Set the contentValues reference so that it contains all values for this bean
	 *
	 * @param values
	 */
	@Override
	public void setContentValues(final ContentValues values) {
		putValue("JobID", jobID, values);
		putValue("PartID", partID, values);
		putValue("StockHeaderID", stockHeaderID, values);
		putValue("StockUnitID", stockUnitID, values);
		// The enum is stored by id, and setFrom maps it back with StockState.findState.
		putValue("StockState", Integer.valueOf(stockState.getId()), values);
		putValue("Qty", qty, values);
		putValue("SX", sx, values);
		putValue("PartNo", partNo, values);
		putValue("Description", description, values);
		putValue("EngineerPurchase", engineerPurchase, values);
		putValue("UnitCost", unitCost, values);
		putValue("SXItem", sXItem, values);
		putValue("SerialNoItem", serialNoItem, values);
		putValue("RecordModified", recordModified, values);
		putValue("ProductTaxCodeID", productTaxCodeID, values);
		putValue("FixedPrice", fixedPrice, values);
		putValue("PriceStandard", priceStandard, values);
		putValue("PriceUsed", priceUsed, values);
		putValue("DiscUsed", discUsed, values);
		putValue("MakeModelID", makeModelID, values);
		putValue("Make", make, values);
		putValue("Model", model, values);
		putValue("BookedOut", bookedOut, values);
		putValue("Notes", notes, values);
	}

	/**
	 * Initialise the object with values from the contentValues reference
	 *
	 * @param values
	 */
	@Override
	public void setFrom(final ContentValues values) {
		jobID = getInteger("JobID", values, true);
		partID = getInteger("PartID", values, false);
		stockHeaderID = getInteger("StockHeaderID", values, true);
		stockUnitID = getInteger("StockUnitID", values, false);
		// Reverses the id mapping used in setContentValues and the bind methods.
		stockState = StockLinesTableBean.StockState.findState(getInteger("StockState", values, true));
		qty = getBigInteger("Qty", values, true);
		description = getString("Description", values, false);
		partNo = getString("PartNo", values, true);
		recordModified = getDateTime("RecordModified", values, true);
		productTaxCodeID = getInteger("ProductTaxCodeID", values, true);

		sx = getBoolean("SX", values);
		engineerPurchase = getBoolean("EngineerPurchase", values);
		sXItem = getBoolean("SXItem", values);
		serialNoItem = getBoolean("SerialNoItem", values);
		fixedPrice = getBoolean("FixedPrice", values);
		// UnitCost, PriceUsed and DiscUsed fall back to zero when absent, so later pricing gets
		// zero rather than null for these three; PriceStandard has no such default.
		unitCost = ObjectUtils.defaultIfNull(getBigDecimal("UnitCost", values, false), BigDecimal.ZERO);
		priceStandard = getBigDecimal("PriceStandard", values, true);
		priceUsed = ObjectUtils.defaultIfNull(getBigDecimal("PriceUsed", values, false), BigDecimal.ZERO);
		discUsed = ObjectUtils.defaultIfNull(getBigDecimal("DiscUsed", values, false), BigDecimal.ZERO);

		makeModelID = getInteger("MakeModelID", values, false);
		make = getString("Make", values, false);
		model = getString("Model", values, false);
		bookedOut = getBoolean("BookedOut", values);
		notes = getString("Notes", values, false);
	}

	/**
	 * This method must match the order of the values that are specified in the INSERT statement.
	 *
	 * @param update
	 *            - insert statement
	 */
	@Override
	public void bindValuesForInsert(final SQLiteStatement update) {
		// Positions must follow the INSERT column list, which matches COLUMNS order: PartID is 1,
		// JobID is 2, through Notes at 24.
		bindValue(update, 1, partID);
		bindValue(update, 2, jobID);
		bindValue(update, 3, stockHeaderID);
		bindValue(update, 4, stockUnitID);
		bindValue(update, 5, Integer.valueOf(stockState.getId()));
		bindValue(update, 6, qty);
		bindValue(update, 7, sx);
		bindValue(update, 8, partNo);
		bindValue(update, 9, description);
		bindValue(update, 10, engineerPurchase);
		bindValue(update, 11, unitCost);
		bindValue(update, 12, sXItem);
		bindValue(update, 13, serialNoItem);
		bindValue(update, 14, recordModified);
		bindValue(update, 15, productTaxCodeID);
		bindValue(update, 16, fixedPrice);
		bindValue(update, 17, priceStandard);
		bindValue(update, 18, priceUsed);
		bindValue(update, 19, discUsed);
		bindValue(update, 20, makeModelID);
		bindValue(update, 21, make);
		bindValue(update, 22, model);
		bindValue(update, 23, bookedOut);
		bindValue(update, 24, notes);
	}

	@Override
	public void bindValue(final SQLiteStatement update, final String column, final int idx) {

		// Binds the field for one named column at idx; a name not listed below binds nothing.
		if ("JobID".equals(column)) {
			bindValue(update, idx, jobID);
		} else if ("PartID".equals(column)) {
			bindValue(update, idx, partID);
		} else if ("StockHeaderID".equals(column)) {
			bindValue(update, idx, stockHeaderID);
		} else if ("StockUnitID".equals(column)) {
			bindValue(update, idx, stockUnitID);
		} else if ("StockState".equals(column)) {
			bindValue(update, idx, Integer.valueOf(stockState.getId()));
		} else if ("Qty".equals(column)) {
			bindValue(update, idx, qty);
		} else if ("PartNo".equals(column)) {
			bindValue(update, idx, partNo);
		} else if ("RecordModified".equals(column)) {
			bindValue(update, idx, recordModified);
		} else if ("ProductTaxCodeID".equals(column)) {
			bindValue(update, idx, productTaxCodeID);
		} else if ("SX".equals(column)) {
			bindValue(update, idx, sx);
		} else if ("EngineerPurchase".equals(column)) {
			bindValue(update, idx, engineerPurchase);
		} else if ("SXItem".equals(column)) {
			bindValue(update, idx, sXItem);
		} else if ("SerialNoItem".equals(column)) {
			bindValue(update, idx, serialNoItem);
		} else if ("FixedPrice".equals(column)) {
			bindValue(update, idx, fixedPrice);
		} else if ("UnitCost".equals(column)) {
			bindValue(update, idx, unitCost);
		} else if ("PriceStandard".equals(column)) {
			bindValue(update, idx, priceStandard);
		} else if ("PriceUsed".equals(column)) {
			bindValue(update, idx, priceUsed);
		} else if ("DiscUsed".equals(column)) {
			bindValue(update, idx, discUsed);
		} else if ("Description".equals(column)) {
			bindValue(update, idx, description);
		} else if ("MakeModelID".equals(column)) {
			bindValue(update, idx, makeModelID);
		} else if ("Make".equals(column)) {
			bindValue(update, idx, make);
		} else if ("Model".equals(column)) {
			bindValue(update, idx, model);
		} else if ("BookedOut".equals(column)) {
			bindValue(update, idx, bookedOut);
		} else if ("Notes".equals(column)) {
			bindValue(update, idx, notes);
		}

	}

	@Override
	public String getEquivalentPrimaryKey() {
		// Joins job and part ids with a hyphen; for job 12 and part 7 this gives "12-7".
		// StringUtils.join treats a null element as empty, so a part with no PartID yet gives
		// "12-".
		return StringUtils.join(new Serializable[] { jobID, "-", partID });
	}

	/**
	 * @param part
	 *            the partID to set
	 */
	public void setPartID(final Integer part) {
		partID = part;
	}

	/**
	 * @return the partID
	 */
	public Integer getPartID() {
		return partID;
	}

	/**
	 * @return the jobID
	 */
	public Integer getJobID() {
		return jobID;
	}

	public void setJobID(final Integer id) {
		jobID = id;
	}

	/**
	 * @return the stockUnitID
	 */
	public Integer getStockUnitID() {
		return stockUnitID;
	}

	/**
	 * @return the partNo
	 */
	public String getPartNo() {
		return partNo;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @param notes
	 *            the notes to set
	 */
	public void setNotes(final String notes) {
		this.notes = notes;
	}

	/**
	 * @return the qty
	 */
	public BigInteger getQty() {
		return qty;
	}

	/**
	 * @param quantity
	 *            the qty to set
	 */
	public void setQty(final BigInteger quantity) {
		qty = quantity;
	}

	/**
	 * A part counts as a replacement whenever a make model id is set.
	 */
	public boolean isReplacementPart() {
		return makeModelID != null;
	}

	/**
	 * @return the makeModelID
	 */
	public Integer getMakeModelID() {
		return makeModelID;
	}

	/**
	 * @return the make
	 */
	public String getMake() {
		return make;
	}

	/**
	 * @return the model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * @return the make model
	 */
	public MakeModelTableBean getMakeModel() {
		// Loads the make model by id once and caches it.
		if ((makeModelID != null) && (makeModel == null)) {
			makeModel = MakeModelTableBean.getInstance(makeModelID);
		}
		// With no id but both make and model names set, looks the make model up by name and adopts
		// its id. Later calls then return the cached bean. When there is no id and either name is
		// missing, the result is null.
		if ((makeModelID == null) && (make != null) && (model != null)) {
			makeModel = MakeModelTableBean.getInstance(make, model);
			makeModelID = makeModel.getMakeModelId();
		}
		return makeModel;
	}

	/**
	 * @return the serialNoItem
	 */
	public Boolean isSerialNoItem() {
		return serialNoItem;
	}

	/**
	 * @return sXItem
	 */
	public Boolean isSxItem() {
		return sXItem;
	}

	public Boolean isSx() {
		return sx;
	}

	public void setSx(final Boolean sx2) {
		sx = sx2;
	}

	/**
	 * @return booked out
	 */
	public boolean isBookedOut() {
		return bookedOut;
	}

	public BigDecimal getPriceStandard() {
		return priceStandard;
	}

	public BigDecimal getUnitCost() {
		return unitCost;
	}

	/**
	 * @param cost
	 */
	public void setUnitCost(final BigDecimal cost) {
		unitCost = cost;
	}

	public Boolean isEngineerPurchase() {
		return engineerPurchase;
	}

	public void setEngineerPurchase(final Boolean engineerPurchase) {
		this.engineerPurchase = engineerPurchase;
	}

	public BigDecimal getPriceUsed() {
		return priceUsed;
	}

	public void setPriceUsed(final BigDecimal priceUsed) {
		this.priceUsed = priceUsed;
	}

	/**
	 * A chargeable part copies priceStandard into priceUsed, otherwise priceUsed is zero. It must
	 * therefore run after priceStandard is set.
	 */
	private void setPriceUsed(final boolean isChargeable) {
		this.priceUsed = isChargeable ? getPriceStandard() : BigDecimal.ZERO;
	}

	public void setPriceStandard(final BigDecimal priceStandard) {
		this.priceStandard = priceStandard;
	}

	/**
	 * Prices any quantity with this part's priceUsed and discUsed; getTotalPrice is the same call
	 * with the part's own qty.
	 */
	public BigDecimal getPriceForQty(final BigInteger quantity, final boolean use4Digits) {
		return SessionPaymentBean.calcQtyPrice(quantity, priceUsed, discUsed, use4Digits);
	}

	/**
	 * Get the total price of the qty in priceUsed less the discount amount
	 *
	 * @param use4Digits
	 * @return
	 */
	public BigDecimal getTotalPrice(final boolean use4Digits) {
		return SessionPaymentBean.calcQtyPrice(qty, priceUsed, discUsed, use4Digits);
	}

	public void setDiscUsed(final BigDecimal discUsed) {
		this.discUsed = discUsed;
	}

	/**
	 * Recalculate pricing for this part
	 */
	public void recalcPrices() {
		recalcPrices(null);
	}

	/**
	 * Recalculate pricing for this part using the jobTypeId if specified
	 *
	 * @param newJobTypeID
	 */
	public void recalcPrices(final Integer newJobTypeID) {
		// Engineer purchases keep their own unit cost, while stock parts take the cost from the
		// stock line.
		BigDecimal unitCostToUse;
		if (engineerPurchase) {
			unitCostToUse = unitCost;
		} else {
			unitCostToUse = getStockLine().getUnitCost();
		}
		// Must come before setPriceUsed, because it sets the priceStandard that setPriceUsed
		// copies. jobID must be non-null here.
		setPriceAndDiscount(JobTableBean.getInstance(jobID).getPriceListId(), unitCostToUse, newJobTypeID);
		final JobInfoTableBean jobInfo = JobInfoTableBean.getInstance(jobID.intValue());
		// If the job type does not charge for parts, priceUsed becomes zero while priceStandard
		// keeps the list price; a standard price of 10 then gives a priceUsed of 0.
		setPriceUsed(jobInfo.getJobType().isParts());
	}

	/**
	 *
	 * @param priceListId
	 *            the id of the customers pricelist
	 */
	private void setPriceAndDiscount(final Integer priceListId, final BigDecimal partUnitCost, final Integer newJobTypeID) {

		Log.d(TAG, "Setting price and discount");

		// Called for its side effect of loading the stockLine field, which the following lines
		// read directly.
		getStockLine();
		// Refreshes the header id and stock type from the line so the exclusion lookup below uses
		// the line's stock type.
		stockHeaderID = stockLine.getStockHeaderID();
		stockTypeID = stockLine.getStockHeader().getStockTypeID();
		JobTypePartExclTableBean jobTypePartExcl = null;

		// Without a new job type, the exclusion is looked up against the job's current job type,
		// and only when the job has job info and a job type. Otherwise the lookup uses
		// newJobTypeID.
		if (newJobTypeID == null) {
			final JobTableBean job = JobTableBean.getInstance(jobID);
			if ((job.jobInfo != null) && (job.getJobType() != null)) {
				jobTypePartExcl = JobTypePartExclTableBean.getInstance(job.jobInfo.getJobType().getJobTypeID(), stockTypeID);
			}
		} else {

			jobTypePartExcl = JobTypePartExclTableBean.getInstance(newJobTypeID, stockTypeID);
		}

		// With no price list, the discount is zero and the standard price is the line's current
		// price. partUnitCost and any exclusion play no part in this branch.
		if (priceListId == null) {
			setDiscUsed(BigDecimal.ZERO);
			setPriceStandard(StockLinesTableBean.getCurrentPrice(stockLine.getStockHeaderID(), stockLine.getStockState()));
		} else {
			// The stock line's unit cost is overwritten first, so getPartPrice prices from the
			// cost chosen in recalcPrices, such as an engineer's own purchase cost.
			stockLine.setUnitCost(partUnitCost);
			final Pair<BigDecimal, BigDecimal> calcPricePair = PriceListTableBean.getInstance(priceListId).getPartPrice(stockLine);
			// The pair's left value is the discount and its right value is the price.
			setDiscUsed(calcPricePair.getLeft());
			// An exclusion for this job type and stock type forces the standard price to zero,
			// while the list discount is still kept.
			if (jobTypePartExcl != null) {
				setPriceStandard(new BigDecimal(0));
			} else {
				setPriceStandard(calcPricePair.getValue());
			}
			Log.d(TAG, "Discount set = " + discUsed.toPlainString());
			Log.d(TAG, "Price set = " + priceStandard.toPlainString());
		}
	}

	public Integer getProductTaxCodeID() {
		return productTaxCodeID;
	}

	/**
	 * Loads lazily by stockHeaderID and stockState. Once cached, later changes to those two fields
	 * do not reload the line.
	 */
	public StockLinesTableBean getStockLine() {
		if (stockLine == null) {
			stockLine = StockLinesTableBean.getInstance(stockHeaderID, stockState);
		}
		return stockLine;
	}

	public void setStockLine(final StockLinesTableBean line) {
		this.stockLine = line;
		// Keeps stockState in step with the assigned line; stockHeaderID is left unchanged here.
		stockState = line.getStockState();
	}

	public void setStockDetail(final StockHeadersTableBean header) {
		stockHeaderID = header.getStockHeaderID();
		description = header.getDescription();
		partNo = header.getPartNo();
		productTaxCodeID = header.getProductTaxCodeID();
		serialNoItem = header.isSerialNoItem();
		sXItem = header.isSXItem();
		make = header.getMake();
		model = header.getModel();

		// The make model is resolved only when both names are non-empty; otherwise makeModelID and
		// makeModel keep their previous values.
		if (StringUtils.isNotEmpty(make) && StringUtils.isNotEmpty(model)) {
			final MakeModelTableBean mm = MakeModelTableBean.getInstance(make, model);
			makeModelID = mm.getMakeModelId();
			makeModel = mm;
		}
		// The header's default line becomes this part's line, and stockState follows it on the
		// next line.
		stockLine = header.getDefaultStockLine();

		stockState = stockLine.getStockState();
		stockUnitID = header.getStockUnitID();
		stockTypeID = header.getStockTypeID();
	}

	/**
	 * Is this a local row that has not been created onto the server as yet
	 */
	public boolean isLocalDataOnly() {
		// True when the part has no server id yet, or when recordModified still holds the
		// START_OF_TIME default.
		return ((partID == null) || this.isLocal());
	}

	public boolean isLocal() {
		return DateUtility.START_OF_TIME.equals(recordModified);
	}

	/**
	 * Get the transaction to delete a part from the database
	 *
	 * @return the DBTransaction
	 */
	public DBTransaction getDeleteTransaction() {

		ApplicationContext ctxt = ApplicationContext.getContext();

		// Combines two deletes. The first removes this part by PartId and is flagged
		// SINGLE_UPDATE. The second deletes from the stock headers table using a where clause from
		// string resources bound to stockHeaderID, and passes null for that argument.
		final CompositeDBTransaction tx = new CompositeDBTransaction();
		tx.addElement(new DeleteTransaction(TABLE, WHERE.PartId.clause, LangUtils.getAsStringArray(partID), DBTransaction.SINGLE_UPDATE));
		tx.addElement(
				new DeleteTransaction(StockHeadersTableBean.TABLE, ctxt.getString(R.string.whereUnusedStockForHeader), LangUtils.getAsStringArray(stockHeaderID), null));
		return tx;
	}

	/**
	 * Returns a instance of JobPartTableBean matching the PartID. If the row does not exist, null will be returned.
	 *
	 * @param partID
	 * @return
	 * @throws SQLException
	 */
	public static JobPartTableBean getInstance(final int partID) throws SQLException {

		// Returns the bean from the first matching row, or null when none match.
		Cursor c = null;
		JobPartTableBean result = null;
		try {
			final DBManager db = ApplicationContext.getContext().getDBManager();

			c = db.getItem(TABLE, "PartID", COLUMNS, partID);

			if (c.moveToFirst()) {

				result = getJobPartBean(JobPartTableBean.class, c);
			}
		} finally {
			// Runs even if building the bean throws, so the cursor is always closed.
			LangUtils.closeQuietly(c);
		}

		return result;
	}

	/**
	 * Builds a bean from the cursor row and loads its make model if one is set
	 *
	 * @param c
	 * @return
	 */
	public static JobPartTableBean getJobPartBean(final Class<JobPartTableBean> classOfT, final Cursor c) {
		// Builds the bean from the current cursor row, then loads makeModel eagerly because that
		// field is transient.
		final JobPartTableBean jpBean = AbstractDatabaseBean.getBean(classOfT, c);
		if (jpBean.makeModelID != null) {
			jpBean.makeModel = MakeModelTableBean.getInstance(jpBean.makeModelID);
		}
		return jpBean;
	}

	/**
	 * Returns a list of job parts for the given stock line, if a job part does not exist an empty list will be returned.
	 *
	 * @param job
	 * @param stockLine
	 * @return
	 */
	public static List<JobPartTableBean> getJobPartsForStockLine(final JobTableBean job, StockLinesTableBean stockLine) {
		final List<JobPartTableBean> result = new ArrayList<>();
		Cursor c = null;
		try {
			final DBManager db = ApplicationContext.getContext().getDBManager();

			// Matches parts on the job, the line's header and the line's state, with the state
			// passed as its numeric id.
			c = db.getItems(TABLE, COLUMNS, WHERE.and(WHERE.JobId, WHERE.StockHeaderId, WHERE.StockState),
					LangUtils.getAsStringArray(job.getJobID(), stockLine.getStockHeaderID(), stockLine.getStockState().getId()), null, null, null, null);

			if (c.moveToFirst()) {
				do {
					result.add(getJobPartBean(JobPartTableBean.class, c));
				} while (c.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(c);
		}

		return result;
	}

	public static List<JobPartTableBean> getSessionZeroJobParts(final int jobID) {

		final List<JobPartTableBean> result = new ArrayList<>();
		Cursor c = null;

		try {
			final DBManager db = ApplicationContext.getContext().getDBManager();

			final String[] args = { Integer.toString(jobID) };

			// The query text comes from string resources and takes the job id as its only
			// argument.
			c = db.execSQLForResult(ApplicationContext.getContext().getString(R.string.selectSessionZeroParts), args);
			if (c.moveToFirst()) {
				do {
					final JobPartTableBean part = new JobPartTableBean();
					// Only partID, jobID and qty are filled, read from result columns 0, 1 and 5.
					// All other fields keep their defaults, so the query's column order must keep
					// these positions.
					part.partID = c.getInt(0);
					part.jobID = c.getInt(1);
					// Read as an int and then widened to BigInteger.
					part.qty = BigInteger.valueOf(c.getInt(5));
					result.add(part);
				} while (c.moveToNext());

			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	public static Set<RemoteStoreItem> getRemoteStoreData(final DatabaseConnector reference, final int jobId, final int sessionId) {

		Set<RemoteStoreItem> storeData = new HashSet<>();

		Cursor c = null;
		DBManager dbManager = ApplicationContext.getContext().getDBManager();
		try {
			// The sync database must be attached before the query, which reads across it.
			dbManager.attachSyncDatabase(reference);
			// Takes the job id and session id as arguments; columns 0 to 2 give the header id,
			// stock state and store id.
			c = dbManager.execSQLForResult(ApplicationContext.getContext().getString(R.string.checkRemoteStockQuantities), LangUtils.getAsStringArray(jobId, sessionId));
			if (c.moveToFirst()) {
				do {
					RemoteStoreItem item = new RemoteStoreItem();
					item.stockHeaderID = c.getLong(0);
					item.stockState = c.getInt(1);
					item.storeID = c.getLong(2);

					storeData.add(item);

				} while (c.moveToNext());

			}
		} finally {
			LangUtils.closeQuietly(c);
			// Detaches after the cursor is closed, even if the query fails.
			dbManager.detachSyncDatabase(reference);
		}

		return storeData;
	}

	/**
	 * Returns a list of JobPartTableBeans, if there are no job parts on the job then an empty list will be returned.
	 *
	 * @param jobID
	 * @return
	 * @throws SQLException
	 */
	public static List<JobPartTableBean> getAllPartsByJobID(final int jobID) throws SQLException {

		Cursor c = null;
		final List<JobPartTableBean> result = new ArrayList<>();

		try {
			final DBManager db = ApplicationContext.getContext().getDBManager();

			// Uses the same single-column getItem as getInstance, but keyed by JobID, and collects
			// every row instead of only the first.
			c = db.getItem(TABLE, "JobID", COLUMNS, jobID);

			if (c.moveToFirst()) {
				do {
					result.add(getJobPartBean(JobPartTableBean.class, c));
				} while (c.moveToNext());
			}
		} finally {
			LangUtils.closeQuietly(c);
		}

		return result;
	}

}
