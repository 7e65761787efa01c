/*
 * Maps one row that ties an equipment id to an attribute value, where the held value object owns
 * the AttributeID, Value and Text columns and this class adds only EquipID. Conversion to and from
 * ContentValues writes or reads EquipID here and hands the attribute columns to the value object.
 * Inserts bind four positional parameters in the fixed order EquipID, AttributeID, Value, Text, so
 * the prepared statement must list its placeholders in that order. The display getters all read
 * through the value object, mostly via its attribute lookup bean.
 */
package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;

import org.apache.commons.lang3.ArrayUtils;

import uk.co.cytarix.android.exceptions.MiderelSyncDataException;
import uk.co.cytarix.android.tablebeans.AbstractPreparedStatementBean;
import uk.co.cytarix.android.tablebeans.jobs.AttributeValueBean;
import uk.co.cytarix.android.tablebeans.lookups.AttributeTableBean;

/**
 * Where Attributes are set at Equipment level.
 *
 */
public class AbstractEquipAttributesTableBean extends AbstractPreparedStatementBean {

    private static final long serialVersionUID = 1L;

    private static final String TAG = AbstractEquipAttributesTableBean.class.getSimpleName();
    /**
     * Where clause for this table.
     */
    public static final String DEFAULT_WHERE = "EquipID = %s AND AttributeID = %s ";
    /**
     * Where clause used to search records by {@link EquipTableBean}.
     */
    public static final String WHERE_EQUIP_ID = "EquipID = %s ";

    /**
     * columns
     */
    public static final String[] ABSTRACT_EQUIP_COLUMNS = ArrayUtils.addAll(new String[]{"EquipID"}, AttributeValueBean.COLUMNS);
    /**
     * Equipment id
     */
    public Integer equipID = null;

    /**
     * Attribute value
     */
    protected AttributeValueBean value = new AttributeValueBean();

    @Override
    public void setContentValues(final ContentValues values) {
        // EquipID is written first, then the value object adds its own columns to the same
        // ContentValues, so one map carries the whole row.
        values.put("EquipID", equipID);
        value.setContentValues(values);
    }

    @Override
    public void setFrom(final ContentValues values) {
        // The attribute columns are loaded into the held value object before EquipID is read from
        // the same map.
        value.setFrom(values);
        equipID = getInteger("EquipID", values, true);
    }

    @Override
    public void bindValuesForInsert(final SQLiteStatement sql) {
        // Clearing first means any parameter a reused statement held from a previous row is reset
        // before the four new values are bound.
        sql.clearBindings();
        int c = 1;
        bindValue(sql, c++, equipID);
        bindValue(sql, c++, value.attributeID);
        bindValue(sql, c++, value.value);
        // Positions run 1 to 4; the last bind uses c without incrementing because no parameter
        // follows Text.
        bindValue(sql, c, value.text);
    }

    @Override
    public void bindValue(final SQLiteStatement sql, final String column, final int position) {

        // Binds by column name, so callers can bind one column at any position; a name matching
        // none of the four checks binds nothing and leaves that parameter unchanged.
        if ("EquipID".equals(column)) {
            bindValue(sql, position, equipID);
            return;
        }

        if ("AttributeID".equals(column)) {
            bindValue(sql, position, value.attributeID);
            return;
        }

        if ("Value".equals(column)) {
            bindValue(sql, position, value.value);
            return;
        }

        if ("Text".equals(column)) {
            bindValue(sql, position, value.text);
            return;
        }

    }

    /**
     * Nothing happens after a sync completes for this table.
     */
    @Override
    public void onSyncComplete() throws MiderelSyncDataException {

    }

    /**
     *
     * @return Equipment Id
     */
    public Integer getEquipID() {
        return equipID;
    }

    public void setEquipID(final Integer equipID) {
        this.equipID = equipID;
    }

    /**
     *
     * @return sort order
     */
    public int getAttributeSortOrder() {
        // Reads from the attribute definition supplied by the value object, not from a column of
        // this row; the category name and attribute name getters below work the same way.
        return value.getAttributeBean().getSortOrder();
    }

    /**
     *
     * @return Attribute category name
     */
    public String getAttributeCategoryName() {
        return value.getAttributeBean().getAttributeCatName();
    }

    /**
     *
     * @return Attribute name
     */
    public String getAttributeName() {
        return value.getAttributeBean().getAttribute();
    }

    /**
     *
     * @return free text for attribute
     */
    public String getText() {
        return value.getText();
    }

    /**
     *
     * @return numeric value for attribute
     */
    public BigDecimal getValue() {
        return value.getValue();
    }

    /**
     *
     * @return AttributeTable bean for attribute
     */
    public AttributeTableBean getAttributeBean() {
        return value.getAttributeBean();
    }

    /**
     *
     * @return the attribute display value
     */
    public CharSequence getDisplayValue() {
        return value.getDisplayValue();
    }

    /**
     * @param text the text to set
     */
    public void setText(final String text) {
        value.setText(text);
    }

    /**
     * @param value the value to set
     */
    public void setValue(final BigDecimal value) {
        // this.value names the held value object, because the parameter shadows the field.
        this.value.setValue(value);
    }

}
