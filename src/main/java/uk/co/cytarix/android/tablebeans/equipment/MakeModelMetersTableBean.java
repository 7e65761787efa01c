/*
 * Maps the Make/Model meters table and loads all meter rows for one make/model. Each row combines
 * the common meter columns handled by AbstractMeterTableBean with the owning make/model id.
 * Conversions and binding first call the parent and then add MakeModelID.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.LocalDate;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.jobs.AbstractMeterTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;

public class MakeModelMetersTableBean extends AbstractMeterTableBean {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.MAKE_MODEL_METERS.tableName;
	/**
	 * MakeModelID follows the shared meter columns, matching its binding at position 4 after the
	 * parent's parameters.
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_COLUMNS, new String[] { "MakeModelID" });
	private Integer makeModelID;

	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);
		values.put("MakeModelID", makeModelID);

	}

	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		makeModelID = getInteger("MakeModelID", values, true);
	}

	@Override
	public void bindValuesForInsert(SQLiteStatement sql) {
		super.bindValuesForInsert(sql);
		// Position 4 assumes the parent's insert binding fills positions 1 to 3.
		bindValue(sql, 4, makeModelID);
	}

	@Override
	public void bindValue(SQLiteStatement sql, String column, int position) {
		if ("MakeModelID".equals(column)) {
			bindValue(sql, position, makeModelID);
		} else {
			super.bindValue(sql, column, position);
		}
	}

	/**
	 * Returns null for every instance, so callers reading meters through the parent type must
	 * handle a missing read date.
	 */
	@Override
	public LocalDate getMeterRead() {
		// Make/Model meters have no read date
		return null;
	}

	public Integer getMakeModelId() {
		return makeModelID;
	}

	
	
	/**
	 * Get the list of Meters for a specified Make/Model
	 */
	public static List<MakeModelMetersTableBean> getMeters(MakeModelTableBean makeModel) {
		Cursor cursor = null;
		List<MakeModelMetersTableBean> beans = new ArrayList<>();

		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			// Filters on the make/model id passed as a string argument, and returns an empty list
			// when no meters match.
			cursor = db.getItems(TABLE, COLUMNS, WHERE.MakeModelId.clause,
					LangUtils.getAsStringArray(makeModel.getMakeModelId()),
					null, null, null, null);

			while (cursor.moveToNext()) {
				MakeModelMetersTableBean bean = getBean(MakeModelMetersTableBean.class,
						cursor);
				beans.add(bean);

			}
		} finally {
			// Closing in finally releases the cursor even if building a bean throws.
			LangUtils.closeQuietly(cursor);
		}
		return beans;
	}

	

}
