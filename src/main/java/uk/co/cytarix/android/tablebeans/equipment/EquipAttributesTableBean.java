package uk.co.cytarix.android.tablebeans.equipment;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.util.List;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;

/**
 * Where Attributes are set at Equipment level.
 *
 */
public class EquipAttributesTableBean extends AbstractEquipAttributesTableBean {
    private static final long serialVersionUID = 1L;
    private static final String TAG = EquipAttributesTableBean.class.getSimpleName();
    /**
     * Where clause for this table.
     */
    public static final String DEFAULT_WHERE = AbstractEquipAttributesTableBean.DEFAULT_WHERE;
    /**
     * Where clause used to search records by {@link EquipTableBean}.
     */
    public static final String WHERE_EQUIP_ID = AbstractEquipAttributesTableBean.WHERE_EQUIP_ID;
    /**
     * Where clause used to search records by equipment and attribute category.
     */
    public static final String WHERE_CATEGORY = AbstractEquipAttributesTableBean.WHERE_EQUIP_ID + " AND AttributeID IN (SELECT A.AttributeID FROM "
            + "ATTRIBUTES" + " A WHERE A.AttribCatId = %s )";

    /**
     * The Table
     */
    public static final String TABLE = DBTable.EQUIP_ATTRIBUTES.getTableName();
    /**
     * columns
     */
    public static final String[] COLUMNS = AbstractEquipAttributesTableBean.ABSTRACT_EQUIP_COLUMNS;

    /**
     * @param equipId
     *            Equipment Id
     * @return list of attributes for this equipment
     */
    public static List<EquipAttributesTableBean> getAllAttributes(final int equipId) {
        Log.d(TAG, "getting attributes for Equip Id = " + equipId);
        // The id is formatted straight into the where clause, so no selection arguments are
        // passed.
        return getBeans(EquipAttributesTableBean.class, COLUMNS, String.format(WHERE_EQUIP_ID, equipId), null, null, null, null, null);
    }

    /**
     *
     * @param equipId Equipment Id
     * @param categoryId AttribCatId
     * @return All attributes for given category
     */
    public static List<EquipAttributesTableBean> getAllAttributesForCategory(final int equipId, final int categoryId) {
        // WHERE_CATEGORY takes the equipment id first and the category id second. For example, 12
        // and 3 give "EquipID = 12  AND AttributeID IN (SELECT A.AttributeID FROM ATTRIBUTES A
        // WHERE A.AttribCatId = 3 )".
        return getBeans(EquipAttributesTableBean.class, COLUMNS, String.format(WHERE_CATEGORY, equipId, categoryId), null, null, null, null, null);
    }

    /**
     * Counts the number of attributes attached to the given equipment
     *
     * @param equipId
     *            Equipment Id
     * @return Count of all attributes
     */
    public static long getCountOfAllAttributes(final int equipId) {
        DBManager db = ApplicationContext.getContext().getDBManager();
        // Counts rows using the same equipment-only clause as getAllAttributes, so the count
        // matches that list's size.
        return db.getRowCount(TABLE, String.format(WHERE_EQUIP_ID, equipId), null);
    }

    /**
     *
     * @param equipId
     *            Equipment Id
     * @param attributeId
     *            Attribute Id
     * @return The attribute value assigned to the relevant attribute for the
     *         given equipment, or null if there is none.
     * @throws SQLException Query execution failed
     */
    public static EquipAttributesTableBean getInstance(final int equipId, final int attributeId) throws SQLException {
        Cursor c = null;
        EquipAttributesTableBean result = null;
        try {
            // DEFAULT_WHERE takes the equipment id first and the attribute id second.
            c = ApplicationContext.getContext().getDBManager().getItems(TABLE, COLUMNS, String.format(DEFAULT_WHERE, equipId, attributeId), null, null, null, null, null);
            // Only the first matching row is used; result stays null when there is none.
            if (c.moveToFirst()) {
                result = getBean(EquipAttributesTableBean.class, c);
            }
        } finally {
            // The cursor is closed in finally, whether the query or bean creation fails or not.
            LangUtils.closeQuietly(c);
        }
        return result;
    }
}
