/*
 * Maps a service-type row (id, name, next-due calculation type id and inspection template id) to
 * and from ContentValues, and reads service types through DBManager cursors. The static queries
 * turn each cursor row into a bean with the inherited getBean and close every cursor they open in
 * a finally block. The nested SvcTypeCalcType enum names the numeric calculation-type ids, and
 * getSvcTypesForTimeCalc uses it to filter by the time-based type. Equality and hashing cover id,
 * name and calculation type but leave out the inspection template id.
 */
package uk.co.cytarix.android.tablebeans.lookups;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.activities.general.DBTable;
import uk.co.cytarix.android.utilclasses.LangUtils;

public class SvcTypeTableBean extends SimpleLookupTableBean {
    private static final String TAG = SvcTypeTableBean.class.getSimpleName();
    public static final String TABLE = DBTable.SVC_TYPES.getTableName();
    public static final String[] COLUMNS = new String[] { "SvcTypeID", "SvcType", "NextDueCalcTypeID", "InspectTemplateID" };
    /**
     * The single placeholder is bound per call from the calcTypeId argument of
     * getSvcTypesByCalcType.
     */
    public static final String CALC_TYPE_WHERE = "NextDueCalcTypeID = ? ";
    private static final long serialVersionUID = 1L;
    private Integer svcTypeID;
    private String svcType;
    private Integer nextDueCalcTypeID;
    private Integer inspectTemplateId;

    @Override
    public Integer getId() {
        return this.svcTypeID;
    }

    public void setSvcTypeID(Integer svcTypeID) {
        this.svcTypeID = svcTypeID;
    }

    @Override
    public String getName() {
        return this.svcType;
    }

    public void setSvcType(String type) {
        this.svcType = type;
    }

    public Integer getNextDueCalcTypeID() {
        return this.nextDueCalcTypeID;
    }

    public void setNextDueCalcTypeID(Integer nextDueCalcTypeID) {
        this.nextDueCalcTypeID = nextDueCalcTypeID;
    }

	public Integer getInspectTemplateID() {
		return this.inspectTemplateId;
	}

    @Override
    public void setContentValues(ContentValues values) {
        // Each field is written with ContentValues.put, so a null field becomes an explicit null
        // entry under its column.
        values.put("SvcTypeID", svcTypeID);
        values.put("SvcType", svcType);
        values.put("NextDueCalcTypeID", nextDueCalcTypeID);
        values.put("InspectTemplateID", inspectTemplateId);
    }

    @Override
    public void setFrom(ContentValues values) {
        // ContentValues getters return null when a key is absent or cannot be converted, so these
        // three fields may end up null. The template id is read through the inherited getInteger
        // instead.
        this.svcTypeID = values.getAsInteger("SvcTypeID");
        this.svcType = values.getAsString("SvcType");
        this.nextDueCalcTypeID = values.getAsInteger("NextDueCalcTypeID");
	    this.inspectTemplateId = getInteger("InspectTemplateID", values, false);

    }

    public static SvcTypeTableBean getInstance(Integer key){
        // A null key returns null without touching the database.
        if(key == null) return null;
        Cursor cursor = null;
        // result starts as an empty bean, so a key with no matching row returns that empty bean,
        // with all fields null, rather than null.
        SvcTypeTableBean result = new SvcTypeTableBean();
        DBManager db = ApplicationContext.getContext().getDBManager();
        try{
            // Fetches the row whose SvcTypeID column matches the key's int value.
            cursor = db.getItem(SvcTypeTableBean.TABLE, "SvcTypeID", SvcTypeTableBean.COLUMNS, key.intValue());
            if (cursor.moveToFirst()) {
                result =  SvcTypeTableBean.getBean(SvcTypeTableBean.class, cursor);
            }
        } finally {
            LangUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Returns a list of all Service Type beans
     * @return List of SvcTypeTableBeans
     */
    public static List<SvcTypeTableBean> getDefaultSvcTypes(){
        List<SvcTypeTableBean> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            DBManager db = ApplicationContext.getContext().getDBManager();
            cursor =  db.getAllItems(SvcTypeTableBean.TABLE, SvcTypeTableBean.COLUMNS, null);
            // Checking moveToFirst before the do-while means an empty table yields an empty list.
            // Each pass maps the current row before moveToNext advances the cursor.
            if (cursor.moveToFirst()) {
                do {
                    result.add(SvcTypeTableBean.getBean(SvcTypeTableBean.class, cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            LangUtils.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Returns a list of all Service Types beans which have a specific
     * Next Due Calculation Type
     * @param calcTypeId the Next Due Calculation Type id to match
     * @return List of SvcTypeTableBeans
     */
    public static List<SvcTypeTableBean> getSvcTypesByCalcType(Integer calcTypeId){
        List<SvcTypeTableBean> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            DBManager db = ApplicationContext.getContext().getDBManager();
            // The id is bound in its string form, so a null calcTypeId is bound as the text
            // "null".
            cursor = db.getItems(SvcTypeTableBean.TABLE, SvcTypeTableBean.COLUMNS, CALC_TYPE_WHERE,
                    new String[]{String.valueOf(calcTypeId)},
                    null, null, null, null);
            // Same row walk as getDefaultSvcTypes, so no matches gives an empty list rather than
            // null.
            if (cursor.moveToFirst()) {
                do {
                    result.add(SvcTypeTableBean.getBean(SvcTypeTableBean.class, cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            LangUtils.closeQuietly(cursor);
        }
        return result;
    }

    public static List<SvcTypeTableBean> getSvcTypesForTimeCalc(){
        // TIME carries the value 1, so this lists the service types whose NextDueCalcTypeID is 1.
        return SvcTypeTableBean.getSvcTypesByCalcType(SvcTypeCalcType.TIME.getTypeValue());
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, leaving out inspectTemplateId, so
        // beans that are equal always hash alike.
        return new HashCodeBuilder(17, 41).append(svcTypeID).append(svcType).append(nextDueCalcTypeID).toHashCode();
    }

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
        SvcTypeTableBean rhs = (SvcTypeTableBean) obj;
        return new EqualsBuilder().append(svcTypeID, rhs.svcTypeID).append(svcType, rhs.svcType).append(nextDueCalcTypeID, rhs.nextDueCalcTypeID).isEquals();
    }

    public enum SvcTypeCalcType {
        /**
         * Each constant carries the numeric id used for NextDueCalcTypeID: TIME is 1, METER is 2
         * and TIME_METER_EARLIEST is 3.
         */
        TIME(1), METER(2), TIME_METER_EARLIEST(3);
        int type;

        SvcTypeCalcType(int val) {
            this.type = val;
        }

        public int getTypeValue() {
            return this.type;
        }

        /**
         * Scans every constant for one whose value equals val. Because it is an instance method,
         * it is called on some constant: TIME.getSvcTypeCalcType(2) returns METER, and a value
         * with no constant, such as 4, returns null.
         */
        public SvcTypeCalcType getSvcTypeCalcType(int val) {
            for (SvcTypeCalcType t : EnumSet.allOf(SvcTypeCalcType.class)) {
                if (t.type == val) return t;
            }
            return null;
        }
    }
}
