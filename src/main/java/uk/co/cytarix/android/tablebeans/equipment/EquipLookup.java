package uk.co.cytarix.android.tablebeans.equipment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uk.co.cytarix.android.R;
import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.synchronization.AbstractRemoteReferenceTable;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utils.data.WHERE;

/**
 * Equipment lookup reference table.
 *
 */
public class EquipLookup extends AbstractRemoteReferenceTable {
    private static final long serialVersionUID = 1L;
    /**
     * Table
     */
    public static final String TABLE = DBTable.EQUIP_LOOKUP.tableName;
    /**
     * columns
     */
    public static final String[] COLUMNS = ArrayUtils.addAll(ABSTRACT_COLUMNS, new String[]{"EquipID", "Equip"});
    private Integer equipID;
    private String equip;

    @Override
    public void setContentValues(final ContentValues values) {
        super.setContentValues(values);
        putValue("EquipID", this.equipID, values);
        putValue("Equip", this.equip, values);
    }

    @Override
    public void setFrom(final ContentValues values) {
        super.setFrom(values);
        this.equipID = getInteger("EquipID", values, false);
        this.equip = getString("Equip", values, false);
    }

    @Override
    public void bindValuesForInsert(final SQLiteStatement sql) {
        super.bindValuesForInsert(sql);
        // EquipID and Equip are bound at positions 2 and 3, after what the superclass binds, so
        // the insert statement must place them there.
        bindValue(sql, 2, this.equipID);
        bindValue(sql, 3, this.equip);
    }

    @Override
    public void bindValue(final SQLiteStatement sql, final String column, final int position) {
        // Columns other than EquipID and Equip are handed on to the superclass.
        if ("EquipID".equals(column)) {
            bindValue(sql, position, this.equipID);
            return;
        } else if ("Equip".equals(column)) {
            bindValue(sql, position, this.equip);
            return;
        }
        super.bindValue(sql, column, position);
    }

    /**
     *
     * @return Equipment Id
     */
    public Integer getEquipId() {
        return this.equipID;
    }

    /**
     *
     * @return Equipment description.
     */
    public String getEquip() {
        return this.equip;
    }

    /**
     *
     * @param db
     *            database to search
     * @param equipId
     *            Equipment Id
     * @return Lookup Id for given equipment Id
     */
    public static Integer getLookupId(final SQLiteDatabase db, final Integer equipId) {
        return getValue(db, TABLE, "LookupID", WHERE.EquipId.clause, equipId);
    }

    /**
     *
     * @param lookupId
     *            Lookup Id
     * @return Equipment Id for given lookup Id
     */
    public static Integer getEquipId(final Integer lookupId) {
        // Uses the application's database; the overload taking a database is for callers that
        // already hold one.
        return getEquipId(ApplicationContext.getContext().getDBManager().getDB(), lookupId);
    }

    /**
     *
     * @param lookupId
     *            Lookup Id
     * @return Equipment description for given lookup Id
     */
    public static String getEquip(final Integer lookupId) {
        return getEquip(ApplicationContext.getContext().getDBManager().getDB(), lookupId);
    }

    /**
     *
     * @param db
     *            database to search
     * @param lookupId
     *            Lookup Id
     * @return Equipment Id for given lookup Id
     */
    public static Integer getEquipId(final SQLiteDatabase db, final Integer lookupId) {
        return getValue(db, TABLE, "EquipID", WHERE.LookupId.clause, lookupId);
    }

    /**
     *
     * @param db
     *            database to search
     * @param lookupId
     *            Lookup Id
     * @return Equipment description for given lookup Id
     */
    public static String getEquip(final SQLiteDatabase db, final Integer lookupId) {
        return getStringValue(db, TABLE, "Equip", WHERE.LookupId.clause, lookupId);
    }

    /**
     *
     * @param bean
     *            Equipment bean
     * @return Equip value of the lookup row whose LookupID matches the equipment's id,
     *         or an empty string if there is none
     */
    public static String getEquip(final EquipTableBean bean) {
        Cursor c = null;
        try {
            // Looks up the row whose LookupID equals the equipment's id, reading only the Equip
            // column.
            c = ApplicationContext.getContext().getDBManager().getItem(TABLE, "LookupID", new String[]{"Equip"}, bean.getEquipId());
            // No matching row gives an empty string instead of null.
            if (!c.moveToFirst()) {
                return "";
            }
            // A null Equip value is also turned into an empty string.
            return StringUtils.defaultString(c.getString(0));
        } finally {
            LangUtils.closeQuietly(c);
        }
    }

    /**
     *
     * @param db
     *            database object
     * @return Compiled SQL statement for getting the LookupID given the equipmentID
     */
    public static SQLiteStatement lookupForEquipId(final SQLiteDatabase db) {
        // A new statement is compiled on every call and is not closed here, so the caller owns it.
        return db.compileStatement(ApplicationContext.getContext().getString(R.string.selectLookUpIDByEquipId));
    }

}
