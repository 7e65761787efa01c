/*
 * Lookup row for an equipment type, keyed by a category id together with a type id, with a display
 * name. getInstance reads one row by both keys, getEquipTypes reads all types ordered by name, and
 * getEquipTypesForCat reads the types of one category. Beans built through getEquipTypeBean also
 * carry their category lookup. Equality and hashing use only the two ids.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.lookups.LookupTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class EquipTypeTableBean extends LookupTableBean<EquipTypeTableBean> {
	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.EQUIP_TYPE.getTableName();
	public static final String[] COLUMNS = { "EquipCatID", "EquipTypeID", "EquipType" };
	public static final String CAT_WHERE = "EquipCatID = ? ";
	public static final String DEFAULT_WHERE = CAT_WHERE + "AND EquipTypeID = ? ";
	public static final String GET_BEAN = "getEquipTypeBean";
	/**
	 * -1 marks an id that has not been read or set.
	 */
	private Integer equipCatID = -1;
	private Integer equipTypeID = -1;
	private String equipType = "";
	/**
	 * In this class only getEquipTypeBean assigns this; otherwise it stays null.
	 */
	EquipCatTableBean category = null;

	@Override
	public void setContentValues(ContentValues values) {
		values.put("EquipCatID", equipCatID);
		values.put("EquipTypeID", equipTypeID);
		values.put("EquipType", equipType);
	}

	@Override
	public void setFrom(ContentValues values) {
		equipCatID = values.getAsInteger("EquipCatID");
		equipTypeID = values.getAsInteger("EquipTypeID");
		equipType = values.getAsString("EquipType");
	}

	public Integer getEquipCatID() {
		return equipCatID;
	}

	public void setEquipCatID(Integer equipCatID) {
		this.equipCatID = equipCatID;
	}

	public Integer getEquipTypeID() {
		return equipTypeID;
	}

	public void setEquipTypeID(Integer equipTypeID) {
		this.equipTypeID = equipTypeID;
	}

	public String getEquipType() {
		return equipType;
	}

	public void setEquipType(String equipType) {
		this.equipType = equipType;
	}

	public EquipCatTableBean getEquipCategory() {
		return category;
	}

	/**
	 * A null key returns null. When no row matches, the result is a fresh bean with ids -1 and an
	 * empty name rather than null; for example, category 3 with unknown type 99 gives such a bean.
	 */
	public static EquipTypeTableBean getInstance(Integer catId, Integer typeId) {
		Cursor cursor = null;
		if (catId == null || typeId == null) {
			return null;
		}
		EquipTypeTableBean result = new EquipTypeTableBean();
		DBManager db = ApplicationContext.getContext().getDBManager();
		try {
			// The clause is the same as DEFAULT_WHERE, with the category id bound first and the
			// type id second.
			cursor = db.getItems(TABLE, COLUMNS, CAT_WHERE + "AND EquipTypeID = ? ", new String[] { catId.toString(), typeId.toString() }, null,
					null, null, null);
			if (cursor.moveToFirst()) {
				result = getEquipTypeBean(EquipTypeTableBean.class, cursor);
			}
		} finally {
			// Runs even if mapping throws, so the cursor is always closed.
			LangUtils.closeQuietly(cursor);
		}
		return result;

	}

	public static EquipTypeTableBean getEquipTypeBean(Class<EquipTypeTableBean> beanClass, Cursor cursor) {
		EquipTypeTableBean bean = TableBean.getBean(beanClass, cursor);
		bean.category = EquipCatTableBean.getInstance(bean.equipCatID);
		return bean;
	}

	public static List<EquipTypeTableBean> getEquipTypes() {
		return TableBean.getBeans(EquipTypeTableBean.class, COLUMNS, null, null, null, null, "EquipType", null);
	}

	/**
	 * A null or empty catId returns an empty list without querying.
	 */
	public static List<EquipTypeTableBean> getEquipTypesForCat(String catId) {
		if (StringUtils.isEmpty(catId)) {
			return new ArrayList<EquipTypeTableBean>();
		}
		return TableBean.getBeans(EquipTypeTableBean.class, COLUMNS, CAT_WHERE, new String[] { catId }, null, null, "EquipType", null);
	}

	@Override
	public String toString() {
		// Returns the name alone, so list displays show just the type text.
		return equipType;
	}

	public boolean isEquipType() {
		return true;
	}
	
	/**
	 * The name and category are ignored, so two beans with the same category and type ids are
	 * equal even if their names differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (obj.getClass() != getClass()) {
			return false;
		}
		EquipTypeTableBean rhs = (EquipTypeTableBean) obj;
		return new EqualsBuilder().append(equipCatID, rhs.equipCatID)
				.append(equipTypeID, rhs.equipTypeID).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(37, 31).append(equipCatID).append(equipTypeID).toHashCode();
	}
}
