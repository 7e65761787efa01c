/*
 * Row bean for the site location lookup table that pairs a customer id with a location id on top
 * of the parent's remote-reference columns. It is read and written through ContentValues and
 * through prepared statements with positional or named binds. Static helpers query the table
 * directly on a given SQLiteDatabase. They find the lookup id for a customer and location pair,
 * find the location for a lookup id, or compile the customer-and-location select for repeated use.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.apache.commons.lang3.ArrayUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.synchronization.AbstractRemoteReferenceTable;
import uk.co.cytarix.android.utils.data.WHERE;

public class SiteLocationLookupTable extends AbstractRemoteReferenceTable {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE = DBTable.SITE_LOCATION_LOOKUP.tableName;
	/**
	 * CustomerID comes before LocationID here, matching insert positions 2 and 3.
	 */
	public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_COLUMNS, 
			new String [] {
		"CustomerID",
		"LocationID"
	});
	

	private Integer locationID;
	private Integer customerID;



	@Override
	public void setContentValues(ContentValues contentValues) {
		super.setContentValues(contentValues);
		putValue("LocationID", locationID, contentValues);
		putValue("CustomerID", customerID, contentValues);
	}

	@Override
	public void setFrom(ContentValues src) {
		super.setFrom(src);
		locationID = getInteger("LocationID", src, false);
		customerID = getInteger("CustomerID", src, false);
	}
	
	@Override
	public void bindValuesForInsert(SQLiteStatement prepareForInsert) {
		super.bindValuesForInsert(prepareForInsert);
		// Positions 2 and 3 follow the parent's bound column, with the customer first, as in
		// COLUMNS. The ContentValues order above does not matter because those values are keyed by
		// name.
		bindValue(prepareForInsert, 2, customerID);
		bindValue(prepareForInsert, 3, locationID);
	}

	@Override
	public void bindValue(SQLiteStatement stmt, String column, int index) {
		// Any other column name is passed to the parent.
		if ("CustomerID".equals(column))
			bindValue(stmt, index, customerID);
		else if ("LocationID".equals(column))
			bindValue(stmt, index, locationID);
		else
			super.bindValue(stmt, column, index);
	}
	public Integer getLocationId() {
		return locationID;
	}

	public Integer getCustomerId() {
		return customerID;
	}
	
	
	/**
	 * The resource where-clause takes the customer id then the location id, so the argument order
	 * must match its placeholders. The LookupID column of the match is returned.
	 */
	public static Integer getLookupId (SQLiteDatabase db, Integer customerId, Integer locationId) {
		String sql = ApplicationContext.getContext().getString(R.string.siteByIdWhere);
		return getValue(db, TABLE, "LookupID", sql, customerId,locationId);
		
	}
	
	public static Integer getLocationId(SQLiteDatabase db, Integer siteRef) {
		// Reverse lookup: reads LocationID for the row with the given lookup id.
		return getValue(db, TABLE, "LocationID", WHERE.LookupId.clause, siteRef);
	}
	
	/**
	 * The compiled statement is returned open; the caller binds customer and location ids for each
	 * use and owns closing it.
	 */
	public static SQLiteStatement lookupForLocationId(SQLiteDatabase db) {
		String sql = ApplicationContext.getContext().getString(R.string.selectLookUpIDByCustomerIdAndLocationId);
		return db.compileStatement(sql);
	}
}
