/*
 * Maps rows of the attribute table and adds a category name that is not stored in the table. Every
 * static reader goes through getAttributeBean. That method fills the bean with getBean and then
 * looks up the category name via AttributeCatTableBean.getInstance. The unused-attribute queries
 * build a NOT IN subquery against the equipment attribute info table to list attributes not yet
 * recorded for one job, session and equipment item. Deleted info rows are ignored, so their
 * attributes count as unused again. AttributeType turns the numeric Type column into an enum.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.exceptions.MiderelStaticDataException;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.tablebeans.jobs.EquipAttributesInfoTableBean;
import uk.co.cytarix.android.utils.data.WHERE;
import uk.co.cytarix.android.utils.db.RecordState;

/**
 * Bean for reading rows from the Attribute table.
 * 
 */
public class AttributeTableBean extends LookupTableBean<AttributeTableBean> {

	private static final long serialVersionUID = 1L;
	
	public static final String TABLE = DBTable.ATTRIBUTES.getTableName();
	
	public static final String GET_BEAN = "getAttributeBean";
	
	public static final String[] COLUMNS = new String[] {
		"AttributeID",
		"Attribute",
		"Type",
		"AttribCatID",
		"SortOrder"
	};
	
	/**
	 * The three %s slots are filled in order with job id, session id and equipment id. Rows whose
	 * RecordState equals the DELETED code are excluded.
	 */
	public static final String WHERE_INFO_EQUIP_ID = StringUtils.join(
			new String[] { 
					"E.",
					"JobID",
					" = %s AND ",								
					"E.",
					"SessionID",
					" = %s AND ",
					"E.",
					"EquipID",
					" = %s AND ",								
					"E.",
					"RecordState",
					" <> ",
					String.valueOf(RecordState.DELETED.getCode())
			});

	/**
	 * Selects attributes whose id does not appear among the non-deleted info rows matched by
	 * WHERE_INFO_EQUIP_ID.
	 */
	public static final String UNUSED_WHERE = StringUtils.join(new String[]{
			"AttributeID",
			" NOT IN (SELECT E.",
			"AttributeID",
			" FROM ",
			EquipAttributesInfoTableBean.TABLE,
			" E WHERE ",
			WHERE_INFO_EQUIP_ID,
			")",			
		});
	
	/**
	 * Adds a fourth %s for the category id, which must follow the three ids in the format
	 * arguments.
	 */
	public static final String UNUSED_WHERE_CATEGORY = UNUSED_WHERE
			+ " AND AttributeID IN (SELECT A.AttributeID FROM ATTRIBUTES A WHERE A.AttribCatId = %s )";
	
	private Integer attributeID;	

	private String attribute;
	
	private Integer type;
	
	private Integer attribCatID;
	
	private Integer sortOrder;
	
	/**
	 * Not a table column and not in COLUMNS. It is set only by getAttributeBean, so a bean built
	 * with getBean alone leaves it null.
	 */
	private String attribCatName;

	@Override
	public void setContentValues(ContentValues values) {
		values.put("AttributeID", attributeID);
		values.put("Attribute", attribute);
		values.put("Type", type);
		values.put("AttribCatID", attribCatID);
		values.put("SortOrder", sortOrder);
	}

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.TableBean#setFrom(android.content.ContentValues)
	 */
	@Override
	public void setFrom(ContentValues values) {
		this.attributeID = values.getAsInteger("AttributeID");
		this.attribute = values.getAsString("Attribute");
		this.type = values.getAsInteger("Type");
		this.attribCatID = values.getAsInteger("AttribCatID");
		this.sortOrder = values.getAsInteger("SortOrder");		
	}
	
	/**
	 * @return the attributeID
	 */
	public Integer getAttributeID() {
		return attributeID;
	}

	public void setAttributeID(int attributeID) {
		this.attributeID = attributeID;
	}

	/**
	 * @return the attribute
	 */
	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	/**
	 * @return the type
	 */
	public Integer getType() {
		return type;
	}
	
