/*
 * Maps the Make/Model service parts table. The parent's contextId field holds the make/model id,
 * so the MakeModelID column and getMakeModelId read and write that same field. getSvcParts returns
 * an empty list for a null make/model and otherwise hands the query to getBeans.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;

public class MakeModelSvcPartsTableBean extends AbstractSvcTypePartTableBean {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.MAKE_MODEL_SVC_PARTS.tableName;
	public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_COLUMNS, new String[] { "MakeModelID" });

	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);
		// contextId is written under the MakeModelID column name.
		putValue("MakeModelID", contextId, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		contextId = getInteger("MakeModelID", values, true);
	}

	@Override
	public void bindValuesForInsert(SQLiteStatement sql) {
		super.bindValuesForInsert(sql);
		// Position 4 follows the parameters bound by the parent's insert binding.
		bindValue(sql, 4, contextId);
	}

	@Override
	public void bindValue(SQLiteStatement sql, String column, int position) {
		if ("MakeModelID".equals(column)) {
			bindValue(sql, position, contextId);
		} else {
			super.bindValue(sql, column, position);
		}
	}

	public Integer getMakeModelId() {
		return contextId;
	}

	/**
	 * Get the Svc Parts for the given Make/Model
	 */
	public static List<MakeModelSvcPartsTableBean> getSvcParts(MakeModelTableBean makeModel) {
		// A null make/model yields an empty list without touching the database.
		if (makeModel == null) {
			return new ArrayList<>();
		}
		
		return getBeans(MakeModelSvcPartsTableBean.class, COLUMNS, WHERE.MakeModelId.clause,
				LangUtils.getAsStringArray(makeModel.getMakeModelId()), null, null, null, null);
	}

}
