/*
 * Maps the Make/Model lookup table, which pairs a lookup id with a make/model id, on top of the
 * columns shared by remote reference tables. Static helpers translate between the two ids in
 * either direction. Another helper compiles a prepared statement, taken from a string resource,
 * for looking up by make/model id.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.apache.commons.lang3.ArrayUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.synchronization.AbstractRemoteReferenceTable;
import uk.co.cytarix.android.utils.data.WHERE;

public class MakeModelLookup extends AbstractRemoteReferenceTable {

	private static final long serialVersionUID = 1L;
	
	public static final String TABLE = DBTable.MAKE_MODEL_LOOKUP.tableName;
	/**
	 * MakeModelID is appended after the shared columns. bindValuesForInsert binds it at position
	 * 2, which assumes the parent's insert binding uses only position 1.
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_COLUMNS, new String[]{"MakeModelID"});

	private Integer makeModelId;

	@Override
	public void setContentValues(ContentValues values) {
		super.setContentValues(values);
		putValue("MakeModelID", makeModelId, values);

	}

	
	@Override
	public void setFrom(ContentValues values) {
		super.setFrom(values);
		makeModelId = getInteger("MakeModelID", values, false);
	}

	@Override
	public void bindValuesForInsert(SQLiteStatement sql) {
		super.bindValuesForInsert(sql);
		bindValue(sql, 2, makeModelId);
	}

	@Override
	public void bindValue(SQLiteStatement sql, String column, int position) {
		if ("MakeModelID".equals(column)) {
			bindValue(sql, position, makeModelId);
		} else {
			// Any column other than MakeModelID goes to the parent, which handles the shared
			// reference columns.
			super.bindValue(sql, column, position);
		}
	}
	
	/**
	 * Get the Lookup ID for the specified Make/Model
	 */
	public static Integer getLookupId(SQLiteDatabase db,Integer makeModelId){
		// Reads the LookupID column from the row whose make/model id matches.
		return getValue(db, TABLE, "LookupID", WHERE.MakeModelId.clause, makeModelId);
	}
	
	public static Integer getMakeModelId(Integer lookupId){
		// Uses the database owned by the application's DBManager.
		return getMakeModelId(ApplicationContext.getContext().getDBManager().getDB(), lookupId);
	}
	public static Integer getMakeModelId(SQLiteDatabase db,Integer lookupId){
		return getValue(db, TABLE, "MakeModelID", WHERE.LookupId.clause, lookupId);
	}
	
	public static SQLiteStatement lookupForMakeModelId(SQLiteDatabase db) {
		// Each call compiles a new statement from the string resource. It does not reuse an
		// earlier one.
		return db.compileStatement(ApplicationContext.getContext().getString(R.string.selectLookUpIDByMakeModelId));
	}
}
