/*
 * Links one equipment item to one service type and holds, for that link, a price per service, the
 * last service date, the next due date and a record state. It moves these values between the bean,
 * ContentValues and prepared SQLite statements. Static helpers do several jobs: they read the
 * links for an equipment item using query strings held in the app's string resources, build
 * unsaved links from a make/model's service types, serialise a list into a data table string, and
 * delete rows. Beans loaded through getEquipSvcTypeBean have their service-type lookup filled from
 * svcTypeId after the row is mapped, so svcTypeId must already be read by then.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.AbstractPreparedStatementBean;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.WSType;
import uk.co.cytarix.android.utils.data.DataTable2;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.RecordState;

/**
 * Natural order sorts by equipId first, then by svcTypeId; price, dates and state play no part.
 */
public class EquipSvcTypeTableBean extends AbstractPreparedStatementBean<EquipSvcTypeTableBean> implements
		Comparable<EquipSvcTypeTableBean> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.EQUIP_SVC_TYPES.getTableName();
	/**
	 * The order here matches the insert binding positions 1 to 6 used in bindValuesForInsert.
	 */
	public static final String[] COLUMNS = { "EquipID", "SvcTypeID", "PricePerService", "LastService", "NextDue",
			"RecordState" };
	/**
	 * removeFromEquipment binds two arguments to this clause, in the order jobId, then
	 * equipItemId.
	 */
	public static final String DEFAULT_WHERE = WHERE.EquipId.clause;
	public static final String GET_BEAN = "getEquipSvcTypeBean";
	private Integer equipId;
	private Integer svcTypeId;
	private LocalDate lastService;
	private LocalDate nextDue;
	private RecordState recordState;
	/**
	 * Starts at zero so a new link has a price to store; setFrom replaces it with the row's value.
	 */
	private BigDecimal pricePerService = BigDecimal.ZERO;
	/**
	 * A default empty lookup is present so getSvcTypeName has an object to call even after the
	 * no-argument constructor; the other constructors and getEquipSvcTypeBean replace it.
	 */
	private SvcTypeTableBean svcTypeBean = new SvcTypeTableBean();

	public EquipSvcTypeTableBean() {
		super();
	}

	/**
	 * svcType must be non-null. recordState stays null here, so setRecordState must be called
	 * before setContentValues, bindValuesForInsert or toString, because each of these reads
	 * recordState.
	 */
	public EquipSvcTypeTableBean(Integer equipId, SvcTypeTableBean svcType) {
		this.equipId = equipId;
		this.svcTypeId = svcType.getId();
		this.svcTypeBean = svcType;
	}

	/**
	 * Marks the link as ADDED with equipId still null; the caller sets equipId with setEquipId
	 * before saving.
	 */
	public EquipSvcTypeTableBean(SvcTypeTableBean svcType) {
		this.svcTypeBean = svcType;
		this.svcTypeId = svcType.getId();
		this.recordState = RecordState.ADDED;
	}

	/**
	 * Uses the service type held by the make/model link, so the result is a new ADDED link with no
	 * equipment.
	 */
	public EquipSvcTypeTableBean(MakeModelSvcTypesTableBean svcType) {
		this(svcType.getSvcType());
	}

	public Integer getEquipId() {
		return equipId;
	}

	public void setEquipId(Integer id) {
		equipId = id;
	}

	public Integer getSvcTypeId() {
		return svcTypeId;
	}

	public LocalDate getLastService() {
		return lastService;
	}

	public LocalDate getNextService() {
		return nextDue;
	}

	public void setLastService(LocalDate lastService) {
		this.lastService = lastService;
	}

	public void setNextService(LocalDate nextService) {
		this.nextDue = nextService;
	}

	public SvcTypeTableBean getServiceType() {
		return svcTypeBean;
	}

	public String getSvcTypeName() {
		return svcTypeBean.getName();
	}

	public boolean isLastServiceSet() {
		return lastService != null;
	}

	@Override
	public void setContentValues(ContentValues values) {
		putValue("EquipID", equipId, values);
		putValue("SvcTypeID", svcTypeId, values);
		putValue("LastService", lastService, values);
		putValue("NextDue", nextDue, values);
		// Stores the numeric code of the state rather than the enum itself; recordState must be
		// non-null here.
		putValue("RecordState", recordState.code, values);
		putValue("PricePerService", pricePerService, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		equipId = getInteger("EquipID", values, true);
		svcTypeId = getInteger("SvcTypeID", values, true);
		pricePerService = getBigDecimal("PricePerService", values, true);
		lastService = getDate("LastService", values, false);
		nextDue = getDate("NextDue", values, false);
		Integer recState = getInteger("RecordState", values, false);
		// A row without a RecordState value is treated as UNCHANGED. Any other value is converted
		// from its stored code.
		recordState = recState == null ? RecordState.UNCHANGED : RecordState.getRecordState(recState);

	}

	@Override
	public void bindValuesForInsert(SQLiteStatement sql) {
		// Clears any earlier bindings on the statement, then binds all six values at positions
		// that follow COLUMNS order.
		sql.clearBindings();
		bindValue(sql, 1, equipId);
		bindValue(sql, 2, svcTypeId);
		bindValue(sql, 3, pricePerService);
		bindValue(sql, 4, lastService);
		bindValue(sql, 5, nextDue);
		bindValue(sql, 6, recordState.code);
	}

	@Override
	public void bindValue(SQLiteStatement sql, String column, int position) {
		if ("EquipID".equals(column)) {
			bindValue(sql, position, equipId);
		} else if ("SvcTypeID".equals(column)) {
			bindValue(sql, position, svcTypeId);
		} else if ("PricePerService".equals(column)) {
			bindValue(sql, position, pricePerService);
		} else if ("LastService".equals(column)) {
			bindValue(sql, position, lastService);
		} else if ("NextDue".equals(column)) {
			bindValue(sql, position, nextDue);
		} else if ("RecordState".equals(column)) {
			bindValue(sql, position, recordState.code);
		}
	}

	/**
	 * Gets the service types recorded against the given equipment from the underlying database.
	 * 
	 * @param equip
	 * @return List<SvcTypeTableBean>
	 */
	public static List<SvcTypeTableBean> getSvcTypes(EquipTableBean equip) {
		// Runs the equipSvcTypes resource query with the equipment id as its only argument and
		// maps each row to a service-type lookup, not to a link bean; no rows gives an empty list.
		Cursor c = null;
		ArrayList<SvcTypeTableBean> result = new ArrayList<SvcTypeTableBean>();
		DBManager db = ApplicationContext.getContext().getDBManager();
		String query = ApplicationContext.getContext().getString(R.string.equipSvcTypes);
		c = db.execSQLForResult(query, LangUtils.getAsStringArray(equip.getEquipId()));
		if (c.moveToFirst()) {
			do {
				result.add(TableBean.getBean(SvcTypeTableBean.class, c));
			} while (c.moveToNext());
		}
		return result;

	}

	/**
	 * Makes one unsaved ADDED link for each service type of the make/model, with equipId left
	 * null, ready to attach to new equipment.
	 */
	public static ArrayList<EquipSvcTypeTableBean> getEquipSvcTypes(MakeModelTableBean makeModel) {

		ArrayList<EquipSvcTypeTableBean> result = new ArrayList<EquipSvcTypeTableBean>();
		for (MakeModelSvcTypesTableBean svc : makeModel.getSvcTypes()) {
			result.add(new EquipSvcTypeTableBean(svc));
		}

		return result;
	}

	/**
	 * Runs the equipSvcTypesDue resource query for the equipment id and maps each row through
	 * getEquipSvcTypeBean, so every returned link carries its service-type lookup.
	 */
	public static ArrayList<EquipSvcTypeTableBean> getEquipSvcTypes(EquipTableBean equip) {
		Cursor c = null;
		ArrayList<EquipSvcTypeTableBean> result = new ArrayList<EquipSvcTypeTableBean>();
		DBManager db = ApplicationContext.getContext().getDBManager();
		String query = ApplicationContext.getContext().getString(R.string.equipSvcTypesDue);
		c = db.execSQLForResult(query, LangUtils.getAsStringArray(equip.getEquipId()));
		if (c.moveToFirst()) {
			do {
				result.add(EquipSvcTypeTableBean.getEquipSvcTypeBean(EquipSvcTypeTableBean.class, c));
			} while (c.moveToNext());
		}
		return result;

	}

	public RecordState getRecordState() {
		return recordState;
	}

	public void setRecordState(RecordState state) {
		recordState = state;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).appendSuper(super.toString()).append("EquipID", equipId)
				.append("SvcTypeID", svcTypeId).append("LastService", lastService)
				.append("RecordState", recordState.toString()).toString();
	}

	/**
	 * Maps the cursor row generically, then replaces svcTypeBean with the lookup fetched by the
	 * svcTypeId that was just read.
	 */
	public static EquipSvcTypeTableBean getEquipSvcTypeBean(Class<EquipSvcTypeTableBean> beanClass, Cursor cursor) {
		EquipSvcTypeTableBean bean = TableBean.getBean(beanClass, cursor);
		bean.svcTypeBean = SvcTypeTableBean.getInstance(bean.svcTypeId);
		return bean;
	}

	/**
	 * An empty list returns an empty string without building a table. Otherwise types are declared
	 * for SvcTypeID, LastService and NextDue, and each bean's full ContentValues are passed in as
	 * source rows.
	 */
	public static String getAsDataTable(ArrayList<EquipSvcTypeTableBean> svcTypes) {
		if (svcTypes.isEmpty()) {
			return "";
		}
		Hashtable<String, WSType> columnsAndTypes = new Hashtable<String, WSType>();
		columnsAndTypes.put("SvcTypeID", WSType.I32);
		columnsAndTypes.put("LastService", WSType.DATETIME);
		columnsAndTypes.put("NextDue", WSType.DATETIME);
		DataTable2 dataTable = new DataTable2(columnsAndTypes);
		ArrayList<ContentValues> sourceData = new ArrayList<ContentValues>();
		for (EquipSvcTypeTableBean bean : svcTypes) {
			sourceData.add(bean.getContentValues());
		}
		return dataTable.getSerialisedTable(sourceData);
	}

	public static int removeFromEquipment(int jobId, int equipItemId) {
		DBManager db = ApplicationContext.getContext().getDBManager();
		// The returned count is whatever deleteItems reports for rows matching both arguments.
		return db.deleteItems(TABLE, DEFAULT_WHERE, LangUtils.getAsStringArray(jobId, equipItemId));
	}

	@Override
	public int compareTo(EquipSvcTypeTableBean another) {
		return new CompareToBuilder().append(this.equipId, another.equipId)
				.append(this.svcTypeId, another.svcTypeId).toComparison();
	}

	/**
	 * Works with getWhereArgs: a null equipment gives an empty clause here and an empty argument
	 * array there; otherwise the clause comes from a resource and the one argument is the
	 * equipment id.
	 */
	public static String getSvcTypeWhere(EquipTableBean equipment) {

		if (equipment == null) {
			return "";
		} else {
			return ApplicationContext.getContext().getString(R.string.equipSvcTypeWhere);
		}
	}

	public static String[] getWhereArgs(EquipTableBean equipment) {

		if (equipment == null) {
			return new String[] {};
		} else {
			return LangUtils.getAsStringArray(equipment.getEquipId());
		}
	}
}
