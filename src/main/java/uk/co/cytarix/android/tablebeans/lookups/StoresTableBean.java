/*
 * Maps one store row (id, name, coordinates, phone, site id and van flag) to and from
 * ContentValues, and loads stores through the inherited getBeans query helper. Equality and
 * hashing use only the store id, while natural ordering and toString use the store name, so
 * sorting a list puts stores in name order. A store's location counts as known only when both
 * coordinates are set.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;

import java.util.List;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.TableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.Visitable;
import uk.co.cytarix.android.utilclasses.Visitor;
import uk.co.cytarix.android.utils.data.WHERE;

public class StoresTableBean extends TableBean implements Comparable<StoresTableBean>, Visitable<StoresTableBean> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE = DBTable.STORES.tableName;
	public static final String[] COLUMNS = new String[] { "StoreID", "Store", "Longitude", "Latitude", "Phone", "SiteID", "Van" };

	private Integer storeId;
	/**
	 * Unlike the other fields this one is protected, so subclasses can read and assign the name
	 * directly.
	 */
	protected String store;
	private Integer siteId;
	/**
	 * Null means no coordinate was recorded; hasLocation needs both latitude and longitude to be
	 * non-null.
	 */
	private Float longitude = null;
	private Float latitude = null;
	private String phone;
	private Boolean van;

	@Override
	public void setContentValues(ContentValues values) {
		super.putValue("StoreID", storeId, values);
		super.putValue("Store", store, values);
		super.putValue("SiteID", siteId, values);
		super.putValue("Longitude", longitude, values);
		super.putValue("Latitude", latitude, values);
		super.putValue("Phone", phone, values);
		super.putValue("Van", van, values);
	}

	@Override
	public void setFrom(ContentValues values) {
		this.storeId = getInteger("StoreID", values, true);
		this.store = getString("Store", values, true);
		this.siteId = getInteger("SiteID", values, true);
		this.longitude = getFloat("Longitude", values, false);
		this.latitude = getFloat("Latitude", values, false);
		this.phone = getString("Phone", values, false);
		this.van = getBoolean("Van", values);
	}

	public String getStore() {
		return this.store;
	}

	public Integer getStoreId() {
		return this.storeId;
	}

	public Integer getSiteId() {
		return siteId;
	}

    public boolean isCompoundStore(){
        // Integer.compareTo returns 1 when the id is larger than -1, so ids of 0 and above give
        // true and -1 or below give false. A null id throws NullPointerException.
        return this.getStoreId().compareTo(NumberUtils.INTEGER_MINUS_ONE)==1;
    }

	public Float getLatitude() {
		return this.latitude;
	}

	public Float getLongitude() {
		return this.longitude;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isVan() {
		return van;
	}

	public boolean hasLocation() {
		return this.longitude != null && this.latitude != null;
	}

	@Override
	public void accept(Visitor<StoresTableBean> v) {
		v.visit(this);
	}

	@Override
	public int compareTo(StoresTableBean another) {
		// Compares names case-sensitively with String.compareTo. CompareToBuilder places a null
		// name before any non-null one.
		return new CompareToBuilder().append(this.store, another.store).toComparison();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o == this)
			return true;
		if (o.getClass() != getClass())
			return false;
		StoresTableBean other = (StoresTableBean) o;
		// Two stores are equal whenever their ids match, even if their names or other fields
		// differ. hashCode below uses the same single field, so equal stores hash alike.
		return new EqualsBuilder().append(this.storeId, other.storeId).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(31, 37).append(storeId).toHashCode();
	}

	@Override
	public String toString() {
		return this.store;
	}

	public static StoresTableBean getInstance(Integer storeId) {
		// Binds the id to the WHERE.StoreId clause. Returns the first bean, or null when the list
		// comes back empty.
		List<StoresTableBean> stores = StoresTableBean.getBeans(StoresTableBean.class, StoresTableBean.COLUMNS, WHERE.StoreId.clause, LangUtils
				.getAsStringArray(storeId), null, null, null, "1");
		return stores.isEmpty() ? null : stores.get(0);
	}

	public static StoresTableBean getInstance(String store) {
		// Same lookup, but by store name through WHERE.Store. If several stores share a name, only
		// the first one returned is used.
		List<StoresTableBean> stores = StoresTableBean.getBeans(StoresTableBean.class, StoresTableBean.COLUMNS, WHERE.Store.clause, LangUtils.getAsStringArray(store), null,
				null, null, "1");
		return stores.isEmpty() ? null : stores.get(0);
	}

	public static List<StoresTableBean> getAll() {
		// A null where clause with an empty argument array loads every store.
		return StoresTableBean.getBeans(StoresTableBean.class, StoresTableBean.COLUMNS, null, new String[] {}, null, null, null, null);
	}

}
