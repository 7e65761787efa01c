package uk.co.cytarix.android.tablebeans.stock;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.activities.stock.search.StockSearchParameters;
import uk.co.cytarix.android.exceptions.SupercededStockHeaderNotFoundException;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.Validatable;
import uk.co.cytarix.android.utilclasses.Validator;
import uk.co.cytarix.android.utils.data.DataTable;
import uk.co.cytarix.android.utils.db.RecordState;
import uk.co.cytarix.android.utils.db.SQLStringEncode;

/**
 * One stock header row. Identity is stockHeaderID alone, and its stock lines are loaded lazily.
 */
public class StockHeadersTableBean extends TableBean implements Validatable<StockHeadersTableBean> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.STOCK_HEADERS.getTableName();
	public static final String[] COLUMNS = { "StockHeaderID", "PartNo",
			"StockUnitID", "IsLocal", "Description", "StockPriceCatID",
			"SXItem", "SerialNoItem", "ProductTaxCodeID", "ManufacturerID",
			"MakeModelID", "Make", "Model", "RecordState", "Obsolete",
			"SupercededByID", "StockTypeID" };

	private Integer stockHeaderID;
	private Integer stockUnitID;
	private String partNo;
	private Boolean isLocal;
	private Integer stockPriceCatId;
	private String description;
	private Boolean sXItem;
	private Boolean serialNoItem;
	private Integer productTaxCodeID;
	private String manufacturerID;
	private Integer makeModelID;
	private String make;
	private String model;
	/**
	 * Beans built in code start as ADDED. Beans read through setFrom get UNCHANGED when the column
	 * is null.
	 */
	private RecordState state = RecordState.ADDED;
	private boolean isObsolete;
	private Integer supercededByID;
	private Integer stockTypeID;

	private List<StockLinesTableBean> lines;

	public StockHeadersTableBean() {
		super();
	}

	@Override
	public void setContentValues(ContentValues values) {
		putValue("StockHeaderID", stockHeaderID, values);
		putValue("StockUnitID", stockUnitID, values);
		putValue("PartNo", partNo, values);
		putValue("IsLocal", isLocal, values);
		putValue("StockPriceCatID", stockPriceCatId, values);
		putValue("Description", description, values);
		putValue("SXItem", sXItem, values);
		putValue("SerialNoItem", serialNoItem, values);
		putValue("ProductTaxCodeID", productTaxCodeID, values);
		putValue("ManufacturerID", manufacturerID, values);
		putValue("MakeModelID", makeModelID, values);
		putValue("Make", make, values);
		putValue("Model", model, values);
		// The record state is stored as its numeric code, not the enum.
		putValue("RecordState", state.code, values);
		putValue("Obsolete", isObsolete, values);
		putValue("SupercededByID", supercededByID, values);
		putValue("StockTypeID", stockTypeID, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		stockHeaderID = getInteger("StockHeaderID", values, true);
		stockUnitID = getInteger("StockUnitID", values, false);
		partNo = getString("PartNo", values, true);
		isLocal = getBoolean("IsLocal", values);
		stockPriceCatId = getInteger("StockPriceCatID", values, false);
		description = getString("Description", values, false);
		sXItem = getBoolean("SXItem", values);
		serialNoItem = getBoolean("SerialNoItem", values);
		productTaxCodeID = getInteger("ProductTaxCodeID", values, false);
		manufacturerID = getString("ManufacturerID", values, false);
		makeModelID = getInteger("MakeModelID", values, false);
		make = getString("Make", values, false);
		model = getString("Model", values, false);
		// A row with no RecordState value is treated as unchanged, not as newly added.
		state = RecordState.getRecordState(ObjectUtils.defaultIfNull(
				getInteger("RecordState", values, false),
				RecordState.UNCHANGED.code));
		isObsolete = getBoolean("Obsolete", values);
		supercededByID = getInteger("SupercededByID", values, false);
		stockTypeID = getInteger("StockTypeID", values, true);
	}

	/**
	 * Re-reads this header by ID so the stored copy wins. The result does not reflect unsaved
	 * field changes on this instance. Falls back to this instance when no row exists.
	 */
	public StockHeadersTableBean resolve() {
		StockHeadersTableBean result = StockHeadersTableBean
				.getInstance(stockHeaderID);
		return ObjectUtils.defaultIfNull(result, this);
	}

	public static void write(DBManager db, String data) {
		StockHeadersTableBean.write(db, new DataTable(data));
	}

	/**
	 * Each header is inserted, not replaced, in the order the DataTable yields them.
	 */
	public static void write(DBManager db, DataTable data) {
		List<StockHeadersTableBean> headers = data
				.loadBeans(StockHeadersTableBean.class);
		for (StockHeadersTableBean header : headers) {
			db.insertItem(StockHeadersTableBean.TABLE,
					header.getContentValues());
		}
	}

	/**
	 * @return the manufacturerID
	 */
	public String getManufacturerID() {
		return manufacturerID;
	}

	/**
	 * @return the stockHeaderID
	 */
	public int getStockHeaderID() {
		return stockHeaderID;
	}

	/**
	 * @return the stockPriceCatId
	 */
	public Integer getStockPriceCatId() {
		return stockPriceCatId;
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
	 * @return the sXItem
	 */
	public boolean isSXItem() {
		return sXItem;
	}

	/**
	 * @return the serialNoItem
	 */
	public boolean isSerialNoItem() {
		return serialNoItem;
	}

	/**
	 * @return the productTaxCodeID
	 */
	public int getProductTaxCodeID() {
		return productTaxCodeID == null ? 0 : productTaxCodeID;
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
	 * A header linked to a make/model counts as a replacement part.
	 */
	public boolean isReplacementPart() {
		return makeModelID != null;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public boolean isObsolete() {
		return isObsolete;
	}

	public boolean hasSuperceded() {
		return supercededByID != null;
	}

	public Integer getSupercededById() {
		return supercededByID;
	}

	public Integer getStockTypeID() {
		return stockTypeID;
	}

	/**
	 * Follows the superceded-by chain to the last stock header (which may be
	 * this one).
	 *
	 * @return the last superceding stock header
	 * @throws SupercededStockHeaderNotFoundException
	 *             if a header in the chain cannot be found
	 */
	public StockHeadersTableBean getLastSupercedingStockHeader()
			throws SupercededStockHeaderNotFoundException {
		// Each link costs one database read and one level of recursion, so the chain must end. A
		// cycle in SupercededByID would never return.
		if (hasSuperceded()) {
			StockHeadersTableBean superceding = getInstance(supercededByID);
			if (superceding == null) {
				throw new SupercededStockHeaderNotFoundException();
			}
			return superceding.getLastSupercedingStockHeader();
		} else {
			return this;
		}
	}

	/**
	 * Get the stock header that supercedes this one
	 *
	 * @return the superceding header or null if not superceded
	 */
	public StockHeadersTableBean getNextSuperceding() {

		// Follows only one link, unlike getLastSupercedingStockHeader. It also returns null when
		// the referenced row is missing rather than throwing.
		return getSupercededById() == null ? null : getInstance(getSupercededById());
	}

	public void setLocal(Boolean isLocal) {
		this.isLocal = isLocal;
	}

	/**
	 * @return the recordState
	 */
	public RecordState getRecordState() {
		return state;
	}

	/**
	 * @param recordState
	 *            the recordState to set
	 */
	public void setRecordState(RecordState recordState) {
		this.state = recordState;
	}

	public List<StockLinesTableBean> getLines() {
		// Loaded at most once per instance. After setLines with a non-null list the database is no
		// longer read, and setting null forces a reload on the next call.
		if (this.lines == null) {
			this.lines = StockLinesTableBean.getLines(this.stockHeaderID);
		}
		return lines;
	}

	/**
	 * @param linesTableBeans
	 *            the lines to set
	 */
	public void setLines(List<StockLinesTableBean> linesTableBeans) {
		this.lines = linesTableBeans;
	}

	/**
	 * A stock header ought to have a single stock line that is in the new state
	 * - return the first such line, or the first line if none is new
	 *
	 * @return the default line
	 */
	public StockLinesTableBean getDefaultStockLine() {
		StockLinesTableBean result = null;
		for (StockLinesTableBean line : getLines()) {
			if (StockLinesTableBean.StockState.NEW.equals(line.getStockState())) {
				result = line;
				break;
			}
		}
		// Falls back to the first line in load order when no line is NEW.
		result = ObjectUtils.defaultIfNull(result, lines.get(0));
		// The chosen line is linked back to this header instance.
		result.setStockHeader(this);
		return result;
	}

	public Integer getStockUnitID() {
		return stockUnitID;
	}

	@Override
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Exact class comparison, so a subclass instance is never equal to a plain header.
		if (obj.getClass() != getClass()) {
			return false;
		}

		StockHeadersTableBean that = (StockHeadersTableBean) obj;
		// Only the ID is compared. Two beans with a null ID compare equal.
		return new EqualsBuilder().append(this.stockHeaderID,
				that.stockHeaderID).isEquals();

	}

	@Override
	public int hashCode() {
		// Uses the same single field as equals, keeping the two consistent. HashCodeBuilder
		// requires both seeds to be odd and non-zero, as 7 and 29 are.
		return new HashCodeBuilder(7, 29).append(stockHeaderID).toHashCode();
	}

	@Override
	public void accept(Validator<StockHeadersTableBean> validator) {
		validator.validate(this);
	}

	/**
	 * Locate a stock header from its (local) identifier
	 *
	 * @param stockHeaderID
	 *            the stock header identifier
	 * @return the found stock header or null if not found
	 */
	public static StockHeadersTableBean getInstance(Integer stockHeaderID) {
		// Returns null when no row matches. The ID must be non-null because it is unboxed for the
		// query. The cursor is closed even if the query throws.
		StockHeadersTableBean result = null;
		Cursor c = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			c = db.getItem(TABLE, "StockHeaderID", COLUMNS, stockHeaderID.intValue());
			if (c.moveToFirst()) {
				result = TableBean.getBean(StockHeadersTableBean.class, c);
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;

	}

	// TODO - move to activity classes
	/**
	 * Find local parts in the database
	 *
	 * @param partNo
	 *            part number to match, ignored if blank
	 * @param description
	 *            description to match, ignored if blank
	 * @param physicalPartNo
	 *            manufacturer part number to match, ignored if blank
	 * @param useWildCard
	 *            match with LIKE rather than equality
	 * @param searchMode
	 *            which kinds of part to include
	 * @return the matching stock headers
	 */
	public static List<StockHeadersTableBean> findParts(String partNo,
			String description, String physicalPartNo, boolean useWildCard,
			StockSearchParameters.PartMode searchMode) {

		StringBuilder where = new StringBuilder();
		// The operand opens a quoted literal that each clause closes with "'". With wildcards the
		// value is used as the LIKE pattern as given; no % is added here.
		String operand = BooleanUtils.toString(useWildCard, " LIKE '", " = '");
		where = where.append("IsLocal = 1");

		// Equipment modes keep only parts tied to a make/model, and PART_ONLY keeps only parts
		// without one.
		if (searchMode.forEquipment()) {
			where = where.append(" AND MakeModelID IS NOT NULL");
		}

		if (StockSearchParameters.PartMode.PART_ONLY.equals(searchMode)) {
			where = where.append(" AND MakeModelID IS NULL");
		}
		// Blank criteria add no clause, so with all three blank every local header of the chosen
		// mode matches.
		if (StringUtils.isNotBlank(partNo)) {
			String clause = "PartNo" + operand + SQLStringEncode.encode(partNo)
					+ "'";
			where.append(" AND " + clause);
		}

		if (StringUtils.isNotBlank(description)) {
			String clause = "Description" + operand
					+ SQLStringEncode.encode(description) + "'";
			where.append(" AND " + clause);
		}

		if (StringUtils.isNotBlank(physicalPartNo)) {
			String clause = "ManufacturerID" + operand
					+ SQLStringEncode.encode(physicalPartNo) + "'";
			where.append(" AND " + clause);
		}

		// No sort order is requested, so results come back in whatever order the database returns
		// them.
		return getBeans(StockHeadersTableBean.class, COLUMNS, where.toString(),
				null, null, null, null, null);

	}

}
