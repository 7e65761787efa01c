/*
 * Maps the Make/Model service types table: each row holds a price per service and an inspection
 * template for one make/model and service type pair. The bean also keeps the SvcTypeTableBean that
 * the type id points to, attached by the convenience constructor and by getMakeModelSvcTypesBean.
 * Static queries load all types for a make/model, only the time-calculated ones, or a single
 * make/model and type pair. Inserts bind the four columns in the order of COLUMNS.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.AbstractPreparedStatementBean;
import uk.co.cytarix.android.tablebeans.lookups.SvcTypeTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractDatabaseBean;
import uk.co.cytarix.android.utils.data.WHERE;

/**
 * ORM for Make/Model Svc Types
 */
public class MakeModelSvcTypesTableBean extends AbstractPreparedStatementBean<MakeModelSvcTypesTableBean> {

	/**
	 * Holds the name of getMakeModelSvcTypesBean as a string. Renaming that method without
	 * updating this constant breaks any lookup by this name.
	 */
	public static final String GET_BEAN = "getMakeModelSvcTypesBean";
	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.MAKE_MODEL_SVC_TYPES.getTableName();
	public static final String DEFAULT_WHERE = WHERE.MakeModelId.clause;
	
	/**
	 * Adds a subquery keeping only service types whose NextDueCalcTypeID equals the TIME
	 * calculation value. That value is joined into the SQL text, so the only bound argument is
	 * still the make/model id, just as with DEFAULT_WHERE.
	 */
	public static final String SVC_TYPES_TIME_WHERE = DEFAULT_WHERE+ " AND SvcTypeID IN ( SELECT SvcTypeID"+
			" FROM SvcTypes WHERE NextDueCalcTypeID = "+SvcTypeTableBean.SvcTypeCalcType.TIME.getTypeValue()+")";
	
	
	/**
	 * The order matches the positions 1 to 4 used by bindValuesForInsert.
	 */
	public static final String[] COLUMNS = new String[] { "MakeModelID", "SvcTypeID","PricePerService",
		"InspectTemplateID"};

	
	private Integer inspectTemplateID;
	/**
	 * A new bean starts at zero, and setFrom overwrites it with the stored price.
	 */
	private BigDecimal pricePerService=BigDecimal.ZERO;
	private Integer svcTypeID;
	private Integer makeModelID;
	
	private SvcTypeTableBean svcType;

	public MakeModelSvcTypesTableBean() {
	}

	/**
	 * Convenience Constructor
	 * @param makeModelId
	 * @param svcType
	 */
	public MakeModelSvcTypesTableBean(Integer makeModelId, SvcTypeTableBean svcType) {
		// The passed service type is used only for its id, and svcType is fetched again through
		// SvcTypeTableBean.getInstance. A null svcType argument throws NullPointerException here.
		this.svcTypeID = svcType.getId();
		this.makeModelID = makeModelId;
		this.svcType =  SvcTypeTableBean.getInstance(this.svcTypeID);
	}

	@Override
	public void setContentValues(ContentValues values) {
		putValue("MakeModelID", makeModelID, values);
		putValue("SvcTypeID", svcTypeID, values);
		putValue("PricePerService", pricePerService, values);
		putValue("InspectTemplateID", inspectTemplateID, values);

	}

	@Override
	public void setFrom(ContentValues values) {
		makeModelID = getInteger("MakeModelID", values,true);
		svcTypeID = getInteger("SvcTypeID", values, true);
		pricePerService = getBigDecimal("PricePerService", values, true);
		inspectTemplateID = getInteger("InspectTemplateID", values, false);
	}

	@Override
	public void bindValuesForInsert(SQLiteStatement sql) {
		bindValue(sql, 1, makeModelID);
		bindValue(sql, 2, svcTypeID);
		bindValue(sql, 3, pricePerService);
		bindValue(sql, 4, inspectTemplateID);
		
	}

