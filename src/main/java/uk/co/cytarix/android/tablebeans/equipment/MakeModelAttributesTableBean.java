/*
 * Maps rows of the Make/Model attributes table to beans and reads back every attribute row for one
 * make/model. Each bean holds a make/model id and an embedded AttributeValueBean carrying the
 * attribute id, value and text. ContentValues are copied in and out by writing the id and then
 * delegating to the embedded bean. Inserts bind four positional parameters, while named binding
 * matches one column name at a time.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.AbstractPreparedStatementBean;
import uk.co.cytarix.android.tablebeans.jobs.AttributeValueBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;

public class MakeModelAttributesTableBean extends AbstractPreparedStatementBean<MakeModelAttributesTableBean> {

	private static final long serialVersionUID = 1L;
	
	public static final String TABLE = DBTable.MAKE_MODEL_ATTRIBUTES.getTableName();
	/**
	 * MakeModelID comes first, followed by the attribute value columns. bindValuesForInsert binds
	 * positions 2 to 4 as attribute id, value and text, so the insert statement's parameters must
	 * follow that order.
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(new String[] {
			"MakeModelID" }, AttributeValueBean.COLUMNS);

	private Integer makeModelId;
	/**
	 * The embedded bean is created with the object, so setFrom and setContentValues can delegate
	 * to it without a null check.
	 */
	private AttributeValueBean value = new AttributeValueBean();

	@Override
	public void setContentValues(ContentValues values) {
		values.put("MakeModelID", makeModelId);
		value.setContentValues(values);
	}

	@Override
	public void setFrom(ContentValues values) {
		makeModelId = values.getAsInteger("MakeModelID");
		value.setFrom(values);
	}

	@Override
	public void bindValuesForInsert(SQLiteStatement sql) {
		bindValue(sql, 1, makeModelId);
		bindValue(sql, 2, value.attributeID);
		bindValue(sql, 3, value.value);
		bindValue(sql, 4, value.text);
	}

	@Override
	public void bindValue(SQLiteStatement sql, String column, int position) {
		// A column name matching none of the four branches binds nothing, and that parameter keeps
		// whatever the statement already held.
		if ("MakeModelID".equals(column)) {
			bindValue(sql, position, makeModelId);
		} else if ("AttributeID".equals(column)) {
			bindValue(sql, position, value.attributeID);
		} else if ("Value".equals(column)) {
			bindValue(sql, position, value.value);
		} else if ("Text".equals(column)) {
			bindValue(sql, position, value.text);
		}

	}
	
	public Integer getAttributeId(){
		return value.getAttributeID();
	}

	public BigDecimal getValue() {
		return value.getValue();
	}

	public String getText() {
		return value.getText();
	}

	/**
	 * Get all the Make/Model Attributes for a specified Make/Model
	 */
	public static List<MakeModelAttributesTableBean> getAttributes(MakeModelTableBean makeModel) {
		Cursor cursor = null;
		List<MakeModelAttributesTableBean> beans = new ArrayList<>();

		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			// Selects the rows whose make/model id matches the given make/model, passing the id as
			// the single string argument. No matching rows yields an empty list.
			cursor = db.getItems(TABLE, COLUMNS, WHERE.MakeModelId.clause,
					LangUtils.getAsStringArray(makeModel.getMakeModelId()),
					null, null, null, null);

			while (cursor.moveToNext()) {
				MakeModelAttributesTableBean bean = getBean(MakeModelAttributesTableBean.class,
						cursor);
				beans.add(bean);

			}
		} finally {
			// This runs in finally, so the cursor is closed even when the query or building a bean
			// throws.
			LangUtils.closeQuietly(cursor);
		}
		return beans;
	}

}
