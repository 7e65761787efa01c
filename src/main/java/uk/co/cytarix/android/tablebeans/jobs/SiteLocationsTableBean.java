/*
 * Maps one row of the site locations table (a customer id, a location id and a location name) to
 * and from ContentValues and prepared statement bindings, and offers static queries and writes for
 * that table. Each finder runs a where clause read from string resources and walks the cursor. It
 * builds beans through getSiteLocationsBean, which marks them as persisted, and closes the cursor
 * in a finally block. Writes are wrapped in a CompositeDBTransaction and run by the DBManager.
 * Equality, hashing and ordering use the customer id and the upper-cased location name, so beans
 * that differ only in letter case or location id count as the same.
 */
package uk.co.cytarix.android.tablebeans.jobs;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.AbstractPreparedStatementBean;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.AbstractBean;
import uk.co.cytarix.android.utils.db.CompositeDBTransaction;
import uk.co.cytarix.android.utils.db.DBTransactionUnit;

@SuppressWarnings("hiding")
public class SiteLocationsTableBean<SL> extends
		AbstractPreparedStatementBean<SiteLocationsTableBean> implements
		Comparable<SiteLocationsTableBean> {

	private static final long serialVersionUID = 1L;

	private static final String TAG = SiteLocationsTableBean.class.getSimpleName();

	public static final String TABLE = DBTable.SITE_LOCATIONS.getTableName();

	/**
	 * Column order matches bind positions 1 to 3 in bindValuesForInsert, and the array is the
	 * projection passed to the finders below.
	 */
	public static final String[] COLUMNS = { "CustomerID", "LocationID",
			"Location" };

	/**
	 * Holds the name of the static factory getSiteLocationsBean, which builds a persisted bean
	 * from the current cursor row.
	 */
	public static final String GET_BEAN = "getSiteLocationsBean";

	/**
	 * These where clauses are read from string resources once, when the class is initialised, so
	 * ApplicationContext must already hold a context when this class is first used; getInstance
	 * supplies site id then location id as this clause's arguments.
	 */
	public static final String DEFAULT_WHERE = ApplicationContext.getContext().getString(R.string.siteByIdWhere);
	
	public static final String REMOTE_SITE_WHERE = ApplicationContext
	.getContext().getString(R.string.remoteSiteWhere);
	public static final String CUSTOMER_LOCATION_WHERE = ApplicationContext
			.getContext().getString(R.string.custLocationWhere);
	
	public static final String SITE_LOCATION_WHERE = ApplicationContext
					.getContext().getString(R.string.siteByNameWhere);

	public static final String SITE_LOCATION_BY_JOB_WHERE = ApplicationContext
			.getContext().getString(R.string.locationsByJob);

	public static final int DUMMY_ID = 0;

	protected Integer customerId = null;

	protected Integer locationId = null;

	/**
	 * Starts as "" rather than null, though setters can still set null, which is why equals,
	 * hashCode and compareTo wrap it in defaultString.
	 */
	protected String location = "";

	/**
	 * Only getSiteLocationsBean sets this to true; beans built with a constructor, or saved with
	 * insertBeanToDatabase, keep false.
	 */
	private boolean isPersisted = false;

	public SiteLocationsTableBean() {
	}

	/**
	 * locationId stays null, so isNew is true here whenever loc is not empty.
	 */
	public SiteLocationsTableBean(final int custId, final String loc) {
		this.customerId = custId;
		this.location = loc;
	}

	@Override
	public void setContentValues(ContentValues values) {
		putValue("CustomerID", customerId, values);
		putValue("LocationID", locationId, values);
		putValue("Location", location, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		customerId = getInteger("CustomerID", values, false);
		locationId = getInteger("LocationID", values, false);
		location = getString("Location", values, false);
	}

	@Override
	public void bindValuesForInsert(final SQLiteStatement sql) {
		// Clearing first stops values from an earlier use of the same statement from remaining;
		// positions 1 to 3 follow the COLUMNS order.
		sql.clearBindings();

		bindValue(sql, 1, customerId);
		bindValue(sql, 2, locationId);
		bindValue(sql, 3, location);
	}

	@Override
	public void bindValue(SQLiteStatement sql, final String column,
			final int pos) {
		// A column name outside COLUMNS binds nothing and leaves that position as it was.
		if ("CustomerID".equals(column)) {
			bindValue(sql, pos, customerId);
		} else if ("LocationID".equals(column)) {
			bindValue(sql, pos, locationId);
		} else if ("Location".equals(column)) {
			bindValue(sql, pos, location);
		}
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public Integer getLocationId() {
		return locationId;
	}

	public void setLocationId(Integer locationId) {
		this.locationId = locationId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isPersisted() {
		return isPersisted;
	}

	public void setPersisted(boolean persisted) {
		this.isPersisted = persisted;
	}
	
	public boolean isLocation(){
		return true;
	}

	public void delete() {
		// Deletes by LocationID alone; locationId must be set, since calling intValue on a null
		// Integer throws NullPointerException.
		ApplicationContext
				.getContext()
				.getDBManager()
				.deleteItem(TABLE, "LocationID", locationId.intValue());
	}

	public void insertBeanToDatabase() {
		DBManager db = ApplicationContext.getContext().getDBManager();
		CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
		dbTransaction.setRequiresTransaction(true);

		// The single unit inserts this bean's ContentValues; insertOrThrow raises SQLException on
		// failure instead of returning -1, and the row id it returns is stored with setResult.
		dbTransaction.addElement(new DBTransactionUnit(TABLE, getContentValues()) {

			public boolean execute(final SQLiteDatabase db) {
				setResult(db.insertOrThrow(TABLE,	"", getValues()));
				return transactionSucceeded();
			}
		});
		db.executeTransaction(dbTransaction);
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this).append("CustomerID", customerId)
				.append("LocationID", locationId).append("Location", location)
				.toString();
	}

	public static SiteLocationsTableBean getSiteLocationsBean(final Class<SiteLocationsTableBean> beanClass,
			final Cursor cursor) {
		SiteLocationsTableBean bean = TableBean.getBean(beanClass, cursor);
		// Beans read from a cursor come from stored rows, so they are flagged as persisted.
		bean.isPersisted = true;
		return bean;
	}

	public static SiteLocationsTableBean getInstance(final int siteId,
			final int locationId) throws SQLException {
		Cursor c = null;
		SiteLocationsTableBean result = null;
		try {
			final DBManager db = ApplicationContext.getContext().getDBManager();
			// Rows are ordered by Location and only the first is used, so the method returns null
			// when nothing matches.
			c = db.getItems(TABLE, COLUMNS, DEFAULT_WHERE, LangUtils
					.getAsStringArray(siteId, locationId), null, null,
					"Location", null);
			if (c.moveToFirst()) {
				result = getSiteLocationsBean(SiteLocationsTableBean.class, c);
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}
	
    /**
     * jobId is the single argument of the by-job where clause, and results are sorted by Location.
     */
    public static List<SiteLocationsTableBean> getSiteLocationsForJob(Integer jobId) {
        return (List<SiteLocationsTableBean>) TableBean
                .getBeans(SiteLocationsTableBean.class, COLUMNS, SITE_LOCATION_BY_JOB_WHERE,
                        LangUtils.getAsStringArray(jobId), null, null, "Location", null);

    }
	/**
	 * Stores server-supplied locations in one transaction, one unit per bean. A unit inserts the
	 * location only when no lookup entry maps its customer id and server location id to a local
	 * id, then records that mapping; beans that already have a mapping write nothing.
	 */
	public static void resetLocationsForSite(
			final ArrayList<SiteLocationsTableBean> newLocations, final int customerId) {
		final DBManager db = ApplicationContext.getContext().getDBManager();
		CompositeDBTransaction dbTransaction = new CompositeDBTransaction();
		dbTransaction.setRequiresTransaction(true);
		for (SiteLocationsTableBean remoteBean : newLocations) {
			dbTransaction.addElement(new DBTransactionUnit(TABLE,remoteBean.getContentValues()) {

				@SuppressWarnings("boxing")
				public boolean execute(SQLiteDatabase db) {
					hasExecuted = true;
					// Both ids are read before LocationID is removed below, because the server id
					// is still needed for the lookup row.
					Integer serverLocationId = AbstractBean.getInteger("LocationID", getValues(), true);
					Integer custID = AbstractBean.getInteger("CustomerID", getValues(), true);
					Integer locationId = SiteLocationLookupTable.getLookupId(db,custID,serverLocationId);
					Log.d(TAG,"lookup location id = "+locationId);
					if (locationId  == null) {
						// Removing the server's LocationID keeps it out of the inserted row; the
						// row id that insertOrThrow returns is then saved as LookupID.
						getValues().remove("LocationID");
						setResult(db.insertOrThrow(TABLE,	"", getValues()));
						if (transactionSucceeded()){
							ContentValues lookupValues = new ContentValues();
							lookupValues.put("LocationID",serverLocationId);
							lookupValues.put("CustomerID",custID);
							lookupValues.put("LookupID",getResult().getResult());
							// Example: server id 42 for customer 7, inserted locally as row 3,
							// gives the lookup row LocationID 42, CustomerID 7, LookupID 3.
							setResult(db.insertOrThrow(
									DBTable.SITE_LOCATION_LOOKUP.getTableName(), 
									"", lookupValues));
							return transactionSucceeded();
						}
					}
					// Reached when a lookup id already exists, so this bean leaves both tables
					// unchanged.
					return true;
				}
			});
		}
		db.executeTransaction(dbTransaction);
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<SiteLocationsTableBean> getLocationsForSite(
			final int siteId) throws SQLException {
		Cursor c = null;
		// The list is created before the query, so no matching rows gives an empty list, never
		// null; moveToNext from before the first row visits every row.
		ArrayList<SiteLocationsTableBean> result = new ArrayList<SiteLocationsTableBean>();
		try {
			final DBManager db = ApplicationContext.getContext().getDBManager();
			c = db.getItems(TABLE, COLUMNS, CUSTOMER_LOCATION_WHERE, LangUtils
					.getAsStringArray(siteId), null, null, "Location", null);
			while (c.moveToNext()) {
				result.add(getSiteLocationsBean(SiteLocationsTableBean.class, c));
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	public static SiteLocationsTableBean getLocation(final int siteId,
			final String locationName) {
		Cursor c = null;
		SiteLocationsTableBean result = null;
		try {
			final DBManager db = ApplicationContext.getContext().getDBManager();
			// Binds site id then location name; with no ordering given, the first of several
			// matching rows is whichever the database returns first, and null comes back when none
			// match.
			c = db.getItems(TABLE, COLUMNS, SITE_LOCATION_WHERE, LangUtils.getAsStringArray(siteId,locationName), null, null, 
					null, null);
			if (c.moveToFirst()) {
				result = getSiteLocationsBean(SiteLocationsTableBean.class, c);
			}
		} finally {
			LangUtils.closeQuietly(c);
		}
		return result;
	}

	/**
	 * If this <code>Object</code> has the same customer id and location
	 * (ignoring case) then they are equal otherwise they are not equal.
	 * 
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
		SiteLocationsTableBean other = (SiteLocationsTableBean) obj;
		// locationId is not compared, so a saved bean and an unsaved one for the same customer,
		// named "Roof" and "ROOF", are equal, and defaultString makes a null location equal to "".
		return new EqualsBuilder().append(customerId, other.customerId)
				.append(StringUtils.defaultString(location).toUpperCase(), StringUtils.defaultString(other.location).toUpperCase())
				.isEquals();
	}

	/**
	 * Hash code based on the contents of this value object.
	 */
	@Override
	public int hashCode() {
		// you pick a hard-coded, randomly chosen, non-zero, odd number
		// ideally different for each class
		return new HashCodeBuilder(37, 31).append(customerId)
				.append(StringUtils.defaultString(location).toUpperCase()).toHashCode();
	}

	/**
	 * Example: a bean built with (5, "Roof") is new until a location id is set, while a bean with
	 * location "" is never new.
	 */
	public boolean isNew() {
		return ((locationId == null) && StringUtils.isNotEmpty(location));
	}

	/**
	 * Blank covers null, "" and whitespace-only names such as "  ".
	 */
	public boolean isEmpty() {
		return StringUtils.isBlank(location);
	}

	@Override
	public int compareTo(SiteLocationsTableBean other) {
		// Uses the same two keys as equals, customer id first and then the upper-cased name;
		// CompareToBuilder places a null customer id before any non-null one.
		return new CompareToBuilder()
				.append(customerId,
						other.customerId)
				.append(StringUtils.defaultString(location).toUpperCase(), StringUtils.defaultString(other.location).toUpperCase()).toComparison();
	}

}