	@Override
	public void bindValue(SQLiteStatement sql, String column, int position) {
		// A column name matching none of the four branches binds nothing.
		if ("MakeModelID".equals(column)) {
			bindValue(sql, position, makeModelID);
		} else if ("SvcTypeID".equals(column)) {
			bindValue(sql, position, svcTypeID);
		} else if ("PricePerService".equals(column)) {
			bindValue(sql, position, pricePerService);
		} else if ("InspectTemplateID".equals(column)) {
			bindValue(sql, position, inspectTemplateID);
		}
		
	}

	
	
	
	public Integer getMakeModelID() {
		return makeModelID;
	}
	
	/**
	 * Set the Make Model ID
	 * @param makeModelID
	 * @hide
	 */
	public void setMakeModelID(int makeModelID) {
		// The int parameter is boxed, so this setter can never set the id to null.
		this.makeModelID = makeModelID;
	}

	public Integer getSvcTypeID() {
		return svcTypeID;
	}

	public SvcTypeTableBean getSvcType() {
		// Holds whatever the convenience constructor or getMakeModelSvcTypesBean attached. The
		// no-argument constructor and setFrom leave it unset.
		return svcType;
	}
	
	
	public BigDecimal getPricePerService() {
		return pricePerService;
	}

	public Integer getInspectTemplateID() {
		return inspectTemplateID;
	}

	

	public static MakeModelSvcTypesTableBean getMakeModelSvcTypesBean(Class<MakeModelSvcTypesTableBean> clazz,
			Cursor cursor) {
		// Builds the bean from the cursor row first, then attaches the service type looked up by
		// the id just read.
		MakeModelSvcTypesTableBean bean = AbstractDatabaseBean.getBean(clazz, cursor);
		bean.svcType = SvcTypeTableBean.getInstance(bean.svcTypeID);

		return bean;
	}
	
	/**
	 * get all the Svc Types for the given Make/Model
	 */
	public static List<MakeModelSvcTypesTableBean> getSvcTypes(MakeModelTableBean makeModel) {
		if (makeModel == null) {
			return new ArrayList<>();
		}
		// A make/model whose id is null throws NullPointerException at toString while building the
		// argument.
		return getBeans(MakeModelSvcTypesTableBean.class, COLUMNS, DEFAULT_WHERE,
				new String[] { makeModel.getMakeModelId().toString() }, null, null, null, null);
	}
	
	public static List<MakeModelSvcTypesTableBean> getSvcTypesTimeCalc(MakeModelTableBean makeModel) {
		if (makeModel == null) {
			return new ArrayList<>();
		}
		// Uses the same single make/model argument as getSvcTypes, with the time-calculation
		// filter added.
		return getBeans(MakeModelSvcTypesTableBean.class, COLUMNS, SVC_TYPES_TIME_WHERE,
				new String[] { makeModel.getMakeModelId().toString() }, null, null, null, null);
	}

	/**
	 * Get the Bean instance for a specified Make/Model and Svc Type
	 * @param makeModelId
	 * @param svcTypeId
	 * @return the bean, or null if none is found
	 */
	public static MakeModelSvcTypesTableBean getInstance(int makeModelId, int svcTypeId) {
		Cursor cursor = null;
		try {

			DBManager db = ApplicationContext.getContext().getDBManager();
			// The where clause comes from a string resource and takes two arguments, make/model id
			// then service type id. The limit "1" returns at most one row.
			cursor = db.getItems(TABLE, COLUMNS,
					ApplicationContext.getContext().getString(R.string.whereMakeModelIdSvcTypeId),
					LangUtils.getAsStringArray(makeModelId, svcTypeId), null, null, null, "1");
			// With no matching row, moveToFirst returns false and the method falls through to
			// return null.
			if (cursor.moveToFirst()) {
				return getMakeModelSvcTypesBean(MakeModelSvcTypesTableBean.class, cursor);
			}
		} finally {
			// The cursor is closed in finally, so it is released on the early return as well.
			LangUtils.closeQuietly(cursor);
		}
		return null;
	}

}
