/*
 * Lookup row that pairs an id with a user reference text for equipment, exposed through getId and
 * getName. getEquipReferences loads every row sorted by the text, and getInstance loads one row by
 * id. The defaults of 0 and an empty string stand for an unset reference, which isNotSet tests.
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
import uk.co.cytarix.android.tablebeans.lookups.LookupCode;
import uk.co.cytarix.android.tablebeans.lookups.LookupTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

/**
 * This bean represents a row from the given database table.
 */
public class EquipUserRef1TableBean extends LookupTableBean implements LookupCode {
	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.EQUIP_USER_REF1.getTableName();
	public static final String[] COLUMNS = { "UserRef1EquipID", "UserRef1Equip" };	
	/**
	 * isNotSet relies on these defaults: 0 here and an empty string below.
	 */
	private Integer userRef1EquipID = 0;
	private String userRef1Equip = "";

	/* (non-Javadoc)
	 * @see uk.co.cytarix.android.tablebeans.TableBean#setContentValues(android.content.ContentValues)
	 */
	@Override
	public void setContentValues(ContentValues values) {
		// Column names match COLUMNS; getInstance looks rows up by the id column.
		putValue("UserRef1EquipID",userRef1EquipID,values);
		putValue("UserRef1Equip",userRef1Equip,values);
	}

	@Override
	public void setFrom(ContentValues values) {
		userRef1EquipID = getInteger ( "UserRef1EquipID",values,false);
		userRef1Equip = getString("UserRef1Equip",values,false);
	}

	@Override
	public Integer getId() {
		return userRef1EquipID;
	}

	public void setUserRef1EquipID(Integer userRef1EquipID) {
		this.userRef1EquipID = userRef1EquipID;
	}

	@Override
	public String getName() {
		return userRef1Equip;
	}
	
	/**
	 * True only when both the id is 0 and the text is null or empty; id 0 with text "North" counts
	 * as set.
	 */
	public boolean isNotSet() {
		return userRef1EquipID == 0 && StringUtils.isEmpty(userRef1Equip);
	}

	public void setUserRef1Equip(String userRef1Equip) {
		this.userRef1Equip = userRef1Equip;
	}
	
	/**
	 * Reads all rows ordered by UserRef1Equip; an empty table gives an empty list, and the cursor
	 * is closed in the finally block.
	 */
	public static List<EquipUserRef1TableBean> getEquipReferences(){
		List<EquipUserRef1TableBean> result = new ArrayList<EquipUserRef1TableBean>();
		Cursor cursor = null;
		try {
			DBManager db = ApplicationContext.getContext().getDBManager();
			cursor = db.getItems(TABLE, COLUMNS, null, null, null, null, "UserRef1Equip", null);
			if (cursor.moveToFirst()) {
				do {
					result.add(getBean(EquipUserRef1TableBean.class, cursor));
				} while (cursor.moveToNext());
			}			
		} finally {
			LangUtils.closeQuietly(cursor);
		}		
		return result;
	}
	
	/**
	 * Gets an instance of the table bean that represents the underlying database row with the given key
	 * @param key
	 * @return EquipUserRef1TableBean
	 */
	public static EquipUserRef1TableBean getInstance(Integer key) {
		// A null key returns null. A missing row returns a default bean, which isNotSet reports as
		// unset.
		Cursor cursor = null;
		if (key == null) {
			return null;
		}
		EquipUserRef1TableBean result = new EquipUserRef1TableBean();
		DBManager db = ApplicationContext.getContext().getDBManager();
		try {
			cursor = db.getItem(TABLE, "UserRef1EquipID", COLUMNS, key);
			if (cursor.moveToFirst()) {
				result = getBean(EquipUserRef1TableBean.class, cursor);
			}
		} finally {
			LangUtils.closeQuietly(cursor);
		}
		return result;
	}
	
	/**
	 * Both the text and the id must match, so the same id with a different text is not equal.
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
		EquipUserRef1TableBean rhs = (EquipUserRef1TableBean) obj;
		return new EqualsBuilder().append(userRef1Equip, rhs.userRef1Equip)
				.append(userRef1EquipID, rhs.userRef1EquipID).isEquals();
	}

	// Magic numbers separating different fields when calculating a hashcode.
	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so beans that are equal also share a
		// hash.
		return new HashCodeBuilder(37, 31).append(userRef1Equip).append(userRef1EquipID)
				.toHashCode();
	}
}