	/**
	 * Unboxes type, so the Type column must be non-null. The checked static-data exception is
	 * rethrown unchecked, with this bean's toString text attached.
	 */
	public AttributeType getAttributeType() {
		try {
			return AttributeType.getAttributeType(this.type);
		} catch (MiderelStaticDataException pse) {
			throw new MiderelRuntimeException("Unknown attribute type code", toString(), pse);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the attribCatID
	 */
	public Integer getAttribCatID() {
		return attribCatID;
	}

	public void setAttribCatID(int attribCatID) {
		this.attribCatID = attribCatID;
	}

	/**
	 * @return the sortOrder
	 */
	public int getSortOrder() {
		// Unboxes the Integer field, so SortOrder must have been loaded as non-null.
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	/**
	 * @return the attribCatName
	 */
	public String getAttributeCatName() {
		return attribCatName;
	}	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((attributeID == null) ? 0 : attributeID.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof AttributeTableBean)) {
			return false;
		}
		AttributeTableBean other = (AttributeTableBean) obj;
		if (attributeID == null) {
			if (other.attributeID != null) {
				return false;
			}
		} else if (!attributeID.equals(other.attributeID)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns null when no row matches. Otherwise it returns a bean whose category name has been
	 * filled by getAttributeBean.
	 */
	public static AttributeTableBean getInstance(int attribId) {
		
		DBManager db = ApplicationContext.getContext().getDBManager();
		Cursor c = null;
		
		try {
			final String whereClause = WHERE.AttributeId.clause;
			String[] whereValues = new String[] { String.valueOf(attribId) };
	
			c = db.getItems(TABLE, COLUMNS, whereClause, whereValues, null, null, null, null);
			
			if (c.moveToFirst()) {
				return getAttributeBean(AttributeTableBean.class, c);
			} else {
				return null;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Runs one extra category query per bean. The attribute's AttribCatID must be non-null and
	 * must name an existing category row, because the lookup result is used directly.
	 */
	public static AttributeTableBean getAttributeBean(Class<AttributeTableBean> clazz, Cursor c) {
		AttributeTableBean bean = TableBean.getBean(clazz, c);
		bean.attribCatName = AttributeCatTableBean.getInstance(bean.attribCatID).getName();
		return bean;
	}

	/**
	 * For example, job 5, session 2 and equipment 9 give a subquery filter of E.JobID = 5 AND
	 * E.SessionID = 2 AND E.EquipID = 9.
	 */
	public static List<AttributeTableBean> getAllUnusedAttributes(int jobId, int sessionId,
			int equipId) {

		final String where = String.format(UNUSED_WHERE, jobId, sessionId, equipId);
		return getBeans(where);
	}

	public static List<AttributeTableBean> getAllUnusedAttributesForCategory(int jobId, 
			int sessionId, int equipId, int attribCatId) {
		
		final String where = String.format(UNUSED_WHERE_CATEGORY, jobId, sessionId, equipId, attribCatId);
		return getBeans(where);
	}
	
	/**
	 * The where text is used as raw SQL with no bound arguments. moveToNext starts before the
	 * first row, so the loop visits every row and returns an empty list when none match.
	 */
	public static List<AttributeTableBean> getBeans(String where) {
		
		DBManager db = ApplicationContext.getContext().getDBManager();
		List<AttributeTableBean> beans = new ArrayList<AttributeTableBean>();
		Cursor c = null;
		try {
			c = db.getItems(TABLE, COLUMNS, where, null, null, null, null, null);
			while (c.moveToNext()) {
				beans.add(getAttributeBean(AttributeTableBean.class, c));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return beans;
	
	}

	/**
	 * Enumeration for Attribute types
	 */
	public enum AttributeType {
		NUMERIC(1),
		TEXT(2),
		YESNO(3),
		LIST(4),
		DATE(5),
		MEMO(6);
		
		public int code;
		
		private AttributeType(int code) {
			this.code = code;
		}
		
		/**
		 * Searches the constants in declaration order. A code outside 1 to 6, such as 7, raises
		 * the checked exception.
		 */
		public static AttributeType getAttributeType(int code) throws MiderelStaticDataException {
			for (AttributeType type : values()) {
				if (code == type.code) {
					return type;
				}
			}
			
			throw new MiderelStaticDataException("Unknown Activity Type " + code);
		}		
	}

}
