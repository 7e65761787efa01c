/*
 * Lookup bean for equipment categories, holding an id and a description that are read from and
 * written to ContentValues. It can be fetched by primary key or as a full list sorted by
 * description. Equality and hashing use only the id, so two beans with the same id but different
 * descriptions are equal and hash alike.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.tablebeans.lookups.LookupTableBean;
import uk.co.cytarix.android.utilclasses.LangUtils;

/**
 * Equipment category lookup table bean.
 *
 */
public class EquipCatTableBean extends LookupTableBean {

    private static final long serialVersionUID = 1L;

    /**
     * table name
     */
    public static final String TABLE = DBTable.EQUIP_CAT.getTableName();

    /**
     * columns
     */
    public static final String COLUMNS[] = { "EquipCatID", "EquipCat" };

    /**
     * primary key
     */
    private Integer equipCatID = -1;
    /**
     * description of the equipment category
     */
    private String equipCat = "";

    @Override
    public void setContentValues(final ContentValues values) {
        values.put("EquipCatID", equipCatID);
        values.put("EquipCat", equipCat);

    }

    @Override
    public void setFrom(final ContentValues values) {
        // ContentValues.getAsInteger returns null when the key is missing or the value cannot be
        // converted, so a load can replace the -1 default with null.
        equipCatID = values.getAsInteger("EquipCatID");
        equipCat = values.getAsString("EquipCat");
    }

    /**
     * @return the equipCatID
     */
    public Integer getEquipCatID() {
        return equipCatID;
    }

    /**
     * @param equipCatID
     *            the equipCatID to set
     */
    public void setEquipCatID(final Integer equipCatID) {
        this.equipCatID = equipCatID;
    }

    /**
     * @return the equipCat
     */
    public String getEquipCat() {
        return equipCat;
    }

    /**
     * @param equipCat
     *            the Equipment Category description
     */
    public void setEquipCat(final String equipCat) {
        this.equipCat = equipCat;
    }

    /**
     *
     * @param primaryKey
     *            Equipment category id
     * @return Equipment Category bean for the given primary key
     */
    public static EquipCatTableBean getInstance(final Integer primaryKey) {
        // A null key returns null at once, without any query.
        if (primaryKey == null) {
            return null;
        }
        Cursor cursor = null;
        // The result starts as a fresh bean, so an unmatched key returns a default bean rather
        // than null. For example, getInstance(99) with no matching row yields id -1 and an empty
        // description.
        EquipCatTableBean result = new EquipCatTableBean();
        DBManager db = ApplicationContext.getContext().getDBManager();
        try {
            cursor = db.getItem(TABLE, "EquipCatID", COLUMNS, primaryKey);
            if (cursor.moveToFirst()) {
                result = getBean(EquipCatTableBean.class, cursor);
            }
        } finally {
            // The cursor is closed even if reading the bean throws.
            LangUtils.closeQuietly(cursor);
        }
        return result;
    }

    public boolean isEquipCat() {
        return true;
    }

    /**
     * @return all equipment category beans
     */
    public static List<EquipCatTableBean> getEquipCatBeans() {
        // There is no where clause, so every category is returned, ordered by the EquipCat
        // description column.
        return getBeans(EquipCatTableBean.class, COLUMNS, null, null, "EquipCat", null, null, null);
    }

    /**
     * @return the Equipment Category Description
     */
    @Override
    public String toString() {
        // May return null if the bean was loaded from ContentValues that lacked EquipCat.
        return getEquipCat();
    }

    /**
     * Equal if same class and same id
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The exact class is compared, so an instance of a subclass never equals an instance of
        // this class, even when the ids match.
        if (obj.getClass() != getClass()) {
            return false;
        }
        EquipCatTableBean rhs = (EquipCatTableBean) obj;
        // EqualsBuilder treats two null ids as equal, so two beans loaded without an id compare
        // equal.
        return new EqualsBuilder().append(equipCatID, rhs.equipCatID).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses only equipCatID, the same field as equals, so equal beans always give equal hash
        // codes; HashCodeBuilder requires both seeds to be odd.
        return new HashCodeBuilder(37, 31).append(equipCatID).toHashCode();
    }

}
