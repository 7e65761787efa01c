/*
 * Maps equipment item IDs to lookup IDs in a remote reference table that adds one EquipItemID
 * column to the inherited ones. The two static helpers read the table in opposite directions
 * through getValue: one returns LookupID for an equipment item and the other returns EquipItemID
 * for a lookup ID.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.apache.commons.lang3.ArrayUtils;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.synchronization.AbstractRemoteReferenceTable;
import uk.co.cytarix.android.utils.data.WHERE;

public class EquipItemLookupTable extends AbstractRemoteReferenceTable {

	private static final long serialVersionUID = 1L;

	public static final String TABLE = DBTable.EQUIP_ITEM_LOOKUP.tableName;
	/**
	 * EquipItemID is added after the inherited reference columns.
	 */
	public static final String[] COLUMNS = ArrayUtils
			.addAll(ABSTRACT_COLUMNS, new String[] { "EquipItemID" });

	private Integer equipItemID;

	/*
	 * Put the fields of the bean into the content values.
	 * 
	 * @see
	 * uk.co.cytarix.android.tablebeans.TableBean#setContentValues(android
	 * .content.ContentValues)
	 */
	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);
		putValue("EquipItemID", this.equipItemID, values);
	}

	/*
	 * Set the fields on the bean using the content values (if provided).
	 * 
	 * @see
	 * uk.co.cytarix.android.utils.db.Table#setFrom(android.content.ContentValues
	 * )
	 */
	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		this.equipItemID = getInteger("EquipItemID", values, false);

	}

	/**
	 * @return the equipItemId
	 */
	public Integer getEquipItemId() {
		return this.equipItemID;
	}

	/**
	 * Looks up the LookupID column by equipment item, using the WHERE.EquipItemId clause.
	 */
	public static Integer getLookupId(SQLiteDatabase db, Integer equipItemId) {
		return getValue(db, TABLE, "LookupID",
				WHERE.EquipItemId.clause, equipItemId);
	}

	/**
	 * The jobEquipId argument is passed as the value for the WHERE.LookupId clause.
	 */
	public static Integer getEquipItemId(SQLiteDatabase db, Integer jobEquipId) {
		return getValue(db, TABLE, "EquipItemID",
				WHERE.LookupId.clause, jobEquipId);
	}
}
